/*
 * Static Android helpers cover several jobs: device identity, a connectivity check, SHA-1 hex
 * hashing, reverse geocoding a position into a country code and region, building slash-separated
 * index paths from those geo tags plus two gender labels, and preparing lists of HPSUser (decoding
 * photo JSON, filtering, distance sorting). getSearchIndexPath calls getIndexPath one to three
 * times; each call goes through getGeoTags and getAddressAdminAreaOnly to a synchronous Geocoder
 * lookup, so one search repeats the lookup for the same location. DEBUG and debug_user_suffix are
 * shared static state read by getDeviceId. sortByDistance needs setDistance to write every user's
 * distance before it sorts.
 */
package io.ellefen.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.ellefen.model.hps.HPSPhoto;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.UsersLocation;
import io.ellefen.sdk.helpers.hpscloud.firebase.f_users.FUser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class DeviceUtil {

    public static String TAG = "DeviceUtil";
    /**
     * Public and mutable, so any caller can flip it; while true, getDeviceId appends
     * debug_user_suffix to the device id.
     */
    public static boolean DEBUG = false;
    /**
     * Nothing in this class assigns it, so its value only matters through getDeviceId when DEBUG
     * is set.
     */
    private static String debug_user_suffix = "";


    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + (DEBUG ? debug_user_suffix : "");
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // getActiveNetworkInfo returns null when no network is active, which is why null is
        // checked before isConnectedOrConnecting.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Writes each byte as two lowercase hex digits, high nibble first, so the output is twice the
     * input length (40 characters for a SHA-1 digest). The & 0x0F mask drops the sign extension of
     * negative bytes: for 0xA3, (b >>> 4) & 0x0F gives 10 ('a') and b & 0x0F gives 3, producing
     * "a3".
     */
    private static String convertToHex(byte[] data) {
        StringBuilder buf = new StringBuilder();
        for (byte b : data) {
            int halfbyte = (b >>> 4) & 0x0F;
            int two_halfs = 0;
            // The do-while runs exactly twice: two_halfs is 0 on the first check and 1 on the
            // second, which ends the loop.
            do {
                buf.append((halfbyte >= 0) && (halfbyte <= 9) ? (char) ('0' + halfbyte) : (char) ('a' + (halfbyte - 10)));
                halfbyte = b & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * Returns the lowercase hex SHA-1 of the text's ISO-8859-1 bytes; another hash of the same
     * text only matches if it uses the same encoding.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest md;
        md = MessageDigest.getInstance("SHA-1");
        byte[] sha1hash;
        byte[] textBytes = text.getBytes("iso-8859-1");
        md.update(textBytes, 0, textBytes.length);
        sha1hash = md.digest();
        return convertToHex(sha1hash);
    }

    /**
     * Returns a two-slot array: [0] is the first result's country code, and [1] is the admin area,
     * else the locality, else the country code. If the geocoder finds nothing or throws
     * IOException, both slots stay null. Example: admin area null and locality "Lyon" gives {"FR",
     * "Lyon"}.
     */
    public static String[] getAddress(Context context, Location userLocation) {
        String[] adress = new String[2];
        Geocoder gcd = new Geocoder(context, Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(userLocation.getLatitude(), userLocation.getLongitude(), 1);
            if (addresses.size() > 0) {
                adress[0] = addresses.get(0).getCountryCode();
                String area = addresses.get(0).getAdminArea();
                String locality = addresses.get(0).getLocality();
                String feutureName = addresses.get(0).getFeatureName();
                if (area != null)
                    adress[1] = area;
                else if (locality != null)
                    adress[1] = locality;
                if (adress[1] == null)
                    adress[1] = adress[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return adress;
    }

    /**
     * Works like the Location overload, but reads coordinates through getLat and getLng, with the
     * same fallback order and the same null results on failure.
     */
    public static String[] getAddress(Context context, UsersLocation userLocation) {
        String[] adress = new String[2];
        Geocoder gcd = new Geocoder(context, Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(userLocation.getLat(), userLocation.getLng(), 1);
            if (addresses.size() > 0) {
                adress[0] = addresses.get(0).getCountryCode();
                String area = addresses.get(0).getAdminArea();
                String locality = addresses.get(0).getLocality();
                String feutureName = addresses.get(0).getFeatureName();
                if (area != null)
                    adress[1] = area;
                else if (locality != null)
                    adress[1] = locality;
                if (adress[1] == null)
                    adress[1] = adress[0];
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return adress;
    }

    /**
     * Unlike getAddress there is no fallback here, so [1] is null whenever the admin area is
     * missing. getGeoTags fills that gap.
     */
    public static String[] getAddressAdminAreaOnly(Context context, UsersLocation userLocation) {
        String[] adress = new String[2];
        Geocoder gcd = new Geocoder(context, Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(userLocation.getLat(), userLocation.getLng(), 1);
            if (addresses.size() > 0) {
                adress[0] = addresses.get(0).getCountryCode();
                String area = addresses.get(0).getAdminArea();
                adress[1] = area;
                String feutureName = addresses.get(0).getFeatureName();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return adress;
    }

    /**
     * Turns the raw lookup into two non-empty tags. A missing country sets both slots to
     * "nowhere", and a missing region copies the country. Example: {"FR", null} becomes {"FR",
     * "FR"}, and {null, null} becomes {"nowhere", "nowhere"}.
     */
    public static String[] getGeoTags(UsersLocation location, Context context) {
        String[] address = getAddressAdminAreaOnly(context, location);
        if (address[0] == null || address[0].isEmpty()) {
            address[1] = "nowhere";
            address[0] = "nowhere";
        }
        if (address[1] == null || address[1].isEmpty()) {
            address[1] = address[0];
        }
        return address;
    }

    /**
     * Returns null if location, gender or target is null. Otherwise it joins
     * country/region/gender/target, lowercasing only gender and target. Example: "US",
     * "California", "MALE", "FLUENT" gives "US/California/male/fluent".
     */
    public static String getIndexPath(UsersLocation location, String gender, String target, Context context) {
        String tree = null;
        if (location != null && target != null && gender != null) {
            String[] address = getGeoTags(location, context);
            String country = address[0];
            String region = address[1];
            tree = country + "/" + region + "/" + gender.toLowerCase() + "/" + target.toLowerCase();
        }
        return tree;
    }

    /**
     * Matches both labels case-insensitively and returns the index paths to search. In each listed
     * pair the path's gender slot takes the target's label and its target slot takes the
     * searcher's label, and some pairs add extra "FLUENT" paths. An empty list is returned when
     * any input is null.
     */
    public static List<String> getSearchIndexPath(UsersLocation location, String selfGender, String targetGender, Context context) {
        List<String> pathList = new ArrayList<>();
        if (location != null && selfGender != null && targetGender != null) {

            // Example: self "male" with target "female" yields the single path ".../female/male".
            if ("MALE".equalsIgnoreCase(selfGender) && "FEMALE".equalsIgnoreCase(targetGender)) {
                String path1 = getIndexPath(location, "FEMALE", "MALE", context);
                if (path1 != null)
                    pathList.add(path1);
            } else if ("FEMALE".equalsIgnoreCase(selfGender) && "MALE".equalsIgnoreCase(targetGender)) {
                String path1 = getIndexPath(location, "MALE", "FEMALE", context);
                if (path1 != null)
                    pathList.add(path1);
            } else if ("MALE".equalsIgnoreCase(selfGender) && "MALE".equalsIgnoreCase(targetGender)) {
                String path1 = getIndexPath(location, "MALE", "MALE", context);
                String path2 = getIndexPath(location, "MALE", "FLUENT", context);
                if (path1 != null)
                    pathList.add(path1);
                if (path2 != null)
                    pathList.add(path2);
            } else if ("FEMALE".equalsIgnoreCase(selfGender) && "FEMALE".equalsIgnoreCase(targetGender)) {
                String path1 = getIndexPath(location, "FEMALE", "FEMALE", context);
                String path2 = getIndexPath(location, "FEMALE", "FLUENT", context);
                if (path1 != null)
                    pathList.add(path1);
                if (path2 != null)
                    pathList.add(path2);
            } else if ("FLUENT".equalsIgnoreCase(selfGender) && "FLUENT".equalsIgnoreCase(targetGender)) {
                String path1 = getIndexPath(location, "FLUENT", "FLUENT", context);
                String path2 = getIndexPath(location, "MALE", "FLUENT", context);
                String path3 = getIndexPath(location, "FEMALE", "FLUENT", context);
                if (path1 != null)
                    pathList.add(path1);
                if (path2 != null)
                    pathList.add(path2);
                if (path3 != null)
                    pathList.add(path3);
            } else if ("FLUENT".equalsIgnoreCase(selfGender) && "FEMALE".equalsIgnoreCase(targetGender)) {
                String path1 = getIndexPath(location, "FEMALE", "FLUENT", context);
                if (path1 != null)
                    pathList.add(path1);
            } else if ("FLUENT".equalsIgnoreCase(selfGender) && "MALE".equalsIgnoreCase(targetGender)) {
                String path1 = getIndexPath(location, "MALE", "FLUENT", context);
                if (path1 != null)
                    pathList.add(path1);
            } else if ("MALE".equalsIgnoreCase(selfGender) && "FLUENT".equalsIgnoreCase(targetGender)) {
                // Example: self "male" with target "fluent" yields ".../fluent/male",
                // ".../fluent/fluent" and ".../male/male", in that order, which costs three
                // geocoder lookups.
                String path1 = getIndexPath(location, "FLUENT", "MALE", context);
                String path2 = getIndexPath(location, "FLUENT", "FLUENT", context);
                String path3 = getIndexPath(location, "MALE", "MALE", context);
                if (path1 != null)
                    pathList.add(path1);
                if (path2 != null)
                    pathList.add(path2);
                if (path3 != null)
                    pathList.add(path3);
            } else if ("FEMALE".equalsIgnoreCase(selfGender) && "FLUENT".equalsIgnoreCase(targetGender)) {
                String path1 = getIndexPath(location, "FLUENT", "FLUENT", context);
                String path2 = getIndexPath(location, "FLUENT", "FEMALE", context);
                String path3 = getIndexPath(location, "FEMALE", "FEMALE", context);
                if (path1 != null)
                    pathList.add(path1);
                if (path2 != null)
                    pathList.add(path2);
                if (path3 != null)
                    pathList.add(path3);
            } else {
                // Any pair not listed above falls back to swapping the labels, with targetGender
                // in the gender slot and selfGender in the target slot.
                String path1 = getIndexPath(location, targetGender.toLowerCase(), selfGender.toLowerCase(), context);
                if (path1 != null)
                    pathList.add(path1);
            }
        }
        return pathList;
    }

    /**
     * Decodes the JSON string from getPhotos_ and stores the list with setPhotos, mutating and
     * returning the same user. A null or empty string yields an empty list, and malformed JSON
     * makes Gson throw before setPhotos runs.
     */
    public static HPSUser unzipPhotos(HPSUser hpsUser) {
        List<HPSPhoto> photosList = new ArrayList<>();
        String photosJson = hpsUser.getPhotos_();
        if (photosJson != null && !photosJson.isEmpty()) {
            // The anonymous TypeToken subclass keeps the generic element type that erasure would
            // lose, so Gson builds HPSPhoto objects.
            Type itemsListType = new TypeToken<List<HPSPhoto>>() {
            }.getType();
            Gson gson = new Gson();
            photosList = gson.fromJson(photosJson, itemsListType);
        }
        hpsUser.setPhotos(photosList);
        return hpsUser;
    }

    /**
     * Builds a new list of the users with a non-null id, in their original order; the source list
     * is not changed.
     */
    public static List<HPSUser> removeBroken(List<HPSUser> src) {
        List<HPSUser> result = new ArrayList<>();
        for (HPSUser u : src) {
            if (u.getUserId() != null) {
                result.add(u);
            }
        }
        return result;
    }

    /**
     * With a null location, src comes back unsorted and without distances. Otherwise setDistance
     * writes each user's distance into the same list, which Collections.sort then reorders in
     * place, so the caller's list is also sorted.
     */
    public static List<HPSUser> sortByDistance(List<HPSUser> src, UsersLocation usersLocation) {
        Location currentLoc = new Location("");
        if (usersLocation != null) {
            currentLoc.setLatitude(usersLocation.getLat());
            currentLoc.setLongitude(usersLocation.getLng());

            List<HPSUser> resultUsers = setDistance(src, currentLoc);
            // Compares by the distance setDistance stored, using HPSUser.compare first and
            // FUser.compare only on a tie.
            Collections.sort(resultUsers, (x, y) -> {
                int startComparison = HPSUser.compare(x.getDistance(), y.getDistance());
                if (startComparison == 0)
                    startComparison = FUser.compare(x.getDistance(), y.getDistance());
                return startComparison;
            });
            src = resultUsers;
        }
        return src;
    }

    /**
     * Stores each user's straight-line distance to currentLoc in metres, truncated by the int cast
     * (1234.9 m becomes 1234). Every user needs a non-null getLocation, since it is dereferenced
     * without a check. The same list is mutated and returned.
     */
    public static List<HPSUser> setDistance(List<HPSUser> src, Location currentLoc) {
        for (HPSUser u : src) {
            Location userLocation = new Location("");
            userLocation.setLatitude(u.getLocation().getLat());
            userLocation.setLongitude(u.getLocation().getLng());
            u.setDistance((int) userLocation.distanceTo(currentLoc));
        }
        return src;
    }

}
