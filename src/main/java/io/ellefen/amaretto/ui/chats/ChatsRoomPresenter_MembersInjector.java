/*
 * Fills the public database field of a ChatsRoomPresenter with a RealmBase taken from its provider
 * on each injectMembers call.
 */
package io.ellefen.amaretto.ui.chats;

import dagger.MembersInjector;

import io.ellefen.kit.localbase.RealmBase;

import javax.inject.Provider;

public final class ChatsRoomPresenter_MembersInjector implements MembersInjector<ChatsRoomPresenter> {
    private final Provider<RealmBase> databaseProvider;

    public ChatsRoomPresenter_MembersInjector(Provider<RealmBase> databaseProvider) {
        assert databaseProvider != null;
        this.databaseProvider = databaseProvider;
    }

    @Override
    public void injectMembers(ChatsRoomPresenter instance) {
        // A null target fails with NullPointerException before the provider is touched.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.database = databaseProvider.get();
    }

    public static MembersInjector<ChatsRoomPresenter> create(Provider<RealmBase> databaseProvider) {
        return new ChatsRoomPresenter_MembersInjector(databaseProvider);
    }
}
