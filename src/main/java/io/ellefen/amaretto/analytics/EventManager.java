/*
 * Builds analytics events and passes each one to every listener registered in EventListenerHolder.
 * Each public method sets category and action_, plus any fields for that event, and then calls
 * send. send fills in the shared user and campaign fields, derives the combined action, turns the
 * whole object into JSON with Gson and hands it to each listener. Some methods also read or update
 * counters in AnalyticsHelper, so whether an event fires can depend on earlier calls.
 */
package io.ellefen.amaretto.analytics;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import io.ellefen.util.logging.logging.Log;
import io.ellefen.util.storage.HPSStorage;

import java.util.Locale;

import org.json.JSONObject;

public class EventManager {
    /**
     * Returns a new instance on every call, so fields set for one event carry into the next only
     * if the caller keeps and reuses an instance.
     */
    public static EventManager get(){
        return new EventManager();
    }

    /**
     * Must run after category and action_ are set. For example, "Paygate" and "Viewed" give action
     * and eventType the value "Paygate Viewed".
     */
    private void send(){
        userId = AnalyticsHelper.getUserId();
        eventType = action = category + " " + action_;
        appLanguage = Locale.getDefault().getLanguage();
        gender = AnalyticsHelper.getGender();
        target = AnalyticsHelper.getTarget();
        memberType = AnalyticsHelper.getMemberType();
        utm_campaign = HPSStorage.getString("utm_campaign", null);
        utm_source = HPSStorage.getString("utm_source", null);
        utm_medium = HPSStorage.getString("utm_medium", null);
        utm_term = HPSStorage.getString("utm_term", null);
        utm_content = HPSStorage.getString("utm_content", null);
        // The JSON is built inside the loop, so each listener gets its own JSONObject made from
        // the same field values.
        for (EventListenerHolder.EventListener eventListener : EventListenerHolder.eventListeners){
            Log.e("psyh", "send to listener: " );
            // run() executes the lambda directly on the calling thread. Listeners are therefore
            // called one after another, and send returns only after all of them finish.
            new Thread(() -> {
                // If Gson or JSONObject throws, the listener still runs but receives null.
                JSONObject eventJson = null;
                try{
                    // Gson writes every non-null field of this, including the public category,
                    // action and action_ under their Java names. By Gson's default settings,
                    // fields left null are omitted.
                    eventJson = new JSONObject(new Gson().toJson(this, EventManager.class));
                } catch (Exception ex) {
                    Log.e("EventManager", "send", ex);
                }
                // The combined action is the second argument and the raw action_ the third.
                eventListener.send(category, action, action_, eventJson);
            }).run();

        }
    }

    //Splash

    public void splashViewed() {
        category = "Splash";
        action_ = "Viewed";
        send();
    }


    //Auth
    @SerializedName("authSource")
    private String authSource;

    public void authViewed() {
        category = "Auth";
        action_ = "Viewed";
        send();
    }

    public void authTapped(String src) {
        category = "Auth";
        action_ = "Tapped";
        authSource = src;
        send();
    }

    /**
     * Records the first sign-up in AnalyticsHelper before sending "SignUp Done".
     */
    public void signedUp(){ //Auth Done alias
        AnalyticsHelper.firstSignUp();
        category = "SignUp";
        action_ = "Done";
        send();
    }

    /**
     * Sends "Auth Done" for a returning user and otherwise goes to signedUp. A first sign-up
     * therefore produces "SignUp Done", never both events.
     */
    public void authDone() {
        if (AnalyticsHelper.wasAlreadySignedUpBefore()) {
            category = "Auth";
            action_ = "Done";
            send();
        } else {
            signedUp();
        }
    }

    public void loginDone(){
        category = "Login";
        action_ = "Done";
        send();
    }


    //first selfie
    public void genderViewed(){
        category = "Gender";
        action_ = "Viewed";
        send();
    }

    public void selfieExists(boolean isExists){
        AnalyticsHelper.selfieExists(isExists);
    }

    /**
     * Sends only while AnalyticsHelper reports no earlier selfie.
     */
    public void firstSelfieViewed(){
        if (!AnalyticsHelper.hasSelfieDoneBefore()) {
            category = "First Selfie";
            action_ = "Viewed";
            send();
        }
    }

    /**
     * When no earlier selfie is recorded, calls selfieExists(true), sends "First Selfie Done" and
     * returns true. Otherwise it sends nothing and returns false.
     */
    public boolean firstSelfieDone(){
        boolean isValid = false;
        if (!AnalyticsHelper.hasSelfieDoneBefore()) {
            isValid = true;
        }

        if (isValid) { //Selfie CAN be considered as first
            selfieExists(true);
            category = "First Selfie";
            action_ = "Done";
            send();
        }

        return isValid;
    }

    //first search
    public void searchViewed(){
        // The tapped flag is set before sending, so later calls skip the event.
        if (!AnalyticsHelper.hasAlreadyTappedOnSearch()){
            AnalyticsHelper.tappedOnSearch();
            category = "First Search";
            action_ = "Viewed";
            send();
        }
    }

    public void targetDone(){
        category = "Target";
        action_ = "Done";
        send();
    }

    //hold on
    @SerializedName("button")
    private String holdOnButton;
    public void holdOnViewed(){
        category = "HoldOn";
        action_ = "Viewed";
        send();
    }

