/*
 * Turns Parse user records into the app's HPSUser model and response wrappers, and builds a hashed
 * chat channel name from two ids. getHPSUser reads each known field from the ParseUser, sets
 * missing flags to false and expGroup to 0, and parses the photos field from a JSON string through
 * getPhotoList. getHPSUsers and convertLikesUsers apply it to lists, and convertLikesUsers also
 * tags each user with a LIKE relation. print and parseObjectToJson dump any Parse object as
 * indented JSON for debug logging.
 */
package io.ellefen.sdk.helpers.hpscloud;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.ParseException;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.parse.ParseRelation;
import com.parse.ParseUser;

import io.ellefen.model.general.HPSResponse;
import io.ellefen.model.hps.HPSPhoto;
import io.ellefen.model.hps.HPSRelation;
import io.ellefen.model.hps.HPSSelfUserResponse;
import io.ellefen.model.hps.HPSUser;
import io.ellefen.model.hps.HPSUserResponse;
import io.ellefen.model.hps.UsersLocation;
import io.ellefen.util.DeviceUtil;
import io.ellefen.util.logging.logging.Log;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseConverter {

    public static HPSResponse<HPSSelfUserResponse> convert_(ParseUser user) {
        return new HPSResponse<>(new HPSSelfUserResponse(getHPSUser(user)));
    }

    public static List<HPSUser> getHPSUsers(List<ParseUser> prsUsers) {
        List<HPSUser> hpsUsers = new ArrayList<>();
        for (ParseUser p : prsUsers) {
            // Each user is logged before conversion. print goes through parseObjectToJson, which
            // may fetch the object, and catches any error so the conversion still goes ahead.
            print("getHPSUsers", p);
            hpsUsers.add(getHPSUser(p));
        }
        return hpsUsers;
    }

    public static HPSUser getHPSUser(ParseUser user) {
        HPSUser hpsUser = new HPSUser();
        hpsUser.setUserId(user.getObjectId());
        // Each field is read by key and cast. A missing key yields null, while a stored value of
        // another type makes the cast throw ClassCastException.
        hpsUser.setMemberType((String) user.get("memberType"));
        hpsUser.setPushToken((String) user.get("pushToken"));
        hpsUser.setGcmToken((String) user.get("gcmToken"));
        hpsUser.setGender((String) user.get("gender"));
        hpsUser.setTarget((String) user.get("target"));
        hpsUser.setLocation(convertToLocation((ParseGeoPoint) user.get("location")));
        hpsUser.setSlogan((String) user.get("slogan"));

        // The flags are read as boxed Booleans so that an unset key reads as null, which is mapped
        // to false rather than unboxed.
        Boolean searchVisible = (Boolean) user.get("searchVisible");
        hpsUser.setSearchVisible(searchVisible == null ? false : searchVisible);
        Boolean mapVisible = (Boolean) user.get("mapVisible");
        hpsUser.setMapVisible(mapVisible == null ? false : mapVisible);

        Integer expGroup = (Integer) user.get("expGroup");
        hpsUser.setExpGroup(expGroup != null ? expGroup : 0);

        // Photos are stored on the user as one JSON array string, not as a Parse array.
        List<HPSPhoto> photos = getPhotoList((String)user.get("photos"));
        hpsUser.setPhotos(photos);
        return hpsUser;
    }

    private static UsersLocation convertToLocation(ParseGeoPoint parseGeoPoint) {
        return parseGeoPoint == null ? null : new UsersLocation(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude());
    }

    public static void print(String tag, ParseObject parseObject) {
        try {
            JSONObject jsonObject = parseObjectToJson(parseObject);
            Log.d(tag, "objectId: " + parseObject.getObjectId());
            Log.d(tag, jsonObject.toString(2));
        } catch (Exception e) {
            Log.e(tag, e.getMessage());
        }
    }

    public static JSONObject parseObjectToJson(ParseObject parseObject) throws ParseException, JSONException {
        JSONObject jsonObject = new JSONObject();
        // fetchIfNeeded loads the object's data before keySet is read, so an object that is only a
        // pointer still yields its fields; this may block on a network call.
        parseObject.fetchIfNeeded();
        Set<String> keys = parseObject.keySet();
        for (String key : keys) {
            Object objectValue = parseObject.get(key);
            // Nested Parse objects are expanded recursively and relations are left out. Every
            // other value is stored as its toString text.
            if (objectValue instanceof ParseObject) {
                jsonObject.put(key, parseObjectToJson(parseObject.getParseObject(key)));
            } else if (!(objectValue instanceof ParseRelation)) {
                jsonObject.put(key, objectValue.toString());
            }
        }
        return jsonObject;
    }

    public static HPSResponse<HPSUserResponse> convertLikesUsers(List<ParseUser> parseObjects) {
        return new HPSResponse<>(new HPSUserResponse(setLikes(getHPSUsers(parseObjects))));
    }

    public static List<HPSUser> setLikes(List<HPSUser> users) {
        for (HPSUser user : users) {
            // The relation is set on the same objects, so the list passed in is changed and then
            // returned.
            user.setUsersRelation(new HPSRelation("LIKE", 0L));
        }
        return users;
    }

    public static String getChannelName(String user1, String user2) {

        String channel;

        // Ordering by hash code makes both argument orders give the same string when the hashes
        // differ. With "a" (97) and "b" (98), both calls give "ba". When the hashes are equal,
        // user2 comes first.
        if (user1.hashCode() > user2.hashCode()) {
            channel = user1 + user2;
        } else {
            channel = user2 + user1;
        }

        try {
            // If hashing throws, the error is printed and the plain concatenation is returned
            // instead of a digest.
            channel = DeviceUtil.SHA1(channel);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return channel;
    }

    private static List<HPSPhoto> getPhotoList(String photosJson){
        List<HPSPhoto> photosList = new ArrayList<>();
        if (photosJson != null && !photosJson.isEmpty()) {
            // The TypeToken keeps the generic element type so that Gson builds HPSPhoto objects.
            // Null or empty input returns an empty mutable list.
            Type itemsListType = new TypeToken<List<HPSPhoto>>() {}.getType();
            Gson gson = new Gson();
            photosList = gson.fromJson(photosJson, itemsListType);
        }
        return photosList;
    }

}
