package io.ellefen.amaretto.ui.search_users.likes;

import android.content.Context;

import io.ellefen.amaretto.model.UserUI;
import io.ellefen.amaretto.ui.search_users.ReactionInterface;
import io.ellefen.kit.businesslogic.interactors.ReactionsInteractor;
import io.ellefen.kit.localbase.RealmBase;
import io.ellefen.kit.localbase.model.UserRealm;
import io.ellefen.model.hps.HPSRelation;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.HPSReactions;
import io.ellefen.sdk.HPSUsers;
import io.ellefen.sdk.helpers.hpscloud.firebase.Relations;
import io.ellefen.util.logging.logging.Log;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import rx.functions.Action1;

/**
 * The users who liked me: saved in the local base with the relation "LIKE", refreshed from the
 * server. Only a member may open or react to them; anyone else is sent to the pay gate.
 */
public class LikesPresenter implements ReactionInterface {

    @Inject
    public ReactionsInteractor reactionsInteractor;
    @Inject
    public RealmBase database;

    private LikesView view;
    private Context context;

    public LikesPresenter() {
    }

    public void setView(LikesView view) {
        this.view = view;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * The saved likes come at once (when there are any), the fresh ones follow.
     */
    public void getContent(Action1<List<UserUI>> success, Action1<String> error) {
        List<UserUI> saved = getSavedContent();
        if (!saved.isEmpty()) success.call(saved);
        freshContent(success, error);
    }

    /**
     * The relations are synchronized first, so users I reacted to meanwhile are left out.
     */
    public void freshContent(Action1<List<UserUI>> success, Action1<String> error) {
        reactionsInteractor.synchronize(ok -> HPSUsers.getLastLikedUsers(reactionsInteractor.getRelations())
                .subscribe(res -> {
                    if (res.isErrorHappened()) {
                        error.call(res.getError().getMessage());
                        return;
                    }
                    for (HPSUser u : res.getResponse().getUsers()) {
                        u.setUsersRelation(new HPSRelation("LIKE", 0L));
                        database.saveUser(u);
                    }
                    success.call(getSavedContent());
                }, err -> error.call(err.getMessage())));
    }

    /**
     * Saved likers, oldest saved first, without those I already liked or disliked.
     */
    List<UserUI> getSavedContent() {
        Relations relations = reactionsInteractor.getRelations();
        List<UserUI> list = new ArrayList<>();
        for (UserRealm u : database.findRealmUserWithUsersRelationLike()) {
            if (!relations.getOutgoing().getLikes().contains(u.getUserId())
                    && !relations.getOutgoing().getDislikes().contains(u.getUserId())) {
                list.add(UserUI.createFrom(u));
            }
        }
        return list;
    }

    public void submitReport(UserUI user, int reason, String comment) {
        HPSReactions.abuseUser(user.getId(), reason, comment)
                .subscribe(res -> {}, err -> Log.e("LikesPresenter", "submitReport", err));
    }

    @Override
    public void markLiked(UserUI user, int position) {
        if (!HPSCurrentUser.isMemberBehaviour()) {
            view.showPaymentRequired();
            return;
        }
        reactionsInteractor.likeUser(toHPSUser(user), res -> {}, err -> Log.e("LikesPresenter", "markLiked", err));
    }

    @Override
    public void markDisliked(UserUI user, int position) {
        if (!HPSCurrentUser.isMemberBehaviour()) {
            view.showPaymentRequired();
            return;
        }
        reactionsInteractor.dislikeUser(toHPSUser(user), res -> {}, err -> Log.e("LikesPresenter", "markDisliked", err));
        // The adapter has removed the card already: the empty state shows once the last one goes.
        view.shouldNoSoulBeShown();
    }

    @Override
    public void reportUser(UserUI user, int position) {
        view.showReport(user, position);
    }

    @Override
    public void showUserDetails(UserUI user) {
        if (HPSCurrentUser.isMemberBehaviour()) {
            view.openUsersDetails(user);
        } else {
            view.showPaymentRequired();
        }
    }

    /**
     * The local base keeps the relation as "LIKE", while ReactionsInteractor opens a chat on a
     * like only when the user's relation is "like".
     */
    public static HPSUser toHPSUser(UserUI user) {
        HPSUser hpsUser = UserUI.toHPSUser(user);
        if (user.isLike()) hpsUser.setUsersRelation(new HPSRelation("like", 0L));
        return hpsUser;
    }
}
