/*
 * Builds the app's shared objects from the application instance: the context, navigator,
 * Realm-backed local base, interactors, buses, storage and badge helper. No method caches its
 * result, so each call returns a fresh instance. The interactor methods call provideLocalBase and
 * provideExcludesInteractor directly rather than taking them as arguments.
 */
package io.ellefen.amaretto.di.modules;

import android.content.Context;

import com.squareup.otto.Bus;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.application.AndroidApplication;
import io.ellefen.amaretto.navigation.Navigator;
import io.ellefen.amaretto.ui._main.helpers.BadgeHelper;
import io.ellefen.amaretto.util.MainThreadBus;
import io.ellefen.amaretto.util.firebase_storage.FireBaseStorage;
import io.ellefen.kit.businesslogic.interactors.ChatsInteractor;
import io.ellefen.kit.businesslogic.interactors.EventInteractor;
import io.ellefen.kit.businesslogic.interactors.ReactionsInteractor;
import io.ellefen.kit.localbase.RealmBase;

public class ApplicationDIModule {

    private final AndroidApplication application;

    public ApplicationDIModule(AndroidApplication application) {
        this.application = application;
    }

    public Context provideContext() {
        return application;
    }

    public Navigator provideNavigator(Context context) {
        return new Navigator(context);
    }

    /**
     * Reads the database postfix and scheme version from app resources. A new RealmBase is made
     * per call, so each interactor built here gets its own instance.
     */
    public RealmBase provideLocalBase() {
        return new RealmBase(
                provideContext(),
                application.getResources().getString(R.string.db_postfix),
                application.getResources().getInteger(R.integer.scheme_version)
        );
    }

    public ReactionsInteractor provideExcludesInteractor(Bus bus, Context context) {
        return new ReactionsInteractor(provideLocalBase(), bus, context);
    }

    /**
     * Builds its own ReactionsInteractor from the given bus and context, separate from any other
     * ReactionsInteractor instance.
     */
    public ChatsInteractor provideChatsInteractor(Bus bus, Context context) {
        return new ChatsInteractor(provideLocalBase(), provideExcludesInteractor(bus, context));
    }

    /**
     * Each of the three bus methods returns a separate MainThreadBus, so events posted on one
     * reach only subscribers registered on that same bus.
     */
    public Bus provideEventBus() {
        return new MainThreadBus();
    }

    public Bus provideLikesUpdateBus() {
        return new MainThreadBus();
    }

    public Bus providePaygateBus() {
        return new MainThreadBus();
    }

    public EventInteractor provideEventInteractor(Bus bus, Context context) {
        return new EventInteractor(provideLocalBase(), bus, provideExcludesInteractor(bus, context));
    }

    public FireBaseStorage provideFireBaseStorage() {
        return new FireBaseStorage();
    }

    public BadgeHelper provideBadgeHelper(Bus bus, RealmBase realmBase) {
        return new BadgeHelper(bus, realmBase);
    }

}
