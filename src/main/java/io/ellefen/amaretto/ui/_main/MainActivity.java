/*
 * Hosts the four-tab pager and connects it to injection, the periodic event check, permission
 * results, not-viewed badges and notification routing. Selecting the likes or chats page marks
 * those events viewed through the EventInteractor, and the bus-driven badges then update.
 * BadgeHelper shows counts only between onResume and onPause.
 */
package io.ellefen.amaretto.ui._main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import javax.inject.Inject;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.navigation.Navigator;
import io.ellefen.amaretto.services.eventAutoChecker.PushCheckerAlarm;
import io.ellefen.amaretto.ui._base.BaseActivity;
import io.ellefen.amaretto.ui._custom.view.ViewPager;
import io.ellefen.amaretto.ui._custom.widget.TabLayout;
import io.ellefen.amaretto.ui._main.helpers.BadgeHelper;
import io.ellefen.amaretto.ui.chats.fragments.ChatListFragment;
import io.ellefen.amaretto.ui.search_users.likes.LikesFragment;
import io.ellefen.amaretto.ui.search_users.search.SearchFragment;
import io.ellefen.amaretto.ui.selfie.new_profile.ProfileFragment;
import io.ellefen.kit.businesslogic.helpers.RxPermissionManager;
import io.ellefen.kit.businesslogic.interactors.EventInteractor;

import java.util.Arrays;
import java.util.List;

/**
 * The main screen: search, likes, chats and profile tabs, with not-viewed badges on likes and
 * chats. A notification intent opens its chat (CHANNEL_ID_INTENT_EXTRA, CHAT_PARTNER_INTENT_EXTRA)
 * or, for a LIKE or other event, the likes or chats tab.
 */
public class MainActivity extends BaseActivity {

    @Inject
    Navigator navigator;

    @Inject
    BadgeHelper badgeHelper;

    @Inject
    EventInteractor eventInteractor;

    private ViewPager pager;
    private TabLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must run before initUI and openFromNotification, which use navigator and
        // eventInteractor.
        getAppComponent().inject(this);
        // Runs on every creation. The PushCheckerAlarm receiver is registered only once per
        // application context, and the alarm is replaced each time.
        PushCheckerAlarm.set(this);
        // Permission requests (location for the search) are made from this activity.
        RxPermissionManager.getInstance(this);
        initUI();
        // Must come after initUI, because an intent that opens a tab needs the pager.
        openFromNotification(getIntent());
    }

    @Override
    public void initUI() {
        pager = (ViewPager) findViewById(R.id.mainPager);
        tabs = (TabLayout) findViewById(R.id.mainTabs);
        // This order fixes the indices used below: 0 search, 1 likes, 2 chats, 3 profile.
        List<Fragment> fragments = Arrays.asList(new SearchFragment(), new LikesFragment(), new ChatListFragment(), new ProfileFragment());
        pager.setAdapter(new TabsPagerAdapter(this, getSupportFragmentManager(), fragments));
        tabs.setupWithViewPager(pager);
        // A shown likes or chats tab marks its likes or chats viewed; the badges follow the bus.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Not fired for the first page shown. A LIKE notification that switches from page
                // 0 to page 1 does fire it and marks the likes viewed.
                if (position == 1) eventInteractor.markAllNotViewedLikesAsViewed();
                if (position == 2) eventInteractor.markAllNotViewedChatsAsViewed();
            }
        });
        // Tabs exist only after setupWithViewPager, so getTabAt returns a tab for each index from
        // 0 to 3.
        int[] titles = {R.string.main_tab_search, R.string.main_tab_likes, R.string.main_tab_chats, R.string.main_tab_profile};
        for (int i = 0; i < titles.length; i++) {
            // The custom view replaces the default tab content, so the title and badge come from
            // view_main_tab.
            tabs.getTabAt(i).setCustomView(R.layout.view_main_tab);
            View tab = tabs.getTabAt(i).getCustomView();
            ((TextView) tab.findViewById(R.id.mainTabTitle)).setText(titles[i]);
            // The tab's own side padding leaves too little room for the title and badge at 320dp.
            ((View) tab.getParent()).setPadding(0, 0, 0, 0);
        }
        findViewById(R.id.mainSettings).setOnClickListener(v -> navigator.openSettings(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then return this intent instead of the launch one.
        setIntent(intent);
        openFromNotification(intent);
    }

    private void openFromNotification(Intent intent) {
        // The channel id wins: an intent with both extras opens the chat, not a tab.
        String channelId = intent.getStringExtra("CHANNEL_ID_INTENT_EXTRA");
        String type = intent.getStringExtra("ENTER_CHATS_FROM_NOTIFICATION");
        if (channelId != null) {
            navigator.openChatByPartner(this, intent.getStringExtra("CHAT_PARTNER_INTENT_EXTRA"), channelId);
        } else if (type != null) {
            // LIKE selects page 1 and any other non-null type selects page 2; with neither extra,
            // the current page stays.
            pager.setCurrentItem("LIKE".equals(type) ? 1 : 2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reattached on each resume with the badge views of tabs 1 and 2, so the counts refresh
        // from the local base after returning.
        badgeHelper.attach(badge(1), badge(2));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistered here so the bus stops updating the badges while the activity is paused.
        badgeHelper.detach();
    }

    private TextView badge(int tab) {
        return (TextView) tabs.getTabAt(tab).getCustomView().findViewById(R.id.mainTabBadge);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the RxPermissionManager instance obtained for this activity.
        RxPermissionManager.getInstance(this).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
