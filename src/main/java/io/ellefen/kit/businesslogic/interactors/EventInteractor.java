/*
 * Fetches server events newer than a stored timestamp, applies each one to the local Realm
 * database by its type, and then notifies registered listeners and the event bus. A fetch starts
 * in synchronize or after a repeated push event, runs through HPSEvents.get and the processError
 * filter, and is flattened into single events delivered on the main thread to onNewEventReceived_.
 * That method compares each event with "LAST_KNOWN_EVENT_TIME" in HPSStorage and hands newer ones
 * to proceedEvent, whose per-type process methods end with a Callback that reports to listeners.
 * The isProcess flag is shared by fetch and push handling, so push events are ignored while a
 * fetch runs.
 */
package io.ellefen.kit.businesslogic.interactors;

import android.os.Looper;

import com.squareup.otto.Bus;

import io.ellefen.kit.businesslogic.helpers.EventBusObject;
import io.ellefen.kit.localbase.RealmBase;
import io.ellefen.kit.localbase.model.ChatRealm;
import io.ellefen.kit.localbase.model.UserRealm;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSChatResponse;
import io.ellefen.model.hps.HPSEvent;
import io.ellefen.model.hps.HPSRelation;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.HPSUserResponse;
import io.ellefen.sdk.HPSCommunication;
import io.ellefen.sdk.HPSEvents;
import io.ellefen.sdk.HPSUsers;
import io.ellefen.util.logging.logging.Log;
import io.ellefen.util.storage.HPSStorage;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class EventInteractor {

    private RealmBase database;
    public ReactionsInteractor reactionsInteractor;
    Bus eventBus;
    private NewLikesCounter newLikesCounter;
    private boolean moreEventsExist = false;
    /**
     * True from the start of getNews until the stream completes or fails, or processError sees
     * code 10 or 404; while it is true, synchronize and onNewEventReceived start nothing.
     */
    private boolean isProcess = false;
    private NewEventListener newEventListener;

    /**
     * Keyed by string; notifyListeners looks only at the values and picks them by the listener
     * subinterface they implement.
     */
    private HashMap<String, EventsListener> listeners = new HashMap<>();

    public EventInteractor(RealmBase database, Bus eventBus, ReactionsInteractor reactionsInteractor) {
        this.eventBus = eventBus;
        this.database = database;
        newLikesCounter = new NewLikesCounter(database);
        this.reactionsInteractor = reactionsInteractor;
    }

    /**
     * A listener implementing several subinterfaces is called once for each matching event type,
     * for example both LIKE and MATCH if it implements LikeEventsListener and MatchEventsListener.
     */
    private void notifyListeners(Class clazz, String objectId) {
        for (Map.Entry<String, EventsListener> entry : listeners.entrySet()) {
            EventsListener value = entry.getValue();
            if (clazz.isInstance(value))
                value.onEvent(objectId);
        }
    }

    /**
     * The listener replaces any previous one even when a fetch is already running, so it receives
     * the remaining events of that fetch.
     */
    public void synchronize(NewEventListener listener) {
        this.newEventListener = listener;
        if (!isProcess) {
            getNews();
        }
    }

    private void getNews() {
        // The default of 0 means a first run asks for events from time 1 onward.
        long time = HPSStorage.getLong("LAST_KNOWN_EVENT_TIME", 0L);
        getNews(time);
    }


    private void getNews(long startTime) {
        moreEventsExist = true;
        isProcess = true;
        // The start is startTime + 1 so the event already stored as the last known one is not
        // fetched again; take(2000) caps how many responses pass the filter.
        HPSEvents.get(startTime + 1, 500)
                .filter(this::processError)
                .take(2000)
                .flatMap(r -> Observable.from(r.getResponse().getEvents()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                            // isPush is false here so an event that is already known is skipped
                            // without scheduling another delayed fetch.
                            onNewEventReceived_(event, (e) -> {
                                Log.e("EventInteractor", "getNews result");
                                if (newEventListener != null)
                                    newEventListener.onEvent(e);
                            }, false);
                        },
                        e -> {
                            // On error both flags are reset directly and complete() is not called,
                            // so no delayed onComplete is scheduled.
                            Log.e("EventInteractor", "getNews error");
                            printError(e);
                            moreEventsExist = false;
                            isProcess = false;
                        },
                        () -> {
                            Log.e("EventInteractor", "getNews complete");
                            moreEventsExist = false;
                            complete();
                        });
    }

    /**
     * Clears isProcess right away; onComplete runs 10 seconds later on a timer thread, and its
     * body is empty.
     */
    private void complete() {
        isProcess = false;
        doWithDelay(this::onComplete, 10000);
    }

    private void onComplete() {

    }

    private void printError(Throwable e) {
        Log.e("EventInteractor", "Error: " + e.getMessage());
    }


    private void finalizeEvent(HPSEvent event, Class eventClass, String id) {
        notifyListeners(eventClass, id);
    }

    /**
     * Called before the type switch, so the stored time advances even for unknown types and for
     * events whose processing later fails.
     */
    private void updateCounter(HPSEvent event) {
        HPSStorage.saveLong("LAST_KNOWN_EVENT_TIME", event.getCreated());
    }


    /**
     * Each branch passes a Callback that runs only when that type's processing finishes;
     * CHAT_OPENED uses the event body as the channel id but still reports the user id to
     * listeners.
     */
    private void proceedEvent(HPSEvent event) {
        updateCounter(event);
        switch (event.getType()) {
            case "LIKE":
                likeProcess(event.getUserId(), () -> {
                    finalizeEvent(event, LikeEventsListener.class, event.getUserId());
                    notifyNotViewedLikesCountChanged();
                });
                break;

            case "MATCH":
                matchProcess(event.getUserId(), () -> {
                    finalizeEvent(event, MatchEventsListener.class, event.getUserId());
                    notifyNotViewedChatsCountChanged();
                });
                break;

            case "CHAT_OPENED":
                chatOpenedProcess(event.getBody(), () -> {
                    finalizeEvent(event, ChatOpenedEventsListener.class, event.getUserId());
                    notifyNotViewedChatsCountChanged();
                });
                break;

            case "CHAT_CLOSED":
                chatClosedProcess(event.getBody(), event.getUserId(), () -> {
                    finalizeEvent(event, ChatClosedEventsListener.class, event.getUserId());
                });
                break;

            case "PARTNER_UPDATED":
                partnerUpdatedProcess(event.getUserId(), () -> {
                    finalizeEvent(event, PartnerUpdatedEventsListener.class, event.getUserId());
                });
                break;
            default:
                break;
        }

    }

    // Returns true when the response is let through the filter
    final <T> boolean processError(HPSResponse<T> response) {
        // Code 10 ends the fetch state yet lets the response through; code 404 ends it and drops
        // the response; any other code drops the response but leaves isProcess set until the
        // stream itself ends.
        boolean letThrough = true;
        Log.e("EventInteractor", "getNews processError");

        if (response.isErrorHappened()) {
            HPSError err = response.getError();
            switch (err.getCode()) {
                case 10:
                    moreEventsExist = false;
                    letThrough = true;
                    isProcess = false;
                    break;
                case 404:
                    moreEventsExist = false;
                    letThrough = false;
                    isProcess = false;
                    break;
                default:
                    Log.e("EventInteractor", "Error while getting events: " + err.getDescription());
                    letThrough = false;
                    break;
            }
        }
        return letThrough;
    }

    /**
     * Entry point for pushed events; isPush is true so an already-known event can trigger a
     * delayed catch-up fetch.
     */
    public void onNewEventReceived(HPSEvent event, AllowToSHowNotification allowed) {
        Log.e("EventInteractor", "Thread main: onNewEventReceived " + (Looper.getMainLooper().getThread() == Thread.currentThread()));
        if (!isProcess) {
            onNewEventReceived_(event, allowed, true);
        }
    }

    public void onNewEventReceived_(HPSEvent event, AllowToSHowNotification allowed, boolean isPush) {
        Log.e("EventInteractor", "Thread main: onNewEventReceived " + (Looper.getMainLooper().getThread() == Thread.currentThread()));


        if (event != null) {
            long lastKnownEventTime = HPSStorage.getLong("LAST_KNOWN_EVENT_TIME");

            // With a stored time of 1000, an event created at 1005 is processed and then passed to
            // allowed. An event created at 1000 or earlier is treated as known; for a push it
            // schedules getNews(1000) after 3 seconds, which requests from 1001.
            if (lastKnownEventTime < event.getCreated()){
                Log.d("LIKES_BG", "onNewEventReceived_ ((lastKnownEventTime < event.getCreated())): " + !(lastKnownEventTime >= event.getCreated()));

                proceedEvent(event);
                // allowed is called as soon as processing has started, not after the asynchronous
                // steps in proceedEvent finish.
                allowed.allow(event);
            }
            else if (lastKnownEventTime >= event.getCreated()) {
                Log.d("LIKES_BG", "onNewEventReceived_ ((lastKnownEventTime >= event.getCreated()) ): " + !(lastKnownEventTime < event.getCreated()));
                Log.d("LIKES_BG", "lastKnownEventTime = " + lastKnownEventTime);
                Log.d("LIKES_BG", "event.getCreated() = " + event.getCreated());

                if (isPush)
                    doWithDelay(() -> getNews(event.getCreated()), 3000);
            }
            else
                Log.e("EventInteractor", "(something else");
        } else
            moreEventsExist = false;
    }


    /**
     * If the user is not stored, it waits 2 seconds, fetches the user and saves it with a LIKE
     * relation at time 0, then synchronizes reactions before calling c. A response dropped by
     * processGeneralError still reaches completion, so reactions sync without the user; on error c
     * is never called.
     */
    private void likeProcess(String userId, Callback c) {
        UserRealm user = database.findRealmUserById(userId);
        if (user == null) {
            doWithDelay(() -> {
                HPSUsers.getUser(userId)
                        .filter(this::processGeneralError)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(r -> {
                            HPSUserResponse hpsUserResponse = r.getResponse();
                            HPSUser hpsUser = hpsUserResponse.getUser();
                            HPSRelation rel = new HPSRelation("LIKE", 0L);
                            hpsUser.setUsersRelation(rel);
                            database.saveUser(hpsUser);
                        }, (e) -> {
                            e.printStackTrace();
                        }, () -> {
                            reactionsInteractor.synchronize((o) -> {
                                c.complete();
                            });
                        });
            }, 2000);
        } else {
            reactionsInteractor.synchronize((o) -> {
                c.complete();
            });
        }

    }

    /**
     * Runs the whole like flow first, then waits another 2 seconds and opens a chat. It uses the
     * stored user's push token, or an empty string when the user is still not stored.
     */
    private void matchProcess(String userId, Callback c) {
        likeProcess(userId, () -> {
            doWithDelay(() -> {
                UserRealm user = database.findRealmUserById(userId);
                String pushToken = "";
                if (user != null)
                    pushToken = user.getPushToken();

                HPSCommunication.openChat(userId, pushToken).filter(this::processGeneralError)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((r) -> {
                            HPSChatResponse resp = r.getResponse();
                            database.saveChat(resp.getChat());
                        }, (e) -> {
                            e.printStackTrace();
                        }, () -> {
                            c.complete();
                        });
            }, 2000);
        });
    }

    /**
     * Only fetches the chat when the channel is not found locally, again after a 2 second delay;
     * an existing chat completes at once, and a fetch error leaves c uncalled.
     */
    private void chatOpenedProcess(String channelId, Callback c) {
        if (database.findChat(channelId) == null) {
            doWithDelay(() -> {
                HPSCommunication.getOne(channelId).filter(this::processGeneralError)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<HPSResponse<HPSChatResponse>>() {
                                       @Override
                                       public void call(HPSResponse<HPSChatResponse> r) {
                                           HPSChatResponse resp = r.getResponse();
                                           database.saveChat(resp.getChat());
                                       }

                                   },
                                (e) -> {
                                    e.printStackTrace();
                                }, () -> {
                                    c.complete();
                                });
            }, 2000);
        } else {
            c.complete();
        }
    }


    /**
     * Completes synchronously whether or not the chat exists locally.
     */
    private void chatClosedProcess(String channelId, String userId, Callback c) {
        ChatRealm chat = database.findChatRealm(channelId);
        if (chat != null) {
            database.removePartnerFromChat(chat, userId);
        }

        c.complete();

    }


    private void partnerUpdatedProcess(String userId, Callback c) {
        // Only a user that is already stored is passed to saveRealmUser; nothing is fetched from
        // the server.
        UserRealm user = database.findRealmUserById(userId);
        if (user != null) {
            database.saveRealmUser(user);
        }
        c.complete();
    }

    /**
     * Lets through only responses with no error and a non-null body, so the subscribers that use
     * them can call getResponse() directly.
     */
    final <T> boolean processGeneralError(HPSResponse<T> response) {
        boolean errorHappened = response.isErrorHappened();
        return !errorHappened && response.getResponse() != null;
    }


    public void notifyNotViewedLikesCountChanged() {
        Log.e("EventInteractor", "Thread main: notifyNotViewedLikesCountChanged " + (Looper.getMainLooper().getThread() == Thread.currentThread()));
        Log.d("EventInteractor", "Instance: " + toString());
        long allNotViewedLikesCount = database.getAllNotViewedLikesCount();
        Log.d("LIKES_BG", "notifyNotViewedLikesCountChanged (count): " +  allNotViewedLikesCount);
        // Posts code 1 with the total of not viewed likes from the database.
        eventBus.post(new EventBusObject(1, allNotViewedLikesCount));
    }

    public void markAllNotViewedChatsAsViewed() {
        database.markAllNotViewedChatsAsViewed();
        notifyNotViewedChatsCountChanged();
    }

    /**
     * Posts code 2 with the sum of not viewed chats and messages, for example 3 chats and 5
     * messages post 8.
     */
    public void notifyNotViewedChatsCountChanged() {
        long notViewedMessagesCount = database.getAllNotViewedMessageCount();
        long notViewedChatsCount = database.getAllNotViewedChatsCount();
        long count = notViewedChatsCount + notViewedMessagesCount;

        eventBus.post(new EventBusObject(2, count));
    }

    /**
     * Marking happens before the count is reposted so subscribers receive the updated total.
     */
    public void markAllNotViewedLikesAsViewed() {
        newLikesCounter.markAllNotViewedLikesAsViewed();
        notifyNotViewedLikesCountChanged();
    }


    interface CallWithDelay {
        void call();
    }

    /**
     * Each call creates a new Timer, which ends after its task. The task runs on that timer's
     * thread, not the main thread.
     */
    private void doWithDelay(final CallWithDelay c, int timeout) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Work scheduled here, such as server calls and database lookups, starts on the
                // timer thread; only results sent through observeOn(mainThread) return to the main
                // thread.
                c.call();
                timer.cancel();
            }
        }, timeout);
    }

    /**
     * Signals that the database work for one event is done, so listeners and counters are notified
     * only after it.
     */
    interface Callback {
        void complete();
    }

    /**
     * objectId is whatever proceedEvent passes, which is the event's user id for every type.
     */
    public interface EventsListener {
        void onEvent(String objectId);
    }

    public interface LikeEventsListener extends EventsListener {
    }

    public interface MatchEventsListener extends EventsListener {
    }

    public interface ChatOpenedEventsListener extends EventsListener {
    }

    public interface ChatClosedEventsListener extends EventsListener {
    }

    /**
     * Receives each event from a fetch after it has been compared with the stored time and, if
     * newer, handed to processing.
     */
    public interface NewEventListener {
        void onEvent(HPSEvent e);
    }

    public interface PartnerUpdatedEventsListener extends EventsListener {
    }

    /**
     * Called only for events newer than the stored time, right after their processing has begun.
     */
    public interface AllowToSHowNotification {
        void allow(HPSEvent e);
    }


}
