package io.ellefen.chats;

import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.ellefen.amaretto.AppFlow;
import io.ellefen.amaretto.AppTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ChatsHelperTest extends AppTest {

    private final String a = "a" + Long.toString(System.nanoTime(), 36), b = "b" + a;
    private final Pubnub partner = new Pubnub("demo", "demo");

    private void publish(String channel, int from, int to) throws Exception {
        for (int id = from; id < to; id++) {
            CountDownLatch sent = new CountDownLatch(1);
            partner.publish(channel, new JSONObject("{'m':'m','t':" + id + ",'id':" + id + ",'u':'p" + channel + "'}"), new Callback() {
                @Override
                public void successCallback(String channel, Object message) {
                    sent.countDown();
                }
            });
            assertTrue(sent.await(10, TimeUnit.SECONDS));
        }
    }

    /** Connects both chats with one helper, as the chats list does after a start; the ids each delivers. */
    private List<List<Long>> connect(int expected) {
        ChatsHelper helper = new ChatsHelper("me", "demo", "demo");
        List<List<Long>> ids = new ArrayList<>();
        for (String channel : Arrays.asList(a, b)) {
            List<Long> got = new ArrayList<>();
            helper.connectAndListen(channel, Collections.singletonList("p" + channel), null).subscribe(r -> got.add(r.getResponse().getId()));
            ids.add(got);
        }
        for (int i = 0; i < 50 && ids.get(0).size() + ids.get(1).size() < expected; i++) AppFlow.settle();
        AppFlow.settle();
        return ids;
    }

    @Test
    public void historyIsReadInGrowingPagesUntilEachChatsSavedMessage() throws Exception {
        String origin = System.getProperty("pubnub.origin");
        partner.setCacheBusting(false);
        partner.setOrigin(origin.substring(0, origin.lastIndexOf('.')));
        partner.setDomain(origin.substring(origin.lastIndexOf('.') + 1));
        publish(a, 0, 6);
        publish(b, 0, 2);
        // Nothing saved yet: each whole history, oldest first; the newest of each (5, 1) is saved.
        assertEquals(Arrays.asList(Arrays.asList(0L, 1L, 2L, 3L, 4L, 5L), Arrays.asList(0L, 1L)), connect(8));

        publish(a, 6, 10);
        // Pages of 1, 2 and 4 messages back from the newest: the third holds 5, so 0 to 2 are not
        // read; b's first page is its saved message, which is not delivered again.
        assertEquals(Arrays.asList(Arrays.asList(3L, 4L, 6L, 7L, 8L, 9L), Arrays.asList()), connect(6));
        partner.shutdown();
    }
}
