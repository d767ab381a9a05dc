/*
 * Declares an activity that adds no members of its own to BaseActivity.
 */
package io.ellefen.amaretto.ui.dialogs;

import io.ellefen.amaretto.ui._base.BaseActivity;

public class PromoCodeActivity extends BaseActivity {
}
