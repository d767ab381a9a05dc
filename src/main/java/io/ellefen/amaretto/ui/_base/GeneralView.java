/*
 * The two calls every screen view offers: UI setup and showing an error.
 */
package io.ellefen.amaretto.ui._base;

public interface GeneralView {

    void initUI();

    void showError(String message);
}
