package io.ellefen.amaretto.services.eventAutoChecker;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.function.BooleanSupplier;

import gay.dating.keyhole.R;
import io.ellefen.amaretto.AppFlow;
import io.ellefen.amaretto.AppTest;
import io.ellefen.kit.localbase.RealmBase;
import io.ellefen.model.hps.HPSRelation;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.sdk.helpers.hpscloud.ParseConverter;
import io.ellefen.util.storage.HPSStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushCheckerActionTest extends AppTest {

    public static final long T = 1700000000000L;

    @Test
    public void alarmStoresLikerOpensMatchFetchesOpenedChatAndShowsCounts() throws Exception {
        seedUsers("liker", "matcher");
        seed(db().child("chats").child(me()).child("opened"), "{'channelId':'opened','partnerId':'opener','myStatus':'active','created':1}");
        // Not in time order: each event must be taken after the ones before it, or it is skipped.
        seed(db().child("events").child(me()), "{'" + (T + 3) + "':{'type':'CHAT_OPENED','userId':'opener','body':'opened'},'"
                + (T + 1) + "':{'type':'LIKE','userId':'liker'},'" + (T + 2) + "':{'type':'MATCH','userId':'matcher'}}");
        Activity main = new AppFlow().start();
        // I liked the matcher in the search, which stored him.
        HPSUser matcher = new HPSUser();
        matcher.setUserId("matcher");
        matcher.setMyRelation(new HPSRelation("LIKE", T));
        RealmBase realm = realm();
        realm.saveUser(matcher);

        // A like written once the checker has read the events is left for its next check. The
        // database stand-in's lock keeps the read back until the check has started.
        synchronized (FirebaseDatabase.getInstance()) {
            fireAlarm();
            while (!shadowOf(Looper.getMainLooper()).isIdle()) shadowOf(Looper.getMainLooper()).runOneTask();
        }
        for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(10);
        seed(db().child("events").child(me()).child(String.valueOf(T + 9)), "{'type':'LIKE','userId':'late'}");
        waitFor(() -> "1".equals(badge(main, 1)) && "2".equals(badge(main, 2)));

        assertEquals("LIKE", realm.findRealmUserById("liker").getUserRelation());
        String matchChannel = ParseConverter.getChannelName(me(), "matcher");
        assertNotNull(read(db().child("chats").child(me()).child(matchChannel)));
        assertNotNull(realm.findChat(matchChannel));
        assertNotNull(realm.findChat("opened"));
        assertEquals(T + 3, HPSStorage.getLong("LAST_KNOWN_EVENT_TIME"));
        assertNotNull(read(db().child("events").child(me()).child(String.valueOf(T + 9))));
    }

    /** Seeds the signed-in member and the given users. */
    public static void seedUsers(String... ids) {
        seed(db().child("users").child(me()), "{'userId':'" + me() + "','status':'ACTIVE','memberType':'MEMBER','gender':'MALE','target':'MALE'}");
        for (String id : ids) {
            seed(db().child("users").child(id), "{'userId':'" + id + "','status':'ACTIVE','gender':'MALE','target':'MALE'}");
        }
    }

    /** Fires the alarm the main screen set. */
    public static void fireAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
    }

    /** The app's local base (each RealmBase of the app opens the same store). */
    public static RealmBase realm() {
        Context app = RuntimeEnvironment.getApplication();
        return new RealmBase(app, app.getString(R.string.db_postfix), 1);
    }

    /** Settles until done holds: the event work runs after delays of some seconds. */
    public static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) AppFlow.settle();
        assertTrue(done.getAsBoolean());
    }

    private static String badge(Activity main, int tab) {
        TextView badge = (TextView) ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(tab).getCustomView().findViewById(R.id.mainTabBadge);
        return badge.getText().toString();
    }
}
