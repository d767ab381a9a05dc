/*
 * Finds candidate users for the current user by running a Parse query on "_User" that matches the
 * gender and target pairing, lies within the user's search radius, and leaves out users already
 * reacted to. For a MALE user seeking FEMALE whose address yields a country and region, it first
 * loads extra users from Firebase into f_Users. Only then does it call makeRequest. tryRequest
 * runs the query in the background, and returnResult merges both sources, marks relations from the
 * cached reactions and sorts by distance. Finally it emits the list to the Rx subscriber and to
 * the optional callback. The query, limit, location, relations and Firebase list are fields that
 * are rebuilt on each subscription.
 */
package io.ellefen.sdk.helpers.hpscloud.requests;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import io.ellefen.model.general.HPSCallback;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSPhoto;
import io.ellefen.model.hps.HPSRelation;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.HPSUserResponse;
import io.ellefen.model.hps.UsersLocation;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.HPSReactions;
import io.ellefen.sdk.ELLEFEN;
import io.ellefen.sdk.helpers.hpscloud.ParseConverter;
import io.ellefen.sdk.helpers.hpscloud.firebase.HPSFirebase;
import io.ellefen.sdk.helpers.hpscloud.firebase.Relations;
import io.ellefen.sdk.helpers.hpscloud.firebase.f_users.FUser;
import io.ellefen.sdk.helpers.hpscloud.firebase.f_users.FUserGenerator;
import io.ellefen.sdk.helpers.hpscloud.firebase.f_users.FUsersRequester;
import io.ellefen.util.DeviceUtil;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

/**
 * Request whose Parse query results (ParseUser) are turned into a single HPSUserResponse.
 */
public class Get_Users_PRS extends ConnectionStableRequest<HPSUserResponse, ParseUser>{

    /**
     * Combined OR query built in getOrCombinatedQuery, then narrowed by limit, location and
     * exclusions in prepareQuery.
     */
    private ParseQuery<ParseUser> query;
    private Integer limit;
    /**
     * Location captured in prepareQuery; sortByDistance reuses it later, so both use the same
     * point.
     */
    private Location usersLocation;
    private Relations relations;

    private DatabaseReference mDatabase;
    /**
     * Users loaded from Firebase for this subscription, or null when that branch did not run;
     * returnResult appends them when non-null.
     */
    private List<HPSUser> f_Users;

    public Get_Users_PRS(Context context, HPSCallback<HPSUserResponse> callback){
        this.callback = callback;
        this.context = context;
        // The Firebase reference is taken from the HPSFirebase singleton once per instance and
        // later passed to FUsersRequester.
        mDatabase = HPSFirebase.getInstance().getCloudBase();
    }

    /**
     * Only stores the arguments; the query is built when a subscriber arrives, so each
     * subscription builds it again from the current user state.
     */
    public Observable<HPSResponse<HPSUserResponse>> asObservable(Relations relations, Integer limit){
        this.limit = limit;
        this.relations = relations;
        return Observable.create(subscriber -> onSubscribe(subscriber));
    }

    void onSubscribe(Subscriber<? super HPSResponse<HPSUserResponse>> subscriber){
        this.subscriber = subscriber;
        // Cleared so that Firebase users from an earlier subscription are not merged into this
        // result when the Firebase branch is skipped.
        this.f_Users = null;
        prepareQuery();
    }

