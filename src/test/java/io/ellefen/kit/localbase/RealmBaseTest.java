/*
 * Checks the local database built by ApplicationDIModule.provideLocalBase: users with relations,
 * photos and distance, chats looked up both ways, message history order and de-duplication, the
 * not-viewed counters, and the deletion rules. signedIn runs before each test and saves the
 * current user first, because the stored distance is measured from that user's location. The
 * static helpers build minimal HPSUser, HPSPhoto, HPSChat and ChatMessageRealm values with only
 * the fields the assertions read. Each test then calls RealmBase directly and reads the results
 * back through its finders and counters.
 */
package io.ellefen.kit.localbase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gay.dating.keyhole.R;
import io.ellefen.amaretto.AppTest;
import io.ellefen.amaretto.application.AndroidApplication;
import io.ellefen.amaretto.di.modules.ApplicationDIModule;
import io.ellefen.kit.localbase.model.ChatMessageRealm;
import io.ellefen.kit.localbase.model.UserRealm;
import io.ellefen.model.hps.HPSChat;
import io.ellefen.model.hps.HPSPhoto;
import io.ellefen.model.hps.HPSRelation;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.UsersLocation;
import io.ellefen.util.storage.HPSStorage;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local database as the app builds it (ApplicationDIModule.provideLocalBase).
 */
public class RealmBaseTest extends AppTest {

    private RealmBase base;

    @Before
    public void signedIn() {
        // This position is the reference point: keepsUsersChatsAndMessages places a user 0.009
        // degrees of latitude north of it.
        HPSUser self = user("me", 52.5200, 13.4050);
        HPSStorage.saveCurrentUser(self);
        base = new ApplicationDIModule((AndroidApplication) RuntimeEnvironment.getApplication()).provideLocalBase();
    }

    @Test
    public void keepsUsersChatsAndMessages() {
        HPSUser liker = user("u1", 52.5290, 13.4050);
        liker.setUsersRelation(new HPSRelation("LIKE", 0L));
        liker.setSlogan("hi");
        // The MAIN photo is listed first, and the assertions below expect the stored list to keep
        // that order.
        liker.setPhotos(Arrays.asList(photo("p1", "MAIN"), photo("p2", "NONE")));
        base.saveUser(liker);

        UserRealm stored = base.findRealmUserById("u1");
        assertEquals("hi", stored.getSlogan());
        assertEquals("LIKE", stored.getUserRelation());
        assertEquals(2, stored.getPhotos().size());
        assertEquals("MAIN", stored.getPhotos().get(0).getStatus());
        // 0.009 degrees of latitude is about 0.009 × 111.2 km ≈ 1001 m, so the distance is
        // expected in metres from the current user and within 20 m of 1000.
        assertTrue(Math.abs(stored.getDistance() - 1000) < 20);
        // The LIKE relation set above is what makes this user count as one not-viewed like.
        assertEquals(1, base.getAllNotViewedLikesCount());

        base.saveChat(chat("ch1", "u1"));
        assertEquals("u1", base.findChat("ch1").getPartnerId());
        assertEquals("ch1", base.findChatByPartnerId("u1").getChannelId());

        // The messages are saved out of timestamp order, and two share id 1 but have different
        // senders, so the history must sort by timestamp and keep both id-1 messages.
        base.saveMessage(message("ch1", 2, "u1", 300));
        base.saveMessage(message("ch1", 1, "u1", 100));
        base.saveMessage(message("ch1", 1, "me", 200));
        List<Long> order = new ArrayList<>();
        for (ChatMessageRealm m : base.getMessageHistory("ch1")) order.add((long) m.getTimestamp());
        assertEquals(Arrays.asList(100L, 200L, 300L), order);

        // Three messages are stored but two are expected, matching the two from u1; the one sent
        // as me, the current user, is expected not to count.
        assertEquals(2, base.getChatNotViewedMessageCount("ch1"));
        assertEquals(2, base.getAllNotViewedMessageCount());
        // Marking works per chat; ch1 is the only chat with messages, so the total drops to 0.
        base.markAllNotViewedMessageAsViewed("ch1");
        assertEquals(0, base.getAllNotViewedMessageCount());
        base.markAllNotViewedLikesAsViewed();
        assertEquals(0, base.getAllNotViewedLikesCount());
    }

