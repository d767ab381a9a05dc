/*
 * Publishes the current user's position in a GeoFire index and searches that index for nearby
 * users. The constructor copies the current user's id, gender and target. The location-taking
 * findUsersInPath stores the search centre, and the radius-only overload then builds index paths
 * from location, gender and target and runs one GeoFireQuery per path through RxJava. It merges
 * the results, drops excluded user ids on a background thread and hands the list to the callback
 * on the UI thread. The patch and remove methods write or clear the index entry and the user's
 * stored geoPath.
 */
package io.ellefen.sdk.helpers.hpscloud.firebase;

import android.content.Context;
import android.location.Location;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;

import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.HPSUserIdx;
import io.ellefen.model.hps.UsersLocation;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.util.DeviceUtil;
import io.ellefen.util.logging.logging.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class GeoFireManager_ {

    Context context;
    DatabaseReference mDatabase;
    /**
     * Copied once at construction, so later changes to the current user are not seen by this
     * instance.
     */
    String selfId, gender, target;
    UsersLocation usersLocation;
    Location currentLoc;

    public GeoFireManager_(Context context) {
        this.context = context;
        HPSUser user = HPSCurrentUser.getCurrentUser();
        this.selfId = user.getUserId();
        this.gender = user.getGender();
        this.target = user.getTarget();
        mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    /**
     * Entries live at active_users_idx/<geoPath>/<selfId>. A null location reports false and
     * writes nothing.
     */
    public void patchActiveIdxUsers(UsersLocation location, String geoPath, Action1<Boolean> success) {
        if (location == null){
            success.call(false);
            return;
        }

        String path = geoPath + "/" + selfId;

        DatabaseReference ref = HPSFirebase.getInstance().getCloudBase().child("active_users_idx");
        GeoFire geoFire = new GeoFire(ref);
        geoFire.setLocation(path, new GeoLocation(location.getLat(), location.getLng()));

        // Reports true as soon as the write is issued, without waiting for it to complete.
        success.call(true);
    }

    public void removeActiveIdxUsers(String geoPath) {

        DatabaseReference ref = HPSFirebase.getInstance().getCloudBase().child("active_users_idx");
        GeoFire geoFire = new GeoFire(ref);
        String path = geoPath + "/" + selfId;
        // Removes the same key that patchActiveIdxUsers writes, so the same geoPath must be
        // passed.
        geoFire.removeLocation(path);
    }

    public void removeGeoPath(String userId, String geoPath) {
        Log.e("Patch_Self_PRS", "removeGeoPath FB : geoPath" + geoPath);
        // Clears users/<userId>/geoPath; the geoPath argument is only logged.
        mDatabase.child("users").child(userId).child("geoPath").setValue(null);
    }

    public void patchGeoPath(HPSUser current, String geoPath) {
        Log.e("Patch_Self_PRS", "patchGeoPath FB : current.getUserId()" + current.getUserId() + "   geoPath" + geoPath);
        // The completion listener only logs whether the write succeeded.
        mDatabase.child("users").child(current.getUserId()).child("geoPath").setValue(geoPath).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.e("Patch_Self_PRS", "FIREBASE RESULT: patchGeoPath saveCurrentUser: " + task.isSuccessful());
            }
        });
    }

    public void findUsersInPath(UsersLocation location, int radius, List<String> excludes, Action1<List<HPSUserIdx>> callback) {
        // The search centre is kept in fields because the radius-only overload reads
        // usersLocation, so this call must come first.
        usersLocation = location;
        currentLoc = new Location("");
        currentLoc.setLatitude(location.getLat());
        currentLoc.setLongitude(location.getLng());
        findUsersInPath(radius, indexes -> filterResult(indexes, excludes, callback));
    }

    private void filterResult(List<HPSUserIdx> src, List<String> excludes, Action1<List<HPSUserIdx>> callback) {
        bolts.Task
                .callInBackground(() -> excludeIndexes(src, excludes))
                .onSuccess(task -> {
                    callback.call(task.getResult());
                    return null;
                }, bolts.Task.UI_THREAD_EXECUTOR);
    }

    private List<HPSUserIdx> excludeIndexes(List<HPSUserIdx> src, List<String> excludes) {
        List<HPSUserIdx> newList = new LinkedList<>();
        for (HPSUserIdx idx : src) {
            // Keeps the entries whose user id is not in excludes. With src u1, u2, u3 and excludes
            // [u2], the result is u1, u3.
            if (!excludes.contains(idx.getU())) {
                newList.add(idx);
            }
        }
        return newList;
    }

    public void findUsersInPath(int radius, Action1<List<HPSUserIdx>> callback) {
        List<String> indexPathList = DeviceUtil.getSearchIndexPath(usersLocation, gender, target, context);
        // flatMap runs the path queries concurrently and toList waits for all of them to complete,
        // so the lists are merged in completion order, not path order.
        Observable.from(indexPathList)
                .flatMap(new Func1<String, Observable<List<HPSUserIdx>>>() {
                    @Override
                    public Observable<List<HPSUserIdx>> call(String indexPath) {
                        // Each path becomes an Observable that emits one result list and completes
                        // when its query calls back.
                        return Observable.create(sub -> findUsersInOnePath(radius, indexPath, sub));
                    }
                })
                .toList()
                .subscribe(
                        (res) -> callback.call(mergeIndexLists(res)),
                        (err) -> {
                            Log.e("GeoFireManager", "(findUsersInPath): ", err);
                            // Any error yields an empty list rather than a partial one.
                            callback.call(new ArrayList<>());
                        }
                );
    }

    private List<HPSUserIdx> mergeIndexLists(List<List<HPSUserIdx>> lists) {
        List<HPSUserIdx> finalList = new ArrayList<>();
        for (List<HPSUserIdx> list : lists) {
            finalList.addAll(list);
        }
        return finalList;
    }

    private void findUsersInOnePath(int radius, String indexPath, Subscriber<? super List<HPSUserIdx>> subscriber) {
        new GeoFireQuery().findUsersInOnePath(selfId, usersLocation, radius, indexPath,
                res -> {
                    subscriber.onNext(res);
                    subscriber.onCompleted();
                });
    }


}
