/*
 * Fills the controls from the cached current user and the stored radius, then wires them up. Each
 * checkbox change sends its own update at once. Save stores the radius locally and sends the
 * slogan. Every server update goes through patch, which ignores the result and shows failures as
 * an error.
 */
package io.ellefen.amaretto.ui.settings;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.ui._base.BaseActivity;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSSelfUserResponse;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.sdk.HPSCurrentUser;

import rx.Observable;

/**
 * The current user's search and map visibility, applied when toggled, and the search radius and
 * slogan, applied with the save button.
 */
public class SettingsActivity extends BaseActivity {

    private EditText radius;
    private EditText slogan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getAppComponent().inject(this);
        initUI();
    }

    @Override
    public void initUI() {
        HPSUser user = HPSCurrentUser.getCurrentUser();
        CheckBox searchVisible = (CheckBox) findViewById(R.id.settingsSearchVisible);
        CheckBox mapVisible = (CheckBox) findViewById(R.id.settingsMapVisible);
        radius = (EditText) findViewById(R.id.settingsRadius);
        slogan = (EditText) findViewById(R.id.settingsSlogan);

        // Boolean.TRUE.equals treats a null visibility as unchecked.
        searchVisible.setChecked(Boolean.TRUE.equals(user.isSearchVisible()));
        mapVisible.setChecked(Boolean.TRUE.equals(user.isMapVisible()));
        radius.setText(String.valueOf(HPSCurrentUser.getRadius()));
        slogan.setText(user.getSlogan());

        // The listeners are set after setChecked, so filling in the boxes sends no updates.
        searchVisible.setOnCheckedChangeListener((v, checked) -> patch(HPSCurrentUser.turnSearchVisibilty(checked)));
        mapVisible.setOnCheckedChangeListener((v, checked) -> patch(HPSCurrentUser.turnMapVisibility(checked)));
        findViewById(R.id.settingsSave).setOnClickListener(v -> save());
    }

    void save() {
        try {
            // A negative value such as -5 parses too and is stored as it is.
            HPSCurrentUser.setRadius(Integer.parseInt(radius.getText().toString()));
        } catch (NumberFormatException e) {
            // An empty radius, or one too long for a number, keeps the stored one.
        }
        // The slogan is sent even when the radius failed to parse.
        patch(HPSCurrentUser.updateSlogan(slogan.getText().toString()));
    }

    private void patch(Observable<HPSResponse<HPSSelfUserResponse>> update) {
        // Subscribing starts the request; the successful response is discarded.
        update.subscribe(res -> {
        }, err -> showError(err.getMessage()));
    }
}
