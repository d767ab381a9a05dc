/*
 * Reads one user record from the Firebase "users" node by key and delivers it to an RxJava
 * Subscriber. The listener fires once, so later database changes are not followed. A found record
 * is converted to HPSUser through Gson, passed through DeviceUtil.unzipPhotos, and emitted with
 * onNext followed by onCompleted. A missing record, or any exception during conversion, completes
 * the subscriber without a value. A cancelled read calls onError.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import com.android.volley.VolleyLog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.ellefen.model.hps.HPSUser;
import io.ellefen.sdk.helpers.hpscloud.firebase.HPSFirebase;
import io.ellefen.util.DeviceUtil;
import io.ellefen.util.logging.logging.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;

public class GetUser_ {
    private DatabaseReference mDatabase;

    public GetUser_() {
        mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    public void getUserById(String userId, final Subscriber<? super HPSUser> subscriber) {
        // equalTo on the key yields at most one child, wrapped in a map keyed by user id.
        mDatabase.child("users").orderByKey().equalTo(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                HPSUser hpsUser = null;
                try {
                    // The map's values are whatever Firebase produces for the child, not HPSUser
                    // instances, which is why getList converts them through Gson.
                    Map<String, HPSUser> users = (HashMap) dataSnapshot.getValue();
                    if (users != null && !users.isEmpty()) {
                        hpsUser = getList(users).get(0);
                        hpsUser = DeviceUtil.unzipPhotos(hpsUser);

                        subscriber.onNext(hpsUser);
                        subscriber.onCompleted();
                    } else {
                        Log.d(VolleyLog.TAG, "User is not exist in database");
                        subscriber.onCompleted();
                    }
                } catch (Exception e) {
                    // Conversion errors are swallowed, so the subscriber cannot tell them apart
                    // from a user that does not exist.
                    Log.d(VolleyLog.TAG, "Retrieving user error: ", e);
                    subscriber.onCompleted();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                subscriber.onError(new Throwable(databaseError.getMessage()));
            }
        });
    }

    /**
     * Round-trips each raw value through a Gson JSON tree to build a real HPSUser; the list order
     * follows the map's iteration order.
     */
    private List<HPSUser> getList(Map<String, HPSUser> map) {
        List<HPSUser> list = new ArrayList<>();
        for (Map.Entry<String, HPSUser> entry : map.entrySet()) {
            JsonElement jsonElement = new Gson().toJsonTree(entry.getValue());
            HPSUser value = new Gson().fromJson(jsonElement, HPSUser.class);
            list.add(value);
        }
        return list;
    }
}
