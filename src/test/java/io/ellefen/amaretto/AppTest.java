package io.ellefen.amaretto;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import io.ellefen.util.storage.HPSStorage;

/**
 * Base of the app's tests: Robolectric creates the real application from the manifest; each test
 * starts from an empty Firebase database (the stand-in is one tree per process) and seeds it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @BeforeClass
    public static void startServices() throws Exception {
        AppFlow.startServices();
    }

    @Before
    public void clearDatabase() {
        db().removeValue();
        AppFlow.settle();
    }

    /**
     * Parse and FileProvider keep their setup for the process, while each test creates the app
     * (with new folders) again.
     */
    @After
    public void resetProcessState() throws Exception {
        com.parse.ParseReset.reset();
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The database root the app works under (the cloud_version resource). */
    public static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference("v1");
    }

    /** The id this install signs in with. */
    public static String me() {
        return HPSStorage.getAnonToken();
    }

    /** Writes a value given as JSON (objects become maps, as the database holds them). */
    public static void seed(DatabaseReference ref, String json) {
        ref.setValue(new Gson().fromJson(json, Object.class));
        AppFlow.settle();
    }

    /** Reads a node back as plain values (maps, lists, strings, numbers, booleans). */
    public static Object read(DatabaseReference ref) {
        Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
            @Override
            public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(com.google.firebase.database.DatabaseError error) {
            }
        });
        AppFlow.settle();
        return value[0];
    }

    @SuppressWarnings("unchecked")
    public static Map<String, Object> readMap(DatabaseReference ref) {
        return (Map<String, Object>) read(ref);
    }
}
