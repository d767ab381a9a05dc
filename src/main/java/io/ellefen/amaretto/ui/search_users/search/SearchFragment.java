/*
 * Location is checked at creation under the tag "SearchFragment", and the same tag unsubscribes in
 * onDestroyView. Every page load, whether it comes from the location callback or the end-of-list
 * listener, first synchronizes reactions, then fetches the next search page. Users already listed
 * are dropped, the rest are appended and the empty message is updated. Like and dislike remove the
 * card only for non-members, while a report always removes it. Errors show as a long toast.
 */
package io.ellefen.amaretto.ui.search_users.search;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import javax.inject.Inject;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.analytics.EventManager;
import io.ellefen.amaretto.model.UserUI;
import io.ellefen.amaretto.navigation.Navigator;
import io.ellefen.amaretto.ui._base.BaseFragment;
import io.ellefen.amaretto.ui.search_users.ReactionInterface;
import io.ellefen.amaretto.ui.search_users.adapters.EndlessScrollListener;
import io.ellefen.amaretto.ui.search_users.adapters.UserListAdapter;
import io.ellefen.amaretto.ui.selfie.RequestsAppsAdapter;
import io.ellefen.kit.businesslogic.interactors.LocationInteractor;
import io.ellefen.kit.businesslogic.interactors.ReactionsInteractor;
import io.ellefen.kit.localbase.RealmBase;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.HPSUserResponse;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.HPSReactions;
import io.ellefen.sdk.HPSUsers;

import java.util.ArrayList;
import java.util.List;

/**
 * The search tab: once LocationInteractor has the user's position (stored on the server and in the
 * geo index), the users around are shown as full cards, nearest first, and searched again when the
 * list is scrolled to its end. Reactions go through ReactionsInteractor; a card reacted to leaves
 * the list.
 */
public class SearchFragment extends BaseFragment implements ReactionInterface, LocationInteractor.EasyLocationCheckListener {

    @Inject
    LocationInteractor locationInteractor;

    @Inject
    ReactionsInteractor reactionsInteractor;

    @Inject
    RealmBase database;

    @Inject
    Navigator navigator;

