/*
 * Callbacks for when a shown user is liked, disliked, reported or opened to show details.
 */
package io.ellefen.amaretto.ui.search_users;

import io.ellefen.amaretto.model.UserUI;

public interface ReactionInterface  {
    public void markLiked(UserUI user, int position);
    public void markDisliked(UserUI user, int position);
    public void reportUser(UserUI user,int position);
    public void showUserDetails(UserUI user);
}
