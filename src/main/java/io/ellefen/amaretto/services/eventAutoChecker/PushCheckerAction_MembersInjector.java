/*
 * Dagger members injector for PushCheckerAction that holds an injector for the BroadcastReceiver
 * supertype and a provider of EventInteractor. injectMembers runs the supertype injector first,
 * then assigns the provider's current value to the package-visible eventInteractor field.
 */
package io.ellefen.amaretto.services.eventAutoChecker;

import android.content.BroadcastReceiver;

import dagger.MembersInjector;

import io.ellefen.kit.businesslogic.interactors.EventInteractor;

import javax.inject.Provider;

public final class PushCheckerAction_MembersInjector implements MembersInjector<PushCheckerAction> {
    public PushCheckerAction_MembersInjector(
            MembersInjector<BroadcastReceiver> supertypeInjector,
            Provider<EventInteractor> eventInteractorProvider) {
        // These null checks run only when assertions are enabled; otherwise a null argument is
        // stored as is and surfaces as a NullPointerException inside injectMembers.
        assert supertypeInjector != null;
        this.supertypeInjector = supertypeInjector;
        assert eventInteractorProvider != null;
        this.eventInteractorProvider = eventInteractorProvider;
    }

    @Override
    public void injectMembers(PushCheckerAction instance) {
        // Rejecting null up front gives a clear message instead of a failure inside the supertype
        // injector.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // Supertype members are injected before this class's own field, following the order from
        // superclass to subclass.
        supertypeInjector.injectMembers(instance);
        instance.eventInteractor = eventInteractorProvider.get();
    }

    /**
     * Static factory equivalent to the constructor, taking the same two dependencies.
     */
    public static MembersInjector<PushCheckerAction> create(
            MembersInjector<BroadcastReceiver> supertypeInjector,
            Provider<EventInteractor> eventInteractorProvider) {
        return new PushCheckerAction_MembersInjector(supertypeInjector, eventInteractorProvider);
    }

    private final MembersInjector<BroadcastReceiver> supertypeInjector;
    private final Provider<EventInteractor> eventInteractorProvider;
}
