package io.ellefen.amaretto.ui.search_users;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.firebase.geofire.core.GeoHash;

import org.robolectric.RuntimeEnvironment;

import io.ellefen.amaretto.AppFlow;
import io.ellefen.amaretto.model.UserUI;
import io.ellefen.amaretto.ui.search_users.adapters.UserListAdapter;

import static io.ellefen.amaretto.AppTest.db;
import static io.ellefen.amaretto.AppTest.me;
import static io.ellefen.amaretto.AppTest.seed;
import static org.robolectric.Shadows.shadowOf;

/**
 * Seeds users north of one point (male, seeking male, as the index path nowhere/nowhere/male/male
 * the app searches under Robolectric) and starts the app there with a location fix.
 */
public class World {

    public static final double LAT = 52.52, LNG = 13.40;

    /** users/{id} the given metres north (about 111277 m a degree there), with photos, in the geo index. */
    public static void user(String id, double metres, int photos) {
        user(id, metres, photos, "male/male");
    }

    /** The same, in the geo index under the given gender/target (lower case). */
    public static void user(String id, double metres, int photos, String index) {
        double lat = LAT + metres / 111277.0;
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < photos; i++) {
            json.append(i > 0 ? "," : "").append("{\\\"photoId\\\":\\\"").append(id).append(i)
                    .append("\\\",\\\"url\\\":\\\"file:/none/").append(id).append(i).append(".jpg\\\",\\\"status\\\":\\\"")
                    .append(i == 0 ? "MAIN" : "NONE").append("\\\"}");
        }
        seed(db().child("users").child(id), "{\"userId\":\"" + id + "\",\"gender\":\"MALE\",\"target\":\"MALE\",\"status\":\"ACTIVE\","
                + "\"slogan\":\"hi " + id + "\",\"searchVisible\":true,\"location\":{\"lat\":" + lat + ",\"lng\":" + LNG + "},\"photos_\":\"" + json + "]\"}");
        seed(db().child("active_users_idx/nowhere/nowhere").child(index).child(id),
                "{\"g\":\"" + new GeoHash(lat, LNG).getGeoHashString() + "\",\"l\":[" + lat + "," + LNG + "]}");
    }

    /** A reaction as Send_Reaction_FIRE stores it, on both sides. */
    public static void relation(String from, String type, String to) {
        seed(db().child("relations").child(from).child("outgoing").child(type).child(to), "1000");
        seed(db().child("relations").child(to).child("incoming").child(type).child(from), "1000");
    }

    /** Me, male seeking male at LAT, LNG, visible in search; then the app from its launcher with a fix there. */
    public static Activity start(String memberType) {
        return start(memberType, "MALE", "MALE");
    }

    /** The same with my gender and target. */
    public static Activity start(String memberType, String gender, String target) {
        seed(db().child("users").child(me()), "{\"userId\":\"" + me() + "\",\"status\":\"ACTIVE\",\"memberType\":\"" + memberType
                + "\",\"gender\":\"" + gender + "\",\"target\":\"" + target + "\",\"searchVisible\":true,\"location\":{\"lat\":" + LAT + ",\"lng\":" + LNG + "}}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        shadowOf(manager).simulateLocation(fix);
        return new AppFlow().start();
    }

    /** The ids in the list, in its order. */
    public static String ids(RecyclerView list) {
        StringBuilder ids = new StringBuilder();
        for (UserUI user : ((UserListAdapter) list.getAdapter()).getUsers()) ids.append(ids.length() > 0 ? " " : "").append(user.getId());
        return ids.toString();
    }

    /** The laid out card at the position, scrolled into view. */
    public static View card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppFlow.settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
