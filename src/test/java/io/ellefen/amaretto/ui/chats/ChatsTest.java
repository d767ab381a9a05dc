/*
 * Tests the chats list and ChatsRoomActivity end to end. Each test seeds me, p1 with a 4x4 photo
 * and p2, plus two chats under channel names that are unique to the test; a second Pubnub client
 * then publishes to and listens on those channels. say waits until every publish is acknowledged,
 * listen waits until the subscription connects, and heard() decodes the next message the partner
 * received. Because the app works asynchronously, until settles AppFlow repeatedly and the
 * assertions after it check the state again.
 */
package io.ellefen.amaretto.ui.chats;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import gay.dating.keyhole.R;
import io.ellefen.amaretto.AppFlow;
import io.ellefen.amaretto.AppTest;
import io.ellefen.amaretto.ui._custom.widget.TabLayout;
import io.ellefen.amaretto.ui._main.MainActivity;
import io.ellefen.chats.model.ChatMessage;
import io.ellefen.chats.model.ChatMessageFabric;
import io.ellefen.kit.localbase.RealmBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chats from the app's start: two chats of the current user in the database (with p1 and p2),
 * their messages on the PubNub stand-in; the partner is a second PubNub client.
 */
public class ChatsTest extends AppTest {

    /**
     * n is the current nanoTime in base 36, so channel names differ between test objects and
     * history published in earlier tests does not show up in this one.
     */
    private final String n = Long.toString(System.nanoTime(), 36);
    private final String c1 = "c1" + n, c2 = "c2" + n;
    private final Pubnub partner = new Pubnub("demo", "demo");
    /**
     * Callbacks add to this queue from PubNub's thread; a BlockingQueue makes those additions
     * visible to the test thread.
     */
    private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
    private final AppFlow flow = new AppFlow();
    private Activity main;

    @Before
    public void seedChats() {
        // The pubnub.origin property must be set. It is split at its last dot: for "a.b.c",
        // setOrigin gets "a.b" and setDomain gets "c".
        String origin = System.getProperty("pubnub.origin");
        partner.setCacheBusting(false);
        partner.setOrigin(origin.substring(0, origin.lastIndexOf('.')));
        partner.setDomain(origin.substring(origin.lastIndexOf('.') + 1));
        // The location set here is what the location message later carries.
        seed(db().child("users").child(me()), "{'userId':'" + me() + "','status':'ACTIVE','memberType':'MEMBER','gender':'MALE','target':'MALE','location':{'lat':52.5,'lng':13.25}}");
        // photos_ is a JSON string inside the value, with escaped double quotes; its MAIN photo
        // points at a temp PNG file.
        seed(db().child("users").child("p1"), "{'userId':'p1','status':'ACTIVE','gender':'MALE','target':'MALE','photos_':'[{\"photoId\":\"a\",\"url\":\"" + image() + "\",\"status\":\"MAIN\"}]'}");
        seed(db().child("users").child("p2"), "{'userId':'p2','status':'ACTIVE','gender':'MALE','target':'MALE'}");
        seed(db().child("chats").child(me()), "{'" + c1 + "':" + chat(c1, "p1", "active") + ",'" + c2 + "':" + chat(c2, "p2", "active") + "}");
    }

    @After
    public void stopPartner() {
        // Shutting the partner client down stops it from running on into later tests.
        partner.shutdown();
    }

    private static String chat(String channel, String partnerId, String partnerStatus) {
        return "{'channelId':'" + channel + "','partnerId':'" + partnerId + "','myStatus':'active','partnerStatus':'" + partnerStatus + "','created':1}";
    }

