/*
 * Builds ChatsRoomPresenter instances. Each get call takes a fresh ChatsInteractor from its
 * provider for the constructor, then hands the new object to the members injector to fill its
 * injected fields. The static create method only wraps the two collaborators.
 */
package io.ellefen.amaretto.ui.chats;

import dagger.MembersInjector;
import dagger.internal.Factory;

import io.ellefen.kit.businesslogic.interactors.ChatsInteractor;

import javax.inject.Provider;

public final class ChatsRoomPresenter_Factory implements Factory<ChatsRoomPresenter> {
    private final MembersInjector<ChatsRoomPresenter> membersInjector;
    private final Provider<ChatsInteractor> chatsInteractorProvider;

    public ChatsRoomPresenter_Factory(MembersInjector<ChatsRoomPresenter> membersInjector,
            Provider<ChatsInteractor> chatsInteractorProvider) {
        // These null checks run only when assertions are enabled.
        assert membersInjector != null;
        this.membersInjector = membersInjector;
        assert chatsInteractorProvider != null;
        this.chatsInteractorProvider = chatsInteractorProvider;
    }

    @Override
    public ChatsRoomPresenter get() {
        // Construction comes first, then field injection. Until injectMembers returns, database is
        // still null.
        ChatsRoomPresenter instance = new ChatsRoomPresenter(chatsInteractorProvider.get());
        membersInjector.injectMembers(instance);
        return instance;
    }

    public static Factory<ChatsRoomPresenter> create(MembersInjector<ChatsRoomPresenter> membersInjector,
            Provider<ChatsInteractor> chatsInteractorProvider) {
        return new ChatsRoomPresenter_Factory(membersInjector, chatsInteractorProvider);
    }
}
