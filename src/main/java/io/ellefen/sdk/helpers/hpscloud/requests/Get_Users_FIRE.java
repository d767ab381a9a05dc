/*
 * Builds a list of nearby users for the current user and delivers it once to an RxJava subscriber
 * and, if set, to the callback. asObservable stores the limit, the relations and a snapshot of the
 * current user. Each subscription resets the load counter and runs a fixed chain: a geo lookup of
 * user indexes, per-index user loads capped by the limit, optional padding with generated users,
 * then relation tagging, distance sorting and DeviceUtil.removeBroken in returnResult. The
 * subscriber and counter fields are shared by every step, so onSubscribe must run before any of
 * them.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DatabaseReference;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSPhoto;
import io.ellefen.model.hps.HPSRelation;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.HPSUserIdx;
import io.ellefen.model.hps.HPSUserResponse;
import io.ellefen.model.hps.UsersLocation;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.HPSReactions;
import io.ellefen.sdk.ELLEFEN;
import io.ellefen.sdk.helpers.hpscloud.firebase.GeoFireManager_;
import io.ellefen.sdk.helpers.hpscloud.firebase.HPSFirebase;
import io.ellefen.sdk.helpers.hpscloud.firebase.Relations;
import io.ellefen.sdk.helpers.hpscloud.firebase.f_users.FUser;
import io.ellefen.sdk.helpers.hpscloud.firebase.f_users.FUserGenerator;
import io.ellefen.sdk.helpers.hpscloud.firebase.f_users.FUsersRequester;
import io.ellefen.util.DeviceUtil;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class Get_Users_FIRE extends ConnectionStableRequest<HPSUserResponse, HPSUser> {


    /**
     * Cloud database reference, used here only to build the requester for generated users.
     */
    private DatabaseReference mDatabase;
    private Integer limit;
    private Relations relations;

    /**
     * Counts user loads started in one subscription. All inner observables in filterResult share
     * it, and onSubscribe resets it so a new subscription starts at zero.
     */
    private int currentResultCount = 0;




    /**
     * Snapshot taken in asObservable and read by filterSelf, getFakeResults and returnResult,
     * while getAllInPath reads the current user again.
     */
    private HPSUser currentUser;

    public Get_Users_FIRE(Context context, HPSCallback<HPSUserResponse> callback) {
        this.callback = callback;
        this.context = context;
        mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    /**
     * The arguments go into fields rather than down the call chain, so they apply to every later
     * subscription of the returned observable; excludes is read only when building generated
     * users.
     */
    public Observable<HPSResponse<HPSUserResponse>> asObservable(Relations excludes, Integer limit) {
        this.limit = limit;
        this.relations = excludes;
        this.currentUser = HPSCurrentUser.getCurrentUser();
        return Observable.create(this::onSubscribe);
    }

    void onSubscribe(final Subscriber subscriber) {
        this.subscriber = subscriber;
        this.currentResultCount = 0;
        getAllUsersInPath();
    }

    /**
     * The nested callbacks fix the order: lookup, then load and filter, then optional padding,
     * then a single returnResult.
     */
    private void getAllUsersInPath() {
        getAllInPath(res -> {
            filterResult(res, realRes -> {
                final List<HPSUser> finalResult = new ArrayList<>();

                // A null load result becomes an empty list, so the size check and padding still
                // work.
                if (realRes == null) finalResult.addAll(new ArrayList<>());
                else
                    finalResult.addAll(realRes);

                // The padding threshold is 100 real users, whatever the limit is. With limit 20,
                // at most 20 real users load, 20 < 100, so generated users are added when the
                // toggle is on.
                if (ELLEFEN.featureToggles.isBotsEnabled() && finalResult.size() < 100) {
                    getFakeResults(fakes -> {
                        finalResult.addAll(fakes);
                        returnResult(finalResult);
                    });
                } else {
                    returnResult(finalResult);
                }
            });
        });
    }


    /**
     * If the current user or their location is missing, the method logs and returns without
     * calling back, so the subscriber receives nothing.
     */
    private void getAllInPath(Action1<List<HPSUserIdx>> callback) {
        final HPSUser currentUser = HPSCurrentUser.getCurrentUser();
        if (currentUser == null) {
            Log.e("Get_Users_PRS", "ERROR: getAllInPath: current user is null! ");
            return;
        }

        if (currentUser.getLocation() == null) {
            Log.e("Get_Users_PRS", "ERROR: User location is null! ");
            return;
        }


        // Excludes come from the HPSReactions cache, not from the relations passed to
        // asObservable. When the cache is null, no lookup runs and the callback is never invoked.
        Relations relations = HPSReactions.getCachedExcludes();
        List<String> excludeIds = new LinkedList<>();
        if (relations != null) {
            List<String> likes = relations.getOutgoing().getLikes();
            List<String> dislikes = relations.getOutgoing().getDislikes();

            if (likes != null) {
                excludeIds.addAll(likes);
            }
            if (dislikes != null) {
                excludeIds.addAll(dislikes);
            }

            new GeoFireManager_(context).findUsersInPath(currentUser.getLocation(), 100, excludeIds, res -> {

                // A null result is only logged and still forwarded, so filterResult receives it as
                // the list.
                if (res == null) io.ellefen.util.logging.logging.Log.d("Get_Users_PRS", "Empty result");
                callback.call(res);
            });
        }
    }

    /**
     * Own index is dropped, then each remaining index becomes a lazy load that checks the shared
     * counter when subscribed. With limit 5 and 12 indexes, 5 loads start, the other 7 complete
     * empty, and toList collects up to 5 users. Any error goes to onError with code 500 instead of
     * the callback.
     */
    private void filterResult(List<HPSUserIdx> list, Action1<List<HPSUser>> callback) {
        Observable.from(list)
                .filter(this::filterSelf)
                .flatMap(new Func1<HPSUserIdx, Observable<HPSUser>>() {
                    @Override
                    public Observable<HPSUser> call(final HPSUserIdx idx) {
                        return Observable.create(new Observable.OnSubscribe<HPSUser>() {
                            @Override
                            public void call(Subscriber<? super HPSUser> subscriber) {
                                // at most 100 users and no more than the requested limit are loaded
                                if (currentResultCount < 100 && currentResultCount < limit) {
                                    currentResultCount++;
                                    new GetUser_().getUserById(idx.getU(), subscriber);
                                } else {
                                    subscriber.onCompleted();
                                }
                            }
                        });
                    }
                })
                .toList()
                .subscribe(res -> {
                    callback.call(res);
                }, err -> {
                    Log.e("Get_Users_PRS", "after prepareQuery: " + err);
                    onError(new HPSError(err.getMessage(), 500));
                });
    }

    /**
     * True keeps the index, so only an id equal to the current user's is removed.
     */
    final boolean filterSelf(HPSUserIdx hpsUserIdx) {
        return !this.currentUser.getUserId().equals(hpsUserIdx.getU());
    }


    @Override
    void tryRequest() {

    }


    /**
     * Generated users are requested only when self gender is MALE and target is FEMALE, or when
     * GAY_APP is set. Every other path, including a missing location or address, calls back with
     * an empty list.
     */
    private void getFakeResults(Action1<List<HPSUser>> callback) {
        String myG = HPSCurrentUser.getSelfGender();
        String targetG = HPSCurrentUser.getTargetGender();
        if (("MALE".equals(myG) && "FEMALE".equals(targetG)) || ELLEFEN.GAY_APP) {

            UsersLocation usersLocation = currentUser.getLocation();
            if (usersLocation == null) callback.call(new ArrayList<>());
            else {
                String[] address = DeviceUtil.getAddress(context, usersLocation);
                if (address != null) {
                    // DeviceUtil.getAddress returns the country at index 0 and the region at index
                    // 1.
                    String country = address[0];
                    String region = address[1];

                    List<String> f_excludeIds = new LinkedList<>();
                    if (relations != null) {
                        List<String> likes = relations.getOutgoing().getLikes();
                        List<String> dislikes = relations.getOutgoing().getDislikes();

                        if (likes != null) {
                            f_excludeIds.addAll(likes);
                        }
                        if (dislikes != null) {
                            f_excludeIds.addAll(dislikes);
                        }
                    }

                    // The current user's own id is excluded as well, so the generator cannot
                    // return them.
                    f_excludeIds.add(currentUser.getUserId());

                    FUserGenerator generator = new FUserGenerator(new FUsersRequester(mDatabase), country, region, f_excludeIds);
                    // The group average count is fetched first and then used as the number of
                    // users requested near the user's coordinates.
                    generator.getGroupAverageCount(count -> {
                        generator.getFUsers(usersLocation.getLat(), usersLocation.getLng(), count, fusers -> {

                            List<HPSUser> hpsUsers = convertToHPS(fusers);
                            callback.call(removeFakeWithReactions(hpsUsers));
                        });
                    });
                } else {
                    callback.call(new ArrayList<>());
                }
            }
        } else {
            callback.call(new ArrayList<>());
        }
    }

    @Override
    void returnResult(List<HPSUser> hpsUsers) {
        // Relations are set first, then users are sorted by distance from the snapshot location,
        // then passed through removeBroken. Generated and real users are sorted together.
        List list = DeviceUtil.removeBroken(DeviceUtil.sortByDistance(updateRelations(hpsUsers), currentUser.getLocation()));
        // Emits exactly one response and completes. The callback then gets a separate response
        // object that wraps the same list.
        subscriber.onNext(new HPSResponse<>(new HPSUserResponse(list)));
        subscriber.onCompleted();
        if (callback != null) callback.onSuccess(new HPSUserResponse(list));
    }

    private List<HPSUser> updateRelations(List<HPSUser> hpsUsers) {
        List<HPSUser> res = new ArrayList<>();
        for (HPSUser u : hpsUsers) {
            res.add(updateRelations(u));
        }
        return res;
    }

    /**
     * A second pass on generated users drops any id found in the cached outgoing likes or
     * dislikes, reading the cache afresh.
     */
    private List<HPSUser> removeFakeWithReactions(List<HPSUser> hpsUsers) {
        final Relations relations = HPSReactions.getCachedExcludes();
        List<HPSUser> res = new ArrayList<>();
        for (HPSUser u : hpsUsers) {

            boolean isLikeExist = isContain(relations.getOutgoing().getLikes(), u.getUserId());
            boolean isDislikeExist = isContain(relations.getOutgoing().getDislikes(), u.getUserId());
            if (!isLikeExist && !isDislikeExist) {
                res.add(u);
            }
        }
        return res;
    }

    /**
     * Incoming reactions set the other user's relation and outgoing reactions set mine. Dislike is
     * checked after like, so an id in both lists ends as dislike. Both use timestamp 0.
     */
    private HPSUser updateRelations(HPSUser hpsUser) {
        Relations reactions = HPSReactions.getCachedExcludes();
        if (reactions != null) {
            List<String> incomingLikes = reactions.getIncoming().getLikes();
            List<String> incomingDisikes = reactions.getIncoming().getDislikes();

            if (isContain(incomingLikes, hpsUser.getUserId())) {
                hpsUser.setUsersRelation(new HPSRelation("like", 0L));
            }
            if (incomingDisikes.contains(hpsUser.getUserId())) {
                hpsUser.setUsersRelation(new HPSRelation("dislike", 0L));
            }


            List<String> outgoingLikes = reactions.getOutgoing().getLikes();
            List<String> outgoingDisikes = reactions.getOutgoing().getDislikes();
            if (isContain(outgoingLikes, hpsUser.getUserId())) {
                hpsUser.setMyRelation(new HPSRelation("like", 0L));
            }

            if (isContain(outgoingDisikes, hpsUser.getUserId())) {
                hpsUser.setMyRelation(new HPSRelation("dislike", 0L));
            }
        }

        return hpsUser;
    }

    /**
     * Linear scan with equals that stops at the first match; an empty list gives false.
     */
    private boolean isContain(List<String> list, String item) {
        boolean res = false;
        for (String u : list) {
            if (u.equals(item)) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Turns each generated record into an HPSUser whose target is the current user's gender and
     * whose search and map visibility are both on.
     */
    private List<HPSUser> convertToHPS(List<FUser> fUsers) {

        String myGender = HPSCurrentUser.getCurrentUser().getGender();
        List<HPSUser> res = new ArrayList<>();
        for (FUser f : fUsers) {
            final HPSUser user = new HPSUser();
            user.setUserId(f.getId());
            final List<HPSPhoto> photos = new ArrayList<>();
            HPSPhoto p = new HPSPhoto();
            // Photo id is 130 random bits rendered in base 32, at most 26 characters, so each
            // conversion gives a new id.
            p.setPhotoId(new BigInteger(130, new SecureRandom()).toString(32));
            p.setStatus("MAIN");
            p.setUrl(f.getPhoto());
            photos.add(p);
            user.setPhotos(photos);
            user.setGender(f.getGender());
            user.setTarget(myGender);
            UsersLocation ul = new UsersLocation();
            ul.setLat(f.getLat());
            ul.setLng(f.getLng());
            user.setLocation(ul);
            user.setSearchVisible(true);
            user.setMapVisible(true);
            res.add(user);
        }

        return res;
    }

}