    private void prepareQuery(){

        // This subscription only logs what the synchronizer emits or throws; nothing below waits
        // on or reads its result.
        ELLEFEN.geoFireSynchronizator.asObservable().subscribe(
        res -> {
            logPrepareResult(res);
        }, throwable -> {
            logPrepareError(throwable);
        });

        // Must run first because it assigns the query field that every following constraint is
        // applied to.
        getOrCombinatedQuery();

        query.setLimit(limit);

        // location
        usersLocation = HPSCurrentUser.getCurrentLocation();
        ParseGeoPoint pgp = new ParseGeoPoint();
        pgp.setLatitude(usersLocation.getLatitude());
        pgp.setLongitude(usersLocation.getLongitude());
        // Keeps only users whose "location" point is within the current user's radius, measured in
        // kilometers.
        query.whereWithinKilometers("location", pgp, HPSCurrentUser.getRadius());

        // exclude reactions
        if(relations != null) {

            // Collects incoming likes plus outgoing likes and dislikes; incoming dislikes are not
            // excluded. Example: incoming likes [a], likes [b], dislikes [c] gives objectId not in
            // [a, b, c].
            List<String> excludeIds = new LinkedList<>();

            List<String> incomingLikes = relations.getIncoming().getLikes();
            List<String> likes = relations.getOutgoing().getLikes();
            List<String> dislikes = relations.getOutgoing().getDislikes();

            if(incomingLikes != null) {excludeIds.addAll(incomingLikes);}
            if(likes != null) {excludeIds.addAll(likes);}
            if(dislikes != null) {excludeIds.addAll(dislikes);}

            query.whereNotContainedIn("objectId", excludeIds);
        }

        // get fake from firebase if iam guy
        String myG = HPSCurrentUser.getSelfGender();
        String targetG = HPSCurrentUser.getTargetGender();
        // The Firebase source is used only when a MALE user seeks FEMALE; every other pairing goes
        // straight to makeRequest.
        if("MALE".equals(myG) && "FEMALE".equals(targetG)) {
            // The code reads index 0 as the country and index 1 as the region; both must be
            // non-empty to use the Firebase source.
            String[] address = DeviceUtil.getAddress(context, usersLocation);

            if (address != null) {

                String country = address[0];
                String region = address[1];

                if (country != null && !country.isEmpty()) {
                    if (region != null && !region.isEmpty()) {

                        // get f_users from firebase
                        List<String> f_excludeIds = new LinkedList<>();
                        // Unlike the Parse exclusion above, the Firebase exclusion uses only
                        // outgoing likes and dislikes.
                        if(relations != null) {

                            List<String> likes = relations.getOutgoing().getLikes();
                            List<String> dislikes = relations.getOutgoing().getDislikes();

                            if(likes != null) {f_excludeIds.addAll(likes);}
                            if(dislikes != null) {f_excludeIds.addAll(dislikes);}
                        }

                        FUserGenerator generator = new FUserGenerator(new FUsersRequester(mDatabase), country, region, f_excludeIds);
                        // Two chained async steps: the group average count sets how many users
                        // getFUsers loads around the location. makeRequest runs only inside the
                        // inner callback, so the Parse query waits until the Firebase users have
                        // arrived.
                        generator.getGroupAverageCount(count -> {
                            generator.getFUsers(usersLocation.getLatitude(), usersLocation.getLongitude(), count, fusers -> {

                                List<HPSUser> hpsUsers = convertToHPS(fusers);

                                // The Firebase users are filtered again against the cached
                                // reactions, which can differ from the relations passed to
                                // asObservable.
                                f_Users = removeFakeWithReactions(hpsUsers);

                                makeRequest();

                            });
                        });

                    }else {
                        // Each branch that skips the Firebase source calls makeRequest directly,
                        // so every path through this method starts the request once.
                        makeRequest();
                    }
                }else {
                    makeRequest();
                }
            }else {
                makeRequest();
            }
        }else {
            makeRequest();
        }
    }

    private static void logPrepareResult(List res){
        Log.w("Get_Users_PRS", "prepareQuery: " + res);
    }

    private static void logPrepareError(Throwable err){
        Log.e("Get_Users_PRS", "prepareQuery: " + err);
    }

