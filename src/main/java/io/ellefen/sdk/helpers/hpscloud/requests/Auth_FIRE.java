/*
 * Signs a user in by login, creates the user record in Firebase when none exists, and emits the
 * stored profile through an Rx Observable and an optional callback. Subscribing starts the
 * inherited request cycle, and tryRequest queries users for the login key. An existing record goes
 * straight to returnResult. A missing one is created from legacy data when legacy support is
 * switched on, or otherwise as a fresh NEWBIE profile. returnResult rejects banned users and
 * otherwise caches the profile locally before emitting it.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSSelfUserResponse;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.sdk.ELLEFEN;
import io.ellefen.sdk.helpers.hpscloud.firebase.HPSFirebase;
import io.ellefen.sdk.helpers.parse.LinodeMigration;
import io.ellefen.util.DeviceUtil;
import io.ellefen.util.logging.logging.Log;
import io.ellefen.util.storage.HPSStorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import rx.Observable;
import rx.Subscriber;

public class Auth_FIRE extends ConnectionStableRequest<HPSSelfUserResponse, HPSUser> {

    private DatabaseReference mDatabase;

    private String login;
    private String apiKey;

    public Auth_FIRE(Context context, HPSCallback<HPSSelfUserResponse> callback) {
        this.callback = callback;
        this.context = context;
        this.mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    void onSubscribe(Subscriber<? super HPSResponse<HPSSelfUserResponse>> subscriber) {
        this.subscriber = subscriber;
        makeRequest();
    }

    public Observable<HPSResponse<HPSSelfUserResponse>> asObservable(String apiKey, String login, String pass) {
        this.login = login;
        this.apiKey = apiKey;
        return Observable.create(subscriber -> onSubscribe(subscriber));
    }

    @Override
    void tryRequest() {
        // Keys under users are unique, so ordering by key and filtering on the login yields at
        // most one child. The snapshot value is a map from that key to the child's data.
        mDatabase.child("users").orderByKey().equalTo(login).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    // The raw snapshot value holds untyped maps, not HPSUser objects, and getList
                    // converts them. Any failure in the cast or the conversion is caught below and
                    // reported as error 500.
                    Map<String, HPSUser> userMap = (HashMap<String, HPSUser>) dataSnapshot.getValue();
                    if (userMap == null || userMap.isEmpty()) {
                        onUserNotExist();
                    } else {
                        List<HPSUser> users = getList(userMap);
                        // With at most one match, the first list element is the user.
                        returnResult(users.get(0));
                    }
                } catch (Exception e) {
                    onError(new HPSError(e.getMessage(), 500));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.e("Auth_Parse", "Getting User onCancelled: " + databaseError.getMessage());
                // A cancelled read goes to the inherited connection-error handling rather than
                // straight to the subscriber.
                onConnectionError();
            }
        });
    }

    private void onUserNotExist() {
        Log.d("Auth_Parse", "User is not exist in database");
        if (ELLEFEN.LEGACY_SUPPORT) {
            signUpWithLegacy();
        } else {
            signUp();
        }
    }

    private void signUp() {
        HPSUser currentUser = new HPSUser();
        currentUser.setUserId(login);
        currentUser.setMemberType("NEWBIE");
        currentUser.setStatus("ACTIVE");
        currentUser.setMapVisible(true);
        // nextInt(24) gives an experiment group from 0 to 23 inclusive.
        currentUser.setExpGroup(new Random().nextInt(24));
        saveNewUser(currentUser);
    }

    private void saveNewUser(HPSUser currentUser) {
        // The record is written at users/<login>, the key tryRequest searches, so the next sign-in
        // with this login finds it.
        mDatabase.child("users").child(login).setValue(currentUser).addOnCompleteListener(task -> onNewUserSaved(currentUser, task));
    }
    void onNewUserSaved(HPSUser currentUser, Task<Void> task) {
        // A failed write is reported with the task exception's message and code 500.
        if (task.isSuccessful()) returnResult(currentUser);
        else onError(new HPSError(task.getException().getMessage(), 500));
    }

    private void signUpWithLegacy() {
        new LegacySupport().synchronize(context, this::onLegacySynced);
    }

    /**
     * If the legacy lookup gives no user, or the conversion gives none, a fresh profile is created
     * instead.
     */
    void onLegacySynced(HPSUser user) {
        if (user == null) {
            signUp();
        } else {
            HPSUser hpsUser = new LinodeMigration(context).convertUser(user);
            if (hpsUser == null) {
                signUp();
            } else {
                saveNewUser(hpsUser);
            }
        }
    }

    void returnResult(HPSUser hpsUser) {
        // The banned check runs before caching, so a banned profile is neither stored locally nor
        // emitted, and the error carries code 403.
        if ("BANNED".equals(hpsUser.getStatus())) {
            onError(new HPSError("You have been banned", "You have been banned", 403));
        } else {
            // Photos are unpacked before the profile is stored and emitted, so the cache and the
            // subscribers get the same object.
            hpsUser = DeviceUtil.unzipPhotos(hpsUser);
            HPSStorage.saveCurrentUser(hpsUser);
            HPSSelfUserResponse response = new HPSSelfUserResponse(hpsUser);
            subscriber.onNext(new HPSResponse<>(response));
            if (callback != null)
                callback.onSuccess(response);
            subscriber.onCompleted();
        }
    }

    @Override
    void returnResult(List<HPSUser> list) {}

    private List<HPSUser> getList(Map<String, HPSUser> map) {
        List<HPSUser> list = new ArrayList<>();
        for (Map.Entry<String, HPSUser> entry : map.entrySet())
        {
            // Each value goes through a Gson JSON tree and back, which turns the untyped map into
            // an HPSUser. Keys with no matching HPSUser field are dropped by Gson.
            JsonElement jsonElement = new Gson().toJsonTree(entry.getValue());
            HPSUser profile = new Gson().fromJson(jsonElement, HPSUser.class);
            list.add(profile);
        }
        return list;
    }

}
