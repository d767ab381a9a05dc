/*
 * Runs ChatsHelper against live PubNub channels. A second client, partner, publishes into the
 * channels or listens on them. The tests cover history paging, per-chat message ids and pushes to
 * partners, the sender thread's lifecycle, and a history entry that cannot be parsed. Every test
 * points partner at the origin from the pubnub.origin property and shuts it down at the end.
 */
package io.ellefen.chats;

import com.pubnub.api.Callback;
import com.pubnub.api.Pubnub;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.ellefen.amaretto.AppFlow;
import io.ellefen.amaretto.AppTest;
import io.ellefen.chats.model.ChatMessage;
import io.ellefen.chats.model.ChatMessageFabric;
import io.ellefen.model.general.HPSResponse;
import io.ellefen.util.storage.HPSStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChatsHelperTest extends AppTest {

    /**
     * Base-36 nanoTime gives fresh channel names on each run, so earlier history cannot leak in; b
     * is derived from a.
     */
    private final String a = "a" + Long.toString(System.nanoTime(), 36), b = "b" + a;
    private final Pubnub partner = new Pubnub("demo", "demo");

    private void publish(String channel, int from, int to) throws Exception {
        for (int id = from; id < to; id++) {
            CountDownLatch sent = new CountDownLatch(1);
            // id and t both equal the loop index, and u is "p"+channel, the partner id connect
            // passes for that channel. Each publish waits up to 10 s for confirmation, so history
            // keeps the order.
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
        // A new helper is created on each call, so anything that carries over between calls comes
        // from saved state.
        ChatsHelper helper = new ChatsHelper("me", "demo", "demo");
        List<List<Long>> ids = new ArrayList<>();
        for (String channel : Arrays.asList(a, b)) {
            List<Long> got = new ArrayList<>();
            helper.connectAndListen(channel, Collections.singletonList("p" + channel), null).subscribe(r -> got.add(r.getResponse().getId()));
            ids.add(got);
        }
        // Settles up to 50 times until the expected number of ids arrives, then once more so any
        // extra deliveries would show.
        for (int i = 0; i < 50 && ids.get(0).size() + ids.get(1).size() < expected; i++) AppFlow.settle();
        AppFlow.settle();
        return ids;
    }

    @Test
    public void historyIsReadInGrowingPagesUntilEachChatsSavedMessage() throws Exception {
        String origin = System.getProperty("pubnub.origin");
        partner.setCacheBusting(false);
        // The origin is split at its last dot: for "x.y", "x" becomes the origin and "y" the
        // domain.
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

    private void partnerAtStandIn() {
        String origin = System.getProperty("pubnub.origin");
        partner.setCacheBusting(false);
        partner.setOrigin(origin.substring(0, origin.lastIndexOf('.')));
        partner.setDomain(origin.substring(origin.lastIndexOf('.') + 1));
    }

    /** The partner listens on the channels; each message heard goes to the queue as "channel message". */
    private BlockingQueue<String> listen(String... channels) throws Exception {
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        // Counts one connectCallback per channel, so listening is confirmed on all of them before
        // returning.
        CountDownLatch connected = new CountDownLatch(channels.length);
        partner.subscribe(channels, new Callback() {
            @Override
            public void connectCallback(String channel, Object message) {
                connected.countDown();
            }

            @Override
            public void successCallback(String channel, Object message) {
                heard.add(channel + " " + message);
            }
        });
        assertTrue(connected.await(10, TimeUnit.SECONDS));
        return heard;
    }

    private static Set<Thread> senderThreads() {
        Set<Thread> threads = new HashSet<>();
        // Matches threads by the simple class name MessageSenderThread.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getClass().getSimpleName().equals("MessageSenderThread")) threads.add(t);
        return threads;
    }

    @Test
    public void aMessageInOneOfTwoChatsContinuesItsOwnIdsAndPushesEachPartner() throws Exception {
        partnerAtStandIn();
        HPSStorage.saveString("CURRENT_USER", "{'userId':'me'}");
        // Chat b's stored id 4 must not affect chat a, whose first message gets id 0.
        HPSStorage.saveString("CHAT_ID_" + b, "4");
        BlockingQueue<String> heard = listen("p1" + a, "p2" + a);
        ChatsHelper helper = new ChatsHelper("me", "demo", "demo");
        helper.connectAndListen(a, Arrays.asList("p1" + a, "p2" + a), null);
        helper.connectAndListen(b, Collections.singletonList("p" + b), null);
        List<Long> ids = new ArrayList<>();
        helper.sendMessage(a, "hi", (channel, message) -> ids.add(message.getId()));
        // Checked right away, so the callback has run by the time sendMessage returns.
        assertEquals(Collections.singletonList(0L), ids);
        Set<String> pushed = new HashSet<>();
        // Each poll waits up to 10 s. Both of a's partner channels must receive a push.
        for (int i = 0; i < 2; i++) {
            String push = heard.poll(10, TimeUnit.SECONDS);
            if (push != null) pushed.add(push.substring(0, push.indexOf(' ')));
        }
        assertEquals(new HashSet<>(Arrays.asList("p1" + a, "p2" + a)), pushed);
        partner.shutdown();
    }

    @Test
    public void leavingTheOnlyChatEndsItsSendingAndOpeningItAgainSendsAgain() throws Exception {
        partnerAtStandIn();
        BlockingQueue<String> heard = listen(a);
        Set<Thread> started = senderThreads();
        ChatsHelper helper = new ChatsHelper("me", "demo", "demo");
        helper.connectAndListen(a, Collections.emptyList(), null);
        // Waits until a sender thread that did not exist before appears.
        for (int i = 0; i < 50 && started.containsAll(senderThreads()); i++) AppFlow.settle();
        Set<Thread> mine = senderThreads();
        mine.removeAll(started);
        assertEquals(1, mine.size());
        // Unsubscribing from the only chat must end its sender thread within 10 s.
        helper.unsubscribe(a);
        Thread sending = mine.iterator().next();
        sending.join(10000);
        assertFalse(sending.isAlive());

        // Reconnecting starts sending again; partner must hear the "again" message on channel a.
        helper.connectAndListen(a, Collections.emptyList(), null);
        helper.sendMessage(a, "again", null);
        for (int i = 0; i < 50 && heard.isEmpty(); i++) AppFlow.settle();
        String sent = heard.remove();
        assertEquals("again", ChatMessageFabric.create(sent.substring(sent.indexOf(' ') + 1)).getMessage());
        partner.shutdown();
    }

    @Test
    public void aHistoryMessageThatIsNoChatMessageEndsTheConnectionWithAnError() throws Exception {
        partnerAtStandIn();
        CountDownLatch sent = new CountDownLatch(1);
        // A plain string in the history, not a chat message JSON.
        partner.publish(a, "hello", new Callback() {
            @Override
            public void successCallback(String channel, Object message) {
                sent.countDown();
            }
        });
        assertTrue(sent.await(10, TimeUnit.SECONDS));
        List<HPSResponse<ChatMessage>> got = new ArrayList<>();
        CountDownLatch completed = new CountDownLatch(1);
        new ChatsHelper("me", "demo", "demo").connectAndListen(a, Collections.singletonList("p" + a), null)
                .subscribe(got::add, e -> {}, completed::countDown);
        for (int i = 0; i < 50 && completed.getCount() > 0; i++) AppFlow.settle();
        assertEquals(0, completed.getCount());
        assertEquals(1, got.size());
        assertTrue(got.get(0).isErrorHappened());
        partner.shutdown();
    }
}
