/*
 * Reads one boolean feature flag, features/f_users, once from the Firebase database and keeps it
 * for later queries through isBotsEnabled. check records the current user's id and starts the
 * one-shot read. The callback gets true when the read finishes and false when it is cancelled,
 * whatever the flag's value.
 */
package io.ellefen.sdk.helpers.hpscloud.firebase;

import android.content.Context;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import io.ellefen.sdk.HPSCurrentUser;

import rx.functions.Action1;

public class FeatureToggles {

    String selfId;
    DatabaseReference mDatabase;

    /**
     * Stays false until a read succeeds.
     */
    private boolean botsEnabled = false;
    Context context;

    public FeatureToggles(Context context) {
        this.context = context;
        mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    public void check(Action1<Boolean> successCallback) {
        selfId = HPSCurrentUser.getCurrentUser().getUserId();
        checkBotsEnabled(successCallback);
    }

    private void checkBotsEnabled(Action1<Boolean> successCallback) {
        mDatabase.child("features").child("f_users").addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot dataSnapshot) {
                Boolean tmp;
                // Reset first so that a missing or non-boolean value leaves the flag false.
                botsEnabled = false;
                // If the snapshot is null, the callback is never called.
                if (dataSnapshot != null) {
                    try {
                        tmp = (Boolean) dataSnapshot.getValue();
                    } catch (Exception e){
                        tmp = null;
                    }
                    botsEnabled = tmp != null ? tmp : false;
                    successCallback.call(true);
                }
            }
            public void onCancelled(DatabaseError databaseError) {
                successCallback.call(false);
            }
        });
    }

    public boolean isBotsEnabled() {
        return botsEnabled;
    }

}
