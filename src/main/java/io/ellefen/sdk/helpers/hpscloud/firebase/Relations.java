package io.ellefen.sdk.helpers.hpscloud.firebase;

import java.util.ArrayList;
import java.util.List;

/**
 * The ids of the users the current user reacted to (outgoing) and who reacted to them (incoming).
 */
public class Relations {

    private Reactions incoming = new Reactions();
    private Reactions outgoing = new Reactions();

    public static class Reactions {
        private List<String> likes = new ArrayList<>();
        private List<String> dislikes = new ArrayList<>();

        public List<String> getLikes() {
            return likes;
        }

        public List<String> getDislikes() {
            return dislikes;
        }
    }

    public Reactions getIncoming() {
        return incoming;
    }

    public Reactions getOutgoing() {
        return outgoing;
    }

    /**
     * Adds the path's user ids to the list of its kind and type, each id once.
     */
    public void add(RelationsPath path) {
        Reactions reactions = "incoming".equals(path.getReactionsKind()) ? incoming : outgoing;
        List<String> list = "like".equals(path.getReactionsType()) ? reactions.likes : reactions.dislikes;
        for (String userId : path.getReactions().keySet()) {
            if (!list.contains(userId)) list.add(userId);
        }
    }
}
