/*
 * Holds the process-wide Firebase Storage and Realtime Database references that the other helpers
 * read. init must run first; until then both getters return null.
 */
package io.ellefen.sdk.helpers.hpscloud.firebase;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class HPSFirebase {

    private static volatile HPSFirebase instance;
    private StorageReference cloudStorage;
    private DatabaseReference cloudBase;

    /**
     * Double-checked locking on the volatile field creates a single instance. The local copy
     * avoids a second volatile read on the fast path.
     */
    public static HPSFirebase getInstance() {
        HPSFirebase localInstance = instance;
        if (localInstance == null) {
            synchronized (HPSFirebase.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new HPSFirebase();
                }
            }
        }
        return localInstance;
    }

    /**
     * Images go under <projectName>/images in the bucket at storageHost, and database paths are
     * rooted at cloudVersion. Calling init again replaces both references, but objects already
     * holding the old ones keep them.
     */
    public void init(String storageHost, String projectName, String cloudVersion) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        // Create a storage reference from our app
        StorageReference storageRef = storage.getReferenceFromUrl(storageHost);
        // Create a child reference
        cloudStorage = storageRef.child(projectName).child("images");

        cloudBase = FirebaseDatabase.getInstance().getReference(cloudVersion);
    }

    public StorageReference getCloudStorage() {
        return cloudStorage;
    }

    public DatabaseReference getCloudBase() {
        return cloudBase;
    }

}
