/*
 * Receives one call's result through onSuccess, or its HPSError through onError.
 */
package io.ellefen.model.general;

public interface HPSCallback<T> {

    void onSuccess(T response);

    void onError(HPSError error);
}
