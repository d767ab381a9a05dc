/*
 * Drives MyFirebaseMessagingService with hand-built RemoteMessages and checks the notifications it
 * posts, the screens their intents open, and the users and chats it stores. start seeds users,
 * starts the app through AppFlow and creates the service. toBackground pauses and stops each
 * screen the flow reached, so the app no longer counts as visible. push sends an event nested as
 * JSON under the "alert" key and then settles. Notifications are read from Robolectric's
 * notification manager by a per-kind id, and the local base is polled with waitFor because the
 * follow-up fetch finishes later.
 */
package io.ellefen.amaretto.services.fcm;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import gay.dating.keyhole.R;
import io.ellefen.amaretto.AppFlow;
import io.ellefen.amaretto.AppTest;
import io.ellefen.amaretto.application.AppLifecycleHandler;
import io.ellefen.amaretto.ui._custom.view.ViewPager;
import io.ellefen.amaretto.ui._main.MainActivity;
import io.ellefen.amaretto.ui.chats.ChatsRoomActivity;
import io.ellefen.kit.localbase.RealmBase;
import io.ellefen.model.hps.HPSEvent;
import io.ellefen.sdk.helpers.hpscloud.ParseConverter;
import io.ellefen.util.storage.HPSStorage;

import static io.ellefen.amaretto.services.eventAutoChecker.PushCheckerActionTest.T;
import static io.ellefen.amaretto.services.eventAutoChecker.PushCheckerActionTest.realm;
import static io.ellefen.amaretto.services.eventAutoChecker.PushCheckerActionTest.seedUsers;
import static io.ellefen.amaretto.services.eventAutoChecker.PushCheckerActionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFirebaseMessagingServiceTest extends AppTest {

    /**
     * These are the ids the like, match and message notifications are read under; the second test
     * gets two notifications from three pushes, so each kind keeps a single notification whose
     * text is updated.
     */
    private static final int LIKES = 434320467, MATCHES = 194320467, MESSAGES = 82346822;

    /**
     * app is set before each test; flow and service are set by start, except in the dislike test,
     * which creates the service before start.
     */
    private Context app;
    private AppFlow flow;
    private MyFirebaseMessagingService service;

    /** Screens of earlier tests in this process were never stopped; the count is per process. */
    @Before
    public void forgetEarlierScreens() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // AppLifecycleHandler.started is a static int; it is zeroed so that the visibility check
        // in toBackground counts only this test's screens.
        java.lang.reflect.Field started = AppLifecycleHandler.class.getDeclaredField("started");
        started.setAccessible(true);
        started.setInt(null, 0);
    }

    @Test
    public void likeMatchAndChatPushesEachOpenTheirOwnScreen() {
        start("liker", "matcher");
        // The pushes follow the move to the background; in the foreground a push posts no
        // notification, as the second test checks.
        toBackground();
        push("LIKE", "liker", T + 1);
        push("MATCH", "matcher", T + 2);
        Map<String, String> data = new HashMap<>();
        data.put("type", "MSG");
        data.put("u_id", "partner");
        data.put("chat_id", "channel");
        // A MSG push carries its fields as top-level data keys, unlike event pushes, which nest
        // theirs under "alert".
        service.onMessageReceived(new RemoteMessage("sender", data, null));

        assertEquals(app.getString(R.string.push_new_likes, 1), shadowOf(notifications().getNotification(LIKES)).getContentText());
        // The like notification opens main on page 1 and the match notification opens it on page
        // 2.
        assertEquals(1, ((ViewPager) openedBy(LIKES).findViewById(R.id.mainPager)).getCurrentItem());
        assertEquals(2, ((ViewPager) openedBy(MATCHES).findViewById(R.id.mainPager)).getCurrentItem());
        assertEquals(app.getString(R.string.push_new_msg, 1), shadowOf(notifications().getNotification(MESSAGES)).getContentText());
        // The main screen opened from the message notification starts ChatsRoomActivity in turn;
        // that intent is taken from the started activities next.
        openedBy(MESSAGES);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatsRoomActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("channel", chat.getStringExtra("CHANNEL_ID_INTENT_EXTRA"));
        assertEquals("partner", chat.getStringExtra("CHAT_PARTNER_INTENT_EXTRA"));
        // The liker is polled for because storing the pushed user happens after a delay.
        waitFor(() -> realm().findRealmUserById("liker") != null);
    }

    @Test
    public void countsGrowPerKindOnlyInTheBackgroundAndRestartWhenCleared() {
        start("seen", "a", "b", "c", "d");
        // This push arrives while the app is still in the foreground, so it posts nothing.
        push("LIKE", "seen", T + 1);
        assertTrue(notifications().getAllNotifications().isEmpty());

        toBackground();
        push("LIKE", "a", T + 2);
        push("MATCH", "b", T + 3);
        push("LIKE", "c", T + 4);
        // Worked count: three pushes of two kinds give two notifications, likes at 2 and match at
        // 1.
        assertEquals(2, notifications().getAllNotifications().size());
        assertEquals(app.getString(R.string.push_new_likes, 2), shadowOf(notifications().getNotification(LIKES)).getContentText());
        assertEquals(app.getString(R.string.push_new_match, 1), shadowOf(notifications().getNotification(MATCHES)).getContentText());

        // Clearing the likes count removes the likes notification and restarts the count, so the
        // next like shows 1 again.
        NotificationCenter.clearLikesNotificationCount(app);
        assertNull(notifications().getNotification(LIKES));
        push("LIKE", "d", T + 5);
        assertEquals(app.getString(R.string.push_new_likes, 1), shadowOf(notifications().getNotification(LIKES)).getContentText());
        RealmBase realm = realm();
        // d comes from the last like push; b's chat, named by ParseConverter from my id and b,
        // comes from the match push.
        waitFor(() -> realm.findRealmUserById("d") != null && realm.findChat(ParseConverter.getChannelName(me(), "b")) != null);
    }

    @Test
    public void pushOlderThanTheLastKnownEventIsSkippedAndFetchesWhatFollowsIt() {
        start("new", "old", "later");
        toBackground();
        // Worked order: the push at T+5 is taken; the database holds an event at T+6; the push at
        // T+4 is older than the last known event and is skipped, so the likes count stays 1.
        push("LIKE", "new", T + 5);
        seed(db().child("events").child(me()), "{'" + (T + 6) + "':{'type':'LIKE','userId':'later'}}");
        push("LIKE", "old", T + 4);

        assertEquals(app.getString(R.string.push_new_likes, 1), shadowOf(notifications().getNotification(LIKES)).getContentText());
        RealmBase realm = realm();
        waitFor(() -> realm.findRealmUserById("later") != null);
        // The fetch after T+5 stored "later" and moved the last known event time to T+6, while
        // "old" was never stored.
        assertEquals(T + 6, HPSStorage.getLong("LAST_KNOWN_EVENT_TIME"));
        assertNull(realm.findRealmUserById("old"));
    }

    @Test
    public void outgoingDislikeCheckFindsOnlyUsersIDisliked() {
        // The service is created before any user or relation is seeded, so nothing counts as
        // disliked yet.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        assertFalse(disliked("x"));

        // The seeded outgoing dislike of x is keyed by user id, with T as its value.
        seed(db().child("relations").child(me()).child("outgoing").child("dislike"), "{'x':" + T + "}");
        start("x", "y");
        assertTrue(disliked("x"));
        assertFalse(disliked("y"));

        // His push shows nothing; another's does.
        toBackground();
        // x is disliked, so his like posts no notification, while y's like posts one.
        push("LIKE", "x", T + 1);
        assertNull(notifications().getNotification(LIKES));
        push("LIKE", "y", T + 2);
        assertEquals(app.getString(R.string.push_new_likes, 1), shadowOf(notifications().getNotification(LIKES)).getContentText());
        waitFor(() -> realm().findRealmUserById("y") != null);
    }

    private void start(String... users) {
        seedUsers(users);
        flow = new AppFlow();
        flow.start();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /** Pauses and stops every screen the app started. */
    private void toBackground() {
        // flow.reached holds each activity the flow reached, so every screen is paused and
        // stopped.
        for (Activity activity : flow.reached) {
            new Instrumentation().callActivityOnPause(activity);
            new Instrumentation().callActivityOnStop(activity);
        }
        assertFalse(AppLifecycleHandler.isApplicationVisible());
    }

    private void push(String type, String userId, long created) {
        Map<String, String> data = new HashMap<>();
        // The alert value is single-quoted JSON: an event whose body holds the type, the user and
        // the creation time.
        data.put("alert", "{'type':'event','body':{'type':'" + type + "','userId':'" + userId + "','created':" + created + "}}");
        service.onMessageReceived(new RemoteMessage("sender", data, null));
        AppFlow.settle();
    }

    private boolean disliked(String userId) {
        HPSEvent event = new HPSEvent();
        event.setUserId(userId);
        boolean[] found = new boolean[1];
        // found[0] is read right after the call, so disliked reports true only if the callback ran
        // before checkOutgoingDislike returned.
        service.checkOutgoingDislike(event, isSent -> found[0] = isSent);
        return found[0];
    }

    /** The main screen opened by the notification's Intent, paused again. */
    private MainActivity openedBy(int notification) {
        // The shadow of the notification's PendingIntent gives back the Intent it was built with.
        Intent intent = shadowOf(notifications().getNotification(notification).contentIntent).getSavedIntent();
        // setup creates, starts and resumes the activity; pausing it afterwards leaves it out of
        // later visibility checks.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().pause().get();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
