package io.ellefen.amaretto;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): Robolectric hosts the app, which starts at its launcher and runs
 * until the flow settles; prints each activity reached and saves a PNG of the last one's screen.
 * Not part of the test run (surefire's default names leave it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @BeforeClass
    public static void startServices() throws Exception {
        AppFlow.startServices();
    }

    @Test
    public void run() throws Exception {
        AppFlow flow = new AppFlow();
        Activity last = flow.start();
        for (Activity activity : flow.reached) {
            System.out.println("Activity reached: " + activity.getClass().getSimpleName());
        }
        File png = AppFlow.screenshot(last, new File("target/screen-" + last.getClass().getSimpleName() + ".png"));
        System.out.println("Screen saved: " + png.getAbsolutePath());
    }
}
