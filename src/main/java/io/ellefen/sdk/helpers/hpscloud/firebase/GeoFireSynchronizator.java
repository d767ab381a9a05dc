package io.ellefen.sdk.helpers.hpscloud.firebase;

import android.content.Context;

import io.ellefen.model.hps.HPSUser;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * Writes the current user's position into the geo index under their index path, when they are
 * visible in search and have a location, and gives the paths written.
 */
public class GeoFireSynchronizator {

    private Context context;

    public GeoFireSynchronizator(Context context) {
        this.context = context;
    }

    public Observable<List<String>> asObservable() {
        return Observable.fromCallable(() -> {
            List<String> paths = new ArrayList<>();
            HPSUser user = HPSCurrentUser.getCurrentUser();
            if (user != null && Boolean.TRUE.equals(user.isSearchVisible())) {
                String path = DeviceUtil.getIndexPath(user.getLocation(), user.getGender(), user.getTarget(), context);
                if (path != null) {
                    new GeoFireManager_(context).patchActiveIdxUsers(user.getLocation(), path, done -> {});
                    paths.add(path);
                }
            }
            return paths;
        });
    }
}
