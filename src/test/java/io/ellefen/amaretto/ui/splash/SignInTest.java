/*
 * Follows sign-in from the splash screen to wherever the stored user's record leads: onboarding
 * for a new user, straight to main, the ban screen, or staying on splash after a read failure or
 * when offline. AppFlow.start runs the activity chain and returns the last activity. flow.reached
 * records each activity in the order it started. Assertions read the stored record through readMap
 * and the cached user through HPSStorage.
 */
package io.ellefen.amaretto.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import gay.dating.keyhole.R;
import io.ellefen.amaretto.AppFlow;
import io.ellefen.amaretto.AppTest;
import io.ellefen.amaretto.navigation.NavigateHelper;
import io.ellefen.amaretto.navigation.Navigator;
import io.ellefen.amaretto.ui.authorization.AuthActivity;
import io.ellefen.amaretto.ui._main.MainActivity;
import io.ellefen.amaretto.ui.dialogs.DisclaimerActivity;
import io.ellefen.amaretto.ui.error.ErrorActivity;
import io.ellefen.amaretto.ui.onboarding.OnBoardingActivity;
import io.ellefen.amaretto.ui.onboarding.SelfGenderFragment;
import io.ellefen.amaretto.ui.paygate.HoldOnActivity;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.util.storage.HPSStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTest {

    @Test
    public void newUserSignsUpAsNewbieAndIsOnboardedToMain() {
        AppFlow flow = new AppFlow();
        Activity last = flow.start();

        // Nothing is seeded, so a record is created and the path runs through onboarding before
        // reaching main.
        assertEquals(SplashActivity.class, flow.reached.get(0).getClass());
        assertEquals(OnBoardingActivity.class, flow.reached.get(1).getClass());
        assertEquals(MainActivity.class, last.getClass());
        Map<String, Object> user = readMap(db().child("users").child(me()));
        assertEquals(me(), user.get("userId"));
        assertEquals("NEWBIE", user.get("memberType"));
        assertEquals("ACTIVE", user.get("status"));
        assertEquals(true, user.get("mapVisible"));
        assertEquals("MALE", user.get("gender"));
        assertEquals("MALE", user.get("target"));
        // expGroup comes back as a Long and must lie between 0 and 23.
        long group = (Long) user.get("expGroup");
        assertTrue(group >= 0 && group < 24);
        assertEquals("MALE", HPSStorage.getUser().getTarget());
    }

    @Test
    public void recreatedOnboardingKeepsOneGenderScreen() {
        new AppFlow().start();
        // recreate() rebuilds the activity; it must end with exactly one SelfGenderFragment.
        OnBoardingActivity onboarding = Robolectric.buildActivity(OnBoardingActivity.class).setup().recreate().get();
        int screens = 0;
        for (Fragment fragment : onboarding.getSupportFragmentManager().getFragments()) if (fragment instanceof SelfGenderFragment) screens++;
        assertEquals(1, screens);
    }

    @Test
    public void storedUserWithGenderGoesStraightToMain() {
        seed(db().child("users").child(me()), "{\"userId\":\"" + me() + "\",\"status\":\"ACTIVE\",\"memberType\":\"MEMBER\",\"gender\":\"MALE\",\"target\":\"MALE\"}");
        AppFlow flow = new AppFlow();
        Activity last = flow.start();

        // Exactly two activities are reached, splash and then main, with no onboarding.
        assertEquals(2, flow.reached.size());
        assertEquals(MainActivity.class, last.getClass());
        assertEquals("MEMBER", HPSStorage.getUser().getMemberType());
    }

    @Test
    public void storedUserWhoseRecordFailsToReadKeepsItAndStaysOnSplash() {
        // The record carries photos_ as "p1.jpg". The test expects reading the record to fail, the
        // flow to stop on splash and the stored memberType to be left as it was.
        seed(db().child("users").child(me()), "{\"userId\":\"" + me() + "\",\"status\":\"ACTIVE\",\"memberType\":\"MEMBER\",\"photos_\":\"p1.jpg\"}");
        Activity last = new AppFlow().start();

        assertEquals(SplashActivity.class, last.getClass());
        assertEquals("MEMBER", readMap(db().child("users").child(me())).get("memberType"));
    }

    @Test
    public void signInAgainFromMainReturnsToMain() {
        seed(db().child("users").child(me()), "{\"userId\":\"" + me() + "\",\"status\":\"ACTIVE\",\"gender\":\"MALE\",\"target\":\"MALE\"}");
        AppFlow flow = new AppFlow();
        Activity main = flow.start();
        // The auth activity finishes itself while main stays open, so the user lands back on main.
        new Navigator(main).userIsNotAuthorizedFromMain(main);
        Activity auth = flow.follow(main);

        assertEquals(AuthActivity.class, auth.getClass());
        assertTrue(auth.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void bannedUserLandsOnBanScreenWithAppealAndRules() {
        seed(db().child("users").child(me()), "{\"userId\":\"" + me() + "\",\"status\":\"BANNED\",\"gender\":\"MALE\"}");
        AppFlow flow = new AppFlow();
        Activity error = flow.start();

        assertEquals(ErrorActivity.class, error.getClass());
        // Splash finishes once the ban screen opens, so back does not return to it.
        assertTrue(flow.reached.get(0).isFinishing());
        assertEquals(error.getString(R.string.you_have_been_banned),
                ((TextView) error.findViewById(R.id.titleTarget)).getText().toString());

        error.findViewById(R.id.appealBtn).performClick();
        // Appeal opens a chooser; the mail intent sits in its EXTRA_INTENT extra.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(error.getString(io.privivex.R.string.appeal_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(error.getString(io.privivex.R.string.mail_address_for_customer_care), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        error.findViewById(R.id.contentRules).performClick();
        Activity rules = flow.follow(error);
        assertEquals(DisclaimerActivity.class, rules.getClass());
    }

    @Test
    public void holdOnButtonsSendTheirMails() {
        new AppFlow().start();
        // Built after start so a signed-in user already exists.
        Activity holdOn = org.robolectric.Robolectric.buildActivity(HoldOnActivity.class).setup().get();

        holdOn.findViewById(R.id.holdOnWant).performClick();
        Intent want = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(holdOn.getString(io.privivex.R.string.want_hold_on), want.getStringExtra(Intent.EXTRA_SUBJECT));
        // Sending the request finishes the screen and records HOLD_ON_REQ_SENT in storage.
        assertTrue(holdOn.isFinishing());
        assertTrue(HPSStorage.getBoolean("HOLD_ON_REQ_SENT", false));

        // The second button sends its own mail, identified by its subject.
        holdOn.findViewById(R.id.holdOnWhat).performClick();
        Intent what = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(holdOn.getString(io.privivex.R.string.trial_sendlog_subject), what.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void offlineSignInShowsTheErrorAndStays() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network makes the app treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppFlow flow = new AppFlow();
        Activity last = flow.start();

        assertEquals(SplashActivity.class, last.getClass());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onboardingIsNeededUntilGenderAndTargetAreSet() {
        HPSUser user = new HPSUser();
        // doesSelfGenderExist reads the cached user, so each change must be saved before the
        // check.
        HPSStorage.saveCurrentUser(user);
        assertFalse(NavigateHelper.doesSelfGenderExist());
        user.setGender("FEMALE");
        HPSStorage.saveCurrentUser(user);
        assertTrue(NavigateHelper.doesSelfGenderExist());
        assertFalse(NavigateHelper.doesSelfGenderAndTargetExist());
        user.setTarget("MALE");
        HPSStorage.saveCurrentUser(user);
        assertTrue(NavigateHelper.doesSelfGenderAndTargetExist());
    }
}
