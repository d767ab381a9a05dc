/*
 * Reports the not-viewed likes count from the local database to listeners held by tag; marking all
 * likes viewed writes to the database first and then rereads the count, so listeners see the
 * updated value.
 */
package io.ellefen.kit.businesslogic.interactors;

import io.ellefen.kit.localbase.RealmBase;
import io.ellefen.util.logging.logging.Log;

import java.util.HashMap;
import java.util.Map;

public class NewLikesCounter {

    private RealmBase database;
    private HashMap<String, CountListener> countNotifiers = new HashMap<>();

    public NewLikesCounter(RealmBase database) {
        this.database = database;
    }

    public void markAllNotViewedLikesAsViewed() {
        database.markAllNotViewedLikesAsViewed();
        notifyNotViewedCountChanged();
    }

    /**
     * Reads the count once and gives that same value to each listener; with no listeners the
     * database is still queried.
     */
    public void notifyNotViewedCountChanged() {
        Log.d("NewLikesCounter", "Instance: " + NewLikesCounter.this.toString());
        long count = database.getAllNotViewedLikesCount();
        for (Map.Entry<String, CountListener> stringCountListenerEntry : countNotifiers.entrySet()) {
            stringCountListenerEntry.getValue().onCountChanged(count);
        }
    }

    public interface CountListener {
        void onCountChanged(long count);
    }

}
