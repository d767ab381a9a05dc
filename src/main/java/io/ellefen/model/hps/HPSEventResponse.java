package io.ellefen.model.hps;

import java.util.ArrayList;
import java.util.List;

/**
 * One event or a list of them; getEvent gives the first of a list.
 */
public class HPSEventResponse {

    private List<HPSEvent> events = new ArrayList<>();

    public HPSEventResponse(HPSEvent event) {
        events.add(event);
    }

    public HPSEventResponse(List<HPSEvent> events) {
        if (events != null) this.events = events;
    }

    public HPSEvent getEvent() {
        return events.isEmpty() ? null : events.get(0);
    }

    public List<HPSEvent> getEvents() {
        return events;
    }
}