    public void holdOnTapped(String button){
        category = "HoldOn";
        action_ = "Tapped";
        holdOnButton = button;
        send();
    }

    /**
     * Sends "First Search Done" only while the search counter reads 0, but increments the counter
     * on every call. For example, a first call with total 12 sends resultsCount "12". Later calls
     * send nothing until purchaseDone resets the counter.
     */
    public void searchDone(int total){
        if (AnalyticsHelper.getSearchNumber() == 0) { //First search
            category = "First Search";
            action_ = "Done";
            resultsCount = String.valueOf(total);
            send();
        }
        AnalyticsHelper.incrementSearchNumber();
    }


    //Paygate events
    @SerializedName("paygateSource")
    private String paygateSource;

    @SerializedName("trial")
    private Boolean trial;
    @SerializedName("expGroup")
    private String expGroup;

    @SerializedName("designComb")
    private String designComb;
    /**
     * Increments the paygate view counter before sending.
     */
    public void paygateViewed(String paygateSrc, boolean trial, String group, String comb){
        category = "Paygate";
        action_ = "Viewed";
        this.paygateSource = paygateSrc;
        this.trial = trial;
        this.expGroup = group;
        this.designComb = comb;
        AnalyticsHelper.incrementPaygateNumber();
        send();
    }


    @SerializedName("targetUser")
    private String targetUser;
    @SerializedName("tapped")
    private String tapped;
    @SerializedName("productId")
    private String productId;
    public void paygateTap(String tapped, boolean trial, String group, String comb, String productId, String targetUser){
        category = "Paygate";
        action_ = "Tapped";
        this.productId = productId;
        this.tapped = tapped; //what was tapped
        this.trial = trial;
        this.expGroup = group;
        this.designComb = comb;
        this.targetUser = targetUser;
        AnalyticsHelper.incrementPaygateTapNumber();
        send();
    }

    @SerializedName("paygateNumberFromPurchase")
    private String paygateNumberFromPurchase;
    @SerializedName("paygateTapsPerOneView")
    private String paygateTapsPerOneView;
    @SerializedName("searchCountFromInstall")
    private String searchCountFromInstall;
    /**
     * The three counters are copied into the payload before the search and paygate counters are
     * reset; reversing that order would report the reset values. The tap counter is not reset
     * here.
     */
    public void purchaseDone(boolean trial, String group, String comb, String productId, String target){
        category = "Purchase";
        action_ = "Done";
        this.productId = productId; //what user tapped to purchase
        this.trial = trial;
        this.expGroup = group;
        this.designComb = comb;
        this.targetUser = target;
        this.paygateNumberFromPurchase = String.valueOf(AnalyticsHelper.getPaygateNumber());
        this.paygateTapsPerOneView = String.valueOf(AnalyticsHelper.getPaygateTapNumber());
        this.searchCountFromInstall = String.valueOf(AnalyticsHelper.getSearchNumber());
        AnalyticsHelper.resetSearchNumber();
        AnalyticsHelper.resetPaygateNumber();
        send();
    }

    //Event

    @SerializedName("pushType")
    private String pushType;
    /**
     * Sent only while AnalyticsHelper.isUserNewbie() returns true.
     */
    public void pushGot(String type){
        if (AnalyticsHelper.isUserNewbie()) {
            category = "Event";
            action_ = "Got";
            this.pushType = type;
            send();
        }
    }

    //Event Rate Us
    @SerializedName("likesCount")
    private Integer likesCount;
    public void rateUsShown(int likesCount){
        category = "Rate Us";
        action_ = "Viewed";
        this.likesCount = likesCount;
        AnalyticsHelper.incrementPaygateTapNumber();
        send();
    }

    @SerializedName("likeUs")
    private Boolean likeUs;
    public void rateUsLikeTap(boolean likeUs){
        category = "Rate Us";
        action_ = "Tapped";
        this.likeUs = likeUs; //what was tapped
        AnalyticsHelper.incrementPaygateTapNumber();
        send();
    }

    @SerializedName("likeUsBtn")
    private String likeUsBtn;
    public void rateUsButtonTap(String likeUsBtn){
        category = "Rate Us";
        action_ = "Tapped";
        this.likeUsBtn = likeUsBtn; //what was tapped
        AnalyticsHelper.incrementPaygateTapNumber();
        send();
    }

    /**
     * These are public and carry no annotation, so Gson writes them under their own names next to
     * the annotated fields.
     */
    public String category;
    public String action;
    public String action_;

    /**
     * MUST-HAVE PARAMS
     */
    @SerializedName("appLanguage")
    private String appLanguage;
    @SerializedName("userId")
    private String userId;
    @SerializedName("eventType")
    private String eventType; //category + action_
    @SerializedName("gender")
    private String gender; //Own gender
    @SerializedName("target")
    private String target; //Target gender
    @SerializedName("memberType")
    private String memberType;
    @SerializedName("utm_campaign")
    private String utm_campaign;
    @SerializedName("utm_source")
    private String utm_source;
    @SerializedName("utm_medium")
    private String utm_medium;
    @SerializedName("utm_term")
    private String utm_term;
    @SerializedName("utm_content")
    private String utm_content;

    /**
     * Set only by searchDone on a first search; on a reused instance it stays in later payloads.
     */
    @SerializedName("resultsCount")
    private String resultsCount;

}