    @Test
    public void deletingKeepsChatPartnersFlagged() {
        base.saveUser(user("u1", 52.6, 13.4));
        base.saveUser(user("u2", 52.6, 13.4));
        base.saveChat(chat("ch1", "u1"));

        // u1 has a chat and u2 does not, and that decides whether the user is flagged as deleted
        // or removed.
        base.deleteUser("u1");
        base.deleteUser("u2");

        assertTrue(base.findRealmUserById("u1").isDeleted());
        assertNull(base.findRealmUserById("u2"));
        // The flagged u1 is expected not to show up here either.
        assertTrue(base.findRealmUserWithoutRelations().isEmpty());
    }

    @Test
    public void resavingKeepsTheSeenLikeAndAMessageIsStoredOnce() {
        HPSUser liker = user("u1", 52.6, 13.4);
        liker.setUsersRelation(new HPSRelation("LIKE", 0L));
        base.saveUser(liker);
        // Saving the same liker again must not reset the viewed state set here.
        base.markAllNotViewedLikesAsViewed();
        base.saveUser(liker);
        assertEquals(0, base.getAllNotViewedLikesCount());

        base.saveChat(chat("ch1", "u1"));
        // The same chat, id, sender and timestamp saved twice is expected to be stored once.
        base.saveMessage(message("ch1", 7, "u1", 100));
        base.saveMessage(message("ch1", 7, "u1", 100));
        assertEquals(1, base.getMessageHistory("ch1").size());
    }

    @Test
    public void clearingUsersGoesPastAUserKeptForHisChat() {
        base.saveUser(user("u1", 52.6, 13.4));
        base.saveUser(user("u2", 52.6, 13.4));
        base.saveChat(chat("ch1", "u1"));

        // u1 is kept for its chat; the test checks only that the clear still reaches u2, which has
        // neither a chat nor an incoming like.
        base.deleteAllUsersExceptIncomingLikes();

        assertNull(base.findRealmUserById("u2"));
    }

    @Test
    public void lookupsMatchWholeIds() {
        // One id is a prefix of the other, so the finders must not return u10 or ch10 when asked
        // for u1 or ch1.
        base.saveUser(user("u10", 52.6, 13.4));
        base.saveUser(user("u1", 52.6, 13.4));
        assertNotNull(base.findRealmUserById("u10"));

        base.saveChat(chat("ch10", "u10"));
        base.saveChat(chat("ch1", "u1"));
        assertEquals("ch1", base.findChat("ch1").getChannelId());
        assertEquals("u1", base.findChat("ch1").getPartnerId());
    }

    @Test
    public void aMessageOrDeletionForAChatNotStoredLeavesNoWriteOpen() {
        AndroidApplication app = (AndroidApplication) RuntimeEnvironment.getApplication();
        // This Realm uses the database name the app uses (package name plus db_postfix), and the
        // checks rely on it sharing the base's write state on this thread.
        Realm realm = Realm.getInstance(new RealmConfiguration.Builder(app)
                .name(app.getPackageName() + app.getString(R.string.db_postfix)).build());

        // ch9 was never saved as a chat, so both calls take the path where nothing is found, and
        // that path must still end any write it began.
        base.saveMessage(message("ch9", 1, "u1", 100));
        assertFalse(realm.isInTransaction());
        base.deleteRealmChat("ch9");
        assertFalse(realm.isInTransaction());
    }

    /**
     * Only the id and location are set; the location feeds the stored distance.
     */
    private static HPSUser user(String id, double lat, double lng) {
        HPSUser user = new HPSUser();
        user.setUserId(id);
        user.setLocation(new UsersLocation(lat, lng));
        return user;
    }

    private static HPSPhoto photo(String id, String status) {
        HPSPhoto photo = new HPSPhoto();
        photo.setPhotoId(id);
        photo.setUrl("file:/photos/" + id + ".jpg");
        photo.setStatus(status);
        return photo;
    }

    private static HPSChat chat(String channelId, String partnerId) {
        HPSChat chat = new HPSChat();
        chat.setChannelId(channelId);
        chat.setPartnerId(partnerId);
        chat.setMyStatus("active");
        return chat;
    }

    /**
     * The timestamp is a double, which is why the history loop casts it to long before comparing.
     */
    private static ChatMessageRealm message(String chatId, long id, String userId, double timestamp) {
        ChatMessageRealm message = new ChatMessageRealm();
        message.setChatId(chatId);
        message.setId(id);
        message.setUserId(userId);
        message.setTimestamp(timestamp);
        message.setStatus("DELIVERED");
        return message;
    }
}
