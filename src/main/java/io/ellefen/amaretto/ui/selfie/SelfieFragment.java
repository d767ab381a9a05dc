/*
 * An empty fragment with only BaseFragment's behaviour.
 */
package io.ellefen.amaretto.ui.selfie;

import io.ellefen.amaretto.ui._base.BaseFragment;

public class SelfieFragment extends BaseFragment {
}
