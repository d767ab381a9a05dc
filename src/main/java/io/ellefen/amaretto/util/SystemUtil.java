package io.ellefen.amaretto.util;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import io.ellefen.amaretto.application.AndroidApplication;

/**
 * System utill clase
 *
 */
public class SystemUtil {

    /**
     * Personnaliser une dimension en DP
     *
     * @param dps int nombre de points.
     * @return int le score en DP.
     */

    public static int getDP(int dps) {
        // Any exception, for example one from reading the display metrics, returns the input
        // unchanged.
        try {
            DisplayMetrics dm = AndroidApplication.context.getResources().getDisplayMetrics();
            // The density factor times 160 gives the density bucket in dpi. For example, 1.5 gives
            // 240, which is DENSITY_HIGH. A factor that matches no bucket, such as 2.625 (420),
            // falls to the default of ×2.
            int dpiR = (int) (dm.density * DisplayMetrics.DENSITY_DEFAULT);
            switch (dpiR) {
                case DisplayMetrics.DENSITY_LOW:
                    // The cast truncates: 5 dp × 0.75 = 3.75, which becomes 3.
                    dps = (int) (dps * 0.75);
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    dps = (int) (dps * 1.5);
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    dps = dps * 2;
                    break;
                case DisplayMetrics.DENSITY_XXHIGH:
                    dps = dps * 3;
                    break;
                case DisplayMetrics.DENSITY_XXXHIGH:
                    dps = dps * 4;
                    break;
                default:
                    dps = dps * 2;
                    break;
            }
        } catch (Exception e) {

        }

        return dps;
    }

    /**
     * Obtenir la largeur des écrans en px.
     *
     * @param activity the current Activity
     * @return int screen width in pixels.
     */

    public static int getScreenWidthPX(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.widthPixels;
    }

    /**
     * Obtenir les dimensions physiques de l'écran.
     * For the Dimension height={height}px width={width}px
     *
     * @param activity the current Activity
     * @return Integer[] width = Dimensions[0], height = Dimensions[1]
     */

    public static Integer[] getScreenDims(Activity activity) {
        // Index 0 holds the width and index 1 the height, both in pixels of the default display.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Integer[] Dimensions = {0, 0};
        Dimensions[0] = dm.widthPixels;
        Dimensions[1] = dm.heightPixels;
        return Dimensions;
    }


    public static String getCountry(){
        // getSimCountryIso returns the ISO country code of the SIM provider.
        TelephonyManager tm =(TelephonyManager) AndroidApplication.context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimCountryIso();
    }


}
