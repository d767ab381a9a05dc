/*
 * Builds a new ChatUI from an HPSChat on each call.
 */
package io.ellefen.amaretto.model;

import io.ellefen.model.hps.HPSChat;

public class ChatUIHelper {

    public static ChatUI fromChat(HPSChat chat) {
        return new ChatUI(chat);
    }
}
