/*
 * Wires the app's object graph by hand. getApplicationComponent returns a Component whose
 * constructor turns module methods into providers and files them in a map by type. Each inject
 * overload then fills the target's @Inject fields by reflection through that map, except
 * PushCheckerAction, which uses its generated members injector. Providers wrapped in DoubleCheck
 * build their object on first use and return that same object afterwards; the others build a new
 * object on every lookup. A field type missing from the map falls back to its no-argument
 * constructor.
 */
package io.ellefen.amaretto.di;

import android.content.Context;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;

import io.ellefen.amaretto.application.AndroidApplication;
import io.ellefen.amaretto.di.components.ApplicationComponent;
import io.ellefen.amaretto.di.modules.ApplicationDIModule;
import io.ellefen.amaretto.di.modules.ApplicationDIModule_ProvideEventInteractorFactory;
import io.ellefen.amaretto.di.modules.InteractorModule;
import io.ellefen.amaretto.navigation.Navigator;
import io.ellefen.amaretto.services.eventAutoChecker.PushCheckerAction;
import io.ellefen.amaretto.services.eventAutoChecker.PushCheckerAction_MembersInjector;
import io.ellefen.amaretto.services.gcm.DEL_MyGcmListenerService;
import io.ellefen.amaretto.services.retantion.RetentionAction;
import io.ellefen.amaretto.ui._main.MainActivity;
import io.ellefen.amaretto.ui._main.helpers.BadgeHelper;
import io.ellefen.amaretto.ui.authorization.AuthActivity;
import io.ellefen.amaretto.ui.chats.ChatsRoomActivity;
import io.ellefen.amaretto.ui.chats.ChatsRoomPresenter;
import io.ellefen.amaretto.ui.chats.ChatsRoomPresenter_Factory;
import io.ellefen.amaretto.ui.chats.ChatsRoomPresenter_MembersInjector;
import io.ellefen.amaretto.ui.chats.fragments.ChatListFragment;
import io.ellefen.amaretto.ui.details.UserChatDetailsActivity;
import io.ellefen.amaretto.ui.details.UserDetailsActivity;
import io.ellefen.amaretto.ui.dialogs.DisclaimerActivity;
import io.ellefen.amaretto.ui.dialogs.PromoCodeActivity;
import io.ellefen.amaretto.ui.error.ErrorActivity;
import io.ellefen.amaretto.ui.error.ErrorPresenter;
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
import io.ellefen.amaretto.util.firebase_storage.FireBaseStorage;
import io.ellefen.kit.businesslogic.interactors.AuthPhoneInteractor;
import io.ellefen.kit.businesslogic.interactors.ChatsInteractor;
import io.ellefen.kit.businesslogic.interactors.EventInteractor;
import io.ellefen.kit.businesslogic.interactors.LocationInteractor;
import io.ellefen.kit.businesslogic.interactors.ReactionsInteractor;
import io.ellefen.kit.localbase.RealmBase;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Builds the application's component by hand from its modules (no annotation processor runs).
 * The module caches nothing, so the component keeps one event bus, one RealmBase, one Navigator
 * and one of each interactor, and every injected class shares them.
 */
public class ApplicationDependency {

    /**
     * Each call returns a new Component with its own DoubleCheck caches, so two calls would give
     * two buses and two RealmBases.
     */
    public ApplicationComponent getApplicationComponent(AndroidApplication application) {
        return new Component(new ApplicationDIModule(application), new InteractorModule());
    }

    /**
     * Adding a screen needs a new interface method and a one-line override here. It also needs a
     * provider for any new field type that has no usable no-argument constructor.
     */
    private static final class Component implements ApplicationComponent {

        /**
         * Looked up by the exact declared field type. A field declared as a supertype or interface
         * of a registered class misses the map and takes the constructor fallback.
         */
        private final Map<Class<?>, Provider<?>> providers = new HashMap<>();
        /**
         * Kept outside the map too, because the PushCheckerAction injector and
         * provideEventInteractor read it directly, so all three share one instance.
         */
        private final Provider<EventInteractor> eventInteractorProvider;
        private final MembersInjector<PushCheckerAction> pushCheckerActionMembersInjector;

        Component(ApplicationDIModule module, InteractorModule interactorModule) {
            // Uncached: each get calls provideContext again.
            Provider<Context> contextProvider = module::provideContext;
            // One lazy bus, shared through this same provider by the chats, event and reactions
            // interactors and by BadgeHelper.
            Provider<Bus> busProvider = DoubleCheck.provider(module::provideEventBus);
            Provider<RealmBase> localBaseProvider = DoubleCheck.provider(module::provideLocalBase);
            // Dependencies are fetched inside the lambda, so nothing is built until the first get
            // of the interactor.
            Provider<ChatsInteractor> chatsInteractorProvider =
                    DoubleCheck.provider(() -> module.provideChatsInteractor(busProvider.get(), contextProvider.get()));
            Provider<Navigator> navigatorProvider = DoubleCheck.provider(() -> module.provideNavigator(contextProvider.get()));
            eventInteractorProvider = DoubleCheck.provider(
                    ApplicationDIModule_ProvideEventInteractorFactory.create(module, busProvider, contextProvider));
            // Built once here, so every PushCheckerAction injection reuses it.
            pushCheckerActionMembersInjector =
                    PushCheckerAction_MembersInjector.create(MembersInjectors.noOp(), eventInteractorProvider);

            providers.put(Context.class, contextProvider);
            providers.put(Bus.class, busProvider);
            providers.put(RealmBase.class, localBaseProvider);
            providers.put(Navigator.class, navigatorProvider);
            providers.put(ChatsInteractor.class, chatsInteractorProvider);
            providers.put(EventInteractor.class, eventInteractorProvider);
            // Keyed as ReactionsInteractor although it is built by provideExcludesInteractor; it
            // is lazily cached like the others.
            providers.put(ReactionsInteractor.class,
                    DoubleCheck.provider(() -> module.provideExcludesInteractor(busProvider.get(), contextProvider.get())));
            // Built directly rather than by a module method, and only once.
            providers.put(LocationInteractor.class, DoubleCheck.provider(() -> new LocationInteractor(contextProvider.get())));
            providers.put(BadgeHelper.class,
                    DoubleCheck.provider(() -> module.provideBadgeHelper(busProvider.get(), localBaseProvider.get())));
            // Not wrapped in DoubleCheck, so every lookup calls provideFireBaseStorage again.
            providers.put(FireBaseStorage.class, module::provideFireBaseStorage);
            // Also uncached, so there is one module call per injected field.
            providers.put(AuthPhoneInteractor.class, interactorModule::provideAuthPhoneInteractor);
            // Builds a new presenter for each injection; all of them share the one Navigator.
            providers.put(ErrorPresenter.class, () -> new ErrorPresenter(navigatorProvider.get()));
            // Uncached, so each injection gets its own presenter. It is built with the shared
            // chats interactor and given the shared RealmBase by its members injector.
            providers.put(ChatsRoomPresenter.class, ChatsRoomPresenter_Factory.create(
                    ChatsRoomPresenter_MembersInjector.create(localBaseProvider), chatsInteractorProvider));
        }

