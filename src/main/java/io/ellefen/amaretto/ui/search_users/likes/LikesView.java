/*
 * What LikesPresenter asks of its screen: user details, the pay gate, the empty-state check and
 * the report form.
 */
package io.ellefen.amaretto.ui.search_users.likes;

import io.ellefen.amaretto.model.UserUI;
import io.ellefen.amaretto.ui._base.GeneralView;

public interface LikesView extends GeneralView {

    void openUsersDetails(UserUI userUI);

    void showPaymentRequired();

    void shouldNoSoulBeShown();

    void showReport(UserUI user, int pos);
}
