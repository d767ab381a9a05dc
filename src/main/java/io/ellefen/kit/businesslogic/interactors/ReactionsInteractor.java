package io.ellefen.kit.businesslogic.interactors;

import android.content.Context;

import bolts.Continuation;
import bolts.Task;

import com.squareup.otto.Bus;

import io.ellefen.kit.businesslogic.helpers.EventBusObject;
import io.ellefen.kit.localbase.RealmBase;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.HPSUserResponse;
import io.ellefen.sdk.HPSCommunication;
import io.ellefen.sdk.HPSReactions;
import io.ellefen.sdk.helpers.hpscloud.firebase.Relations;
import io.ellefen.sdk.helpers.parse.EventsGenerator;
import io.ellefen.util.logging.logging.Log;

import java.util.List;
import java.util.concurrent.Callable;

import rx.functions.Action1;

public class ReactionsInteractor {

    private Bus eventBus;
    private Context context;
    private RealmBase database;

    public ReactionsInteractor(RealmBase database, Bus eventBus, Context context) {
        this.context = context;
        this.eventBus = eventBus;
        this.database = database;
    }

    public Relations getRelations() {
        return HPSReactions.getCachedExcludes();
    }

    public void synchronize(){
        synchronize(s -> {});
    }

    public void synchronize(Action1<Boolean> success){
        try{
            HPSReactions.updateExcludes()
                    .subscribe(
                            res -> {

                                if (res.getResponse() == null ||
                                        !res.getResponse()) {
                                    Log.e("ExcludesInteractor", "excludes are NULL");
                                }
                                success.call(true);
                            },
                            err -> {

                                Log.e("ExcludesInteractor", "synchronize error: res is NULL", err);
                                success.call(false);
                            }
                    );
        }catch (Exception e){

            e.printStackTrace();
            success.call(false);
        }
    }

    public void likeUser(HPSUser hpsUser, Action1<HPSResponse<HPSUserResponse>> s, Action1<Throwable> e){

        HPSReactions.likeUser(hpsUser)
                .subscribe(
                        res -> {

                            s.call(res);
                            synchronize();

                            checkDoubleYes(hpsUser);
                        },
                        err -> e.call(err)
                );
    }

    public void dislikeUser(HPSUser user, Action1<HPSResponse<HPSUserResponse>> s, Action1<Throwable> e){

        HPSReactions.dislikeUser(user)
                .subscribe(
                        res -> {

                            s.call(res);
                            synchronize();
                        },
                        err -> e.call(err)
                );
    }

    /**
     * On a mutual like opens a chat with the user; otherwise sends a like event
     * unless the user has already disliked us.
     */
    private void checkDoubleYes(HPSUser hpsUser){

        Task.callInBackground(() -> {

            if("like".equals(hpsUser.getUsersRelation().getType())){

                HPSCommunication.openChat(hpsUser.getUserId(), hpsUser.getPushToken())
                        .subscribe(
                                res -> {

                                    database.saveChat(res.getResponse().getChat());
                                    notifyNotViewedChatsCountChanged();
                                },
                                err -> {

                                    Log.e("ExcludesInteractor", "checkDoubleYes: new chat creation: ERROR: ", err );
                                });
            }
            else{

                checkIncomingDislike(hpsUser,
                        disliked -> {

                            if(!disliked){
                                new EventsGenerator().createLikeEvent(context, hpsUser.getUserId(), hpsUser.getPushToken());
                            }
                        });
            }

            return null;
        });
    }

    public void checkIncomingDislike(HPSUser hpsUser, Action1<Boolean> callback){

        boolean exist = false;

        try {

            List<String> dislikes =  getRelations().getIncoming().getDislikes();

            for (String dis : dislikes) {

                if (dis.equals(hpsUser.getUserId())) {
                    exist = true;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        callback.call(exist);
    }

    public void notifyNotViewedChatsCountChanged(){

        Task.call( new Callable<Long>() {


            @Override
            public Long call() throws Exception {

                long notViewedMessagesCount = database.getAllNotViewedMessageCount(); // TODO: find way to extract only needed
                long notViewedChatsCount = database.getAllNotViewedChatsCount(); // TODO: find way to extract only needed
                return notViewedMessagesCount + notViewedChatsCount;
            }
        }).onSuccess(new Continuation<Long, Object>() {

            @Override
            public Object then(Task<Long> task) throws Exception {

                eventBus.post(new EventBusObject(2, task.getResult()));
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
