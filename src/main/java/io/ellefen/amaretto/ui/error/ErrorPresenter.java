/*
 * Holds the Navigator given at construction and the error view attached later through setView.
 */
package io.ellefen.amaretto.ui.error;

import io.ellefen.amaretto.navigation.Navigator;

public class ErrorPresenter {

    private ErrorView view;

    private Navigator navigator;

    public ErrorPresenter(Navigator navigator) {
        this.navigator = navigator;
    }

    public void setView(ErrorView view) {
        this.view = view;
    }
}
