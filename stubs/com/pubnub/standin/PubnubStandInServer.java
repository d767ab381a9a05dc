/*
 * Stand-in for the PubNub network service that the real SDK com.pubnub:pubnub-android:3.7.4 talks
 * to; that service cannot be reached here. It serves on loopback, over plain HTTP, the REST calls
 * the SDK makes for the app: subscribe (long poll), publish, history, push registration, leave and
 * time. Messages are kept in memory in publish order; push payloads (pn_gcm, pn_apns) are stored
 * and delivered like any other message, nothing is sent to a push gateway.
 */
package com.pubnub.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;

public class PubnubStandInServer {

    /** How long a subscribe waits for a message before it answers with no messages. */
    private static final long POLL_MS = 60000;

    private final HttpServer server;
    /** Every published message as {timetoken, channel, message JSON}, oldest first. */
    private final List<String[]> log = new ArrayList<>();
    /** Push registration id to the channels it is registered on. */
    private final Map<String, Set<String>> devices = new HashMap<>();
    private long lastToken;

    private PubnubStandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    public static PubnubStandInServer start(int port) throws IOException {
        PubnubStandInServer s = new PubnubStandInServer(port);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        // The SDK URL-encodes every path part and query value, so the raw path splits safely.
        String[] p = ex.getRequestURI().getRawPath().split("/");
        Map<String, String> q = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
            }
        }
        String body;
        if (p[1].equals("time")) {
            // /time/0
            body = "[" + nextToken() + "]";
        } else if (p[1].equals("publish")) {
            // /publish/{pub key}/{sub key}/{signature}/{channel}/0/{message JSON}
            body = publish(dec(p[5]), dec(p[7]));
        } else if (p[1].equals("subscribe")) {
            // /subscribe/{sub key}/{channel,channel}/0/{timetoken}
            try {
                body = subscribe(Arrays.asList(dec(p[3]).split(",")), Long.parseLong(p[5]));
            } catch (InterruptedException e) {
                return;
            }
        } else if (p[2].equals("history")) {
            // /v2/history/sub-key/{sub key}/channel/{channel}?count&reverse&include_token[&start][&end]
            body = history(dec(p[6]), q);
        } else if (p[2].equals("push")) {
            // /v1/push/sub-key/{sub key}/devices/{registration id}?type=gcm&add|remove={channels}
            body = push(dec(p[6]), q.get("add"), q.get("remove"));
        } else {
            // /v2/presence/sub_key/{sub key}/channel/{channel}/leave: presence is not tracked.
            body = "{\"status\": 200, \"message\": \"OK\", \"service\": \"Presence\"}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String dec(String s) throws IOException {
        return URLDecoder.decode(s, "UTF-8");
    }

    /** Time tokens count 100 ns steps since 1970, like PubNub's, and never repeat. */
    private synchronized long nextToken() {
        lastToken = Math.max(lastToken + 1, System.currentTimeMillis() * 10000);
        return lastToken;
    }

    private synchronized String publish(String channel, String message) {
        String token = String.valueOf(nextToken());
        log.add(new String[]{token, channel, message});
        notifyAll();
        return "[1,\"Sent\",\"" + token + "\"]";
    }

    /**
     * Timetoken 0 answers at once with the current timetoken. Otherwise it answers with the messages
     * on the channels published after the timetoken, waiting for one up to POLL_MS. The SDK reads
     * [[messages], "next timetoken"] and, when a third element is present, one channel name per
     * message from it.
     */
    private synchronized String subscribe(List<String> channels, long token)
            throws InterruptedException {
        if (token == 0) return "[[],\"" + nextToken() + "\"]";
        long until = System.currentTimeMillis() + POLL_MS;
        List<String> messages = new ArrayList<>(), names = new ArrayList<>();
        String next = String.valueOf(token);
        while (true) {
            for (String[] e : log) {
                if (channels.contains(e[1]) && Long.parseLong(e[0]) > token) {
                    messages.add(e[2]);
                    names.add(e[1]);
                    next = e[0];
                }
            }
            long left = until - System.currentTimeMillis();
            if (!messages.isEmpty() || left <= 0) break;
            wait(left);
        }
        if (messages.isEmpty()) return "[[],\"" + next + "\"]";
        return "[[" + String.join(",", messages) + "],\"" + next + "\",\""
                + String.join(",", names) + "\"]";
    }

    /**
     * Messages with end <= timetoken < start; reverse takes the oldest count of them instead of
     * the newest. Answers [[messages oldest first], first timetoken, last timetoken], 0 for both
     * when empty; include_token wraps each message as {"message": ..., "timetoken": ...}.
     */
    private synchronized String history(String channel, Map<String, String> q) {
        int count = Integer.parseInt(q.get("count"));
        long start = q.containsKey("start") ? Long.parseLong(q.get("start")) : Long.MAX_VALUE;
        long end = q.containsKey("end") ? Long.parseLong(q.get("end")) : 0;
        List<String[]> found = new ArrayList<>();
        for (String[] e : log) {
            long t = Long.parseLong(e[0]);
            if (e[1].equals(channel) && t < start && t >= end) found.add(e);
        }
        int n = Math.min(count, found.size());
        List<String[]> page = "true".equals(q.get("reverse"))
                ? found.subList(0, n) : found.subList(found.size() - n, found.size());
        List<String> items = new ArrayList<>();
        for (String[] e : page) {
            items.add("true".equals(q.get("include_token"))
                    ? "{\"message\":" + e[2] + ",\"timetoken\":" + e[0] + "}" : e[2]);
        }
        return "[[" + String.join(",", items) + "],"
                + (n == 0 ? "0,0" : page.get(0)[0] + "," + page.get(n - 1)[0]) + "]";
    }

    /** Adds or removes channels of a registration id; with neither, lists its channels. */
    private synchronized String push(String device, String add, String remove) {
        Set<String> channels = devices.computeIfAbsent(device, d -> new TreeSet<>());
        if (add != null) channels.addAll(Arrays.asList(add.split(",")));
        if (remove != null) channels.removeAll(Arrays.asList(remove.split(",")));
        if (add != null || remove != null) return "[1,\"Modified Channels\"]";
        List<String> quoted = new ArrayList<>();
        for (String c : channels) quoted.add("\"" + c + "\"");
        return "[" + String.join(",", quoted) + "]";
    }
}
