/*
 * Shows one user and lets the viewer react. onCreate calls initUI before any data exists, which
 * lets a subclass hide parts of the layout. It then takes the user from the local base or fetches
 * them from the server, and either path ends in showUser. showUser stores the user and binds the
 * photos, slogan and distance. Only then does it attach the like, dislike and report handlers,
 * which read that stored user and close the screen through finishRemoved.
 */
package io.ellefen.amaretto.ui.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.model.PhotoUI;
import io.ellefen.amaretto.model.UserUI;
import io.ellefen.amaretto.ui._base.BaseActivity;
import io.ellefen.amaretto.ui.profile.PhotoAdapter;
import io.ellefen.amaretto.ui.search_users.likes.LikesPresenter;
import io.ellefen.amaretto.util.SystemUtil;
import io.ellefen.kit.businesslogic.interactors.ReactionsInteractor;
import io.ellefen.kit.localbase.RealmBase;
import io.ellefen.kit.localbase.model.UserRealm;
import io.ellefen.sdk.HPSReactions;
import io.ellefen.sdk.HPSUsers;
import io.ellefen.util.logging.logging.Log;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * The user named by USER_ID_INTENT_EXTRA, from the local base or else from the server: photos,
 * slogan, distance, and like, dislike or report. After any of them the caller gets
 * RESULT_OK with DELETE_USER_FROM_LIST_EXTRA and the user's id.
 */
public class UserDetailsActivity extends BaseActivity {

    /**
     * Serves both as the cache checked first and as the converter for server users.
     */
    @Inject
    public RealmBase database;
    @Inject
    public ReactionsInteractor reactionsInteractor;

    /**
     * The user is null until showUser runs. The reaction handlers that read it are attached only
     * after it is set.
     */
    protected UserUI user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        getAppComponent().inject(this);
        // This runs before loading so that a subclass can change the layout, as
        // UserChatDetailsActivity does.
        initUI();

        String userId = getIntent().getStringExtra("USER_ID_INTENT_EXTRA");
        // A local hit skips the network and shows the user at once.
        UserRealm saved = database.findRealmUserById(userId);
        if (saved != null) {
            showUser(UserUI.createFrom(saved));
        } else {
            // On the server path, an error flagged in the response and a stream error both end in
            // showError.
            HPSUsers.getUser(userId).subscribe(res -> {
                if (res.isErrorHappened()) showError(res.getError().getMessage());
                else showUser(UserUI.createFrom(database.convert(res.getResponse().getUser())));
            }, err -> showError(err.getMessage()));
        }
    }

    void showUser(UserUI user) {
        this.user = user;
        RecyclerView photos = (RecyclerView) findViewById(R.id.detailsPhotos);
        photos.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Null photos become an empty list. The null listener and false showMain give photos that
        // cannot be clicked and carry no main mark.
        photos.setAdapter(new PhotoAdapter(this, user.getPhotos() != null ? user.getPhotos() : new ArrayList<PhotoUI>(), null, false));
        ((TextView) findViewById(R.id.detailsSlogan)).setText(user.getSlogan() != null ? user.getSlogan() : "");
        ((TextView) findViewById(R.id.detailsDistance)).setText(getDistance(user));
        // The reactions answer only once the user is shown.
        findViewById(R.id.detailsLike).setOnClickListener(v -> like());
        findViewById(R.id.detailsDislike).setOnClickListener(v -> dislike());
        findViewById(R.id.detailsReport).setOnClickListener(v -> report());
    }

    /**
     * As on the search cards: metres or kilometres away, feet or miles in the US.
     */
    private String getDistance(UserUI user) {
        // An unknown distance shows an empty string.
        if (user.getDistance() == null) return "";
        boolean us = "US".equalsIgnoreCase(SystemUtil.getCountry());
        // Integer division truncates the value. In the US, 3200 becomes 2000 and then "2" with the
        // miles label. Elsewhere, 3200 gives "3" with the km label and 800 gives "800" with the
        // metre label.
        int dist = us ? (int) (user.getDistance() / 1.6) : user.getDistance();
        return dist < 1000
                ? dist + " " + getString(us ? R.string.feet_away : R.string.meter_away)
                : dist / 1000 + " " + getString(us ? R.string.miles_away : R.string.km_away);
    }

    void like() {
        // The screen finishes without waiting for the request, and a failure is only logged.
        reactionsInteractor.likeUser(LikesPresenter.toHPSUser(user), res -> {}, err -> Log.e("UserDetailsActivity", "like", err));
        finishRemoved();
    }

    void dislike() {
        reactionsInteractor.dislikeUser(LikesPresenter.toHPSUser(user), res -> {}, err -> Log.e("UserDetailsActivity", "dislike", err));
        finishRemoved();
    }

    /**
     * The reason index is the one HPSReactions.abuseUser maps to its tag; the user is disliked too.
     */
    void report() {
        // The order of this array matters, because the dialog's index is passed on as the reason.
        CharSequence[] items = new CharSequence[]{
                getString(R.string.fake_photo),
                getString(R.string.sexual_content),
                getString(R.string.hateful_content),
                getString(R.string.ads_content),
                getString(R.string.spam_content),
                getString(R.string.other_violations)
        };
        new AlertDialog.Builder(this)
                .setTitle(R.string.report_title)
                .setItems(items, (dialog, which) -> {
                    // The report request is fire-and-forget, and its errors are only logged.
                    HPSReactions.abuseUser(user.getId(), which, "")
                            .subscribe(res -> {}, err -> Log.e("UserDetailsActivity", "report", err));
                    // A report also dislikes the user, and that closes the screen with the removal
                    // result.
                    dislike();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void finishRemoved() {
        Intent data = new Intent();
        data.putExtra("DELETE_USER_FROM_LIST_EXTRA", true);
        // The id is taken from the loaded user, not from the intent.
        data.putExtra("USER_ID_INTENT_EXTRA", user.getId());
        setResult(RESULT_OK, data);
        finish();
    }
}
