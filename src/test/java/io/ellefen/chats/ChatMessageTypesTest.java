/*
 * ChatMessageFabric.create chooses the message type from the keys present in the JSON: p gives
 * PHOTO, lat and lng give LOCATION, d gives DELIVERY, rt gives READ, and text alone gives SIMPLE.
 * Parsed messages start with status NEW.
 */
package io.ellefen.chats;

import org.junit.Test;

import io.ellefen.chats.model.ChatMessage;

import static io.ellefen.chats.model.ChatMessageFabric.create;
import static org.junit.Assert.assertEquals;

public class ChatMessageTypesTest {

    @Test
    public void typeComesFromTheKeysOfTheJson() {
        assertEquals(ChatMessage.Type.SIMPLE, create("{\"m\":\"hi\",\"id\":1,\"u\":\"a\"}").getType());
        // An empty m with a p key is still PHOTO; the key decides, not the text.
        assertEquals(ChatMessage.Type.PHOTO, create("{\"m\":\"\",\"id\":2,\"u\":\"a\",\"p\":\"file:/x.jpg\"}").getType());
        assertEquals(ChatMessage.Type.LOCATION, create("{\"m\":\"Location\",\"id\":3,\"u\":\"a\",\"lat\":1.5,\"lng\":2.5}").getType());
        assertEquals(ChatMessage.Type.DELIVERY, create("{\"id\":4,\"u\":\"a\",\"d\":3}").getType());
        assertEquals(ChatMessage.Type.READ, create("{\"id\":5,\"u\":\"a\",\"rt\":3}").getType());
    }

    @Test
    public void parsedMessagesStartAsNew() {
        assertEquals("NEW", create("{\"m\":\"hi\",\"id\":1,\"u\":\"a\"}").getStatus());
        // The extra pa key leaves the starting status unchanged.
        assertEquals("NEW", create("{\"m\":\"\",\"id\":2,\"u\":\"a\",\"pa\":1,\"p\":\"file:/x.jpg\"}").getStatus());
        assertEquals("NEW", create("{\"m\":\"Location\",\"id\":3,\"u\":\"a\",\"lat\":1.5,\"lng\":2.5}").getStatus());
    }
}
