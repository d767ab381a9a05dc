/*
 * Declares one inject overload for each listed service, activity and fragment type, plus a single
 * no-argument method that returns an EventInteractor. Because every overload takes a distinct
 * concrete type, Java picks the overload at compile time from the static type of the argument, so
 * callers pass themselves under their own declared type. The interface fixes no order among these
 * calls.
 */
package io.ellefen.amaretto.di.components;

import io.ellefen.amaretto.services.eventAutoChecker.PushCheckerAction;
import io.ellefen.amaretto.services.gcm.DEL_MyGcmListenerService;
import io.ellefen.amaretto.services.retantion.RetentionAction;
import io.ellefen.amaretto.ui._main.MainActivity;
import io.ellefen.amaretto.ui.authorization.AuthActivity;
import io.ellefen.amaretto.ui.chats.ChatsRoomActivity;
import io.ellefen.amaretto.ui.chats.fragments.ChatListFragment;
import io.ellefen.amaretto.ui.details.UserChatDetailsActivity;
import io.ellefen.amaretto.ui.details.UserDetailsActivity;
import io.ellefen.amaretto.ui.dialogs.DisclaimerActivity;
import io.ellefen.amaretto.ui.dialogs.PromoCodeActivity;
import io.ellefen.amaretto.ui.error.ErrorActivity;
import io.ellefen.amaretto.ui.onboarding.OnBoardingActivity;
import io.ellefen.amaretto.ui.onboarding.SelfGenderFragment;
import io.ellefen.amaretto.ui.paygate.PayGateActivity;
import io.ellefen.amaretto.ui.search_users.likes.LikesFragment;
import io.ellefen.amaretto.ui.search_users.promoPayGate.PromoPayGateFragment;
import io.ellefen.amaretto.ui.search_users.search.SearchFragment;
import io.ellefen.amaretto.ui.selfie.SelfieFragment;
import io.ellefen.amaretto.ui.selfie.new_profile.ProfileFragment;
import io.ellefen.amaretto.ui.settings.SettingsActivity;
import io.ellefen.amaretto.ui.splash.SplashActivity;
import io.ellefen.kit.businesslogic.interactors.EventInteractor;

/**
 * A new class only gets its own overload when one is added here. A subclass of a listed type binds
 * to the overload for its closest listed supertype, and a type with no listed supertype does not
 * compile as an argument.
 */
public interface ApplicationComponent {

    //---------
    // Service
    //---------
    void inject(PushCheckerAction target);
    void inject(DEL_MyGcmListenerService target);
    void inject(RetentionAction target);
    //---------
    // Activity
    //---------
    void inject(MainActivity activity);
    /**
     * Each activity needs its own call with itself as the argument, since no overload here accepts
     * a shared activity supertype.
     */
    void inject(AuthActivity activity);
    void inject(ChatsRoomActivity activity);
    void inject(UserChatDetailsActivity activity);
    void inject(UserDetailsActivity activity);
    void inject(DisclaimerActivity activity);
    void inject(PromoCodeActivity activity);
    void inject(ErrorActivity activity);
    void inject(OnBoardingActivity activity);
    void inject(PayGateActivity activity);
    void inject(SettingsActivity activity);
    void inject(SplashActivity activity);

    //------------------------
    // Profile Setting
    //-------------------------
    void inject(SelfieFragment fragment);
    /**
     * A fragment and its host activity each need a separate call, because neither overload accepts
     * the other's type.
     */
    void inject(ProfileFragment fragment);
    void inject(SelfGenderFragment fragment);

    //--------
    // Search
    //--------
    void inject(LikesFragment likesFragment);
    /**
     * The parameter names differ, for example likesFragment versus fragment, but only the
     * parameter types tell the overloads apart.
     */
    void inject(PromoPayGateFragment fragment);
    void inject(SearchFragment fragment);

    //----------
    // Messages
    //----------
    void inject(ChatListFragment chatListFragment);

    //-----------
    // Providers
    //-----------
    EventInteractor provideEventInteractor();

}
