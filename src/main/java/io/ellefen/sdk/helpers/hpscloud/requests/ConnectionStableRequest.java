package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import com.parse.ParseException;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.util.DeviceUtil;

import java.util.List;

import rx.Subscriber;

/**
 * Base of the request classes: a request is tried only while the device is online, and every
 * failure reaches the subscriber and the callback as an HPSError.
 *
 * @param <R> the response the caller gets
 * @param <T> the items the backend returns
 */
public abstract class ConnectionStableRequest<R, T> {

    protected Context context;
    protected HPSCallback<R> callback;
    protected Subscriber<? super HPSResponse<R>> subscriber;

    void makeRequest() {
        if (DeviceUtil.isOnline(context)) {
            tryRequest();
        } else {
            onConnectionError();
        }
    }

    abstract void tryRequest();

    abstract void returnResult(List<T> list);

    void onConnectionError() {
        onError(new HPSError("No internet connection", 503));
    }

    void onError(ParseException e) {
        onError(new HPSError(e.getMessage(), e.getCode()));
    }

    void onError(HPSError error) {
        subscriber.onNext(new HPSResponse<>(error));
        subscriber.onCompleted();
        if (callback != null) callback.onError(error);
    }
}
