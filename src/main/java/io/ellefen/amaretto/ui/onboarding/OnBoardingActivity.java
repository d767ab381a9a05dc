/*
 * Hosts onboarding: onCreate sets the layout, injects the profile presenter and, on a fresh start
 * only, adds a SelfGenderFragment to the container.
 */
package io.ellefen.amaretto.ui.onboarding;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import javax.inject.Inject;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.ui._base.BaseActivity;
import io.ellefen.amaretto.ui.profile.ProfilePresenter;

public class OnBoardingActivity extends BaseActivity {

    @Inject
    ProfilePresenter profilePresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        // Injection must come before startSelfGenderFragment, which uses profilePresenter.
        getAppComponent().inject(this);
        // A recreated screen gets its fragment back from the saved state.
        if (savedInstanceState == null)
            startSelfGenderFragment();
    }

    private void startSelfGenderFragment() {
        // The presenter gets this activity as its root before the fragment is handed the
        // presenter.
        profilePresenter.setRootActivity(this);
        final SelfGenderFragment fragment = new SelfGenderFragment();
        fragment.setProfilePresenter(profilePresenter);
        addFragment(fragment,"SelfGenderFragment");
    }

    /**
     * TAG names the fragment so the manager can look it up later by tag.
     */
    private void addFragment(final Fragment fragment, final String TAG) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.container, fragment, TAG);
        // commit schedules the add on the main thread rather than running it at once.
        fragmentTransaction.commit();
    }
}
