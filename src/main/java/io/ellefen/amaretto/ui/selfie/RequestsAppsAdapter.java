/*
 * Turns server media and reaction calls into callback style: each method subscribes to an HPSMedia
 * observable or delegates to a ReactionsInteractor, then hands results to the caller's Action1
 * success or error. Uploading runs in two stages: the cropped file goes to FireBaseStorage under
 * the current user's id, and only that upload's completion callback registers the file name and
 * URL with the album through savePhotoObject. Deletion runs the other way: the server deletion
 * comes first, and the string it returns names the storage file removed next. No state is kept
 * between calls.
 */
package io.ellefen.amaretto.ui.selfie;

import io.ellefen.amaretto.model.PhotoUI;
import io.ellefen.amaretto.model.UserUI;
import io.ellefen.amaretto.util.firebase_storage.FireBaseStorage;
import io.ellefen.kit.businesslogic.interactors.ReactionsInteractor;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSPhotoResponse;
import io.ellefen.model.hps.HPSUserResponse;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.HPSMedia;

import rx.functions.Action1;

public class RequestsAppsAdapter {

  public static void setMainPhoto(
          final PhotoUI photoUI,
          Action1<HPSResponse<Void>> success,
          Action1<Throwable> error) {

    // No scheduler is set here, so callbacks run on whichever thread the observable emits on.
    HPSMedia.setPhotoAsMain(photoUI.getId())
        .subscribe(
            res -> RequestsAppsAdapter.setMainPhotoSucceeded(success, res),
            err -> RequestsAppsAdapter.setMainPhotoFailed(error, err));
  }

  static void setMainPhotoSucceeded(Action1 success, HPSResponse res) {
    success.call(res);
  }

  static void setMainPhotoFailed(Action1 error, Throwable err) {
    error.call(err);
  }

  //delete photo
  public static void deletePhoto(FireBaseStorage fireBaseStorage, PhotoUI photoUI,
                                 Action1<String> success,
                                 Action1<Throwable> error) {
    HPSMedia.deleteMyPhotoCloud(photoUI.getId())
        .subscribe(
        (res) -> deletePhotoSucceeded(fireBaseStorage, success, photoUI, res),
        (err) -> deletePhotoFailed(error, err));
  }

  static void deletePhotoSucceeded(FireBaseStorage fireBaseStorage, Action1 success,
                                   PhotoUI photoUI, HPSResponse res) {
    // The server's response payload, cast to String, names the storage file to remove under the
    // current user's id; storage removal is attempted only after the server deletion succeeded.
    fireBaseStorage.deletePhoto(
        HPSCurrentUser.getCurrentUser().getUserId(),
        (String) res.getResponse()
    );
    // Success receives the deleted photo's id rather than the server response.
    success.call(photoUI.getId());
  }

  static void deletePhotoFailed(Action1 error, Throwable err) {
    error.call(err);
  }

  // upload user photo
  public static void uploadPhoto(
          FireBaseStorage fireBaseStorage,
          String croppedPhotoPath,
          String chatId,
          Action1<HPSResponse<HPSPhotoResponse>> success,
          Action1<Throwable> error) {

    // Storage failures go straight to the caller's error; the album entry is created only once the
    // file upload reports its name and URL.
    fireBaseStorage.savePhoto(
        HPSCurrentUser.getCurrentUser().getUserId(),
        null,
        croppedPhotoPath,
        (nameFile, urlOnFirebase) ->
            savePhotoObject(chatId, nameFile, urlOnFirebase, success, error),
        error
    );
  }

  public static void savePhotoObject(
          String chatId,
          String nameFile,
          String urlOnFirebase,
          Action1<HPSResponse<HPSPhotoResponse>> success,
          Action1<Throwable> error) {

    // The chatId from uploadPhoto is passed through unchanged.
    HPSMedia.addPhotoToMyAlbum(chatId, nameFile, urlOnFirebase)
        .subscribe(
            res -> success.call(res),
            err -> error.call(err)
        );
  }

  public static void likeUser(ReactionsInteractor reactionsInteractor,
                              UserUI user,
                              Action1<HPSResponse<HPSUserResponse>> success,
                              Action1<Throwable> error) {

    // The UI user is converted to the server model first; both callbacks go to the interactor
    // untouched.
    reactionsInteractor.likeUser(UserUI.toHPSUser(user), success, error);
  }

  public static void dislikeUser(ReactionsInteractor reactionsInteractor,
                                 UserUI user,
                                 Action1<HPSResponse<HPSUserResponse>> success,
                                 Action1<Throwable> error) {

    reactionsInteractor.dislikeUser(UserUI.toHPSUser(user), success, error);
  }
}
