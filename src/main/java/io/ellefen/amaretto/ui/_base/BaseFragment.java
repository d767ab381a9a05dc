/*
 * Reaches the component through the host activity; getActivity is null while detached, so call
 * this only while attached.
 */
package io.ellefen.amaretto.ui._base;

import android.support.v4.app.Fragment;

import io.ellefen.amaretto.application.AndroidApplication;
import io.ellefen.amaretto.di.components.ApplicationComponent;

public abstract class BaseFragment extends Fragment {

    protected ApplicationComponent getAppComponent() {
        return ((AndroidApplication) getActivity().getApplication()).getApplicationComponent();
    }

    public void initUI() {
    }
}
