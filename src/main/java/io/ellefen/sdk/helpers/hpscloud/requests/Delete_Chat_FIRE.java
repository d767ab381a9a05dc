/*
 * Ends the current user's chat with another user in the Firebase database and reports the outcome
 * through an RxJava Observable and an optional HPSCallback. On subscribe it looks up the chat
 * between the two users. A 404 is emitted as an empty HPSChat. A chat whose partner status is
 * already "closed" is removed from both users' "chats" nodes. Any other chat has both sides marked
 * "closed", and a chat-closed event is generated in the background. Each path chains Firebase
 * completion listeners so that the partner's node is written only after the own node's write
 * completes, and then the user's chat_photos entry for that channel is cleared.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;

import bolts.Task;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSChat;
import io.ellefen.model.hps.HPSChatResponse;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.helpers.hpscloud.firebase.HPSFirebase;
import io.ellefen.sdk.helpers.parse.EventsGenerator;
import io.ellefen.util.logging.logging.Log;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;

public class Delete_Chat_FIRE extends ConnectionStableRequest<HPSChatResponse, HPSChat> {
    private String pushToken;
    private String userId;
    /**
     * Set in checkIsChatExist from the current user; deleteMyChat, closeMyChat and cleanPhotos
     * build their own-side paths from it, so they rely on that lookup having run first.
     */
    private String selfId;
    private String channelId;
    /**
     * Root reference taken once in the constructor; every path this class writes is a child of it.
     */
    private DatabaseReference mDatabase;

    public Delete_Chat_FIRE(Context context, HPSCallback<HPSChatResponse> callback) {
        this.callback = callback;
        this.context = context;
        mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    /**
     * Only stores the arguments; nothing runs until subscription. The database paths use the
     * looked-up chat's own channelId, while the channelId argument is only passed to the
     * chat-closed event. Calling this again overwrites the stored fields.
     */
    public Observable<HPSResponse<HPSChatResponse>> asObservable(String channelId, String userId, String pushToken) {
        this.userId = userId;
        this.pushToken = pushToken;
        this.channelId = channelId;

        return Observable.create(new Observable.OnSubscribe<HPSResponse<HPSChatResponse>>() {
            @Override
            public void call(Subscriber subscriber) {
                // The subscriber is kept in a field because returnResult emits to it later, from
                // inside Firebase listeners.
                Delete_Chat_FIRE.this.subscriber = subscriber;
                // The result is emitted asynchronously from this lookup's listeners; tryRequest is
                // overridden with an empty body here.
                checkIsChatExist();
                makeRequest();
            }
        });
    }

    private void checkIsChatExist() {
        selfId = HPSCurrentUser.getCurrentUser().getUserId();
        // A null callback means the lookup reports only through its Observable.
        new Get_One_Chat_FIRE(context, null)
                .asObservable(selfId, this.userId)
                .subscribe(new Action1<HPSResponse>() {
                    @Override
                    public void call(HPSResponse res) {

                        // A 404 means no chat exists between the two users, so an empty HPSChat is
                        // emitted as a success, not an error.
                        if (res.isErrorHappened() && res.getError().getCode() == 404) {
                            returnResult(new HPSChat());
                        } else if (!res.isErrorHappened() && ((HPSChatResponse) res.getResponse()).getChat() != null) {
                            final HPSChat hpsChat = ((HPSChatResponse) res.getResponse()).getChat();
                            // The second user to close deletes the chat. For example, A closes
                            // first: A's record gets myStatus "closed" and B's gets partnerStatus
                            // "closed". When B later closes, B's lookup sees partnerStatus
                            // "closed", so both records are removed.
                            if ("closed".equals(hpsChat.getPartnerStatus()))
                                deleteChat(hpsChat);
                            else
                                closeChat(hpsChat);
                        } else {
                            // Errors other than 404 end the request through onError, and nothing
                            // is emitted.
                            Log.e("Delete_Chat_PRS", "checkIsChatExist error: " + res.getError().getMessage());
                            onError(res.getError());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable err) {
                        err.printStackTrace();
                        // Exceptions raised inside the lookup stream are reported with code 500
                        // and the exception's message.
                        onError(new HPSError(err.getMessage(), 500));
                    }
                });
    }

    /**
     * Removes the own record, then the partner's, then emits the result. Photo cleanup is
     * scheduled only after the subscriber has completed.
     */
    private void deleteChat(final HPSChat chat) {

        deleteMyChat(chat, new Action1<HPSChat>() {
            @Override
            public void call(HPSChat myChat) {

                deletePartnerChat(myChat, new Action1<HPSChat>() {
                    @Override
                    public void call(HPSChat result) {
                        returnResult(result);
                        cleanPhotos(chat.getChannelId());
                    }
                });
            }
        });

    }

    private void deleteMyChat(final HPSChat chat, final Action1<HPSChat> next) {
        mDatabase.child("chats").child(selfId).child(chat.getChannelId())
                .removeValue(new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        // The next step runs whether or not databaseError is set; the status
                        // change is made only on the local chat object.
                        chat.setMyStatus("closed");
                        next.call(chat);
                    }
                });
    }

    /**
     * The partner's record is found under the chat's partnerId, so the chat returned by the lookup
     * must carry it.
     */
    private void deletePartnerChat(final HPSChat chat, final Action1<HPSChat> next) {
        mDatabase.child("chats").child(chat.getPartnerId()).child(chat.getChannelId())
                .removeValue(new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        chat.setMyStatus("closed");
                        next.call(chat);
                    }
                });
    }

    /**
     * Unlike deleteChat, this path queues the closed event and the photo cleanup before emitting
     * the result.
     */
    private void closeChat(final HPSChat chat) {
        closeMyChat(chat, new Action1<HPSChat>() {
            @Override
            public void call(HPSChat myChat) {

                closePartnerChat(myChat, new Action1<HPSChat>() {
                    @Override
                    public void call(HPSChat result) {
                        closedSuccessfully();
                        cleanPhotos(chat.getChannelId());
                        returnResult(result);
                    }
                });
            }
        });

    }

    private void closeMyChat(final HPSChat chat, final Action1<HPSChat> next) {
        // Only the myStatus child is written, so the own chat record itself stays in the database.
        mDatabase.child("chats").child(selfId).child(chat.getChannelId()).child("myStatus")
                .setValue("closed", new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        chat.setMyStatus("closed");
                        next.call(chat);
                    }
                });
    }

    private void closePartnerChat(final HPSChat chat, final Action1<HPSChat> next) {
        // On the partner's record the same state is stored as partnerStatus, which is the field
        // the partner's later lookup checks in checkIsChatExist.
        mDatabase.child("chats").child(chat.getPartnerId()).child(chat.getChannelId()).child("partnerStatus")
                .setValue("closed", new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        next.call(chat);
                    }
                });
    }


    @Override
    void tryRequest() {
    }

    /**
     * Runs on a bolts background thread using the userId, pushToken and channelId stored by
     * asObservable; its result is not awaited.
     */
    private void closedSuccessfully() {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                new EventsGenerator().createChatClosedEvent(context, userId, pushToken, channelId);
                return null;
            }
        });
    }

    /**
     * A null chat gives the subscriber a 404 error response, but the callback still receives
     * onSuccess with a response wrapping that null.
     */
    void returnResult(HPSChat hpsChat) {
        HPSResponse<HPSChatResponse> hpsResponse;
        if (hpsChat == null) {
            hpsResponse = new HPSResponse<>(new HPSError("404", 404));
        } else {
            hpsResponse = new HPSResponse<>(new HPSChatResponse(hpsChat));
        }

        subscriber.onNext(hpsResponse);
        subscriber.onCompleted();

        if (callback != null) callback.onSuccess(new HPSChatResponse(hpsChat));
    }

    @Override
    void returnResult(List<HPSChat> list) {
    }

    /**
     * Writing null removes the chat_photos/selfId/chatId node in Firebase. The write runs on a
     * background thread and its completion is not observed.
     */
    private void cleanPhotos(final String chatId) {
        Task.callInBackground(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                mDatabase.child("chat_photos").child(selfId).child(chatId).setValue(null);
                return null;
            }
        });
    }

}
