package io.ellefen.model.hps;

import java.util.ArrayList;
import java.util.List;

/**
 * One user or a list of them; getUser gives the first of a list.
 */
public class HPSUserResponse {

    private List<HPSUser> users = new ArrayList<>();

    public HPSUserResponse(HPSUser user) {
        users.add(user);
    }

    public HPSUserResponse(List<HPSUser> users) {
        if (users != null) this.users = users;
    }

    public HPSUser getUser() {
        return users.isEmpty() ? null : users.get(0);
    }

    public List<HPSUser> getUsers() {
        return users;
    }
}
