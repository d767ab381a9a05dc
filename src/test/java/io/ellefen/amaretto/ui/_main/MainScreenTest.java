package io.ellefen.amaretto.ui._main;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import gay.dating.keyhole.R;
import io.ellefen.amaretto.AppFlow;
import io.ellefen.amaretto.AppTest;
import io.ellefen.amaretto.ui._custom.widget.TabLayout;
import io.ellefen.amaretto.ui.settings.SettingsActivity;

import static io.ellefen.amaretto.ui.search_users.World.relation;
import static io.ellefen.amaretto.ui.search_users.World.start;
import static io.ellefen.amaretto.ui.search_users.World.user;
import static org.junit.Assert.assertEquals;

public class MainScreenTest extends AppTest {

    @Test
    public void mainHasFourTabsWithTheLikesBadgeOpensSettingsAndTheTabANotificationNames() {
        user("fan", 500, 1);
        relation("fan", "like", me());
        Activity main = start("MEMBER");
        TabLayout tabs = (TabLayout) main.findViewById(R.id.mainTabs);
        ViewPager pager = (ViewPager) main.findViewById(R.id.mainPager);

        String titles = "";
        for (int i = 0; i < tabs.getTabCount(); i++) titles += ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.mainTabTitle)).getText() + " ";
        assertEquals("Search Likes Chats Profile ", titles);
        main.findViewById(R.id.mainSettings).performClick();
        assertEquals(SettingsActivity.class, new AppFlow().follow(main).getClass());

        // Resumed by a LIKE notification: the badges show the local counts (the like the likes
        // tab stored) and the likes tab opens.
        notification(main, "LIKE");
        TextView likes = (TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.mainTabBadge);
        assertEquals(View.VISIBLE, likes.getVisibility());
        assertEquals("1", likes.getText().toString());
        assertEquals(View.GONE, tabs.getTabAt(2).getCustomView().findViewById(R.id.mainTabBadge).getVisibility());
        assertEquals(1, pager.getCurrentItem());
        notification(main, "MATCH");
        assertEquals(2, pager.getCurrentItem());
    }

    /** Taps a notification of the type while main is on top: pause, new intent, resume. */
    private static void notification(Activity main, String type) {
        Instrumentation system = new Instrumentation();
        system.callActivityOnPause(main);
        system.callActivityOnNewIntent(main, new Intent(main, MainActivity.class).putExtra("ENTER_CHATS_FROM_NOTIFICATION", type));
        system.callActivityOnResume(main);
        AppFlow.settle();
    }
}
