package io.ellefen.sdk.helpers.hpscloud.firebase.f_users;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.functions.Action1;

/**
 * Places profiles of one country/region pool around a position, leaving out the excluded ids.
 */
public class FUserGenerator {

    private FUsersRequester requester;
    private String country;
    private String region;
    private List<String> excludeIds;

    public FUserGenerator(FUsersRequester requester, String country, String region, List<String> excludeIds) {
        this.requester = requester;
        this.country = country;
        this.region = region;
        this.excludeIds = excludeIds;
    }

    /**
     * How many profiles the group shows.
     */
    public void getGroupAverageCount(Action1<Integer> callback) {
        requester.getCount(country, region, callback);
    }

    /**
     * At most count profiles, each within 0.05 degrees of lat and lng. The offset is seeded by the
     * profile's id, so a profile keeps its place from one search to the next.
     */
    public void getFUsers(double lat, double lng, int count, Action1<List<FUser>> callback) {
        requester.getUsers(country, region, users -> {
            List<FUser> result = new ArrayList<>();
            for (FUser user : users) {
                if (result.size() < count && !excludeIds.contains(user.getId())) {
                    Random random = new Random(user.getId().hashCode());
                    user.setLat(lat + (random.nextDouble() - 0.5) / 10);
                    user.setLng(lng + (random.nextDouble() - 0.5) / 10);
                    result.add(user);
                }
            }
            callback.call(result);
        });
    }
}
