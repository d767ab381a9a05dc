/*
 * Moves the user between screens by building Intents for the app's activities, adding extras under
 * fixed string keys and choosing entry animations. Methods that leave a screen for good call
 * finish on the caller. Those that open details, chats, settings or dialogs keep the caller on the
 * back stack. Methods that use startActivityForResult hand the result back to the calling activity
 * or fragment under the request code. payGateActive is the only field any method reads.
 */
package io.ellefen.amaretto.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.ui._main.MainActivity;
import io.ellefen.amaretto.ui.authorization.AuthActivity;
import io.ellefen.amaretto.ui.chats.ChatsRoomActivity;
import io.ellefen.amaretto.ui.details.UserChatDetailsActivity;
import io.ellefen.amaretto.ui.details.UserDetailsActivity;
import io.ellefen.amaretto.ui.dialogs.BrowserActivity;
import io.ellefen.amaretto.ui.dialogs.DisclaimerActivity;
import io.ellefen.amaretto.ui.error.ErrorActivity;
import io.ellefen.amaretto.ui.onboarding.OnBoardingActivity;
import io.ellefen.amaretto.ui.paygate.PayGateActivity;
import io.ellefen.amaretto.ui.settings.SettingsActivity;
import io.ellefen.amaretto.ui.splash.SplashActivity;

public class Navigator {

    private Context context;

    public Navigator(Context context) {
        this.context = context;
    }

    public void finish(Activity activity) {
        activity.finish();
    }

    /**
     * Opens the error screen with the banned message in ERROR_TEXT and finishes the caller, so
     * Back does not return to it.
     */
    public void userIsBanned(Activity activity) {
        Intent intent = new Intent(activity, ErrorActivity.class);
        intent.putExtra("ERROR_TEXT", activity.getResources().getString(R.string.you_have_been_banned));
        activity.startActivity(intent);
        activity.finish();
    }

    public void userIsNotAuthorized(Activity activity) {
        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Unlike userIsNotAuthorized, opens the auth screen directly with AUTH_FROM_MAIN set and
     * leaves the calling activity running.
     */
    public void userIsNotAuthorizedFromMain(Activity activity) {
        Intent intent = new Intent(activity, AuthActivity.class);
        intent.putExtra("AUTH_FROM_MAIN", true);
        activity.startActivity(intent);
    }

    /**
     * Goes to the main screen when NavigateHelper reports a saved own gender, and to onboarding
     * otherwise; either way the login activity is finished. CLEAR_TOP with SINGLE_TOP reuses an
     * existing MainActivity in the task and drops the activities above it.
     */
    public void loginSuccess(Activity activity) {
        if (NavigateHelper.doesSelfGenderExist()) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } else {
            goToOnboarding(activity);
        }
        activity.finish();
    }

    /**
     * Same as loginSuccess, except that both the own gender and the target must exist before
     * MainActivity is opened.
     */
    public void loginSuccessAlternativeWithTarget(Activity activity) {
        if (NavigateHelper.doesSelfGenderAndTargetExist()) {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } else {
            goToOnboarding(activity);
        }
        activity.finish();
    }

    public void onBoardingGenderSet(Activity activity) {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
    /**
     * Read by showPayGate to skip opening the pay gate while it is true; nothing in this class
     * sets it, so it changes only through outside assignment.
     */
    public boolean payGateActive = false;

    public void openChatByPartner(Activity activity, String partnerId, String channelId) {
        Intent intent = new Intent(activity, ChatsRoomActivity.class);
        intent.putExtra("CHANNEL_ID_INTENT_EXTRA", channelId);
        intent.putExtra("CHAT_PARTNER_INTENT_EXTRA", partnerId);
        activity.startActivity(intent);
    }

    /**
     * In the non-chat branch fromChat is always false, so DETAILS_FROM_CHAT_INTENT_EXTRA is sent
     * as false. The chat branch uses a different activity and a slide animation instead of a
     * scale.
     */
    public void openUsersDetails(Activity activity, String userId, boolean fromChat) {
        if (fromChat) {
            Intent intent = new Intent(activity, UserChatDetailsActivity.class);
            intent.putExtra("USER_ID_INTENT_EXTRA", userId);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
        } else {
            Intent intent = new Intent(activity, UserDetailsActivity.class);
            intent.putExtra("USER_ID_INTENT_EXTRA", userId);
            intent.putExtra("DETAILS_FROM_CHAT_INTENT_EXTRA", fromChat);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.scale_up, R.anim.scale_up_up);
        }
    }

    /**
     * The result returns to the fragment's onActivityResult with the given code. The fragment must
     * be attached, because its activity is used for the transition.
     */
    public void openUsersDetailsFromFragment(Fragment fragment, String userId, int code) {
        Intent intent = new Intent(fragment.getContext(), UserDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("USER_ID_INTENT_EXTRA", userId);
        fragment.startActivityForResult(intent, code);
        fragment.getActivity().overridePendingTransition(R.anim.scale_up, R.anim.scale_up_up);
    }

    public void openSettings(Activity activity) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_to_center, R.anim.center_to_left);
    }

    public void goToOnboarding(Activity activity) {
        Intent intent = new Intent(activity, OnBoardingActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Does nothing when the pay gate is flagged active or activity is null. The result comes back
     * to the activity under request code 10501, and any exception from starting it is printed and
     * swallowed.
     */
    public void showPayGate(Activity activity, String userId, String source) {
        if (!payGateActive && activity != null) {
            try {
                Intent payGateIntent = new Intent(activity, PayGateActivity.class);
                payGateIntent.putExtra("PAYGATE_USER_ID", userId);
                payGateIntent.putExtra("PAYGATE_SOURCE_EXTRA", source);
                activity.startActivityForResult(payGateIntent, 10501);
                activity.overridePendingTransition(R.anim.bottom_to_top, R.anim.nothing);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The fragment and activity variants are the same apart from where the result is delivered.
     */
    public void showDisclaimer(Fragment fragment, int code) {
        Intent intent = new Intent(fragment.getContext(), DisclaimerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        fragment.startActivityForResult(intent, code);
        fragment.getActivity().overridePendingTransition(R.anim.bottom_to_top, R.anim.nothing);
    }

    public void showDisclaimer(Activity activity, int code) {
        Intent intent = new Intent(activity, DisclaimerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        activity.startActivityForResult(intent, code);
        activity.overridePendingTransition(R.anim.bottom_to_top, R.anim.nothing);
    }

    /**
     * Passes target to BrowserActivity as BROWSER_TARGET_EXTRA and keeps the caller open.
     */
    public void startBrowser(Activity activity, String target) {
        Intent intent = new Intent(activity, BrowserActivity.class);
        intent.putExtra("BROWSER_TARGET_EXTRA", target);
        activity.startActivity(intent);
    }
}
