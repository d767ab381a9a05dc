/*
 * Fetches the current user's event entries from a given key onward, hands them on, then deletes
 * everything up to the last one read. asObservable stores since, limit and the user id. Each
 * subscription records the subscriber and calls makeRequest. tryRequest queries by key, sorts the
 * result, starts the background removal and passes the converted events to returnResult, which
 * answers both the subscriber and the optional callback.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSEvent;
import io.ellefen.model.hps.HPSEventResponse;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.helpers.hpscloud.firebase.HPSFirebase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import rx.Observable;

/**
 * Reads the current user's events from "events/<userId>" starting at since, reports them with
 * their key as created time, and removes them and the ones before them.
 */
public class Get_Events_FIRE extends ConnectionStableRequest<HPSEventResponse, HPSEvent> {

    private DatabaseReference mDatabase;
    private String userId;
    private Long since;
    private Integer limit;

    public Get_Events_FIRE(Context c, HPSCallback<HPSEventResponse> callback) {
        this.callback = callback;
        this.context = c;
        mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    public Observable<HPSResponse<HPSEventResponse>> asObservable(Long since, Integer limit) {
        this.since = since;
        this.limit = limit;
        // The user id is read on each asObservable call rather than in the constructor, so a later
        // call follows a change of current user.
        userId = HPSCurrentUser.getCurrentUser().getUserId();
        return Observable.create(subscriber -> {
            this.subscriber = subscriber;
            makeRequest();
        });
    }

    @Override
    void tryRequest() {
        // startAt is inclusive, so with since 1000 an event keyed "1000" comes back as well.
        // limitToLast then keeps only the limit highest keys from that point.
        mDatabase.child("events").child(userId)
                .limitToLast(limit)
                .orderByKey()
                .startAt(String.valueOf(since))
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        Map<String, HPSEvent> events =
                                (HashMap<String, HPSEvent>) dataSnapshot.getValue();
                        if (events == null) {
                            // With nothing at or after since, no removal is started and
                            // returnResult reports a 404.
                            returnResult(new ArrayList<HPSEvent>());
                        } else {
                            // Sorting lets lastKey pick the highest key read and fixes the order
                            // of the returned list. TreeMap compares keys as strings, so "999"
                            // sorts after "1000", while keys of equal length sort as numbers.
                            events = sortByKeys(events);
                            // Events up to the last one read are removed; those written since are
                            // kept for the next read. The removal runs in the background, so it is
                            // started before the result is delivered.
                            cleanEvents(((TreeMap<String, HPSEvent>) events).lastKey());
                            returnResult(getList(events));
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        onError(new HPSError(databaseError.getMessage(), 500));
                    }
                });
    }

    // Removes the user's events up to lastKey in the background once they have been read: the
    // reader never takes those again, while later ones are left for the next read
    private void cleanEvents(String lastKey) {
        // endAt is inclusive and there is no start bound, so keys below since are removed as well
        // as the ones just read.
        Task.callInBackground(() -> {
            mDatabase.child("events").child(userId).orderByKey().endAt(lastKey)
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            // Writing null deletes each matched child one by one.
                            for (DataSnapshot event : dataSnapshot.getChildren())
                                mDatabase.child("events").child(userId).child(event.getKey()).setValue(null);
                        }

                        // If this read is cancelled nothing is removed and nothing is reported, so
                        // the same events are returned by the next read.
                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                        }
                    });
            // The background task has no result to carry, so it returns null.
            return null;
        });
    }

    @Override
    void returnResult(List<HPSEvent> hpsEvents) {
        HPSResponse<HPSEventResponse> response = new HPSResponse<>(new HPSEventResponse(hpsEvents));

        // An empty list becomes a 404 for the subscriber, while the callback below is still called
        // with onSuccess.
        if (hpsEvents == null || hpsEvents.isEmpty()) {
            response = new HPSResponse<>(new HPSError("not found", 404));
        }

        subscriber.onNext(response);
        subscriber.onCompleted();
        if (callback != null) {
            callback.onSuccess(new HPSEventResponse(hpsEvents));
        }
    }

    private Map<String, HPSEvent> sortByKeys(Map<String, HPSEvent> unsortMap) {
        return new TreeMap<>(unsortMap);
    }

    private List<HPSEvent> getList(Map<String, HPSEvent> map) {
        List<HPSEvent> events = new ArrayList<>();
        for (Map.Entry<String, HPSEvent> entry : map.entrySet()) {
            JsonElement jsonElement = new Gson().toJsonTree(entry.getValue());
            HPSEvent value = new Gson().fromJson(jsonElement, HPSEvent.class);
            // The key becomes the event's created time, so every key must parse as a decimal long.
            // Key "1005" gives created 1005, while a non-numeric key makes parseLong throw
            // NumberFormatException.
            value.setCreated(Long.parseLong(entry.getKey()));
            events.add(value);
        }

        return events;
    }

}