        /**
         * Fills every @Inject field of the target and its superclasses. A type without a provider
         * (a presenter) is built with its no-argument constructor and gets its own fields filled.
         */
        private void injectMembers(Object target) {
            try {
                // Climbs from the concrete class up to, but not including, Object, so inherited
                // @Inject fields are filled too. For an activity this also scans BaseActivity and
                // every framework superclass.
                for (Class<?> type = target.getClass(); type != Object.class; type = type.getSuperclass()) {
                    for (Field field : type.getDeclaredFields()) {
                        // Only javax.inject.Inject marks a field for injection.
                        if (field.isAnnotationPresent(Inject.class)) {
                            // Lets reflection write private and package-private fields too.
                            field.setAccessible(true);
                            // Whatever the field held before is overwritten, so injecting twice
                            // replaces a per-injection object such as a presenter.
                            field.set(target, provide(field.getType()));
                        }
                    }
                }
            } catch (ReflectiveOperationException e) {
                // Wraps a missing constructor or an inaccessible field in an unchecked exception
                // that names the target, so the inject call itself fails.
                throw new IllegalStateException("Cannot inject " + target.getClass().getName(), e);
            }
        }

        private Object provide(Class<?> type) throws ReflectiveOperationException {
            // Registered types come first: a Navigator field gets the one cached Navigator.
            Provider<?> provider = providers.get(type);
            if (provider != null) return provider.get();
            // Fallback: the type needs an accessible no-argument constructor, or the reflective
            // exception reaches the catch in injectMembers. Nothing caches the result, so two
            // fields of the same unregistered type get two separate instances.
            Object instance = type.getDeclaredConstructor().newInstance();
            // Recursion fills the new object's own @Inject fields through the same lookup.
            injectMembers(instance);
            return instance;
        }

        @Override
        public void inject(PushCheckerAction target) {
            // Uses the generated injector instead of the reflective walk.
            pushCheckerActionMembersInjector.injectMembers(target);
        }

        @Override
        public void inject(DEL_MyGcmListenerService target) {
            injectMembers(target);
        }

        @Override
        public void inject(RetentionAction target) {
            injectMembers(target);
        }

        @Override
        public void inject(MainActivity activity) {
            injectMembers(activity);
        }

        @Override
        public void inject(AuthActivity activity) {
            injectMembers(activity);
        }

        @Override
        public void inject(ChatsRoomActivity activity) {
            injectMembers(activity);
        }

        @Override
        public void inject(UserChatDetailsActivity activity) {
            injectMembers(activity);
        }

        @Override
        public void inject(UserDetailsActivity activity) {
            injectMembers(activity);
        }

        @Override
        public void inject(DisclaimerActivity activity) {
            injectMembers(activity);
        }

        @Override
        public void inject(PromoCodeActivity activity) {
            injectMembers(activity);
        }

        @Override
        public void inject(ErrorActivity activity) {
            injectMembers(activity);
        }

        @Override
        public void inject(OnBoardingActivity activity) {
            injectMembers(activity);
        }

        @Override
        public void inject(PayGateActivity activity) {
            injectMembers(activity);
        }

        @Override
        public void inject(SettingsActivity activity) {
            injectMembers(activity);
        }

        @Override
        public void inject(SplashActivity activity) {
            injectMembers(activity);
        }

        @Override
        public void inject(SelfieFragment fragment) {
            injectMembers(fragment);
        }

        @Override
        public void inject(ProfileFragment fragment) {
            injectMembers(fragment);
        }

        @Override
        public void inject(SelfGenderFragment fragment) {
            injectMembers(fragment);
        }

        @Override
        public void inject(LikesFragment likesFragment) {
            injectMembers(likesFragment);
        }

        @Override
        public void inject(PromoPayGateFragment fragment) {
            injectMembers(fragment);
        }

        @Override
        public void inject(SearchFragment fragment) {
            injectMembers(fragment);
        }

        @Override
        public void inject(ChatListFragment chatListFragment) {
            injectMembers(chatListFragment);
        }

        @Override
        public EventInteractor provideEventInteractor() {
            // Returns the same cached instance that fields and PushCheckerAction receive; the
            // first call builds it from the bus and the context.
            return eventInteractorProvider.get();
        }
    }
}
