/*
 * Drives the profile tab's photo list through the running app and checks each change in three
 * places: the stored user record's photos_ JSON, the cached user from HPSStorage, and the list
 * adapter. A member is seeded and signed in, and images are handed to the photo picker. Helpers
 * parse the stored list with Gson, map each photo to its local file through its URL, and bind
 * adapter rows to see which one shows the main marker. Every UI step is followed by
 * AppFlow.settle() so the background work has finished before anything is asserted.
 */
package io.ellefen.amaretto.ui.selfie.new_profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gay.dating.keyhole.R;
import io.ellefen.amaretto.AppFlow;
import io.ellefen.amaretto.AppTest;
import io.ellefen.model.hps.HPSPhoto;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.sdk.HPSCurrentUser;
import io.ellefen.sdk.HPSMedia;
import io.ellefen.util.storage.HPSStorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfilePhotosTest extends AppTest {

    /**
     * Each test gets a fresh directory for the images it picks, and JUnit removes it after the
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set by openProfile; pick and the button clicks look up views in it, so openProfile must run
     * first.
     */
    private Activity main;

    @Test
    public void addSetMainAndDeletePhotos() throws Exception {
        RecyclerView list = openProfile();
        File a = image("a.jpg");
        pick(a);
        pick(image("b.jpg"));

        List<HPSPhoto> added = storedPhotos();
        assertEquals(2, added.size());
        // Byte equality shows that the stored photo's URL points to a file with exactly the picked
        // image's content.
        assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(file(added.get(0)).toPath()));
        assertTrue(file(added.get(1)).isFile());
        assertEquals(2, HPSStorage.getUser().getPhotos().size());
        assertEquals(2, list.getAdapter().getItemCount());

        // The set-main button acts on the photo scrolled into view, so photo 1 becomes MAIN while
        // photo 0 stays NONE.
        show(list, 1);
        main.findViewById(R.id.profileSetMain).performClick();
        AppFlow.settle();
        assertEquals(Arrays.asList("NONE", "MAIN"), statuses(storedPhotos()));
        assertEquals(Arrays.asList("NONE", "MAIN"), statuses(HPSStorage.getUser().getPhotos()));
        assertEquals(Arrays.asList(false, true), marks(list));

        // Deleting the shown photo 0 removes its file, and b's entry moves to index 0 of the
        // stored list.
        show(list, 0);
        main.findViewById(R.id.profileDeletePhoto).performClick();
        AppFlow.settle();
        assertFalse(file(added.get(0)).exists());
        assertEquals(added.get(1).getPhotoId(), storedPhotos().get(0).getPhotoId());
        assertEquals(1, storedPhotos().size());
        assertEquals(1, HPSStorage.getUser().getPhotos().size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void failedUploadReachesTheErrorAndChangesNothing() {
        RecyclerView list = openProfile();
        // The file is never created, so the upload fails; the toast names the file.
        pick(new File(tmp.getRoot(), "missing.jpg"));

        assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.jpg"));
        // photos_ stays absent after the failure; not even an empty list is written.
        assertNull(read(db().child("users").child(me()).child("photos_")));
        assertTrue(HPSStorage.getUser().getPhotos().isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void cachedPhotoIsReplacedByIdOrAppended() {
        HPSUser user = new HPSUser();
        user.setPhotos(new ArrayList<>(Arrays.asList(photo("a", "NONE"), photo("b", "NONE"))));
        HPSStorage.saveCurrentUser(user);

        // Id "a" already exists, so its entry is replaced in place and keeps index 0. Id "c" is
        // new, so it is appended, giving a, b, c.
        HPSCurrentUser.addCachedPhoto(photo("a", "MAIN"));
        HPSCurrentUser.addCachedPhoto(photo("c", "NONE"));

        List<HPSPhoto> photos = HPSStorage.getUser().getPhotos();
        assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(photos.get(0).getPhotoId(), photos.get(1).getPhotoId(), photos.get(2).getPhotoId()));
        assertEquals(Arrays.asList("MAIN", "NONE", "NONE"), statuses(photos));
    }

    @Test
    public void settingMainLeavesOnlyThatPhotoMain() {
        HPSUser user = new HPSUser();
        user.setUserId(me());
        // The photos are stored as a JSON string through setPhotos_, so setPhotoAsMain reads them
        // from the record rather than from the photo list.
        user.setPhotos_(new Gson().toJson(Arrays.asList(photo("a", "MAIN"), photo("b", "NONE"), photo("c", "NONE"))));
        HPSStorage.saveCurrentUser(user);

        // subscribe() starts the call, and settle waits for it. The previous MAIN photo "a" is
        // expected to drop back to NONE.
        HPSMedia.setPhotoAsMain("c").subscribe();
        AppFlow.settle();

        assertEquals(Arrays.asList("NONE", "NONE", "MAIN"), statuses(storedPhotos()));
        assertEquals(Arrays.asList("NONE", "NONE", "MAIN"), statuses(HPSStorage.getUser().getPhotos()));
    }

    /** Signs in a stored member without photos and shows the profile tab. */
    private RecyclerView openProfile() {
        // Gender and target are set, so sign-in skips onboarding. The record has no photos, so the
        // list starts empty.
        seed(db().child("users").child(me()), "{'userId':'" + me() + "','status':'ACTIVE','memberType':'MEMBER','gender':'MALE','target':'MALE'}");
        main = new AppFlow().start();
        ((ViewPager) main.findViewById(R.id.mainPager)).setCurrentItem(3);
        AppFlow.settle();
        return (RecyclerView) main.findViewById(R.id.profilePhotos);
    }

    /** Clicks "add photo" and answers the picker with the file. */
    private void pick(File file) {
        main.findViewById(R.id.profileAddPhoto).performClick();
        // The add button must start an ACTION_GET_CONTENT picker for a result. It is answered with
        // RESULT_OK and the file's file: URI.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppFlow.settle();
    }

    private void show(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppFlow.settle();
    }

    private File image(String name) throws Exception {
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 8x8 JPEG at quality 90, so the upload has a decodable image.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static File file(HPSPhoto photo) {
        // The photo URL must be an absolute file: URI, or URI.create and the File constructor
        // throw.
        return new File(URI.create(photo.getUrl()));
    }

    private static List<HPSPhoto> storedPhotos() {
        // photos_ holds a JSON string, not a nested list. It is read as a String and parsed with a
        // TypeToken so the elements come back as HPSPhoto.
        String json = (String) read(db().child("users").child(me()).child("photos_"));
        return new Gson().fromJson(json, new TypeToken<List<HPSPhoto>>() {}.getType());
    }

    private static List<String> statuses(List<HPSPhoto> photos) {
        List<String> statuses = new ArrayList<>();
        for (HPSPhoto p : photos) statuses.add(p.getStatus());
        return statuses;
    }

    /** Whether the tab marks each photo as main, as its adapter binds them. */
    @SuppressWarnings("unchecked")
    private static List<Boolean> marks(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<Boolean> marks = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder of view type 0 is created for each row, so the list's own on-screen
            // views are left alone.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            // Only VISIBLE counts as marked; INVISIBLE and GONE give false.
            marks.add(holder.itemView.findViewById(R.id.photoMain).getVisibility() == View.VISIBLE);
        }
        return marks;
    }

    private static HPSPhoto photo(String id, String status) {
        HPSPhoto photo = new HPSPhoto();
        photo.setPhotoId(id);
        photo.setStatus(status);
        return photo;
    }
}
