/*
 * Resolves the device location for callers identified by tags and reports it through listener
 * callbacks. A check answers at once from a stored user location updated within the last 10 000
 * ms; otherwise the listener is registered and a retrieval checks the fine-location permission,
 * reuses a fresh stored location or asks the location module, uploads a new fix and tells every
 * tagged listener. Failures become error responses on a shared subject (40 no permission, 41 no
 * provider), which per-tag subscriptions turn into listener alerts. A request counter lets only
 * the first of overlapping requests start a retrieval until it is reset.
 */
package io.ellefen.kit.businesslogic.interactors;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import io.ellefen.kit.businesslogic.helpers.RxPermissionManager;
import io.ellefen.kit.businesslogic.modules.LocationModule;
import io.ellefen.model.general.HPSError;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.UsersLocation;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.HPSSystem;
import io.ellefen.util.logging.logging.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

public class LocationInteractor {

    protected Context context;
    private LocationModule locationModule;
    /**
     * Carries located results and error responses to the per-tag subscriptions made in easyCheck_;
     * notifyLocationError swaps in a new subject, so the field must be read anew rather than
     * cached.
     */
    private Subject<HPSResponse<Location>, HPSResponse<Location>> locationSubject;
    /**
     * Requests since the last reset, guarded by this object's monitor; three checks before any
     * result give 1, 2, 3, and only the first starts a retrieval.
     */
    private int subscriptions = 0;
    /**
     * Listeners by tag, at most one per tag; each gets onLocationExist with the location
     * setLocation settles on.
     */
    private HashMap<String, EasyLocationCheckListener> mySubscribers = new HashMap<>();
    private int retryOnZero = 0;


    public LocationInteractor(Context context) {
        locationSubject = PublishSubject.create();

        this.context = context;
        locationModule = new LocationModule(context);
        // The pipeline subscribes once here and re-subscribes itself only after an error ends it.
        subscribeOnPermissionUpdates();
    }


    private Observable<HPSResponse<Location>> asObservable() {
        return locationSubject;
    }

    private void requestLocation(EasyLocationCheckListener listener) {
        synchronized (this) {
            subscriptions++;
            Log.i("LocationInteractor", "getLastLocation: Total subscriptions on locations: " + subscriptions + "  " + this.toString());
            // Later requests only wait: their listeners are already in mySubscribers and are told
            // by the running retrieval.
            if (subscriptions == 1) {
                retrieveLocation(listener);
            }
        }
    }


