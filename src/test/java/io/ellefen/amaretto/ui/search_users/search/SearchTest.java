/*
 * Checks the search tab against users seeded at set distances north of my fix: which users the
 * list holds and in what order, what each card shows, and what like, dislike and report write to
 * the database. Like on a user who already liked me is expected to open a chat on both sides, with
 * a MATCH event and a badge on the chats tab. The last test reaches the search fragment's location
 * interactor and counts its source alerts when no provider is enabled.
 */
package io.ellefen.amaretto.ui.search_users.search;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import gay.dating.keyhole.R;
import io.ellefen.amaretto.AppFlow;
import io.ellefen.amaretto.AppTest;
import io.ellefen.amaretto.ui._custom.widget.TabLayout;
import io.ellefen.kit.businesslogic.interactors.LocationInteractor;
import io.ellefen.util.storage.HPSStorage;

import static io.ellefen.amaretto.ui.search_users.World.card;
import static io.ellefen.amaretto.ui.search_users.World.ids;
import static io.ellefen.amaretto.ui.search_users.World.relation;
import static io.ellefen.amaretto.ui.search_users.World.start;
import static io.ellefen.amaretto.ui.search_users.World.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    private static RecyclerView list(Activity main) {
        return (RecyclerView) main.findViewById(R.id.searchList);
    }

    /**
     * Checks one card's distance text, photo count and likes-you mark; likesMe false expects the
     * mark GONE, not INVISIBLE.
     */
    private static void assertCard(View card, String distance, int photos, boolean likesMe) {
        assertEquals(distance, ((TextView) card.findViewById(R.id.distance)).getText().toString());
        assertEquals(photos, ((RecyclerView) card.findViewById(R.id.photosListView)).getAdapter().getItemCount());
        assertEquals(likesMe ? View.VISIBLE : View.GONE, card.findViewById(R.id.isLikesYou).getVisibility());
    }

    /**
     * Event keys are generated, so the test asserts there is exactly one and returns its value.
     */
    private static Map<String, Object> onlyEvent(String userId) {
        Map<String, Object> events = readMap(db().child("events").child(userId));
        assertEquals(1, events.size());
        return (Map<String, Object>) events.values().iterator().next();
    }

    @Test
    public void searchShowsTheUsersAroundNearestFirstWithDistancePhotosAndMark() {
        user("b", 2500.5, 3);
        user("a", 999.5, 2);
        user("fan", 1000.5, 1);
        user("disliked", 500, 1);
        user("liked", 600, 1);
        user("far", 150000, 1);
        relation("fan", "like", me());
        relation(me(), "dislike", "disliked");
        relation(me(), "like", "liked");
        RecyclerView list = list(start("MEMBER"));

        // My fix is stored and I am in the geo index (the search leaves me out).
        assertNotNull(readMap(db().child("users").child(me()).child("location")).get("updatedTime"));
        assertNotNull(read(db().child("active_users_idx/nowhere/nowhere/male/male").child(me())));
        // a at 999.5 m comes before fan at 1000.5 m, so the order is nearest first, and the texts
        // are expected as whole metres below a kilometre and whole kilometres from one: 999 m, 1
        // km, 2 km.
        assertEquals("a fan b", ids(list));
        assertCard(card(list, 0), "999 m away", 2, false);
        assertCard(card(list, 1), "1 km away", 1, true);
        assertCard(card(list, 2), "2 km away", 3, false);
    }

    @Test
    public void aWomanSeekingFluentFindsFluentUsersSeekingWomenOrFluentAndWomenSeekingWomen() {
        // The fourth argument is the gender/target path in the geo index.
        user("ff", 500, 1, "fluent/fluent");
        user("fw", 600, 1, "fluent/female");
        user("ww", 700, 1, "female/female");
        user("fm", 800, 1, "fluent/male");
        // Only fm, a fluent user seeking men, is left out.
        assertEquals("ff fw ww", ids(list(start("MEMBER", "FEMALE", "FLUENT"))));
    }

    @Test
    public void aCardWithoutPhotosShowsNoPhotoCounterWhenItTakesTheDislikedCardsPlace() {
        user("many", 400, 3);
        user("none", 900, 0);
        RecyclerView list = list(start("MEMBER"));
        // With three photos the tabs counter is visible.
        assertEquals(View.VISIBLE, card(list, 0).findViewById(R.id.tabs).getVisibility());

        card(list, 0).findViewById(R.id.dislikeBtn).performClick();
        AppFlow.settle();
        assertEquals("none", ids(list));
        // The card view now at position 0 must hide the counter for none's zero photos.
        assertEquals(View.GONE, card(list, 0).findViewById(R.id.tabs).getVisibility());
    }

    @Test
    public void inTheUsDistancesAreInMiles() {
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // A SIM country of "us" switches the unit; 2500.5 m is about 1.55 miles and is expected as
        // "1 miles away".
        shadowOf(tm).setSimCountryIso("us");
        user("a", 2500.5, 1);
        assertCard(card(list(start("MEMBER")), 0), "1 miles away", 1, false);
    }

    @Test
    public void withNobodyNearTheEmptyStateShows() {
        user("far", 150000, 1);
        Activity main = start("MEMBER");

        assertEquals(0, list(main).getAdapter().getItemCount());
        TextView empty = (TextView) main.findViewById(R.id.searchEmpty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(main.getString(R.string.search_nobody), empty.getText().toString());
    }

    @Test
    public void likeRecordsTheRelationAndALikeEventUnlessTheyDislikedMe() {
        user("hater", 500, 1);
        user("b", 1500, 1);
        // hater's dislike of me is seeded; at 500 m he is nearest and is liked first.
        relation("hater", "dislike", me());
        RecyclerView list = list(start("MEMBER"));

        // Each like removes its card, so position 0 is hater the first time and b the second.
        card(list, 0).findViewById(R.id.likeBtn).performClick();
        AppFlow.settle();
        card(list, 0).findViewById(R.id.likeBtn).performClick();
        AppFlow.settle();

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(2, readMap(db().child("relations").child(me()).child("outgoing").child("like")).size());
        assertEquals(1, readMap(db().child("relations/b/incoming/like")).size());
        // Both likes are recorded, but only b gets a LIKE event; hater, who disliked me, gets no
        // events node at all.
        assertNull(read(db().child("events/hater")));
        Map<String, Object> event = onlyEvent("b");
        assertEquals("LIKE", event.get("type"));
        assertEquals(me(), event.get("userId"));
    }

    @Test
    public void likeOnAUserWhoLikedMeOpensAChatBetweenUs() {
        user("fan", 500, 1);
        relation("fan", "like", me());
        Activity main = start("MEMBER");

        card(list(main), 0).findViewById(R.id.likeBtn).performClick();
        AppFlow.settle();

        Map<String, Object> mine = readMap(db().child("chats").child(me()));
        assertEquals(1, mine.size());
        // The channel key is generated; the same key must appear under fan's chats pointing back
        // at me, and as the MATCH event's body.
        String channel = mine.keySet().iterator().next();
        assertEquals("fan", ((Map<?, ?>) mine.get(channel)).get("partnerId"));
        assertEquals(me(), readMap(db().child("chats/fan").child(channel)).get("partnerId"));
        Map<String, Object> event = onlyEvent("fan");
        assertEquals("MATCH", event.get("type"));
        assertEquals(channel, event.get("body"));
        // The badge on tab 2, the chats tab, is expected to count the new chat.
        TextView chatsBadge = (TextView) ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(2).getCustomView().findViewById(R.id.mainTabBadge);
        assertEquals("1", chatsBadge.getText().toString());
    }

    @Test
    public void dislikedAndReportedUsersStayOutOfTheSearchThatScrollingLoads() {
        user("a", 400, 1);
        user("b", 900, 1);
        user("c", 1500, 1);
        user("d", 2500, 1);
        RecyclerView list = list(start("MEMBER"));

        // Dislike a at position 0; b then moves up to position 0 and is reported next.
        card(list, 0).findViewById(R.id.dislikeBtn).performClick();
        AppFlow.settle();
        card(list, 0).findViewById(R.id.reportBtn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 4 is picked and the positive button confirms it; the test expects the reason
        // "spam".
        dialog.getListView().performItemClick(null, 4, 4);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.settle();

        Map<String, Object> abuse = (Map<String, Object>) readMap(db().child("abuses")).values().iterator().next();
        assertEquals(me(), abuse.get("userId"));
        assertEquals("b", abuse.get("abusedId"));
        assertEquals("spam", abuse.get("reason"));
        // The report also records a dislike of b, making two.
        assertEquals(2, readMap(db().child("relations").child(me()).child("outgoing").child("dislike")).size());
        assertEquals("c d", ids(list));
        // e is seeded only after the first load; scrolling down is expected to load him, while a
        // and b stay out.
        user("e", 3000, 1);
        list.scrollBy(0, 5000);
        AppFlow.settle();
        assertEquals("c d e", ids(list));
    }

    @Test
    public void eachCheckRepeatedUnderOneTagAlertsOnceAboutMissingSources() {
        Activity main = start("MEMBER");
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Every provider is disabled, including the GPS one World.start enabled.
        for (String provider : manager.getAllProviders()) shadowOf(manager).setProviderEnabled(provider, false);
        // A minute on, the stored fix is stale, so each check looks for a provider.
        HPSStorage.saveLong("SERVER_TIME_DIFF", 60000);
        // A one-element array lets the anonymous listener count alerts, since a captured local
        // must be effectively final.
        int[] alerts = {0};
        LocationInteractor.EasyLocationCheckListener listener = new LocationInteractor.EasyLocationCheckListener() {
            @Override
            public void onLocationExist(Location location) {
            }

            @Override
            public void alertUserAboutSources() {
                alerts[0]++;
            }

            @Override
            public void alertUserAboutDenyingPermissions() {
            }

            @Override
            public void onError(Throwable err) {
            }
        };
        LocationInteractor interactor = null;
        // The interactor is read from the SearchFragment among main's fragments.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments())
            if (f instanceof SearchFragment) interactor = ((SearchFragment) f).locationInteractor;

        interactor.easyCheck("test", listener);
        interactor.easyCheck("test", listener);
        AppFlow.settle();
        // Each of the two checks under the tag "test" alerts once, so repeating a tag does not
        // suppress the alert.
        assertEquals(2, alerts[0]);
    }
}
