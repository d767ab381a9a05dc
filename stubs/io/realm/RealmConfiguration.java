/*
 * Stand-in for Realm's RealmConfiguration (io.realm:realm-android is not served for the JVM). Only
 * the file's path (the app's files folder and the name) matters: it picks the in-memory store (see
 * Realm).
 */
package io.realm;

import android.content.Context;

import java.io.File;

public class RealmConfiguration {

    final String name;

    private RealmConfiguration(String name) {
        this.name = name;
    }

    public static class Builder {
        private final File folder;
        private String name = "default.realm";

        public Builder(Context context) {
            folder = context.getFilesDir();
        }

        public Builder name(String filename) {
            name = filename;
            return this;
        }

        /**
         * A store is always built by the current proxies, so it never needs a migration.
         */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        /**
         * Not kept, for the same reason.
         */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(folder, name).getPath());
        }
    }
}
