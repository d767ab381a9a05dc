/*
 * Supplies a new AuthPhoneInteractor, built with no arguments, on each call.
 */
package io.ellefen.amaretto.di.modules;

import io.ellefen.kit.businesslogic.interactors.AuthPhoneInteractor;

public class InteractorModule {

    public AuthPhoneInteractor provideAuthPhoneInteractor() {
        return new AuthPhoneInteractor();
    }

}
