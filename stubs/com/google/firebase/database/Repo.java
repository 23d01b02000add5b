// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), because it is not
// served: the in-memory tree, the listeners and the query engine behind the public classes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * One JSON tree per process: nested HashMaps with String/Long/Double/Boolean leaves, no nulls and
 * no empty maps. Writes may come from any thread, so the tree and the listeners are guarded by
 * LOCK; callbacks are always posted, never run inside the call that caused them.
 */
final class Repo {
    private static final Object LOCK = new Object();
    private static final String PUSH_CHARS =
            "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    /** ".info/connected" reads true: this database is always "online". */
    private static final Map<String, Object> INFO_ROOT =
            Collections.<String, Object>singletonMap(".info", Collections.singletonMap("connected", true));

    private static Object sRoot;
    private static final List<Registration> sRegistrations = new ArrayList<>();
    private static long sLastPushTime;
    private static long sPushCounter;

    private Repo() {
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener value;
        final ChildEventListener child;
        final boolean single;
        /** The view last handed to the listener, to diff the next one against. */
        Object last;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener value, ChildEventListener child, boolean single) {
            this.query = query;
            this.value = value;
            this.child = child;
            this.single = single;
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void reset() {
        synchronized (LOCK) {
            sRoot = null;
            for (Registration r : sRegistrations) {
                r.active = false;
            }
            sRegistrations.clear();
        }
    }

    /** Splits a slash path, skipping empty segments; rejects keys Firebase forbids. */
    static List<String> parse(String path, boolean atRoot) {
        List<String> out = new ArrayList<>();
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            boolean info = atRoot && out.isEmpty() && key.equals(".info");
            if (!info && (key.contains(".") || key.contains("#") || key.contains("$")
                    || key.contains("[") || key.contains("]"))) {
                throw new DatabaseException("Invalid Firebase Database path: " + path
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            out.add(key);
        }
        return out;
    }

    /** Time-based, so keys sort in creation order; the counter keeps keys of one millisecond apart. */
    static synchronized String pushKey() {
        long now = Math.max(System.currentTimeMillis(), sLastPushTime);
        sPushCounter = now == sLastPushTime ? sPushCounter + 1 : 0;
        sLastPushTime = now;
        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        long count = sPushCounter;
        for (int i = 19; i >= 8; i--) {
            key[i] = PUSH_CHARS.charAt((int) (count % 64));
            count /= 64;
        }
        return new String(key);
    }

    /** Applies every path of the update in one step, then tells the listeners whose data changed. */
    static void write(Map<List<String>, Object> update) {
        long now = System.currentTimeMillis();
        // Mapped before taking the lock: it calls model getters and may throw DatabaseException.
        Map<List<String>, Object> trees = new LinkedHashMap<>();
        for (Map.Entry<List<String>, Object> e : update.entrySet()) {
            trees.put(e.getKey(), Mapper.toTree(e.getValue(), now, 0));
        }
        synchronized (LOCK) {
            for (Map.Entry<List<String>, Object> e : trees.entrySet()) {
                sRoot = put(sRoot, e.getKey(), 0, e.getValue());
            }
            // Child listeners first, so value events of a change come after its child events.
            List<Registration> ordered = new ArrayList<>();
            for (Registration r : sRegistrations) {
                if (r.child != null) {
                    ordered.add(r);
                }
            }
            for (Registration r : sRegistrations) {
                if (r.child == null) {
                    ordered.add(r);
                }
            }
            for (final Registration r : ordered) {
                if (r.single || !touches(r.query.mPath, trees.keySet())) {
                    continue;
                }
                final Object current = view(r.query);
                if (!Objects.equals(current, r.last)) {
                    final Object old = r.last;
                    r.last = current;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(r, old, current);
                        }
                    });
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
        String key = path.get(i);
        Object child = put(map.get(key), path, i + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        // An emptied parent vanishes, as in Firebase.
        return map.isEmpty() ? null : map;
    }

    private static boolean touches(List<String> path, Iterable<List<String>> written) {
        for (List<String> w : written) {
            int n = Math.min(path.size(), w.size());
            if (path.subList(0, n).equals(w.subList(0, n))) {
                return true;
            }
        }
        return false;
    }

    static void addListener(Query query, ValueEventListener value, ChildEventListener child, boolean single) {
        final Registration r = new Registration(query, value, child, single);
        final Object initial;
        synchronized (LOCK) {
            // Kept apart from r.last, which writes may move on before this first delivery runs.
            initial = view(query);
            r.last = initial;
            sRegistrations.add(r);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (r.single) {
                    synchronized (LOCK) {
                        sRegistrations.remove(r);
                    }
                }
                deliver(r, null, initial);
            }
        });
    }

    /**
     * Through a plain location this removes the listener from every query at that location too;
     * through a query only from registrations on an equal query.
     */
    static void removeListener(Query query, Object listener) {
        synchronized (LOCK) {
            for (Iterator<Registration> it = sRegistrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if ((r.value == listener || r.child == listener) && r.query.mPath.equals(query.mPath)
                        && (query.isPlainLocation() || r.query.equals(query))) {
                    r.active = false;
                    it.remove();
                }
            }
        }
    }

    private static void deliver(Registration r, Object old, Object now) {
        if (!r.active) {
            return;
        }
        DatabaseReference ref = r.query.getRef();
        if (r.value != null) {
            r.value.onDataChange(new DataSnapshot(ref, now));
            return;
        }
        Map<String, Object> before = children(old);
        Map<String, Object> after = children(now);
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!after.containsKey(e.getKey()) && r.active) {
                r.child.onChildRemoved(new DataSnapshot(ref.childKey(e.getKey()), e.getValue()));
            }
        }
        Map<String, String> prevBefore = commonPredecessors(before, after);
        Map<String, String> prevAfter = commonPredecessors(after, before);
        String prev = null;
        for (Map.Entry<String, Object> e : after.entrySet()) {
            String key = e.getKey();
            DataSnapshot snapshot = new DataSnapshot(ref.childKey(key), e.getValue());
            if (!before.containsKey(key)) {
                if (r.active) {
                    r.child.onChildAdded(snapshot, prev);
                }
            } else {
                if (!Objects.equals(prevBefore.get(key), prevAfter.get(key)) && r.active) {
                    r.child.onChildMoved(snapshot, prev);
                }
                if (!Objects.equals(before.get(key), e.getValue()) && r.active) {
                    r.child.onChildChanged(snapshot, prev);
                }
            }
            prev = key;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object view) {
        return view instanceof Map ? (Map<String, Object>) view : Collections.<String, Object>emptyMap();
    }

