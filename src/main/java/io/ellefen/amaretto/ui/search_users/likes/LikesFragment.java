/*
 * Shows a two-column grid of users who liked the current user and whom the current user has not
 * yet rated, loading batches through LikesPresenter into a UserListAdapter. onCreateView injects
 * dependencies, binds views, wires the presenter, builds the grid and endless-scroll listener, and
 * then starts the first load. The first load, each further page, a pull-to-refresh and a bus
 * "updateCache" event all end in showUsers. showUsers filters the batch, appends it, toggles the
 * empty-state view and hides the loaders. Failures show an alert dialog. A user leaves the grid
 * when reported, or when the details screen returns a delete request.
 */
package io.ellefen.amaretto.ui.search_users.likes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.model.UserUI;
import io.ellefen.amaretto.navigation.Navigator;
import io.ellefen.amaretto.ui._base.BaseFragment;
import io.ellefen.amaretto.ui.search_users.adapters.EndlessScrollListener;
import io.ellefen.amaretto.ui.search_users.adapters.UserListAdapter;
import io.ellefen.util.logging.logging.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class LikesFragment extends BaseFragment implements ActivityCompat.OnRequestPermissionsResultCallback, LikesView {

    @Bind(R.id.refresher)
    SwipeRefreshLayout refreshLayout;

    @Bind(R.id.nosoul)
    RelativeLayout nosoul;

    @Bind(R.id.targetIncl)
    FrameLayout targetIncl;

    @Bind(R.id.femaleBtn)
    TextView femaleBtn;

    @Bind(R.id.maleBtn)
    TextView maleBtn;

    @Bind(R.id.elseBtn)
    TextView elseBtn;

    @Inject
    public LikesPresenter presenter;

    @Inject
    Bus bus;

    @Inject
    Navigator navigator;

    @Bind(R.id.progressBar)
    ProgressBar progressBar;

    private View root;
    private UserListAdapter adapter;
    private RecyclerView usersRV;

    private boolean isLikesFragment = false;
    private boolean isGridStyle = false;
    private EndlessScrollListener listener;
    /**
     * Number of grid columns given to GridLayoutManager; with 2, users fill the grid two per row.
     */
    private int columns = 2;
    /**
     * Holds the latest error dialog so its OK button can dismiss it; each new error replaces the
     * reference.
     */
    private AlertDialog error;
    private int currentUiPosition = 0; //position the list is scrolled to on creation and resume

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection must run first, because presenter, bus and navigator are used below and would
        // otherwise be null.
        getAppComponent().inject(this);
        root = inflater.inflate(R.layout.fragment_grid, container, false);
        // Binding must come before initAdapters, which uses refreshLayout.
        ButterKnife.bind(this, root);

        presenter.setView(this);
        presenter.setContext(getContext());

        initAdapters();

        // Runs after initAdapters because the results are appended to the adapter built there.
        tryToLoadContent();

        return root;
    }

    public void initAdapters() {
        // GridLayoutManager extends LinearLayoutManager, so it fits the declared type and the
        // EndlessScrollListener constructor.
        final LinearLayoutManager manager = new GridLayoutManager(getContext(), columns);

        adapter = new UserListAdapter(getActivity(), getActivity().getSupportFragmentManager(), new ArrayList<UserUI>(), presenter);
        adapter.setGridStyle(true);

        // When scrolling nears the end, the listener asks for the next batch through freshContent;
        // the page number it passes is not used.
        listener = new EndlessScrollListener(manager) {
            @Override
            public void onLoadMore(int current_page) {
                loadOnlyNextContent();
            }
        };

        usersRV = (RecyclerView) root.findViewById(R.id.usersRecyclerViewGrid);
        usersRV.setVisibility(View.VISIBLE);
        usersRV.setLayoutManager(manager);
        usersRV.addOnScrollListener(listener);
        usersRV.setAdapter(adapter);
        usersRV.scrollToPosition(currentUiPosition);

        presenter.setView(this);
        presenter.setContext(getContext());

        // Pull-to-refresh clears the grid and reloads it from the presenter.
        refreshLayout.setOnRefreshListener(() -> handleRefresh());
    }

    void handleRefresh() {
        refresh();
    }

    private void refresh() {
        // The listener is reset and the adapter cleared before loading. Otherwise
        // filterAlreadyShownUsers would drop the reloaded users as duplicates of ones still shown.
        listener.reset();
        adapter.clear();
        loadOnlyNextContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means bus events reach this fragment only
        // while it is resumed.
        bus.register(this);
        usersRV.scrollToPosition(currentUiPosition);
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @Subscribe
    public void updateCacheEventReceived(String event) {
        // Bus posts of any other string are ignored.
        if ("updateCache".equals(event)) {
            refresh();
        }
    }

    private void tryToLoadContent() {
        // The progress bar is shown only for this first load; loadComplete or showError hides it.
        showLoader();
        presenter.getContent(
                res -> onContentLoaded(res),
                err -> onContentLoadFailed(err)
        );
    }

    void onContentLoaded(List<UserUI> res) {
        showUsers(res);
    }

    void onContentLoadFailed(String err) {
        showError(err);
    }

    private void loadOnlyNextContent() {
        // Used for later pages and refreshes; no progress bar is shown, only the refresh spinner
        // when pulled.
        presenter.freshContent(
                res -> onNextContentLoaded(res),
                err -> onNextContentLoadFailed(err)
        );
    }

    void onNextContentLoaded(List<UserUI> res) {
        showUsers(res);
    }

    void onNextContentLoadFailed(String err) {
        showError(err);
    }

    public void showUsers(List<UserUI> users) {
        final List<UserUI> list = filterWithoutPhotos(filterAlreadyShownUsers(filterRelationUsers(users)));
        adapter.addAll(list);
        checkNoSoul();
        shouldNoSoulBeShown();
        // Turns off the listener's auto-refresh after every batch.
        chekAutorefreshEnabled();
        loadComplete();
    }

    public void showNoSoul(boolean val) {
        nosoul.setVisibility(val ? View.VISIBLE : View.GONE);
    }

    /**
     * filter list and shows only users who LIKE me and whom i haven't rated yet
     */
    private List<UserUI> filterRelationUsers(List<UserUI> users) {
        // equalsIgnoreCase on the literal matches "like" in any case and returns false for a null
        // relation instead of throwing.
        List<UserUI> filteredUsers = new ArrayList<>();
        for (UserUI u : users) {
            // if user is LIKE and i didn't LIKE or DISLIKE him
            if ("LIKE".equalsIgnoreCase(u.getUserRelation()) && u.getMyRelation() == null) {
                filteredUsers.add(u);
            }
        }
        return filteredUsers;
    }

    private List<UserUI> filterAlreadyShownUsers(List<UserUI> newUsers) {
        List<UserUI> filteredUsers = new ArrayList<>();
        // Users are compared against the adapter's current contents, so each new user costs one
        // pass over the shown list.
        List<UserUI> shown = adapter.getUsers();
        for (UserUI u : newUsers) {
            if (!isExistInList(u, shown)) {
                filteredUsers.add(u);
            }
        }
        return filteredUsers;
    }

    private List<UserUI> filterWithoutPhotos(List<UserUI> users) {
        List<UserUI> filteredUsers = new ArrayList<>();
        for (UserUI u : users) {
            // A null photo list is treated the same as an empty one, and the user is dropped.
            if (u.getPhotos() != null && !u.getPhotos().isEmpty()) {
                filteredUsers.add(u);
            }
        }
        return filteredUsers;
    }

    private boolean isExistInList(UserUI item, List<UserUI> list) {
        for (UserUI u : list) {
            // Matches on id alone, so a user whose other fields changed still counts as already
            // shown.
            if (u.getId().equals(item.getId())) {
                return true;
            }
        }
        return false;
    }

    private void chekAutorefreshEnabled() {
        adapter.getItemCount();
        listener.setAllowToAutoRefresh(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void showLoader() {
        progressBar.setVisibility(View.VISIBLE);
    }

    public void loadComplete() {
        // Stops whichever indicator started the load: the pull-to-refresh spinner or the progress
        // bar.
        refreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showError(String message) {
        Log.i("LikesFragment", "showError: Error: " + message);
        // Loaders are hidden first, so a failed load does not leave a spinner running behind the
        // dialog.
        loadComplete();

        error = new AlertDialog.Builder(getContext())
                .setTitle("Error")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // error points to this dialog by the time a click can happen, because it
                        // is assigned from show().
                        error.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void openUsersDetails(UserUI userUI) {
        // Request code 512 is the one onActivityResult checks before removing a user.
        navigator.openUsersDetailsFromFragment(this, userUI.getId(), 512);
    }

    @Override
    public void showPaymentRequired() {
        // Loaders are hidden before the pay gate opens, so none are left running.
        loadComplete();
        navigator.showPayGate(getActivity(), "", "likes_tap");
    }

    @Override
    public void shouldNoSoulBeShown() {
        int count = adapter.getItemCount();
        showNoSoul(count == 0);
    }

    @Override
    public void showReport(UserUI user, int pos) {
        showReportDialog(user, pos);
    }

    private void showReportDialog(final UserUI user, final int pos) {
        // A one-element array lets the anonymous listeners change the chosen index. It stays -1 if
        // Send is pressed with no item picked.
        final int[] choice = {-1};
        android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(getContext());
        CharSequence items[] = new CharSequence[]{
                getString(R.string.fake_photo),
                getString(R.string.sexual_content),
                getString(R.string.hateful_content),
                getString(R.string.ads_content),
                getString(R.string.spam_content),
                getString(R.string.other_violations)
        };

        adb.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index into items, from 0 for fake photo to 5 for other violations.
                choice[0] = which;
            }
        });

        adb.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sending reports the user with the chosen index and empty text, marks them
                // disliked, removes their row at pos and then rechecks the empty state.
                presenter.submitReport(user, choice[0], "");
                presenter.markDisliked(user, pos);
                adapter.itemRemoved(pos);
                shouldNoSoulBeShown();
            }
        });
        adb.setTitle(R.string.report_title);
        adb.setCancelable(true);
        adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All four conditions must hold: request code 512 from openUsersDetails, RESULT_OK, a true
        // delete flag and a non-null user id.
        if (requestCode == 512
                && resultCode == Activity.RESULT_OK
                && data.getBooleanExtra("DELETE_USER_FROM_LIST_EXTRA", false)
                && data.getStringExtra("USER_ID_INTENT_EXTRA") != null) {
            // Removes the user by id, while the report path removes by position.
            adapter.itemRemoved(data.getStringExtra("USER_ID_INTENT_EXTRA"));
            checkNoSoul();
        }
    }

    public void checkNoSoul() {
        // An empty adapter shows the nosoul view; any item hides it.
        int count = adapter.getItemCount();
        showNoSoul(count == 0);
    }

}