    /**
     * Builds one subquery per accepted gender and target pair and ORs them, so a user matches if
     * any pair matches. Example: FEMALE seeking FEMALE gives (gender FEMALE, target FEMALE) or
     * (gender FEMALE, target FLUENT). Unlisted combinations fall to the default, which mirrors the
     * pair: gender equals my target and target equals my gender.
     */
    private void getOrCombinatedQuery(){
        List<ParseQuery<ParseUser>> queriesList;
        queriesList = new ArrayList<>();

        String selfGender = HPSCurrentUser.getSelfGender();
        String targetGender = HPSCurrentUser.getTargetGender();

        // *** MALE + FEMALE ***

        if("MALE".equals(selfGender) && "FEMALE".equals(targetGender)) {

            // q1: gender=female, target=male
            ParseQuery<ParseUser> query1 = ParseQuery.getQuery("_User");
            query1.whereEqualTo("gender", "FEMALE");
            query1.whereEqualTo("target", "MALE");
            queriesList.add(query1);
        }else if("FEMALE".equals(selfGender) && "MALE".equals(targetGender)) {

            // q1: gender=male, target=female
            ParseQuery<ParseUser> query1 = ParseQuery.getQuery("_User");
            query1.whereEqualTo("gender", "MALE");
            query1.whereEqualTo("target", "FEMALE");
            queriesList.add(query1);
        }

        // *** FEMALE + FEMALE ***

        else if("FEMALE".equals(selfGender) && "FEMALE".equals(targetGender)) {

            // q1: gender=female target=female
            ParseQuery<ParseUser> query1 = ParseQuery.getQuery("_User");
            query1.whereEqualTo("gender", "FEMALE");
            query1.whereEqualTo("target", "FEMALE");
            queriesList.add(query1);

            // q2: gender=female target=fluent
            ParseQuery<ParseUser> query2 = ParseQuery.getQuery("_User");
            query2.whereEqualTo("gender", "FEMALE");
            query2.whereEqualTo("target", "FLUENT");
            queriesList.add(query2);
        }

        // *** MALE + MALE ***

        else if("MALE".equals(selfGender) && "MALE".equals(targetGender)) {

            // q1: gender=male target=male
            ParseQuery<ParseUser> query1 = ParseQuery.getQuery("_User");
            query1.whereEqualTo("gender", "MALE");
            query1.whereEqualTo("target", "MALE");
            queriesList.add(query1);

            // q2: gender=male target=fluent
            ParseQuery<ParseUser> query2 = ParseQuery.getQuery("_User");
            query2.whereEqualTo("gender", "MALE");
            query2.whereEqualTo("target", "FLUENT");
            queriesList.add(query2);
        }

        // *** FLUENT + FLUENT ***

        else if("FLUENT".equals(selfGender) && "FLUENT".equals(targetGender)) {

            // q1: gender=fluent target=fluent
            ParseQuery<ParseUser> query1 = ParseQuery.getQuery("_User");
            query1.whereEqualTo("gender", "FLUENT");
            query1.whereEqualTo("target", "FLUENT");
            queriesList.add(query1);


            // q2: gender=male target=fluent
            ParseQuery<ParseUser> query2 = ParseQuery.getQuery("_User");
            query2.whereEqualTo("gender", "MALE");
            query2.whereEqualTo("target", "FLUENT");
            queriesList.add(query2);

            // q3: gender=female target=fluent
            ParseQuery<ParseUser> query3 = ParseQuery.getQuery("_User");
            query3.whereEqualTo("gender", "FEMALE");
            query3.whereEqualTo("target", "FLUENT");
            queriesList.add(query3);
        }

        // *** FLUENT + MALE ***

        else if("FLUENT".equals(selfGender) && "MALE".equals(targetGender)) {

            // q1: gender=male target=fluent
            ParseQuery<ParseUser> query1 = ParseQuery.getQuery("_User");
            query1.whereEqualTo("gender", "MALE");
            query1.whereEqualTo("target", "FLUENT");
            queriesList.add(query1);
        }

        // *** FLUENT + FEMALE ***

        else if("FLUENT".equals(selfGender) && "FEMALE".equals(targetGender)) {

            // q1: gender=female target=fluent
            ParseQuery<ParseUser> query1 = ParseQuery.getQuery("_User");
            query1.whereEqualTo("gender", "FEMALE");
            query1.whereEqualTo("target", "FLUENT");
            queriesList.add(query1);
        }

        // *** MALE + FLUENT ***

        else if("MALE".equals(selfGender) && "FLUENT".equals(targetGender)) {

            // q1: gender=fluent target=male
            ParseQuery<ParseUser> query1 = ParseQuery.getQuery("_User");
            query1.whereEqualTo("gender", "FLUENT");
            query1.whereEqualTo("target", "MALE");
            queriesList.add(query1);

            // q2: gender=fluent target=fluent
            ParseQuery<ParseUser> query2 = ParseQuery.getQuery("_User");
            query2.whereEqualTo("gender", "FLUENT");
            query2.whereEqualTo("target", "FLUENT");
            queriesList.add(query2);

            // q3: gender=male target=male
            ParseQuery<ParseUser> query3 = ParseQuery.getQuery("_User");
            query3.whereEqualTo("gender", "MALE");
            query3.whereEqualTo("target", "MALE");
            queriesList.add(query3);
        }

        // *** FEMALE + FLUENT ***

        else if("FEMALE".equals(selfGender) && "FLUENT".equals(targetGender)) {

            // q1: gender=fluent target=female
            ParseQuery<ParseUser> query1 = ParseQuery.getQuery("_User");
            query1.whereEqualTo("gender", "FLUENT");
            query1.whereEqualTo("target", "FEMALE");
            queriesList.add(query1);

            // q2: gender=fluent target=fluent
            ParseQuery<ParseUser> query2 = ParseQuery.getQuery("_User");
            query2.whereEqualTo("gender", "FLUENT");
            query2.whereEqualTo("target", "FLUENT");
            queriesList.add(query2);

            // q3: gender=female target=female
            ParseQuery<ParseUser> query3 = ParseQuery.getQuery("_User");
            query3.whereEqualTo("gender", "FEMALE");
            query3.whereEqualTo("target", "FEMALE");
            queriesList.add(query3);
        }

        // *** DEFAULT ***

        else {
            ParseQuery<ParseUser> query1 = ParseQuery.getQuery("_User");
            query1.whereEqualTo("gender", targetGender);
            query1.whereEqualTo("target", selfGender);
            queriesList.add(query1);
        }

        // Stored in the field rather than returned; prepareQuery then adds limit, geo and
        // exclusion constraints to this combined query.
        query = ParseQuery.or(queriesList);
    }

