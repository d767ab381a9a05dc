package io.ellefen.kit.businesslogic.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Asks for runtime permissions through the last activity passed to getInstance. The activity hands
 * the answer back through onRequestPermissionsResult; it goes to the waiting listeners and, as one
 * Boolean (all granted or not), to asObservable.
 */
public class RxPermissionManager {

    private static final int REQUEST_CODE = 7001;
    private static RxPermissionManager instance;

    private PublishSubject<Boolean> results = PublishSubject.create();
    private Map<String, OnPermissionErrorListener> listeners = new HashMap<>();
    private WeakReference<Activity> activity = new WeakReference<>(null);

    public static synchronized RxPermissionManager getInstance(Context context) {
        if (instance == null) instance = new RxPermissionManager();
        if (context instanceof Activity) instance.activity = new WeakReference<>((Activity) context);
        return instance;
    }

    public Observable<Boolean> asObservable() {
        return results;
    }

    /**
     * Without an activity to ask from, the listener gets onError at once. A new request under the
     * same tag replaces the waiting listener.
     */
    public void requestPermissions(String[] permissions, String tag, OnPermissionErrorListener listener) {
        Activity current = activity.get();
        if (current == null) {
            listener.onError();
            return;
        }
        listeners.put(tag, listener);
        ActivityCompat.requestPermissions(current, permissions, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) return;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        for (OnPermissionErrorListener listener : listeners.values()) {
            if (granted) listener.onSuccess();
            else listener.onDeny();
        }
        listeners.clear();
        results.onNext(granted);
    }

    public interface OnPermissionErrorListener {
        void onSuccess();

        void onError();

        void onDeny();
    }
}
