/*
 * Wraps one private SharedPreferences file, "hps_storage", with typed getters and setters, and
 * builds the JSON-backed user and relations caches and the install token on top of them.
 * initialize must run before any other call, since every other method goes through the preferences
 * field it sets. Saves use apply, so later reads see a value at once while the disk write happens
 * in the background.
 */
package io.ellefen.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import io.ellefen.model.hps.HPSUser;
import io.ellefen.sdk.helpers.hpscloud.firebase.Relations;
import io.ellefen.sdk.helpers.hpscloud.firebase.RelationsPath;

import java.util.List;
import java.util.UUID;

/**
 * The SDK's local storage in SharedPreferences: the signed-in user, the cached relations, the
 * anonymous token this install signs in with, and typed values by key.
 */
public class HPSStorage {

    private static SharedPreferences preferences;

    public static void initialize(String token, Context context) {
        preferences = context.getSharedPreferences("hps_storage", Context.MODE_PRIVATE);
    }

    /**
     * Made once per install and kept, so the same anonymous user signs in every time.
     */
    public static String getAnonToken() {
        // The first call finds no token, makes a random UUID and stores it; later calls return
        // that stored value.
        String token = getString("ANON_TOKEN", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            saveString("ANON_TOKEN", token);
        }
        return token;
    }

    public static HPSUser getUser() {
        String json = getString("CURRENT_USER", null);
        // Null when no user has been saved yet.
        return json == null ? null : new Gson().fromJson(json, HPSUser.class);
    }

    public static void saveCurrentUser(HPSUser user) {
        saveString("CURRENT_USER", new Gson().toJson(user));
    }

    public static Relations getRelations() {
        String json = getString("RELATIONS", null);
        return json == null ? null : new Gson().fromJson(json, Relations.class);
    }

    /**
     * Adds the new reactions to the cached relations and keeps, per path, the newest time seen.
     */
    public static void saveRelations(List<RelationsPath> paths) {
        Relations relations = getRelations();
        if (relations == null) relations = new Relations();
        for (RelationsPath path : paths) {
            // Paths without a reactions kind are neither added nor timed.
            if (path.getReactionsKind() == null) continue;
            relations.add(path);
            // The key joins the upper-cased kind and type, so kind "a" and type "b" give
            // LAST_A_B_TIME. The value is overwritten, so a later path with the same kind and type
            // wins.
            saveLong("LAST_" + path.getReactionsKind().toUpperCase() + "_"
                    + path.getReactionsType().toUpperCase() + "_TIME", path.getLastKnownTime());
        }
        // The whole merged Relations is written back as one JSON string after the loop.
        saveString("RELATIONS", new Gson().toJson(relations));
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void saveInteger(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static long getLong(String key) {
        // Missing keys read as 0.
        return getLong(key, 0L);
    }

    public static long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public static void saveLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
