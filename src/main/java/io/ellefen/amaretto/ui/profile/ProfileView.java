/*
 * A view contract that adds receiving the photo list to GeneralView.
 */
package io.ellefen.amaretto.ui.profile;

import io.ellefen.amaretto.model.PhotoUI;
import io.ellefen.amaretto.ui._base.GeneralView;

import java.util.List;

public interface ProfileView extends GeneralView {

    void showPhotos(List<PhotoUI> photos);
}
