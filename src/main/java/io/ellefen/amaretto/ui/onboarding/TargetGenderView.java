/*
 * Extends GeneralView with the callback a presenter calls once the gender updates succeed.
 */
package io.ellefen.amaretto.ui.onboarding;

import io.ellefen.amaretto.ui._base.GeneralView;

public interface  TargetGenderView extends GeneralView{
    void patchedSuccessfully();
}