    @Override
    void tryRequest(){

        Log.d("Get_Users_PRS", "findInBackground (limit):" + limit);
        Log.w("PARSE_REQUESTS", "Get_Users_PRS: findInBackground");

        // Runs asynchronously. With no exception the list goes to returnResult; otherwise the
        // exception goes to the inherited onError.
        query.findInBackground(new FindCallback<ParseUser>() {

            public void done(List<ParseUser> list, ParseException e) {

                if (e == null) {
                    returnResult(list);
                } else {

                    onError(e);
                }
            }
        });
    }

    @Override
    void returnResult(List<ParseUser> parseObjects){

        List<ParseUser> list = removeMyself(parseObjects);

        // parse logs
        for (ParseObject item : list) {
            ParseConverter.print("Get_Users_PRS", item);
        }

        List<HPSUser> hpsUsers = ParseConverter.getHPSUsers(list);

        if(f_Users != null) {
            hpsUsers.addAll(f_Users);
        }

        hpsUsers = updateRelations(hpsUsers);

        hpsUsers = sortByDistance(hpsUsers);

        // response
        subscriber.onNext(new HPSResponse<>(new HPSUserResponse(hpsUsers)));
        subscriber.onCompleted();

        if(callback != null){
            callback.onSuccess(new HPSUserResponse(hpsUsers));
        }
    }

