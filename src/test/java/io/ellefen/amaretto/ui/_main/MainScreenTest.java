/*
 * Checks the main screen's tab bar: the tab titles, the settings button, which tab a notification
 * intent selects, and the like and chat badges filled by the event checker. The first test starts
 * the app with a user who likes me; the second seeds events, fires the alarm and waits for the
 * counts. badge finds the badge view in a tab's custom view. notification replays a notification
 * tap on the running activity as pause, new intent and resume, then settles.
 */
package io.ellefen.amaretto.ui._main;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import gay.dating.keyhole.R;
import io.ellefen.amaretto.AppFlow;
import io.ellefen.amaretto.AppTest;
import io.ellefen.amaretto.ui._custom.widget.TabLayout;
import io.ellefen.amaretto.ui.settings.SettingsActivity;

import static io.ellefen.amaretto.services.eventAutoChecker.PushCheckerActionTest.T;
import static io.ellefen.amaretto.services.eventAutoChecker.PushCheckerActionTest.fireAlarm;
import static io.ellefen.amaretto.services.eventAutoChecker.PushCheckerActionTest.seedUsers;
import static io.ellefen.amaretto.services.eventAutoChecker.PushCheckerActionTest.waitFor;
import static io.ellefen.amaretto.ui.search_users.World.relation;
import static io.ellefen.amaretto.ui.search_users.World.start;
import static io.ellefen.amaretto.ui.search_users.World.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MainScreenTest extends AppTest {

    @Test
    public void mainHasFourTabsWithTheLikesBadgeOpensSettingsAndTheTabANotificationNames() {
        // The fan's like of me gives the likes tab a stored like to mark as viewed.
        user("fan", 500, 1);
        relation("fan", "like", me());
        Activity main = start("MEMBER");
        TabLayout tabs = (TabLayout) main.findViewById(R.id.mainTabs);
        ViewPager pager = (ViewPager) main.findViewById(R.id.mainPager);

        String titles = "";
        // Each title is followed by a space, so the expected string ends with one.
        for (int i = 0; i < tabs.getTabCount(); i++) titles += ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.mainTabTitle)).getText() + " ";
        assertEquals("Search Likes Chats Profile ", titles);
        main.findViewById(R.id.mainSettings).performClick();
        // Clicking the settings button must lead to SettingsActivity as the next screen the flow
        // follows from main.
        assertEquals(SettingsActivity.class, new AppFlow().follow(main).getClass());

        // Resumed by a LIKE notification: the likes tab opens, which marks the like it stored viewed.
        notification(main, "LIKE");
        // After the LIKE intent, page 1 is selected and its badge is hidden.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, badge(main, 1).getVisibility());
        notification(main, "MATCH");
        // A MATCH intent selects page 2, the chats tab.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCheckersCountsShowWholeOnTheBadgesAndEachTabClearsItsBadge() {
        seedUsers("l1", "l2", "opener");
        seed(db().child("chats").child(me()).child("opened"), "{'channelId':'opened','partnerId':'opener','myStatus':'active','created':1}");
        // Worked counts: two LIKE events and one CHAT_OPENED event should end up as 2 on the likes
        // badge and 1 on the chats badge.
        seed(db().child("events").child(me()), "{'" + (T + 1) + "':{'type':'LIKE','userId':'l1'},'" + (T + 2) + "':{'type':'LIKE','userId':'l2'},'"
                + (T + 3) + "':{'type':'CHAT_OPENED','userId':'opener','body':'opened'}}");
        Activity main = new AppFlow().start();
        // Firing the alarm starts the event check; waitFor settles repeatedly until both badges
        // show their counts.
        fireAlarm();
        waitFor(() -> "2".equals(badge(main, 1).getText().toString()) && "1".equals(badge(main, 2).getText().toString()));

        // On the default screen each tab's title and badge get all the width they ask for.
        TabLayout tabs = (TabLayout) main.findViewById(R.id.mainTabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            // The laid-out width is read before measuring; measure changes only the measured size,
            // not the width already laid out.
            int shown = tab.getWidth();
            assertEquals(1, ((TextView) tab.findViewById(R.id.mainTabTitle)).getLineCount());
            // An UNSPECIFIED measure gives the width the tab wants with no limit; the shown width
            // must be at least that, so no title or badge is cut.
            tab.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertTrue(shown >= tab.getMeasuredWidth());
        }
        assertEquals(View.VISIBLE, badge(main, 1).getVisibility());

        // Selecting a tab hides that tab's badge and leaves the other tab's badge visible.
        tabs.getTabAt(1).select();
        AppFlow.settle();
        assertEquals(View.GONE, badge(main, 1).getVisibility());
        assertEquals(View.VISIBLE, badge(main, 2).getVisibility());
        tabs.getTabAt(2).select();
        AppFlow.settle();
        assertEquals(View.GONE, badge(main, 2).getVisibility());
    }

    private static TextView badge(Activity main, int tab) {
        return (TextView) ((TabLayout) main.findViewById(R.id.mainTabs)).getTabAt(tab).getCustomView().findViewById(R.id.mainTabBadge);
    }

    /** Taps a notification of the type while main is on top: pause, new intent, resume. */
    private static void notification(Activity main, String type) {
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(main);
        // The notification type travels in the ENTER_CHATS_FROM_NOTIFICATION extra of an intent
        // for MainActivity.
        system.callActivityOnNewIntent(main, new Intent(main, MainActivity.class).putExtra("ENTER_CHATS_FROM_NOTIFICATION", type));
        system.callActivityOnResume(main);
        AppFlow.settle();
    }
}
