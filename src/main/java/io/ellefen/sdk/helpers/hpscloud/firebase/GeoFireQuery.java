/*
 * Runs a one-off GeoFire radius query under one index path and hands back the users found in it.
 * Each call makes its own GeoQuery and result list. While the initial data loads, onKeyEntered
 * fills the list, and then onGeoQueryReady or onGeoQueryError removes the listeners and passes the
 * list to the callback.
 */
package io.ellefen.sdk.helpers.hpscloud.firebase;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.firebase.geofire.util.GeoUtils;
import com.google.firebase.database.DatabaseError;

import io.ellefen.model.hps.HPSUserIdx;
import io.ellefen.model.hps.UsersLocation;
import io.ellefen.util.logging.logging.Log;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * One GeoFire query over active_users_idx/{indexPath}.
 */
public class GeoFireQuery {

    /**
     * Calls back once, when the query is ready, with every user but selfId within radius km of the
     * location and the distance in metres. On a query error it calls back with what it had.
     */
    public void findUsersInOnePath(String selfId, UsersLocation location, int radius, String indexPath, Action1<List<HPSUserIdx>> callback) {
        final GeoLocation center = new GeoLocation(location.getLat(), location.getLng());
        // GeoFire takes the radius in kilometres, and the index lives at
        // active_users_idx/{indexPath} under the cloud base.
        final GeoQuery query = new GeoFire(HPSFirebase.getInstance().getCloudBase().child("active_users_idx").child(indexPath))
                .queryAtLocation(center, radius);
        final List<HPSUserIdx> result = new ArrayList<>();
        query.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation geoLocation) {
                // GeoUtils gives the distance in metres and the cast truncates it, so 1234.9 m
                // becomes 1234. The caller's own key is skipped.
                if (!key.equals(selfId)) result.add(new HPSUserIdx(key, (int) GeoUtils.distance(center, geoLocation)));
            }

            @Override
            public void onKeyExited(String key) {
            }

            @Override
            public void onKeyMoved(String key, GeoLocation geoLocation) {
            }

            @Override
            public void onGeoQueryReady() {
                // Removing the listeners ends the query, so later enter, exit or move events
                // cannot add to the list after the callback has it.
                query.removeAllListeners();
                callback.call(result);
            }

            @Override
            public void onGeoQueryError(DatabaseError error) {
                Log.e("GeoFireQuery", "findUsersInOnePath " + indexPath + ": " + error.getMessage());
                query.removeAllListeners();
                callback.call(result);
            }
        });
    }
}
