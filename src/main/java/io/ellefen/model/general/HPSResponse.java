package io.ellefen.model.general;

/**
 * Holds either a response or the error that happened instead.
 */
public class HPSResponse<T> {

    private T response;
    private HPSError error;

    public HPSResponse(T response) {
        this.response = response;
    }

    public HPSResponse(HPSError error) {
        this.error = error;
    }

    public boolean isErrorHappened() {
        return error != null;
    }

    public T getResponse() {
        return response;
    }

    public HPSError getError() {
        return error;
    }
}