    /**
     * Compares each objectId with the current user's id and copies every other user into a new
     * list.
     */
    private List<ParseUser> removeMyself(List<ParseUser> parseObjects) {

        String myId = HPSCurrentUser.getCurrentUser().getUserId();

        List<ParseUser> newres = new ArrayList<>();

        for (ParseUser item : parseObjects) {
            if (!myId.equals(item.getObjectId())) {
                newres.add(item);
            }
        }

        return newres;
    }

    /**
     * Returns a new list, but each element is the same HPSUser object, updated in place by the
     * single-user overload.
     */
    private List<HPSUser> updateRelations(List<HPSUser> hpsUsers){

        List<HPSUser> res = new ArrayList<>();

        for(HPSUser u : hpsUsers){
            res.add(updateRelations(u));
        }

        return res;
    }

    /**
     * Keeps only users whose id is in neither the cached outgoing likes nor the cached outgoing
     * dislikes.
     */
    private List<HPSUser> removeFakeWithReactions(List<HPSUser> hpsUsers){

        Relations reactions = HPSReactions.getCachedExcludes();

        List<HPSUser> res = new ArrayList<>();

        for(HPSUser u : hpsUsers){

            boolean isLikeExist = isContain(reactions.getOutgoing().getLikes(), u.getUserId());
            boolean isDislikeExist = isContain(reactions.getOutgoing().getDislikes(), u.getUserId());

            if(!isLikeExist && !isDislikeExist){
                res.add(u);
            }
        }

        return res;
    }

    /**
     * Incoming reactions set usersRelation and outgoing reactions set myRelation, each with time
     * 0. Dislike is checked after like, so an id present in both lists ends up marked "dislike".
     */
    private HPSUser updateRelations(HPSUser hpsUser){

        Relations reactions = HPSReactions.getCachedExcludes();

        if(reactions != null) {
            // likes | dislikes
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
     * Linear scan comparing with u.equals(item), so entries in the list must be non-null; an empty
     * list gives false.
     */
    private boolean isContain(List<String> list, String item){

        boolean isExist = false;

        for(String u : list){
            if(u.equals(item)){
                isExist = true;
                break;
            }
        }

        return isExist;
    }

    /**
     * Builds an HPSUser from each Firebase user with one MAIN photo and that user's coordinates.
     * The target is set to the current user's gender, and search and map visibility are turned on.
     */
    private List<HPSUser> convertToHPS(List<FUser> fUsers) {

        String myGender = HPSCurrentUser.getCurrentUser().getGender();

        List<HPSUser> res = new ArrayList<>();
        for(FUser f : fUsers) {

            HPSUser user = new HPSUser();

             user.setUserId(f.getId());

             List<HPSPhoto> photos = new ArrayList<>();
             HPSPhoto p = new HPSPhoto();
             // Random photo id: 130 random bits written in base 32, which takes at most 26 digits
             // since each digit carries 5 bits.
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

    /**
     * Copies the stored location into a fresh Location, fills in each user's distance, then sorts
     * that same list in place by distance.
     */
    private List<HPSUser> sortByDistance(List<HPSUser> src) {

        Location currentLoc = new Location("");
        currentLoc.setLatitude(usersLocation.getLatitude());
        currentLoc.setLongitude(usersLocation.getLongitude());

        List<HPSUser> resultUsers = setDistance(src, currentLoc);

        Collections.sort(resultUsers, (x, y) -> {

            int startComparison = HPSUser.compare(x.getDistance(), y.getDistance());

            if(startComparison == 0) {
                startComparison = FUser.compare(x.getDistance(), y.getDistance());
            }

            return startComparison;
        });

        return resultUsers;
    }

    private List<HPSUser> setDistance(List<HPSUser> src, Location currentLoc) {

        for (HPSUser u : src) {
            Location userLocation = new Location("");
            userLocation.setLatitude(u.getLocation().getLat());
            userLocation.setLongitude(u.getLocation().getLng());
            // distanceTo returns meters as a float; the cast truncates, so 1234.7 m is stored as
            // 1234.
            u.setDistance((int)userLocation.distanceTo(currentLoc));
        }

        return src;
    }
}
