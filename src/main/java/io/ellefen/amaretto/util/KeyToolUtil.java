package io.ellefen.amaretto.util;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * The package name and the signing certificate's fingerprints, as the sign-in consoles ask for them.
 */
public class KeyToolUtil {

    public static String getPackageName(Application application) {
        return application.getPackageName();
    }

    /**
     * SHA-1 of the signing certificate as colon-separated hex, or null when it can't be read.
     */
    public static String getCertificateSHA1Fingerprint(Application application) {
        byte[] digest = digest(application, "SHA1");
        if (digest == null) return null;
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            if (hex.length() > 0) hex.append(':');
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    /**
     * SHA-1 of the signing certificate in Base64, or null when it can't be read.
     */
    public static String getFacebookKeyHash(Application application) {
        byte[] digest = digest(application, "SHA");
        return digest == null ? null : Base64.encodeToString(digest, Base64.NO_WRAP);
    }

    private static byte[] digest(Application application, String algorithm) {
        try {
            Signature[] signatures = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) return null;
            return MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
        } catch (Exception e) {
            return null;
        }
    }
}
