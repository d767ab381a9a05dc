// Stand-in for com.google.firebase.storage.FirebaseStorage (Firebase Storage, not served by any
// registry here): a gs://bucket/path reference names a file under the folder given by the system
// property firebase.storage.dir (default target/firebase-storage).
package com.google.firebase.storage;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage instance = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReferenceFromUrl(String url) {
        return new StorageReference(new File(System.getProperty("firebase.storage.dir", "target/firebase-storage"), url.replaceFirst("^gs://", "")));
    }
}
