package io.ellefen.amaretto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.pubnub.standin.PubnubStandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import io.ellefen.amaretto.ui.splash.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user would under Robolectric: starts the launcher, lets the main looper and
 * the background work settle, and builds each activity the app starts from its Intent.
 */
public class AppFlow {

    private static PubnubStandInServer pubnub;

    public final List<Activity> reached = new ArrayList<>();
    public final List<Intent> otherIntents = new ArrayList<>();

    /** Starts the PubNub stand-in once per JVM and points the app at it. */
    public static void startServices() throws IOException {
        if (pubnub == null) {
            pubnub = PubnubStandInServer.start(0);
            System.setProperty("pubnub.origin", "127.0.0.1:" + pubnub.getPort());
        }
    }

    public Activity start() {
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    /** Settles and follows every activity started, returning the last one reached. */
    public Activity follow(Activity activity) {
        reached.add(activity);
        Activity current = activity;
        for (Intent next = settleAndNext(); next != null; next = settleAndNext()) {
            current = open(next);
        }
        return current;
    }

    /** Builds the activity of an app Intent; other Intents (mail, choosers) are only recorded. */
    private Activity open(Intent intent) {
        if (intent.getComponent() == null) {
            otherIntents.add(intent);
            return last();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            reached.add(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public Activity last() {
        return reached.get(reached.size() - 1);
    }

    /** Runs the main looper and waits for background work until nothing more happens. */
    public static void settle() {
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 400) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private Intent settleAndNext() {
        settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Saves a PNG of the activity's screen and returns its file. */
    public static File screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