    /**
     * When ACCESS_FINE_LOCATION is already granted the lookup runs at once through getLoc;
     * otherwise the permission manager is asked to request it.
     */
    private void retrieveLocation(EasyLocationCheckListener listener) {
        Log.i("LocationInteractor", "checkPermission: ...");

        String[] permissions = {
                android.Manifest.permission.ACCESS_FINE_LOCATION
        };

        ArrayList<String> unaccepted = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                unaccepted.add(perm);
            }
        }

        Log.i("LocationInteractor", "checkPermission: Still unaccepted: " + unaccepted.size());

        if (unaccepted.size() > 0) {
            Log.i("LocationInteractorSearchPresenterNEW", "retrieveLocation:");
            // Запрашиваем недостающий разрешения

            RxPermissionManager.getInstance(context)
                    .requestPermissions(
                            permissions,
                            "LocationInteractor",
                            new RxPermissionManager.OnPermissionErrorListener() {
                                // Nothing happens here on a grant: the pipeline in
                                // subscribeOnPermissionUpdates acts on each true value from the
                                // manager's stream.
                                @Override
                                public void onSuccess() {

                                }

                                // A failed request is reported as a missing-sources alert and a
                                // denial as a permissions alert, both only to the listener that
                                // started this retrieval.
                                @Override
                                public void onError() {
                                    listener.alertUserAboutSources();
                                }

                                @Override
                                public void onDeny() {
                                    listener.alertUserAboutDenyingPermissions();
                                }
                            }
                    );
        } else {
            // Permission is already held, so the lookup runs directly instead of waiting for the
            // manager's stream.
            getLoc();

        }

    }

    /**
     * A false permission result resets the counter and emits error 40; a true one reads the stored
     * location, keeps it if fresh, otherwise asks the location module, turns provider-less results
     * into error 41, then saves and fans out the rest.
     */
    private void subscribeOnPermissionUpdates() {
        RxPermissionManager.getInstance(context)
                .asObservable()
                .doOnNext(permissionCheckResult -> {
                    if (!permissionCheckResult) {
                        resetSubscriptions();
                        Log.i("LocationInteractorSearchPresenterNEW", "No permissions to access location!:");
                        HPSError err = new HPSError("No permissions to access location!", 40);
                        locationSubject.onNext(new HPSResponse<Location>(err));
                    }
                })
                .filter(permissionCheckResult -> permissionCheckResult)
                .map(permissionCheckResult -> {
                    return HPSCurrentUser.getLastLocation();
                })
                .map(location -> {
                    Log.i("LocationInteractor", "getLastLocation: Checking location from database...");

                    Location loc = null;
                    long currentTime = HPSSystem.getServerTime();

                    // Stale test: updated 100 000 and server time 110 001 gives 110 000 < 110 001,
                    // so stale; a record exactly 10 000 ms old counts as valid here, while
                    // easyCheck treats that same age as not fresh.
                    if ((location == null) ||
                            (location.getUpdatedTime() + 1000 * 10 < currentTime)) {

                        Log.i("LocationInteractor", "subscribeOnPermissionUpdates: Location expired!");
                        if (location != null) {
                            Log.i("LocationInteractor", "subscribeOnPermissionUpdates: time passed:" + ((currentTime - location.getUpdatedTime()) / 1000));
                        }

                        // Provider "null" marks a location still to be fetched; the flatMap below
                        // reads that marker.
                        loc = createMockLocation("null");
                    } else {
                        Log.i("LocationInteractor", "getLastLocation: Location is valid!");

                        // A provider equal to this class's simple name tells setLocation the value
                        // came from the stored record and must not be uploaded again.
                        loc = new Location("LocationInteractor");
                        loc.setLatitude(location.getLat());
                        loc.setLongitude(location.getLng());
                    }
                    return loc;
                })
                .flatMap(oldLocation -> {
                    Log.i("LocationInteractor", "getLastLocation: Checking location provider...");
                    if ("null".equals(oldLocation.getProvider())) {
                        // If the module emits a location still carrying the "null" provider, the
                        // filter below turns it into error 41.
                        return locationModule.getLocation();
                    }
                    return Observable.just(oldLocation);
                })
                .filter(this::filterLocationsFromProvider)
                .map(loc -> {
                    // setLocation notifies the tagged listeners before the subject emits below,
                    // and may upload asynchronously.
                    setLocation(loc);
                    return loc;
                })
                .subscribe(
                        loc -> {
                            Log.i("LocationInteractor", "OK!");
                            locationSubject.onNext(new HPSResponse<Location>(loc));
                            // Resetting after the emission lets the next request start a new
                            // retrieval.
                            resetSubscriptions();
                        }
                        ,
                        err -> {
                            // Ending the current subject makes every per-tag subscription receive
                            // onError, which runs its listener's onError.
                            notifyLocationError(err);
                            resetSubscriptions();
                            // The error ended this subscription; later permission results need a
                            // new one.
                            subscribeOnPermissionUpdates();
                        }
                );
    }

    /**
     * Same lookup as the permission pipeline but over one read of the stored location, used when
     * permission is already held; the stream completes after one value, so an error needs no
     * re-subscription.
     */
    private void getLoc() {
        Observable.just(HPSCurrentUser.getLastLocation())
                .map(location -> {
                    Log.i("LocationInteractor", "getLastLocation: Checking location from database...");

                    Location loc = null;
                    long currentTime = HPSSystem.getServerTime();

                    if ((location == null) ||
                            (location.getUpdatedTime() + 1000 * 10 < currentTime)) {

                        Log.i("LocationInteractor", "subscribeOnPermissionUpdates: Location expired!");
                        if (location != null) {
                            Log.i("LocationInteractor", "subscribeOnPermissionUpdates: time passed:" + ((currentTime - location.getUpdatedTime()) / 1000));
                        }

                        loc = createMockLocation("null");
                    } else {
                        Log.i("LocationInteractor", "getLastLocation: Location is valid!");

                        loc = new Location("LocationInteractor");
                        loc.setLatitude(location.getLat());
                        loc.setLongitude(location.getLng());
                    }

                    return loc;
                })
                .flatMap(oldLocation -> {
                    Log.i("LocationInteractor", "getLastLocation: Checking location provider...");
                    if ("null".equals(oldLocation.getProvider())) {
                        return locationModule.getLocation();
                    }
                    return Observable.just(oldLocation);
                })
                .filter(this::filterLocationsFromProvider)
                .map(loc -> {
                    setLocation(loc);
                    return loc;
                })
                .subscribe(
                        loc -> {
                            Log.i("LocationInteractor", "OK!");
                            locationSubject.onNext(new HPSResponse<Location>(loc));
                            resetSubscriptions();
                        }
                        ,
                        err -> {
                            err.printStackTrace();
                            notifyLocationError(err);
                            resetSubscriptions();
                        }
                );
    }

    /**
     * Lets the next requestLocation start a retrieval; called on each success and error path of
     * both pipelines and in filterLocationsFromProvider.
     */
    private void resetSubscriptions() {
        synchronized (this) {
            subscriptions = 0;
            android.util.Log.i("LocationInteractor", "resetSubscriptions, subject: " + locationSubject);
        }
    }

    private Location createMockLocation(String provider) {
        return new Location(provider);
    }

    /**
     * A "null" provider means no source produced a fix: the counter is reset, error 41 is emitted
     * and the value is dropped; any other provider passes.
     */
    final boolean filterLocationsFromProvider(Location location) {
        boolean result = true;
        if (location.getProvider().equals("null")) {
            resetSubscriptions();
            result = false;
            HPSError err = new HPSError("Need more providers to getString location!", 41);
            locationSubject.onNext(new HPSResponse<Location>(err));
        }
        return result;
    }

    private void notifyLocationChanged(Location newLocation) {
        locationSubject.onNext(new HPSResponse<Location>(newLocation));
    }

    /**
     * The error ends the subject and the listeners' subscriptions to it, so a new subject takes
     * the requests after it.
     */
    private void notifyLocationError(Throwable err) {
        locationSubject.onError(err);
        locationSubject = PublishSubject.create();
    }

    private void setLocation(Location manualLocation) {
        Log.i("LocationInteractor", "setLocation: Checking for writing...");
        // Locations built from the stored record carry the provider "LocationInteractor" and are
        // not written back; listeners get them as they are.
        if (!LocationInteractor.class.getSimpleName().equals(manualLocation.getProvider())) {
            Log.i("LocationInteractor", "setLocation: Writing to database...");

            // Re-reads the stored record: if it became fresh since the pipeline checked, that
            // record goes to the listeners instead of uploading this fix.
            UsersLocation location = HPSCurrentUser.getLastLocation();
            long currentTime = HPSSystem.getServerTime();
            if ((location == null) ||
                    (location.getUpdatedTime() + 1000 * 10 < currentTime)) {

                // On success the subject gets the user's current location and listeners get the
                // uploaded fix; a failed upload ends the subject like any stream error.
                HPSCurrentUser
                        .updateLocation(manualLocation)
                        .subscribe(
                                response -> {
                                    Log.d("LocationInteractor", "Location on server updated");
                                    notifyLocationChanged(HPSCurrentUser.getCurrentLocation());
                                    notifyMySubscribers(manualLocation);
                                },
                                err -> {
                                    notifyLocationError(err);
                                }
                        );
            } else {
                notifyMySubscribers(convertLocation(location));
            }
        } else {
            notifyMySubscribers(manualLocation);
        }
    }

    /**
     * Replaces any listener already registered under the tag.
     */
    public void addMySubscriber(String tag, EasyLocationCheckListener s) {
        removeMySubscriber(tag);
        mySubscribers.put(tag, s);
    }

    /**
     * Iterates over the live map, so a listener must not add or remove entries from inside
     * onLocationExist.
     */
    private void notifyMySubscribers(Location location) {
        for (Map.Entry<String, EasyLocationCheckListener> stringEasyLocationCheckListenerEntry : mySubscribers.entrySet()) {
            stringEasyLocationCheckListenerEntry.getValue().onLocationExist(location);
        }
    }

    public void removeMySubscriber(String tag) {
        EasyLocationCheckListener ex = mySubscribers.get(tag);
        if (ex != null) {
            mySubscribers.remove(tag);
        }
    }

    /**
     * Null in, null out; the result carries only latitude and longitude.
     */
    private Location convertLocation(UsersLocation location) {
        if (location == null) {
            return null;
        }
        Location loc = new Location("");
        loc.setLatitude(location.getLat());
        loc.setLongitude(location.getLng());
        return loc;
    }

    /**
     * Per-tag subscriptions to the subject, kept so a repeated check under a tag can end the
     * previous one.
     */
    private HashMap<String, Subscriber<Location>> subsList = new HashMap<>();

    /**
     * Answers at once from a stored location under 10 000 ms old and not at zero, else registers
     * the tag and starts or joins a retrieval; e.g. updated 5 000 ms ago at latitude 52.3 gives an
     * immediate callback, latitude 0.4 with longitude -0.2 counts as no location.
     */
    public void easyCheck(String tag, EasyLocationCheckListener listener) {
        retryOnZero = 0;
        Log.d("LocationInteractor", "easyCheck");
        UsersLocation location = HPSCurrentUser.getLastLocation();
        if (isZero(location)) {
            location = null;
            Log.d("LocationInteractor", "now location set null");
        }
        long currentTime = HPSSystem.getServerTime();
        if ((location != null) && ((location.getUpdatedTime() + 1000 * 10) > currentTime)) {
            Location loc = new Location("LocationInteractor");
            loc.setLatitude(location.getLat());
            loc.setLongitude(location.getLng());
            listener.onLocationExist(loc);
        } else {
            easyCheck_(tag, listener);
        }
    }

    /**
     * Truncating both coordinates to int makes any point within one degree of 0 on both axes, e.g.
     * (0.9, -0.5), count as zero; a null record or coordinate throws inside the try and also
     * yields true.
     */
    private boolean isZero(UsersLocation location) {
        boolean result = true;
        try {
            int lat = (int) location.getLat().doubleValue();
            Log.d("LocationInteractor", "UsersLocation getLat: " + location.getLat());
            int lng = (int) location.getLng().doubleValue();
            Log.d("LocationInteractor", "UsersLocation getLng: " + location.getLng());
            if (lat != 0 || lng != 0) {
                result = false;
            }
        } catch (Exception exc) {
        }
        return result;
    }

    private void easyCheck_(String tag, EasyLocationCheckListener listener) {
        // A tag holds one subscription to the subject, as it holds one listener: a new check under
        // the tag ends the old subscription.
        Subscriber<Location> subLoc = subsList.get(tag);
        if (subLoc != null) {
            subLoc.unsubscribe();
        }
        subLoc = getSubscriber(listener);
        subsList.put(tag, subLoc);
        // Errors are turned into alerts by the filter; successes are mapped to the stored record,
        // but the subscriber ignores onNext because listeners already got the value through
        // notifyMySubscribers.
        asObservable()
                .filter(response -> filterLocation(response, listener))
                .map(response -> {
                    return convertLocation(HPSCurrentUser.getLastLocation());
                })
                .subscribe(
                        subLoc
                );

        // The listener must be in mySubscribers before requestLocation, because a retrieval
        // started here can reach notifyMySubscribers before the call returns.
        addMySubscriber(tag, listener);
        requestLocation(listener);

    }


    /**
     * Only onError is forwarded; it fires when notifyLocationError ends the subject.
     */
    private Subscriber<Location> getSubscriber(EasyLocationCheckListener listener) {
        return new Subscriber<Location>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                listener.onError(e);
            }

            @Override
            public void onNext(Location location) {
            }
        };
    }

    /**
     * Error responses never pass: code 40 raises the permissions alert, 41 the sources alert,
     * other codes are dropped without a callback; successes pass unchanged.
     */
    private boolean filterLocation(HPSResponse<Location> response, EasyLocationCheckListener listener) {
        boolean result = true;
        if (response.isErrorHappened()) {
            HPSError err = response.getError();
            switch (err.getCode()) {
                // no location permission
                case 40:
                    listener.alertUserAboutDenyingPermissions();
                    break;
                // no location provider available
                case 41:
                    listener.alertUserAboutSources();
                    break;
            }
            result = false;
        }
        return result;
    }

    /**
     * A check ends in a location, a request to enable sources (error 41 or a failed permission
     * request), a denied permission (error 40 or a denial), or a stream error.
     */
    public interface EasyLocationCheckListener {
        void onLocationExist(Location location);

        void alertUserAboutSources();

        void alertUserAboutDenyingPermissions();

        void onError(Throwable err);
    }


}