    private UserListAdapter adapter;
    private TextView empty;
    private ProgressBar progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getAppComponent().inject(this);
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        empty = (TextView) root.findViewById(R.id.searchEmpty);
        progress = (ProgressBar) root.findViewById(R.id.searchProgress);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        // This fragment is the ReactionInterface, so card actions come back to markLiked,
        // markDisliked, reportUser and showUserDetails.
        adapter = new UserListAdapter(getActivity(), getActivity().getSupportFragmentManager(), new ArrayList<UserUI>(), this);
        // The page number passed in is ignored: each time the scroll reaches the end, loadUsers
        // requests the next results the same way.
        EndlessScrollListener listener = new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int current_page) {
                loadUsers();
            }
        };
        RecyclerView usersRV = (RecyclerView) root.findViewById(R.id.searchList);
        usersRV.setLayoutManager(manager);
        usersRV.addOnScrollListener(listener);
        usersRV.setAdapter(adapter);

        EventManager.get().searchViewed();
        // Called before easyCheck, so it runs ahead of any loadUsers that the location callback
        // triggers.
        HPSUsers.refreshSearchResult();
        // The tag must match the one used in onDestroyView. onLocationExist starts the first load,
        // and the two alert callbacks show the no-location message instead.
        locationInteractor.easyCheck("SearchFragment", this);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the subscription registered under the same tag in onCreateView.
        locationInteractor.removeMySubscriber("SearchFragment");
    }

    @Override
    public void onLocationExist(Location location) {
        loadUsers();
    }

    @Override
    public void alertUserAboutSources() {
        // Missing location sources and denied permissions show the same text, visible only while
        // the list is empty.
        showMessage(R.string.search_no_location);
    }

    @Override
    public void alertUserAboutDenyingPermissions() {
        showMessage(R.string.search_no_location);
    }

    @Override
    public void onError(Throwable err) {
        // Hides the spinner so a failed load doesn't leave it running; the list and the message
        // stay as they were.
        progress.setVisibility(View.GONE);
        showError(err.getMessage());
    }

    /**
     * The excludes are brought up to date first, so users already reacted to stay out.
     */
    private void loadUsers() {
        // A failure of the search stream goes to onError, and a successful response goes to
        // showUsers.
        reactionsInteractor.synchronize(ok -> HPSUsers.getNextSearchResults(reactionsInteractor.getRelations())
                .subscribe(this::showUsers, this::onError));
    }

    /**
     * Users already on the list are not added again.
     */
    void showUsers(HPSResponse<HPSUserResponse> res) {
        // The spinner is hidden on every response, whether it succeeded or failed.
        progress.setVisibility(View.GONE);
        if (res.isErrorHappened()) {
            showError(res.getError().getMessage());
            return;
        }
        List<UserUI> users = new ArrayList<>();
        for (HPSUser user : res.getResponse().getUsers()) {
            // Duplicates are checked by id against the adapter's current users, one linear scan
            // per result: with 20 cards listed and 20 users returned, that is up to 400
            // comparisons.
            if (!isShown(user.getUserId())) users.add(UserUI.createFrom(database.convert(user)));
        }
        adapter.addAll(users);
        // Reports how many new users were added, not how many the server returned.
        EventManager.get().searchDone(users.size());
        // Called after addAll, so the message hides when any card is listed and shows when the
        // list is still empty.
        showMessage(R.string.search_nobody);
    }

    private boolean isShown(String userId) {
        // Linear scan that returns true at the first matching id.
        for (UserUI u : adapter.getUsers()) {
            if (u.getId().equals(userId)) return true;
        }
        return false;
    }

    /**
     * The message shows only while the list is empty.
     */
    private void showMessage(int message) {
        progress.setVisibility(View.GONE);
        empty.setText(message);
        // Example: after a load that added nothing to an empty list, the count is 0 and the text
        // shows; once one card is added, it is hidden.
        empty.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    private void showError(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void markLiked(UserUI user, int position) {
        // The like goes through the helper with the interactor; a failure only shows a toast, and
        // the card is removed whatever the outcome.
        RequestsAppsAdapter.likeUser(reactionsInteractor, user, res -> {}, err -> showError(err.getMessage()));
        removeCard(position);
    }

    @Override
    public void markDisliked(UserUI user, int position) {
        RequestsAppsAdapter.dislikeUser(reactionsInteractor, user, res -> {}, err -> showError(err.getMessage()));
        removeCard(position);
    }

    /**
     * Under member behaviour the adapter has removed the card already.
     */
    private void removeCard(int position) {
        if (!HPSCurrentUser.isMemberBehaviour()) adapter.itemRemoved(position);
        // Runs after every removal, so the empty message appears when the last card leaves.
        showMessage(R.string.search_nobody);
    }

    /**
     * Asks for a reason; sending stores the abuse, dislikes the user and removes the card.
     */
    @Override
    public void reportUser(UserUI user, int position) {
        // Stays -1 ("other") if Send is pressed with nothing selected.
        final int[] choice = {-1};
        // The index selected in this array is the reason abuseUser receives, so reordering the
        // items changes the reasons sent.
        CharSequence[] items = new CharSequence[]{
                getString(R.string.fake_photo),
                getString(R.string.sexual_content),
                getString(R.string.hateful_content),
                getString(R.string.ads_content),
                getString(R.string.spam_content),
                getString(R.string.other_violations)
        };
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.report_title)
                .setSingleChoiceItems(items, -1, (dialog, which) -> choice[0] = which)
                .setPositiveButton(R.string.send, (dialog, which) -> {
                    // The abuse report and the dislike are sent independently: neither waits for
                    // the other, and a failure of one doesn't stop the other.
                    HPSReactions.abuseUser(user.getId(), choice[0], "")
                            .subscribe(res -> {}, err -> showError(err.getMessage()));
                    RequestsAppsAdapter.dislikeUser(reactionsInteractor, user, res -> {}, err -> showError(err.getMessage()));
                    // Removed regardless of membership, unlike removeCard.
                    adapter.itemRemoved(position);
                    showMessage(R.string.search_nobody);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setCancelable(true)
                .show();
    }

    @Override
    public void showUserDetails(UserUI user) {
        // Details open by id for every user, member or not, unlike in LikesPresenter.
        navigator.openUsersDetails(getActivity(), user.getId(), false);
    }
}