    /** A 4x4 PNG file, as a file: URL. */
    private static String image() {
        try {
            File file = File.createTempFile("photo", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // An empty 4x4 bitmap is compressed to PNG, so the file holds a real image for
                // Picasso to load.
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return Uri.fromFile(file).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Settles until done holds (at most about 20 s). */
    private static void until(BooleanSupplier done) {
        // After 50 rounds the loop just returns without failing, so callers assert the condition
        // themselves afterwards.
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) AppFlow.settle();
    }

    /** The partner publishes messages (JSON as the app's messages are), one right after another. */
    private void say(String channel, String... json) throws Exception {
        // The latch counts one success callback per message; the publishes are issued back to back
        // without waiting.
        CountDownLatch sent = new CountDownLatch(json.length);
        for (String message : json) partner.publish(channel, new JSONObject(message), new Callback() {
            @Override
            public void successCallback(String channel, Object message) {
                sent.countDown();
            }
        });
        // The test fails if any message is not acknowledged within 10 seconds.
        assertTrue(sent.await(10, TimeUnit.SECONDS));
    }

    /** A text message of p1. */
    private static String text(long id, String text) {
        // The time is taken from the clock on each call, and the id is given by the caller.
        return "{'m':'" + text + "','t':" + System.currentTimeMillis() + ",'id':" + id + ",'u':'p1'}";
    }

    /** The partner listens on the channel; what arrives goes to heard. */
    private void listen(String channel) throws Exception {
        CountDownLatch connected = new CountDownLatch(1);
        partner.subscribe(channel, new Callback() {
            @Override
            public void connectCallback(String channel, Object message) {
                connected.countDown();
            }

            @Override
            public void successCallback(String channel, Object message) {
                heard.add(message.toString());
            }
        });
        // Waiting for the connection before the test goes on means the partner hears messages sent
        // from then on.
        assertTrue(connected.await(10, TimeUnit.SECONDS));
    }

    private ChatMessage heard() {
        until(() -> !heard.isEmpty());
        // If nothing arrives within until's rounds, remove() throws NoSuchElementException.
        return ChatMessageFabric.create(heard.remove());
    }

    /** Starts the app and selects the chats tab. */
    private RecyclerView chatsTab() {
        main = flow.start();
        ((View) ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(2).getCustomView().getParent()).performClick();
        // The settle lets the chats list load after the tab is selected.
        AppFlow.settle();
        return (RecyclerView) main.findViewById(R.id.chatsRecyclerView);
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // A hidden field reads as "", so an absent unread count compares equal to "".
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private ChatsRoomActivity open(RecyclerView list, int row) {
        list.getChildAt(row).performClick();
        return (ChatsRoomActivity) flow.follow(main);
    }

    private static List<String> texts(Activity room) {
        RecyclerView messages = (RecyclerView) room.findViewById(R.id.chatsRoomMessages);
        List<String> texts = new ArrayList<>();
        // Only rows that are laid out are counted, since getChildAt sees attached views only.
        for (int i = 0; i < messages.getChildCount(); i++) texts.add(text(messages.getChildAt(i), R.id.messageText));
        return texts;
    }

    private static Drawable avatar(RecyclerView list, int row) {
        return ((ImageView) list.getChildAt(row).findViewById(R.id.chatAvatar)).getDrawable();
    }

    @Test
    public void chatsTabListsEachChatWithAvatarLastMessageAndNotReadCount() throws Exception {
        // Worked counts: c1 gets two messages, so its row shows "second one" and 2 unread; c2 gets
        // one, so it shows "hello two" and 1.
        say(c1, text(0, "hello one"), text(1, "second one"));
        say(c2, "{'m':'hello two','t':1,'id':0,'u':'p2'}");
        RecyclerView list = chatsTab();
        until(() -> list.getChildCount() == 2 && text(list.getChildAt(0), R.id.chatLastMessage).equals("second one"));

        assertEquals(2, list.getChildCount());
        assertEquals("second one", text(list.getChildAt(0), R.id.chatLastMessage));
        assertEquals("2", text(list.getChildAt(0), R.id.chatNotReadCount));
        assertEquals("hello two", text(list.getChildAt(1), R.id.chatLastMessage));
        assertEquals("1", text(list.getChildAt(1), R.id.chatNotReadCount));
        // Picasso hands the loaded photo over after a delay on the (paused) looper clock.
        until(() -> {
            // Each round moves the paused looper clock forward by 300 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return avatar(list, 0) instanceof BitmapDrawable;
        });
        // Width 4 matches the PNG written by image().
        assertEquals(4, ((BitmapDrawable) avatar(list, 0)).getBitmap().getWidth());
        // p2 has no photo, so his avatar stays a non-bitmap drawable.
        assertFalse(avatar(list, 1) instanceof BitmapDrawable);
    }

    @Test
    public void openingAChatShowsItsHistoryInOrder() throws Exception {
        say(c1, text(0, "one"), text(1, "two"), text(2, "three"));
        RecyclerView list = chatsTab();
        until(() -> text(list.getChildAt(0), R.id.chatLastMessage).equals("three"));
        ChatsRoomActivity room = open(list, 0);

        assertEquals("p1", room.getIntent().getStringExtra(ChatsRoomActivity.CHAT_PARTNER_INTENT_EXTRA));
        assertEquals(c1, room.getIntent().getStringExtra(ChatsRoomActivity.CHANNEL_ID_INTENT_EXTRA));
        // The room must show the messages in publish order.
        assertEquals(Arrays.asList("one", "two", "three"), texts(room));
    }

    @Test
    public void sentTextReachesTheChannelAndShowsOnce() throws Exception {
        // The partner listens before the room opens, so it hears the send.
        listen(c1);
        ChatsRoomActivity room = open(chatsTab(), 0);
        ((EditText) room.findViewById(R.id.chatsRoomInput)).setText("hi there");
        room.findViewById(R.id.chatsRoomSend).performClick();

        ChatMessage sent = heard();
        assertEquals("hi there", sent.getMessage());
        assertEquals(me(), sent.getUserId());
        // After sending, the input field is empty.
        assertEquals("", ((EditText) room.findViewById(R.id.chatsRoomInput)).getText().toString());
        // The partner's answer comes after the echo of the sent text on the channel.
        say(c1, text(0, "ok"));
        until(() -> texts(room).contains("ok"));
        // The sent text is echoed back on the channel but still shows only once.
        assertEquals(Arrays.asList("hi there", "ok"), texts(room));
    }

    @Test
    public void partnersMessageShowsLiveAndCountsAsNotReadUntilViewedThenNoCountOrBadgeIsLeft() throws Exception {
        // The likes tab lays out the chats tab beside it, which loads the chats; the chats tab then
        // marks them viewed.
        main = flow.start();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.mainTabs);
        // Selecting the likes tab lays out the chats tab beside it, which loads the chat rows.
        tabs.getTabAt(1).select();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.chatsRecyclerView);
        until(() -> list.getChildCount() == 2);
        tabs.getTabAt(2).select();
        AppFlow.settle();
        say(c1, text(0, "are you there"));
        until(() -> text(list.getChildAt(0), R.id.chatLastMessage).equals("are you there"));
        // While the list is shown and no room is open, the new message counts as 1 unread.
        assertEquals("1", text(list.getChildAt(0), R.id.chatNotReadCount));

        ChatsRoomActivity room = open(list, 0);
        say(c1, text(1, "hello?"), text(2, "anyone?"), text(3, "ok"), text(4, "bye"));
        // Worked count: the earlier message plus four new ones makes five texts.
        until(() -> texts(room).size() == 5);
        assertEquals(Arrays.asList("are you there", "hello?", "anyone?", "ok", "bye"), texts(room));
        // While the room is open, its new-message count stays hidden.
        assertEquals(View.GONE, room.findViewById(R.id.chatsRoomNewCount).getVisibility());

        // Back on the list, the chat has nothing not read, and the chats tab no badge.
        room.finish();
        // Pausing and resuming main makes the list redraw after the room closes.
        new Instrumentation().callActivityOnPause(main);
        new Instrumentation().callActivityOnResume(main);
        AppFlow.settle();
        assertEquals("bye", text(list.getChildAt(0), R.id.chatLastMessage));
        // The count reads "" because it is hidden once the chat has no unread messages.
        assertEquals("", text(list.getChildAt(0), R.id.chatNotReadCount));
        assertEquals(View.GONE, tabs.getTabAt(2).getCustomView().findViewById(R.id.mainTabBadge).getVisibility());
    }

    @Test
    public void photoAndLocationArriveAsPhotoAndLocationMessages() throws Exception {
        listen(c1);
        ChatsRoomActivity room = open(chatsTab(), 0);
        String photo = image();

        room.findViewById(R.id.chatsRoomPhoto).performClick();
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(photo)));
        ChatMessage sentPhoto = heard();
        assertEquals(ChatMessage.Type.PHOTO, sentPhoto.getType());
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get(Uri.parse(photo).getPath())),
                Files.readAllBytes(Paths.get(Uri.parse(sentPhoto.getPhotoId()).getPath()))));

        room.findViewById(R.id.chatsRoomLocation).performClick();
        ChatMessage sentLocation = heard();
        assertEquals(ChatMessage.Type.LOCATION, sentLocation.getType());
        assertEquals(52.5, sentLocation.getLat(), 0);
        assertEquals(13.25, sentLocation.getLng(), 0);
        AppFlow.settle();
        RecyclerView messages = (RecyclerView) room.findViewById(R.id.chatsRoomMessages);
        assertEquals(View.VISIBLE, messages.getChildAt(0).findViewById(R.id.messagePhoto).getVisibility());
        assertEquals("Location: 52.5, 13.25", text(messages.getChildAt(1), R.id.messageText));
    }

    @Test
    public void deletingAChatRemovesItFromListLocalBaseAndDatabase() throws Exception {
        // p1's copy of c1 is active, while c2 is closed on both sides.
        seed(db().child("chats").child("p1").child(c1), chat(c1, me(), "active"));
        seed(db().child("chats").child("p2").child(c2), chat(c2, me(), "closed"));
        seed(db().child("chats").child(me()).child(c2).child("partnerStatus"), "'closed'");
        RecyclerView list = chatsTab();
        RealmBase local = new RealmBase(main, main.getString(R.string.db_postfix), main.getResources().getInteger(R.integer.scheme_version));

        // The partner is still in the chat: both copies are closed.
        list.getChildAt(0).performLongClick();
        // The long click opens a confirm dialog; its positive button deletes the chat.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.settle();
        assertEquals(1, list.getChildCount());
        assertNull(local.findChat(c1));
        // Worked case: p1 is still in c1, so my myStatus and p1's partnerStatus both become
        // "closed" instead of being removed.
        assertEquals("closed", readMap(db().child("chats").child(me()).child(c1)).get("myStatus"));
        assertEquals("closed", readMap(db().child("chats").child("p1").child(c1)).get("partnerStatus"));

        // The partner had closed it already: both copies are removed.
        list.getChildAt(0).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppFlow.settle();
        assertEquals(0, list.getChildCount());
        assertNull(local.findChat(c2));
        // p2 had closed c2 already, so both copies of c2 are removed.
        assertNull(read(db().child("chats").child(me()).child(c2)));
        assertNull(read(db().child("chats").child("p2").child(c2)));
        // With the list empty, the status text is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.chatsStatusText).getVisibility());
    }

    @Test
    public void aClosedChatsTabIsToldOfNoLaterMessage() throws Exception {
        RecyclerView closed = chatsTab();
        until(() -> closed.getChildCount() == 2);
        int[] changes = new int[1];
        // The observer counts data changes reported by the first adapter after its screen is
        // destroyed.
        closed.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // main is taken to destroyed, and the next chatsTab call starts a new one.
        new Instrumentation().callActivityOnPause(main);
        new Instrumentation().callActivityOnStop(main);
        new Instrumentation().callActivityOnDestroy(main);

        RecyclerView list = chatsTab();
        until(() -> list.getChildCount() == 2);
        say(c1, text(0, "later"));
        // The chats come back from the local base in either order.
        BooleanSupplier shown = () -> (text(list.getChildAt(0), R.id.chatLastMessage) + text(list.getChildAt(1), R.id.chatLastMessage)).equals("later");
        until(shown);
        // One more settle gives any late change a chance to appear before the check is repeated.
        AppFlow.settle();
        assertTrue(shown.getAsBoolean());
        // The adapter of the destroyed screen must not have been told of the new message.
        assertEquals(0, changes[0]);
    }

    @Test
    public void receiptsAndOwnMessagesEchoedBackAreNotShown() throws Exception {
        // The second message carries rt and no text, so it is not shown and the list's last
        // message stays "hi".
        say(c2, "{'m':'hi','t':1,'id':0,'u':'p2'}", "{'t':2,'id':1,'u':'p2','rt':2}");
        RecyclerView list = chatsTab();
        until(() -> text(list.getChildAt(1), R.id.chatLastMessage).equals("hi"));
        AppFlow.settle();
        assertEquals("hi", text(list.getChildAt(1), R.id.chatLastMessage));

        ChatsRoomActivity room = open(list, 0);
        // Worked case: a message from me, one from p1 carrying d:7 (naming message id 7) and one
        // carrying rt are all hidden, so only "after" shows.
        say(c1, "{'m':'from my other phone','t':1,'id':7,'u':'" + me() + "'}", "{'t':2,'id':8,'u':'p1','d':7}",
                "{'t':3,'id':9,'u':'p1','rt':3}", text(0, "after"));
        until(() -> texts(room).contains("after"));
        assertEquals(Collections.singletonList("after"), texts(room));
    }

    @Test
    public void aRoomLeftHearsNoMoreOfTheChatItLookedUpInTheDatabase() {
        main = flow.start();
        String c3 = "c3" + n;
        // c3 is seeded after the app started, so it is not in the local base and the room must
        // look it up in the database.
        seed(db().child("chats").child(me()).child(c3), chat(c3, "p3", "active"));
        // A message notification opens a chat not stored here, so the room looks it up.
        new Instrumentation().callActivityOnNewIntent(main, new Intent(main, MainActivity.class)
                .putExtra("CHANNEL_ID_INTENT_EXTRA", c3).putExtra("CHAT_PARTNER_INTENT_EXTRA", "p3"));
        // The room is closed before the chat is removed from the database.
        flow.follow(main).finish();
        db().child("chats").child(me()).child(c3).removeValue();
        AppFlow.settle();
        // No toast after the removal shows that the closed room no longer reacts to changes in
        // that chat.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
