/*
 * Reads one f_users group from Firebase with single-value reads, each answering its callback once.
 * getCount reads the count child and getUsers reads the users child, both reached through group().
 * Failures never reach the caller as errors; they turn into 0 or an empty list.
 */
package io.ellefen.sdk.helpers.hpscloud.firebase.f_users;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * Reads the f_users pool of one group: f_users/{country}/{region}/count (how many to show) and
 * f_users/{country}/{region}/users/{id} = {gender, photo}.
 */
public class FUsersRequester {

    private DatabaseReference mDatabase;

    public FUsersRequester(DatabaseReference mDatabase) {
        this.mDatabase = mDatabase;
    }

    /**
     * Without a stored count the whole pool is shown; a failed read gives 0.
     */
    public void getCount(String country, String region, Action1<Integer> callback) {
        group(country, region).child("count").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Long count = (Long) dataSnapshot.getValue();
                // Integer.MAX_VALUE works as no cap: passed on as the count of getFUsers,
                // result.size() < count never turns false.
                callback.call(count == null ? Integer.MAX_VALUE : count.intValue());
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.call(0);
            }
        });
    }

    /**
     * The group's profiles in key order; a failed read gives none.
     */
    public void getUsers(String country, String region, Action1<List<FUser>> callback) {
        group(country, region).child("users").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                List<FUser> users = new ArrayList<>();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // Gender and photo come from the node's fields. The id is not one of those
                    // fields, so it is taken from the child key.
                    FUser user = child.getValue(FUser.class);
                    user.setId(child.getKey());
                    users.add(user);
                }
                callback.call(users);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                callback.call(new ArrayList<>());
            }
        });
    }

    /**
     * Builds the path f_users/{country}/{region}, with both parts used as path segments as given.
     */
    private DatabaseReference group(String country, String region) {
        return mDatabase.child("f_users").child(country).child(region);
    }
}
