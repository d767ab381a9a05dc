package io.ellefen.amaretto.ui.details;

import android.view.View;

import gay.dating.keyhole.R;

/**
 * The chat partner's details: the same screen without like, dislike and report.
 */
public class UserChatDetailsActivity extends UserDetailsActivity {

    @Override
    public void initUI() {
        findViewById(R.id.detailsReactions).setVisibility(View.GONE);
    }
}
