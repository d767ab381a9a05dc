/*
 * Checks that analytics events reach both trackers with the expected payloads. One test drives the
 * UI from a liked card to the pay gate and the hold-on screen; the other calls EventManager
 * directly to check first-time events and counters. Before each test, the process-wide tracker
 * list is trimmed, and Amplitude's static client is replaced by a subclass that records each event
 * into amplitudeEvents and then passes it on. Google Analytics hits are read back from
 * GoogleAnalyticsTracker.tracker: an event's name is the hit's category and action joined by a
 * space, and its payload is the JSON in the label.
 */
package io.ellefen.amaretto.analytics;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.amplitude.api.AmplitudeClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gay.dating.keyhole.R;
import io.ellefen.amaretto.AppFlow;
import io.ellefen.amaretto.AppTest;
import io.ellefen.amaretto.ui.paygate.HoldOnActivity;
import io.ellefen.amaretto.ui.paygate.PayGateActivity;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.util.storage.HPSStorage;

import static io.ellefen.amaretto.ui.search_users.World.card;
import static io.ellefen.amaretto.ui.search_users.World.relation;
import static io.ellefen.amaretto.ui.search_users.World.start;
import static io.ellefen.amaretto.ui.search_users.World.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AnalyticsTest extends AppTest {

    /**
     * Each app of this process registered its trackers and Amplitude keeps its first database:
     * keep this app's two trackers and give Amplitude a fresh client that also notes each event
     * it accepts once initialised (its own store is SQLite, which Robolectric can't open on every
     * machine).
     */
    @Before
    public void onlyThisAppsTrackers() throws Exception {
        // The list is static, so each app created in this process appended its own trackers to it;
        // only the last two entries belong to the current app.
        List<EventListenerHolder.EventListener> listeners = EventListenerHolder.eventListeners;
        // The sublist view clears everything before the last two entries in place: with exactly
        // two listeners the range is empty and nothing is removed, and with fewer than two subList
        // throws.
        listeners.subList(0, listeners.size() - 2).clear();
        // The anonymous client is written into AmplitudeClient's private static instance field by
        // reflection, so events logged through that shared instance pass through the override
        // below.
        setStatic(AmplitudeClient.class, "instance", new AmplitudeClient() {
            @Override
            protected void logEventAsync(String eventType, JSONObject eventProperties, JSONObject apiProperties,
                                         JSONObject userProperties, JSONObject groups, long timestamp, boolean outOfSession) {
                // The map is keyed by event type, so a second event of the same type replaces the
                // properties of the first.
                amplitudeEvents.put(eventType, eventProperties);
                // The call still goes on to the real client, so its own handling runs unchanged
                // after the event is noted.
                super.logEventAsync(eventType, eventProperties, apiProperties, userProperties, groups, timestamp, outOfSession);
            }
        });
        // The helper class is looked up by name and its static instance is set to null, so the
        // held helper is not reused by the new client.
        setStatic(Class.forName("com.amplitude.api.DatabaseHelper"), "instance", null);
    }

    /**
     * This map is filled by the overriding client above; it is an instance field, so each test
     * object starts with an empty map.
     */
    private final Map<String, JSONObject> amplitudeEvents = new HashMap<>();

    @Test
    public void payGateAndHoldOnEventsReachBothTrackersWithGenderAndMemberType() throws Exception {
        // The fan likes me, so the likes tab has a card to tap; the app is started with member
        // type NEWBIE, which is the member type assertPayload expects.
        user("fan", 500, 1);
        relation("fan", "like", me());
        Activity main = start("NEWBIE");
        ((ViewPager) main.findViewById(R.id.mainPager)).setCurrentItem(1);
        // Settling lets the page switch and the list load before the first card is read.
        AppFlow.settle();
        // For a NEWBIE, tapping the first card's placeholder leads to the pay gate, which the next
        // assertion checks.
        card((RecyclerView) main.findViewById(R.id.usersRecyclerViewGrid), 0).findViewById(R.id.placeholder).performClick();
        Activity payGate = new AppFlow().follow(main);
        assertEquals(PayGateActivity.class, payGate.getClass());
        payGate.findViewById(R.id.paygateHoldOn).performClick();
        assertEquals(HoldOnActivity.class, new AppFlow().follow(payGate).getClass());

        // hit looks for a hit whose category is "Paygate" and whose action is "Viewed".
        Map<String, String> paygate = hit("Paygate Viewed");
        assertEquals("Paygate", paygate.get("&ec"));
        assertPayload(new JSONObject(paygate.get("&el")));
        assertEquals("likes_tap", new JSONObject(paygate.get("&el")).get("paygateSource"));
        assertPayload(new JSONObject(hit("HoldOn Viewed").get("&el")));
        assertPayload(amplitudeEvents.get("HoldOn Viewed"));
        // These two events are expected here only because app start logged them through the
        // replaced Amplitude client.
        assertTrue(amplitudeEvents.containsKey("Splash Viewed") && amplitudeEvents.containsKey("SignUp Done"));
    }

    @Test
    public void firstTimeEventsGoOutOnceAndCountersCountEachCall() {
        HPSUser user = new HPSUser();
        user.setMemberType("NEWBIE");
        // The events read the stored current user, so the user is saved again further down after
        // the member type changes to MEMBER.
        HPSStorage.saveCurrentUser(user);
        // Most calls are made twice, so the expected list shows that the first-time events are
        // sent once.
        EventManager.get().authDone();
        EventManager.get().authDone();
        EventManager.get().searchViewed();
        EventManager.get().searchViewed();
        EventManager.get().searchDone(12);
        EventManager.get().searchDone(3);
        EventManager.get().firstSelfieViewed();
        // firstSelfieDone reports true only for its first call; the second call returns false.
        assertTrue(EventManager.get().firstSelfieDone());
        assertFalse(EventManager.get().firstSelfieDone());
        EventManager.get().firstSelfieViewed();
        // pushGot is called once as NEWBIE and once as MEMBER, and the expected list holds only
        // one Event Got hit.
        EventManager.get().pushGot("LIKE");
        user.setMemberType("MEMBER");
        HPSStorage.saveCurrentUser(user);
        EventManager.get().pushGot("LIKE");
        // The list is in hit order, so it also fixes the order in which the first-time events go
        // out.
        assertEquals("[SignUp Done, Auth Done, First Search Viewed, First Search Done, First Selfie Viewed, First Selfie Done, Event Got]", events().toString());
        // First Search Done carries the result count of the first searchDone call, 12, not the
        // later 3.
        assertEquals("12", hitPayload("First Search Done").optString("resultsCount"));
        // Both searchDone calls count, so the search number is 2.
        assertEquals(2, AnalyticsHelper.getSearchNumber());

        EventManager.get().paygateViewed("likes_tap", false, "1", null);
        EventManager.get().paygateViewed("likes_tap", false, "1", null);
        EventManager.get().paygateTap("buy", false, "1", null, "p", "u");
        EventManager.get().purchaseDone(false, "1", null, "p", "u");
        // Worked numbers: the two paygateViewed calls give paygateNumberFromPurchase 2, the single
        // paygateTap gives paygateTapsPerOneView 1, and the two searches above give
        // searchCountFromInstall 2.
        JSONObject purchase = hitPayload("Purchase Done");
        assertEquals("2", purchase.optString("paygateNumberFromPurchase"));
        assertEquals("1", purchase.optString("paygateTapsPerOneView"));
        assertEquals("2", purchase.optString("searchCountFromInstall"));
        // After the purchase, the pay gate and search counters are back at 0, while the tap
        // counter keeps its 1.
        assertEquals(0, AnalyticsHelper.getPaygateNumber());
        assertEquals(0, AnalyticsHelper.getSearchNumber());
        assertEquals(1, AnalyticsHelper.getPaygateTapNumber());
    }

    /**
     * These are the fields each checked payload must hold; userId must equal this install's id.
     */
    private static void assertPayload(JSONObject payload) throws Exception {
        assertEquals("MALE", payload.get("gender"));
        assertEquals("NEWBIE", payload.get("memberType"));
        assertEquals(me(), payload.get("userId"));
    }

    /** The Google Analytics hit of the event (category and action, as EventManager names it). */
    private static Map<String, String> hit(String event) {
        // Hits are scanned in order and the first match is returned, so for a repeated event the
        // earliest hit is checked.
        for (Map<String, String> hit : GoogleAnalyticsTracker.tracker.getHits()) if (event.equals(hit.get("&ec") + " " + hit.get("&ea"))) return hit;
        throw new AssertionError("no hit " + event);
    }

    private static JSONObject hitPayload(String event) {
        try {
            return new JSONObject(hit(event).get("&el"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (Map<String, String> hit : GoogleAnalyticsTracker.tracker.getHits()) events.add(hit.get("&ec") + " " + hit.get("&ea"));
        return events;
    }

    /**
     * field.set with a null target only works on a static field; setAccessible allows a private
     * field to be written.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
