package io.ellefen.model.general;

/**
 * A failed call: a message, a longer description and a code (HTTP status or an own code).
 */
public class HPSError {

    private String message;
    private String description;
    private int code;

    public HPSError(String message, int code) {
        this(message, message, code);
    }

    public HPSError(String message, String description, int code) {
        this.message = message;
        this.description = description;
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    public int getCode() {
        return code;
    }
}
