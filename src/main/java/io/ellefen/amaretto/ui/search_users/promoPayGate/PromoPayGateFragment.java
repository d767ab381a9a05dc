/*
 * Builds a grid from one page of search results. The grid's span count and the adapter's column
 * count both come from the columns field, so they stay equal. The results are fetched once each
 * time the view is created and are appended when they arrive; an error response leaves the grid
 * empty. A single button leads to the pay gate with "promo" as the source.
 */
package io.ellefen.amaretto.ui.search_users.promoPayGate;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import gay.dating.keyhole.R;

import io.ellefen.amaretto.model.UserUI;
import io.ellefen.amaretto.navigation.Navigator;
import io.ellefen.amaretto.ui._base.BaseFragment;
import io.ellefen.amaretto.ui.search_users.adapters.UserListAdapter;
import io.ellefen.kit.businesslogic.interactors.ReactionsInteractor;
import io.ellefen.kit.localbase.RealmBase;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.sdk.HPSUsers;
import io.ellefen.util.logging.logging.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Nearby users from the search in the adapter's promo grid (no taps, short distances), with the
 * way to the pay gate.
 */
public class PromoPayGateFragment extends BaseFragment {

    @Inject
    Navigator navigator;
    @Inject
    ReactionsInteractor reactionsInteractor;
    @Inject
    RealmBase database;

    /**
     * Passed to both the adapter and the GridLayoutManager, so changing it here keeps the cells
     * and the span count in step.
     */
    private int columns = 3;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Injection has to come before the first use of navigator, reactionsInteractor or database
        // below.
        getAppComponent().inject(this);
        View root = inflater.inflate(R.layout.fragment_promo_paygate, container, false);

        // The list starts empty; users are added in the subscribe callback below.
        UserListAdapter adapter = new UserListAdapter(getActivity(), getFragmentManager(), new ArrayList<UserUI>(), null, true, columns);
        adapter.setGridStyle(true);
        RecyclerView usersRV = (RecyclerView) root.findViewById(R.id.promoUsers);
        usersRV.setLayoutManager(new GridLayoutManager(getContext(), columns));
        usersRV.setAdapter(adapter);

        root.findViewById(R.id.promoPayGate).setOnClickListener(v -> navigator.showPayGate(getActivity(), "", "promo"));

        // Passes the relations as currently held, without the synchronize that SearchFragment runs
        // first.
        HPSUsers.getNextSearchResults(reactionsInteractor.getRelations()).subscribe(res -> {
            // An error response is dropped silently and the grid stays as it was.
            if (res.isErrorHappened()) return;
            List<UserUI> users = new ArrayList<>();
            for (HPSUser u : res.getResponse().getUsers()) {
                // Each server user is converted through the local base before it becomes a UserUI,
                // the same path SearchFragment uses.
                users.add(UserUI.createFrom(database.convert(u)));
            }
            adapter.addAll(users);
        }, err -> Log.e("PromoPayGateFragment", "getNextSearchResults", err));
        return root;
    }
}
