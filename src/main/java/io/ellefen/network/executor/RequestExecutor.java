package io.ellefen.network.executor;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.network.managers.Credentials;

import retrofit2.adapter.rxjava.HttpException;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs one REST call: its result comes as one HPSResponse, a failure as its HPSError (the HTTP
 * status as code), and the callback, if any, is told either way.
 */
public class RequestExecutor<T> {

    private final Observable<T> call;
    private final HPSCallback<T> callback;
    private final boolean retry;

    public RequestExecutor(Observable<T> call, Credentials credentials, HPSCallback<T> callback) {
        this(call, credentials, callback, false);
    }

    /**
     * With retry, a failed call is made once more before its error is reported.
     */
    public RequestExecutor(Observable<T> call, Credentials credentials, HPSCallback<T> callback, boolean retry) {
        this.call = call;
        this.callback = callback;
        this.retry = retry;
    }

    public Observable<HPSResponse<T>> asObservable() {
        return (retry ? call.retry(1) : call)
                .map(result -> {
                    if (callback != null) callback.onSuccess(result);
                    return new HPSResponse<>(result);
                })
                .onErrorReturn(e -> {
                    HPSError error = e instanceof HttpException
                            ? new HPSError(e.getMessage(), ((HttpException) e).code())
                            : new HPSError(e.getMessage(), 0);
                    if (callback != null) callback.onError(error);
                    return new HPSResponse<>(error);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
