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
     * The target gender is updated only after the self gender update succeeds. A failure in the
     * first step ends the chain.
     */
    public void join() {
        HPSCurrentUser
                .updateSelfGender("MALE")
                .subscribe(this::onSelfGenderUpdated,GenderTargetPresenter::onSelfGenderError);
    }

    void onSelfGenderUpdated(HPSResponse res) {
        HPSCurrentUser
                .updateTargetGender("MALE")
                .subscribe(this::onTargetGenderUpdated, GenderTargetPresenter::onTargetGenderError);
    }

    /**
     * Requires setView to have been called before join.
     */
    void onTargetGenderUpdated(HPSResponse res) {
        view.patchedSuccessfully();
    }

    /**
     * Errors are only logged. The view gets no callback.
     */
    static void onTargetGenderError(Throwable e) {
        Log.e("GenderTargetPresenter", "updateTargetGender: ", e);
    }

    static void onSelfGenderError(Throwable e) {
        Log.e("GenderTargetPresenter", "updateSelfGender: ", e);
    }
}
