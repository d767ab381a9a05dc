/*
 * A view contract adding appeal and a coded showDisclaimer to GeneralView.
 */
package io.ellefen.amaretto.ui.error;

import io.ellefen.amaretto.ui._base.GeneralView;

public interface ErrorView extends GeneralView {

    void appeal();

    void showDisclaimer(int code);
}
