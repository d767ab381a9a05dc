/*
 * Runs the onboarding gender step: creating its view injects the navigator, records a viewed event
 * and starts a GenderTargetPresenter whose join sends the gender updates at once. The presenter
 * reports back through this TargetGenderView, moving on via the navigator on success or showing a
 * dialog with the error.
 */
package io.ellefen.amaretto.ui.onboarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import javax.inject.Inject;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.analytics.EventManager;
import io.ellefen.amaretto.navigation.Navigator;
import io.ellefen.amaretto.ui._base.BaseFragment;
import io.ellefen.amaretto.ui.profile.ProfilePresenter;

public class SelfGenderFragment extends BaseFragment implements TargetGenderView {
    @Inject
    public Navigator navigator;
    private GenderTargetPresenter presenter;
    Activity activity;

    public SelfGenderFragment() {
    }

    public void setProfilePresenter(ProfilePresenter profilePresenter) {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Injection must come before any presenter callback, since patchedSuccessfully uses
        // navigator.
        getAppComponent().inject(this);
        final View fragmentView = inflater.inflate(R.layout.fragment_self_gender2, container, false);
        initUI();
        EventManager.get().genderViewed();
        activity = getActivity();
        presenter = new GenderTargetPresenter();
        presenter.setView(this);
        // join runs on each view creation, so recreating the view sends the updates again.
        presenter.join();
        return fragmentView;
    }

    @Override
    public void initUI() {

    }


    @Override
    public void patchedSuccessfully() {
        // The activity captured in onCreateView is checked so navigation is skipped when none was
        // attached.
        if(activity != null) {
            navigator.onBoardingGenderSet(activity);
        }
    }

    @Override
    public void showError(String errorText) {
        new AlertDialog.Builder(getContext())
                .setMessage(errorText)
                .setCancelable(true)
                .show();
    }
}
