/*
 * Sets the current user's own gender and then the target gender, both to "MALE", as two chained
 * requests, and reports success or the error to the attached view.
 */
package io.ellefen.amaretto.ui.onboarding;

import io.ellefen.model.general.HPSResponse;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.util.logging.logging.Log;

public class GenderTargetPresenter {

    TargetGenderView view;

    public void setView(TargetGenderView view) {
        this.view = view;
    }

    /**
     * setView must be called first, since every callback uses view.
     */
    public void join() {
        HPSCurrentUser
                .updateSelfGender("MALE")
                .subscribe(this::onSelfGenderUpdated,this::onSelfGenderError);
    }

    /**
     * The second update starts only after the first succeeds, so a failed self-gender update never
     * reaches the target one.
     */
    void onSelfGenderUpdated(HPSResponse res) {
        HPSCurrentUser
                .updateTargetGender("MALE")
                .subscribe(this::onTargetGenderUpdated, this::onTargetGenderError);
    }

    void onTargetGenderUpdated(HPSResponse res) {
        view.patchedSuccessfully();
    }

    /**
     * Errors are logged and shown by the view.
     */
    void onTargetGenderError(Throwable e) {
        Log.e("GenderTargetPresenter", "updateTargetGender: ", e);
        view.showError(e.getMessage());
    }

    void onSelfGenderError(Throwable e) {
        Log.e("GenderTargetPresenter", "updateSelfGender: ", e);
        view.showError(e.getMessage());
    }
}
