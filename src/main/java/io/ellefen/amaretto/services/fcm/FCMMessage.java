package io.ellefen.amaretto.services.fcm;

import io.ellefen.model.hps.HPSEvent;

/**
 * The JSON of a push's "alert" data, e.g. {"type":"event","body":{"type":"LIKE","userId":"..","created":..}}.
 */
public class FCMMessage {

    private String type;
    private HPSEvent body;

    public String getType() {
        return type;
    }

    public HPSEvent getBody() {
        return body;
    }
}
