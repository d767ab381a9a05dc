/*
 * Records an event about a user in Firebase and emits it through an Rx Observable and an optional
 * callback. Subscribing stores the subscriber and starts the inherited request cycle. tryRequest
 * writes the event under events/<subject id>/<creation millis>, plus an index entry at
 * events_idx/<creation millis> that holds the subject id. It then returns the event without
 * waiting for either write to finish.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import com.google.firebase.database.DatabaseReference;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSEvent;
import io.ellefen.model.hps.HPSEventResponse;
import io.ellefen.sdk.helpers.hpscloud.firebase.HPSFirebase;

import java.util.List;

import rx.Observable;

public class Create_Event_FIRE extends ConnectionStableRequest<HPSEventResponse, HPSEvent> {

    private DatabaseReference mDatabase;
    private String subjectId;
    private String objectId;
    private String type;
    private String body;

    public Create_Event_FIRE(Context context, HPSCallback<HPSEventResponse> callback) {
        this.callback = callback;
        this.context = context;
        this.mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    /**
     * objectId comes first and becomes the event's user id, while subjectId picks the node the
     * event is stored under.
     */
    public Observable<HPSResponse<HPSEventResponse>> asObservable(String objectId, String subjectId, String type, String body) {
        this.subjectId = subjectId;
        this.objectId = objectId;
        this.type = type;
        this.body = body;
        return Observable.create(subscriber -> {
            this.subscriber = subscriber;
            makeRequest();
        });
    }

    @Override
    void tryRequest() {
        // One millisecond timestamp names both nodes, which ties the index entry to its event.
        Long timeCreated = System.currentTimeMillis();
        HPSEvent event = new HPSEvent();
        event.setType(type);
        event.setUserId(objectId);
        event.setBody(body);
        mDatabase.child("events").child(subjectId).child(timeCreated.toString()).setValue(event);
        // created is set after the event write is issued, and the returned event carries it.
        event.setCreated(timeCreated);
        mDatabase.child("events_idx").child(timeCreated.toString()).setValue(subjectId);
        returnResult(event);
    }

    /**
     * The subscriber is completed before the callback hears of the result.
     */
    void returnResult(HPSEvent hpsEvent) {
        subscriber.onNext(new HPSResponse<>(new HPSEventResponse(hpsEvent)));
        subscriber.onCompleted();
        if (callback != null)
            callback.onSuccess(new HPSEventResponse(hpsEvent));
    }

    @Override
    void returnResult(List<HPSEvent> all) {}

}