    /** For each key of list also in other: the key before it in list, counting only such keys. */
    private static Map<String, String> commonPredecessors(Map<String, Object> list, Map<String, Object> other) {
        Map<String, String> out = new HashMap<>();
        String prev = null;
        for (String key : list.keySet()) {
            if (other.containsKey(key)) {
                out.put(key, prev);
                prev = key;
            }
        }
        return out;
    }

    /** What a listener on the query sees now: an ordered copy, or the query's matching children in order. */
    @SuppressWarnings("unchecked")
    private static Object view(Query query) {
        List<String> path = query.mPath;
        Object node = get(!path.isEmpty() && path.get(0).equals(".info") ? INFO_ROOT : sRoot, path);
        if (query.isPlainLocation() || !(node instanceof Map)) {
            return copy(node);
        }
        final List<String> orderBy = query.mOrderBy;
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            if (!query.mHasEqual || compareValues(orderValue(e.getValue(), orderBy), query.mEqual) == 0) {
                entries.add(e);
            }
        }
        Collections.sort(entries, (a, b) -> {
            int c = compareValues(orderValue(a.getValue(), orderBy), orderValue(b.getValue(), orderBy));
            return c != 0 ? c : compareKeys(a.getKey(), b.getKey());
        });
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) {
            out.put(e.getKey(), copy(e.getValue()));
        }
        return out.isEmpty() ? null : out;
    }

    /** Without orderByChild, equalTo has no child to compare, so every child's value counts as null. */
    private static Object orderValue(Object child, List<String> orderBy) {
        return orderBy == null ? null : get(child, orderBy);
    }

    private static Object get(Object node, List<String> path) {
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Deep copy with children in key order. */
    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        List<String> keys = new ArrayList<>();
        for (Object key : ((Map<?, ?>) node).keySet()) {
            keys.add((String) key);
        }
        Collections.sort(keys, Repo::compareKeys);
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : keys) {
            out.put(key, copy(((Map<?, ?>) node).get(key)));
        }
        return out;
    }

    /** Firebase key order: keys that are 32-bit integers first, numerically, then the rest as strings. */
    static int compareKeys(String a, String b) {
        Integer ia = intKey(a);
        Integer ib = intKey(b);
        if (ia != null && ib != null) {
            return ia.compareTo(ib);
        }
        if (ia != null || ib != null) {
            return ia != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    /** Firebase value order: null, false, true, numbers, strings, objects; numbers compare by value. */
    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) {
            return c;
        }
        if (a instanceof Number) {
            if (a instanceof Long && b instanceof Long) {
                return Long.compare((Long) a, (Long) b);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }
}
