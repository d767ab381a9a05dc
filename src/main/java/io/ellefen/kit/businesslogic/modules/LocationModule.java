package io.ellefen.kit.businesslogic.modules;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;

import rx.Observable;

/**
 * Reads the position from the Android location service. The location permission must already be
 * granted.
 */
public class LocationModule {

    private Context context;

    public LocationModule(Context context) {
        this.context = context;
    }

    /**
     * Emits the last known fix of an enabled provider, else waits for the next fix of the first
     * enabled one. With no provider enabled it emits a location whose provider is "null", which
     * LocationInteractor reports as missing sources.
     */
    public Observable<Location> getLocation() {
        return Observable.create(subscriber -> {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = manager.getProviders(true);
            for (String provider : providers) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    subscriber.onNext(last);
                    subscriber.onCompleted();
                    return;
                }
            }
            if (providers.isEmpty()) {
                subscriber.onNext(new Location("null"));
                subscriber.onCompleted();
                return;
            }
            manager.requestSingleUpdate(providers.get(0), location -> {
                subscriber.onNext(location);
                subscriber.onCompleted();
            }, Looper.getMainLooper());
        });
    }
}
