// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database), which no
// registry here serves. One JSON tree in memory per process, read from and saved after each write to
// the file named by the system property firebase.database.file when it is set. Values are kept as the
// real one keeps them: maps of children, Strings, Longs, Doubles, Booleans; lists become children
// keyed "0", "1", ... and empty nodes vanish. Listeners are called on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseDatabase {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Object NONE = new Object();
    private static FirebaseDatabase instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * The library has no such file: its data lives on the server and, with persistence on, in its
     * own disk cache. Here the whole tree is rewritten as JSON to this file on each write when the
     * property is set.
     */
    private final String file = System.getProperty("firebase.database.file", "");
    private final Random random = new Random();
    // Each entry is {query, listener, last result}; nodes are never changed once built, so the last
    // result can be kept as it is.
    private final List<Object[]> listeners = new CopyOnWriteArrayList<>();
    Object root;

    private FirebaseDatabase() {
        if (!file.isEmpty() && Files.exists(Paths.get(file))) {
            try (Reader r = Files.newBufferedReader(Paths.get(file))) {
                root = fromJson(JsonParser.parseReader(r));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * No FirebaseApp is needed here; the library's getInstance throws IllegalStateException when
     * the default FirebaseApp has not been initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    synchronized Task<Void> write(DatabaseReference ref, Object value, DatabaseReference.CompletionListener listener) {
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        root = put(root, split(ref.path), 0, toNode(value));
        if (!file.isEmpty()) {
            try {
                Files.write(Paths.get(file), new Gson().toJson(toValue(root)).getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        for (Object[] e : listeners) fire(e);
        // Completion is posted right after the in-memory change and never carries an error, unlike
        // the library, which completes a write only once the server has accepted or rejected it.
        main.post(() -> {
            if (listener != null) listener.onComplete(null, ref);
            done.setResult(null);
        });
        return done.getTask();
    }

    synchronized void once(Query query, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(query.ref(), query.read());
        main.post(() -> listener.onDataChange(snapshot));
    }

    synchronized void listen(Query query, Object listener) {
        Object[] e = {query, listener, NONE};
        listeners.add(e);
        fire(e);
    }

    synchronized void unlisten(Query query, Object listener) {
        for (Object[] e : listeners) {
            if (e[1] == listener && ((Query) e[0]).spec().equals(query.spec())) listeners.remove(e);
        }
    }

    // Value listeners hear of every change of the query's result; child listeners hear which
    // children left, came or changed.
    private void fire(Object[] e) {
        Query query = (Query) e[0];
        Object was = e[2], is = e[2] = query.read();
        DataSnapshot now = new DataSnapshot(query.ref(), is);
        if (e[1] instanceof ValueEventListener) {
            if (was == NONE || !Objects.equals(was, is)) post(e, () -> ((ValueEventListener) e[1]).onDataChange(now));
            return;
        }
        ChildEventListener listener = (ChildEventListener) e[1];
        Map<?, ?> before = was instanceof Map ? (Map<?, ?>) was : Collections.emptyMap();
        Map<?, ?> after = is instanceof Map ? (Map<?, ?>) is : Collections.emptyMap();
        for (Object key : before.keySet()) {
            if (!after.containsKey(key)) post(e, () -> listener.onChildRemoved(new DataSnapshot(query.ref(), was).child((String) key)));
        }
        String previous = null;
        for (Map.Entry<?, ?> child : after.entrySet()) {
            String key = (String) child.getKey(), p = previous;
            if (!before.containsKey(key)) post(e, () -> listener.onChildAdded(now.child(key), p));
            else if (!before.get(key).equals(child.getValue())) post(e, () -> listener.onChildChanged(now.child(key), p));
            previous = key;
        }
    }

    private void post(Object[] e, Runnable r) {
        main.post(() -> {
            if (listeners.contains(e)) r.run();
        });
    }

    // Push keys start with the time, so they sort in the order they were made.
    String pushKey() {
        StringBuilder key = new StringBuilder();
        long time = System.currentTimeMillis();
        for (int i = 0; i < 8; i++, time /= 64) key.insert(0, PUSH_CHARS.charAt((int) (time % 64)));
        // Each key gets fresh random characters. The library instead increments the previous key's
        // random part for keys made in the same millisecond, so they still sort in creation order;
        // here two such keys may sort either way.
        for (int i = 0; i < 12; i++) key.append(PUSH_CHARS.charAt(random.nextInt(64)));
        return key.toString();
    }

    static String[] split(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static Object get(Object node, String path) {
        for (String key : split(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    // Copies the maps along the path, so nodes handed out earlier stay as they were. Removing below
    // a plain value leaves that value, as the real one does.
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) return value;
        if (value == null && node != null && !(node instanceof Map)) return node;
        Map<String, Object> map = node instanceof Map ? new HashMap<>((Map<String, Object>) node) : new HashMap<>();
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) map.remove(keys[i]);
        else map.put(keys[i], child);
        return map.isEmpty() ? null : map;
    }

    // A value as it is stored: plain objects by their public fields and getters, whole numbers as
    // Long, nulls and empty maps dropped.
    static Object toNode(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) return ((Number) value).longValue();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        Map<String, Object> children = new HashMap<>();
        if (value instanceof Map) {
            // Keys are taken as given; the library rejects keys containing '.', '#', '$', '[' or
            // ']' with a DatabaseException.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) children.put(String.valueOf(e.getKey()), e.getValue());
        } else if (value instanceof List) {
            for (int i = 0; i < ((List<?>) value).size(); i++) children.put(String.valueOf(i), ((List<?>) value).get(i));
        } else {
            try {
                for (Field f : value.getClass().getFields()) {
                    if ((f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) children.put(f.getName(), f.get(value));
                }
                for (Method m : value.getClass().getMethods()) {
                    String name = m.getName();
                    int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                    if (prefix > 0 && name.length() > prefix && m.getParameterTypes().length == 0 && m.getReturnType() != void.class
                            && !Modifier.isStatic(m.getModifiers()) && m.getDeclaringClass() != Object.class) {
                        char[] property = name.substring(prefix).toCharArray();
                        for (int i = 0; i < property.length && Character.isUpperCase(property[i]); i++) property[i] = Character.toLowerCase(property[i]);
                        children.put(new String(property), m.invoke(value));
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        Map<String, Object> node = new HashMap<>();
        for (Map.Entry<String, Object> e : children.entrySet()) {
            Object child = toNode(e.getValue());
            if (child != null) node.put(e.getKey(), child);
        }
        return node.isEmpty() ? null : node;
    }

    // A node as getValue() gives it: HashMaps, or ArrayLists where the keys are mostly 0..n.
    static Object toValue(Object node) {
        if (!(node instanceof Map)) return node;
        Map<?, ?> map = (Map<?, ?>) node;
        int max = -1;
        for (Object key : map.keySet()) {
            Integer i = intKey((String) key);
            max = i == null || i < 0 || max == -2 ? -2 : Math.max(max, i);
        }
        if (max >= 0 && max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<?, ?> e : map.entrySet()) list.set(intKey((String) e.getKey()), toValue(e.getValue()));
            return list;
        }
        HashMap<String, Object> value = new HashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) value.put((String) e.getKey(), toValue(e.getValue()));
        return value;
    }

    static Integer intKey(String key) {
        try {
            int i = Integer.parseInt(key);
            return String.valueOf(i).equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Object fromJson(JsonElement json) {
        if (json.isJsonNull()) return null;
        if (json.isJsonObject()) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) map.put(e.getKey(), fromJson(e.getValue()));
            return toNode(map);
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) list.add(fromJson(e));
            return toNode(list);
        }
        JsonPrimitive p = json.getAsJsonPrimitive();
        if (!p.isNumber()) return p.isBoolean() ? p.getAsBoolean() : p.getAsString();
        BigDecimal n = p.getAsBigDecimal();
        try {
            return n.longValueExact();
        } catch (ArithmeticException e) {
            return n.doubleValue();
        }
    }
}
