/*
 * Exercises the likes tab: it seeds users who liked me, opens the tab, and checks which likers the
 * grid shows and what quick dislike, pull to refresh and the details screen do to it and to the
 * database. Non-members get a locked card that leads to the pay gate, and the member rule itself
 * is checked directly through the saved current user. Helpers find cards by id, hand a finished
 * screen's result back to main, and fire the refresh listener by reflection. Each step that
 * changes the UI is followed by AppFlow.settle so pending work runs before the assertions.
 */
package io.ellefen.amaretto.ui.search_users.likes;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import gay.dating.keyhole.R;
import io.ellefen.amaretto.AppFlow;
import io.ellefen.amaretto.AppTest;
import io.ellefen.amaretto.ui._custom.widget.TabLayout;
import io.ellefen.amaretto.ui.details.UserDetailsActivity;
import io.ellefen.amaretto.ui.paygate.HoldOnActivity;
import io.ellefen.amaretto.ui.paygate.PayGateActivity;
import io.ellefen.amaretto.ui.search_users.adapters.UserListAdapter;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.util.storage.HPSStorage;

import static io.ellefen.amaretto.ui.search_users.World.card;
import static io.ellefen.amaretto.ui.search_users.World.ids;
import static io.ellefen.amaretto.ui.search_users.World.relation;
import static io.ellefen.amaretto.ui.search_users.World.start;
import static io.ellefen.amaretto.ui.search_users.World.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LikesTest extends AppTest {

    /** Users who liked me: fan (two photos), one without photos, one I already disliked, and the others named. */
    private static Activity likes(String memberType, String... others) {
        // fan sits 1000.5 m north, which the details screen is expected to show as 1 km.
        user("fan", 1000.5, 2);
        user("nophoto", 600, 0);
        user("disliked", 700, 1);
        relation(me(), "dislike", "disliked");
        for (String id : others) user(id, 1500, 1);
        // Every seeded user likes me; the tests expect only those with photos and no answer from
        // me to appear.
        for (String id : new String[]{"fan", "nophoto", "disliked"}) relation(id, "like", me());
        for (String id : others) relation(id, "like", me());
        return likesTab(start(memberType));
    }

    private static Activity likesTab(Activity main) {
        ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(1).select();
        AppFlow.settle();
        return main;
    }

    private static RecyclerView grid(Activity main) {
        return (RecyclerView) main.findViewById(R.id.usersRecyclerViewGrid);
    }

    private static String sortedIds(Activity main) {
        // Grid order is not asserted where this is used, so the space-separated ids go into a
        // TreeSet and come out sorted, as in "[fan, late]".
        return new TreeSet<>(Arrays.asList(ids(grid(main)).split(" "))).toString();
    }

    private static View cardOf(Activity main, String id) {
        int position = 0;
        while (!((UserListAdapter) grid(main).getAdapter()).getUsers().get(position).getId().equals(id)) position++;
        // card scrolls the position into view so its view holder exists.
        return card(grid(main), position);
    }

    private static Map<String, Object> dislikes() {
        return readMap(db().child("relations").child(me()).child("outgoing").child("dislike"));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View withText(Activity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches the resource string's text among all views in the window; get(0) takes the first
        // match and fails when there is none.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    /** The details of the liker, opened from the card. */
    private static Activity details(Activity main, String id) {
        cardOf(main, id).findViewById(R.id.placeholder).performClick();
        Activity details = new AppFlow().follow(main);
        assertEquals(UserDetailsActivity.class, details.getClass());
        return details;
    }

    /** Back from a finished screen: its result reaches main and the likes tab. */
    private static void back(Activity main, Activity finished) {
        assertTrue(finished.isFinishing());
        // Hands the finished screen's intent, result code and result data to main as an activity
        // result, so main reacts as it would on return.
        shadowOf(main).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        AppFlow.settle();
    }

    /** The pull gesture ends in an animation Robolectric does not run: call the listener it calls. */
    private static void pullToRefresh(Activity main) throws Exception {
        // mListener is the private field in which SwipeRefreshLayout keeps its OnRefreshListener;
        // getDeclaredField throws if the support library has no field by that name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.refresher))).onRefresh();
        AppFlow.settle();
    }

    @Test
    public void memberSeesTheOneLikerLeftRefreshesAndQuickDislikes() throws Exception {
        Activity main = likes("MEMBER");
        // Of the three seeded likers only fan is shown: nophoto has no photos and disliked already
        // has my dislike.
        assertEquals("fan", ids(grid(main)));

        user("late", 800, 1);
        relation("late", "like", me());
        // late is seeded after the tab loaded, so only the refresh can bring him into the grid.
        pullToRefresh(main);
        assertEquals("[fan, late]", sortedIds(main));

        cardOf(main, "fan").findViewById(R.id.quickDislike).performClick();
        cardOf(main, "late").findViewById(R.id.quickDislike).performClick();
        // Both quick dislikes run before one settle; the grid then empties and the nosoul view
        // shows.
        AppFlow.settle();
        assertEquals(0, grid(main).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.nosoul).getVisibility());
        // The outgoing dislikes hold the seeded one plus the two quick ones.
        assertEquals("[disliked, fan, late]", new TreeSet<>(dislikes().keySet()).toString());
    }

    @Test
    public void detailsShowTheLikerAndALikeThereOpensOurChatAndRemovesHimOnReturn() {
        Activity main = likes("MEMBER");
        Activity details = details(main, "fan");
        assertEquals("hi fan", text(details, R.id.detailsSlogan));
        assertEquals("1 km away", text(details, R.id.detailsDistance));
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.detailsPhotos)).getAdapter().getItemCount());

        // fan already likes me, so this like is mutual; the test expects a chat with him and his
        // removal from the grid once the result reaches main.
        details.findViewById(R.id.detailsLike).performClick();
        back(main, details);
        assertEquals(0, grid(main).getAdapter().getItemCount());
        // Chat keys are generated, so the only chat under my id is read by value.
        Map<String, Object> chat = (Map<String, Object>) readMap(db().child("chats").child(me())).values().iterator().next();
        assertEquals("fan", chat.get("partnerId"));
    }

    @Test
    public void aDislikeOrReportInDetailsRemovesTheLikerOnReturn() {
        Activity main = likes("MEMBER", "beau");
        Activity details = details(main, "fan");
        // The dislike from details shows in the grid only after back hands the result to main,
        // leaving beau.
        details.findViewById(R.id.detailsDislike).performClick();
        back(main, details);
        assertEquals("beau", ids(grid(main)));

        details = details(main, "beau");
        details.findViewById(R.id.detailsReport).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        back(main, details);
        assertEquals(0, grid(main).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.nosoul).getVisibility());
        Map<String, Object> abuse = (Map<String, Object>) readMap(db().child("abuses")).values().iterator().next();
        assertEquals("beau", abuse.get("abusedId"));
        assertEquals("fake", abuse.get("reason"));
        // The report also adds a dislike, so beau joins disliked and fan.
        assertEquals("[beau, disliked, fan]", new TreeSet<>(dislikes().keySet()).toString());
    }

    @Test
    public void nonMemberGetsThePayGateWhichLeavesHimANonMemberAndLeadsToHoldOn() {
        Activity main = likes("NEWBIE");
        assertEquals("fan", ids(grid(main)));
        // A NEWBIE sees fan's card with the lock, and tapping it opens the pay gate instead of
        // details.
        assertEquals(View.VISIBLE, cardOf(main, "fan").findViewById(R.id.lock).getVisibility());
        cardOf(main, "fan").findViewById(R.id.placeholder).performClick();
        Activity gate = new AppFlow().follow(main);

        assertEquals(PayGateActivity.class, gate.getClass());
        assertEquals("likes_tap", gate.getIntent().getStringExtra("PAYGATE_SOURCE_EXTRA"));
        assertTrue(withText(gate, R.string.paygate_offer).isShown());
        withText(gate, R.string.customer_care).performClick();
        // The customer care tap is expected to start an intent carrying the mail intent in
        // EXTRA_INTENT, as a chooser does; the mail's subject is checked.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(gate.getString(R.string.customer_care_paygate), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        gate.findViewById(R.id.paygateHoldOn).performClick();
        assertEquals(HoldOnActivity.class, new AppFlow().follow(gate).getClass());
        // Leaving for hold on gives the gate RESULT_CANCELED, the stored memberType stays NEWBIE
        // and the member check stays false.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gate).getResultCode());
        assertEquals("NEWBIE", readMap(db().child("users").child(me())).get("memberType"));
        assertFalse(HPSCurrentUser.isMemberBehaviour());
    }

    @Test
    public void likersIAnsweredStayOutAndEachLikerShowsOnceWhenTheStoredOnesComeFirst() {
        Activity main = likes("MEMBER", "beau");
        assertEquals("[beau, fan]", sortedIds(main));
        // fan gets my quick dislike in the first run, so on the restart only beau is expected.
        cardOf(main, "fan").findViewById(R.id.quickDislike).performClick();
        AppFlow.settle();

        // Started again: the likers stored by the first start come first, then the fresh ones.
        new Instrumentation().callActivityOnPause(main);
        // A second app start over the same database; beau is held both by the stored likers and by
        // the fresh ones, yet must appear once, and fan not at all.
        Activity again = likesTab(new AppFlow().start());
        assertEquals("beau", ids(grid(again)));
    }

    @Test
    public void membersFreeAccessAndWomenSeekingMenBehaveAsMembers() {
        // Free access is a time in milliseconds: a minute ahead makes a NEWBIE act as member, a
        // minute ago does not, and 0 counts as none.
        long now = System.currentTimeMillis();
        assertMember(true, "MEMBER", "MALE", "MALE", 0);
        assertMember(false, "NEWBIE", "MALE", "MALE", 0);
        assertMember(true, "NEWBIE", "MALE", "MALE", now + 60000);
        assertMember(false, "NEWBIE", "MALE", "MALE", now - 60000);
        // A woman seeking men or fluent acts as a member even as NEWBIE; a woman seeking women
        // does not.
        assertMember(true, "NEWBIE", "FEMALE", "MALE", 0);
        assertMember(true, "NEWBIE", "FEMALE", "FLUENT", 0);
        assertMember(false, "NEWBIE", "FEMALE", "FEMALE", 0);
    }

    private static void assertMember(boolean member, String memberType, String gender, String target, long freeAccess) {
        HPSUser user = new HPSUser();
        user.setMemberType(memberType);
        user.setGender(gender);
        user.setTarget(target);
        user.setFreeAccess(freeAccess);
        // The member check reads the user saved here, so each call replaces the previous case.
        HPSStorage.saveCurrentUser(user);
        assertEquals(member, HPSCurrentUser.isMemberBehaviour());
    }
}
