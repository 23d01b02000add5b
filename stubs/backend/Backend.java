// Stand-in for the app's back end (the server that works the queue nodes of the Firebase Realtime
// Database), because that server is not here. It applies each request the app queues to the data
// of the database stand-in in the plainest way and writes the result node the app waits for; it
// also starts the REST API stand-in (ApiServer). Only the public Firebase API is used.
package backend;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public final class Backend {
    private static final String TX_QUEUE = "userPlacePromotionTransactionsQueue";

    private final FirebaseDatabase mDb;
    private final ArrayDeque<Job> mJobs = new ArrayDeque<>();
    private boolean mBusy;

    /** Reads from root and puts every write into update, which is applied in one step. */
    private interface Job {
        void run(DataSnapshot root, Map<String, Object> update);
    }

    private interface Handler {
        void handle(DataSnapshot request, DataSnapshot root, Map<String, Object> update);
    }

    private Backend(FirebaseDatabase db) {
        mDb = db;
    }

    /** Called by the database stand-in when it starts; uses only db, never FirebaseDatabase.getInstance(). */
    public static synchronized void start(FirebaseDatabase db) {
        new Backend(db).listen();
        ApiServer.start(db);
    }

    private void listen() {
        onRequest("redeemQueue", this::redeem);
        onRequest("redeemPointsQueue", this::redeemPoints);
        onRequest("redeemCouponsQueue", this::redeemCoupon);
        onRequest("redeemGroupPointsQueue", this::redeemGroupPoints);
        onRequest("addToGroupQueue", this::addToGroup);
        onRequest("removeFromGroupQueue", this::removeFromGroup);
        onRequest("search/explore/queries", this::search);
        // Transactions sit three levels down (uid/place/promotion/tx); a change under a user books
        // that user's next queued transaction, and booking it (a change again) books the one after.
        mDb.getReference(TX_QUEUE).addChildEventListener(new ChildListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previous) {
                final String uid = snapshot.getKey();
                enqueue((root, update) -> nextTransaction(root, uid, update));
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String previous) {
                onChildAdded(snapshot, previous);
            }
        });
    }

    /** Each request is handled once and then taken off its queue, in the same write as its result. */
    private void onRequest(final String queue, final Handler handler) {
        mDb.getReference(queue).addChildEventListener(new ChildListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String previous) {
                final String key = snapshot.getKey();
                enqueue((root, update) -> {
                    DataSnapshot request = root.child(queue).child(key);
                    if (request.exists()) {
                        update.put(queue + "/" + key, null);
                        handler.handle(request, root, update);
                    }
                });
            }
        });
    }

    // ---- one job at a time, each on a fresh read of the whole tree ----

    /**
     * Jobs run one after another so that each reads what the one before wrote (a read sees the
     * tree as it is when the read is asked for). Runs on the main looper, as the callbacks do.
     */
    private void enqueue(Job job) {
        mJobs.add(job);
        if (!mBusy) {
            next();
        }
    }

    private void next() {
        final Job job = mJobs.poll();
        mBusy = job != null;
        if (job == null) {
            return;
        }
        mDb.getReference().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot root) {
                Map<String, Object> update = new HashMap<>();
                try {
                    job.run(root, update);
                    if (!update.isEmpty()) {
                        mDb.getReference().updateChildren(update);
                    }
                } catch (RuntimeException e) {
                    // A malformed request is left where it is; the other queues go on.
                    Timber.e(e, "backend stand-in: request failed");
                }
                next();
            }

            @Override
            public void onCancelled(DatabaseError error) {
                next();
            }
        });
    }

    // ---- redeem queues ----

    /** 90: no keys given, 91: a completed promotion not found, 92: one already used. */
    private void redeem(DataSnapshot request, DataSnapshot root, Map<String, Object> update) {
        String uid = str(request.child("user_id"));
        DataSnapshot keys = request.child("completed_promotion_keys");
        int error = keys.hasChildren() ? 0 : 90;
        for (DataSnapshot key : keys.getChildren()) {
            DataSnapshot completed = root.child("completedPromotions").child(key.getKey());
            if (!completed.exists()) {
                error = 91;
                break;
            }
            if (bool(completed.child("has_used"))) {
                error = 92;
                break;
            }
        }
        if (error == 0) {
            for (DataSnapshot key : keys.getChildren()) {
                update.put("completedPromotions/" + key.getKey() + "/has_used", true);
                update.put("completedPromotions/" + key.getKey() + "/used_date", ServerValue.TIMESTAMP);
                update.put("pendingRewards/" + uid + "/" + key.getKey(), null);
            }
        }
        update.put("redeemQueueResult/" + request.getKey(), verdict(error));
    }

    /**
     * 100: fewer points than asked. The balance is the one the app shows; the app itself books the
     * spent points as a negative transaction once this answers valid.
     */
    private void redeemPoints(DataSnapshot request, DataSnapshot root, Map<String, Object> update) {
        String uid = str(request.child("user_id"));
        String promotionId = str(request.child("promotion_id"));
        long points = num(request.child("points"));
        long balance = balance(root, uid, promotionId, groupOf(root, uid, promotionId));
        update.put("redeemPointsResult/" + request.getKey(), verdict(points > balance ? 100 : 0));
    }

    /** 200: this user has used the coupon before. */
    private void redeemCoupon(DataSnapshot request, DataSnapshot root, Map<String, Object> update) {
        String uid = str(request.child("user_id"));
        String couponId = str(request.child("coupon_id"));
        boolean used = root.child("userUsedCoupons").child(uid).hasChild(couponId);
        if (!used) {
            update.put("userUsedCoupons/" + uid + "/" + couponId, true);
        }
        update.put("redeemCouponsResult/" + request.getKey(), verdict(used ? 200 : 0));
    }

    /** 300: fewer group points than asked; otherwise they come off the user's group balance. */
    private void redeemGroupPoints(DataSnapshot request, DataSnapshot root, Map<String, Object> update) {
        String uid = str(request.child("user_id"));
        String groupId = str(request.child("group_id"));
        long points = num(request.child("points"));
        long have = num(root.child("userGroupPoints").child(uid).child(groupId));
        if (points <= have) {
            update.put("userGroupPoints/" + uid + "/" + groupId, have - points);
        }
        update.put("redeemGroupPointsResult/" + request.getKey(), verdict(points > have ? 300 : 0));
    }

    private static Map<String, Object> verdict(int errorCode) {
        Map<String, Object> result = new HashMap<>();
        result.put("valid", errorCode == 0);
        if (errorCode != 0) {
            result.put("error_code", errorCode);
        }
        return result;
    }

    // ---- promotion groups ----

    /**
     * 22: adding oneself, 20: the target already shares this promotion in a group. The target
     * joins the adder's group for the promotion, which is made (adder as owner) when there is none.
     */
    private void addToGroup(DataSnapshot request, DataSnapshot root, Map<String, Object> update) {
        String by = str(request.child("by_user_id"));
        String target = str(request.child("target_user_id"));
        String promotionId = str(request.child("promotion_id"));
        int error = by.equals(target) ? 22
                : root.child("userGroups").child(target).hasChild(promotionId) ? 20 : 0;
        if (error == 0) {
            String groupId = groupOf(root, by, promotionId);
            if (groupId == null) {
                groupId = mDb.getReference("groups").push().getKey();
                update.put("groups/" + groupId + "/promotion_id", promotionId);
                update.put("groups/" + groupId + "/place_id", str(request.child("place_id")));
                update.put("groups/" + groupId + "/created_at", ServerValue.TIMESTAMP);
                update.put("groups/" + groupId + "/users/" + by, member(by, true));
                update.put("userGroups/" + by + "/" + promotionId, groupId);
            }
            update.put("groups/" + groupId + "/users/" + target, member(target, false));
            update.put("userGroups/" + target + "/" + promotionId, groupId);
        }
        update.put("addToGroupResult/" + request.getKey(), groupVerdict(error));
    }

    /** 110: the target is not a member of the group. */
    private void removeFromGroup(DataSnapshot request, DataSnapshot root, Map<String, Object> update) {
        String target = str(request.child("target_user_id"));
        String groupId = str(request.child("group_id"));
        boolean member = root.child("groups").child(groupId).child("users").hasChild(target);
        if (member) {
            update.put("groups/" + groupId + "/users/" + target, null);
            update.put("userGroups/" + target + "/" + str(request.child("promotion_id")), null);
        }
        update.put("removeFromGroupResult/" + request.getKey(), groupVerdict(member ? 0 : 110));
    }

    private static Map<String, Object> member(String uid, boolean owner) {
        Map<String, Object> user = new HashMap<>();
        user.put("user_id", uid);
        user.put("owner", owner);
        user.put("joined_at", System.currentTimeMillis());
        return user;
    }

    private static Map<String, Object> groupVerdict(int error) {
        Map<String, Object> result = new HashMap<>();
        result.put("success", error == 0);
        if (error != 0) {
            result.put("error", error);
        }
        return result;
    }

    // ---- stamp and point transactions ----

    private void nextTransaction(DataSnapshot root, String uid, Map<String, Object> update) {
        for (DataSnapshot place : root.child(TX_QUEUE).child(uid).getChildren()) {
            for (DataSnapshot promotion : place.getChildren()) {
                for (DataSnapshot tx : promotion.getChildren()) {
                    book(root, uid, place.getKey(), promotion.getKey(), tx, update);
                    return;
                }
            }
        }
    }

    /**
     * Moves one queued transaction to transactions/{key} with the fields the app queries
     * (filter/promotion_user, group_id when the user shares the promotion in a group), or reverses
     * it with an inbox message when a check fails. A stamp collect then counts the stamps and writes
     * one completed promotion (and pending reward) per full card.
     */
    private void book(DataSnapshot root, String uid, String placeId, String promotionId, DataSnapshot tx,
                      Map<String, Object> update) {
        update.put(TX_QUEUE + "/" + uid + "/" + placeId + "/" + promotionId + "/" + tx.getKey(), null);
        if (root.child("transactions").hasChild(tx.getKey())) {
            return;
        }
        DataSnapshot promotion = root.child("promotions").child(promotionId);
        boolean collect = "collect".equals(str(tx.child("action")));
        int error = collect ? check(root, promotion, tx) : 0;
        if (error != 0) {
            reverse(uid, placeId, promotion, tx, error, update);
            return;
        }
        String groupId = groupOf(root, uid, promotionId);
        @SuppressWarnings("unchecked")
        Map<String, Object> record = (Map<String, Object>) tx.getValue();
        Map<String, Object> filter = new HashMap<>();
        filter.put("promotion_user", promotionId + "|" + uid);
        record.put("filter", filter);
        record.put("group_id", groupId);
        update.put("transactions/" + tx.getKey(), record);

        long amount = num(tx.child("amount"));
        if (!collect || amount <= 0) {
            return;
        }
        if ("stamp".equals(str(tx.child("type")))) {
            String countPath = "userPromotionStampCount/" + uid + "/" + promotionId;
            update.put(countPath, num(root.child(countPath)) + amount);
            long perCard = num(promotion.child("stamps"));
            long before = balance(root, uid, promotionId, groupId);
            long fullCards = perCard > 0 ? (before + amount) / perCard - before / perCard : 0;
            for (long i = 0; i < fullCards; i++) {
                complete(uid, placeId, promotionId, update);
            }
        }
    }

    /** The transaction error codes the app names, as far as the stored data can decide them. */
    private static int check(DataSnapshot root, DataSnapshot promotion, DataSnapshot tx) {
        long now = System.currentTimeMillis();
        if (!promotion.exists()) {
            return 20;
        }
        if (!bool(promotion.child("active")) || bool(promotion.child("archived"))) {
            return 22;
        }
        if (num(promotion.child("start_date")) > now) {
            return 23;
        }
        long end = num(promotion.child("end_date"));
        if (end > 0 && now > end) {
            return 21;
        }
        int qr = checkSource(root, "qrcodes", str(tx.child("qr_code_id")));
        if (qr != 0) {
            return qr == 1 ? 24 : 25;
        }
        int beacon = checkSource(root, "beacons", str(tx.child("beacon_id")));
        return beacon == 0 ? 0 : beacon == 1 ? 28 : 29;
    }

    /** 0: none named or fine, 1: missing, 2: inactive or archived. */
    private static int checkSource(DataSnapshot root, String node, String id) {
        if (id == null || id.isEmpty()) {
            return 0;
        }
        DataSnapshot source = root.child(node).child(id);
        if (!source.exists()) {
            return 1;
        }
        return bool(source.child("active")) && !bool(source.child("archived")) ? 0 : 2;
    }

    /** The inbox form of a reversed transaction (Message: strings, error_type "transaction"). */
    private void reverse(String uid, String placeId, DataSnapshot promotion, DataSnapshot tx, int error,
                         Map<String, Object> update) {
        long now = System.currentTimeMillis();
        long date = num(tx.child("date"));
        String title = str(promotion.child("title"));
        Map<String, Object> message = new HashMap<>();
        message.put("error_type", "transaction");
        message.put("error_code", String.valueOf(error));
        message.put("transaction_key", tx.getKey());
        message.put("transaction_date", String.valueOf(date > 0 ? date : now));
        message.put("transaction_type", str(tx.child("type")));
        message.put("transaction_promotion_name", title != null ? title : promotion.getKey());
        message.put("transaction_amount", String.valueOf(num(tx.child("amount"))));
        message.put("place_id", placeId);
        message.put("read", false);
        message.put("archived", false);
        message.put("date", now);
        message.put("inverted_date", -now);
        update.put("userMessages/" + uid + "/" + mDb.getReference("userMessages").push().getKey(), message);
    }

    private void complete(String uid, String placeId, String promotionId, Map<String, Object> update) {
        String key = mDb.getReference("completedPromotions").push().getKey();
        Map<String, Object> filter = new HashMap<>();
        filter.put("user_used", uid + "|false");
        filter.put("user_place_used", uid + "|" + placeId + "|false");
        filter.put("user_promotion_used", uid + "|" + promotionId + "|false");
        Map<String, Object> completed = new HashMap<>();
        completed.put("place_id", placeId);
        completed.put("promotion_id", promotionId);
        completed.put("user_id", uid);
        completed.put("has_used", false);
        completed.put("date", ServerValue.TIMESTAMP);
        completed.put("filter", filter);
        update.put("completedPromotions/" + key, completed);
        update.put("pendingRewards/" + uid + "/" + key, true);
    }

    /** As StampsFragment counts: the group's transactions, or the user's own outside any group. */
    private static long balance(DataSnapshot root, String uid, String promotionId, String groupId) {
        long sum = 0;
        for (DataSnapshot t : root.child("transactions").getChildren()) {
            boolean counts = groupId != null ? groupId.equals(str(t.child("group_id")))
                    : !t.hasChild("group_id") && (promotionId + "|" + uid).equals(str(t.child("filter/promotion_user")));
            if (counts) {
                sum += num(t.child("amount"));
            }
        }
        return sum;
    }

    private static String groupOf(DataSnapshot root, String uid, String promotionId) {
        return str(root.child("userGroups").child(uid).child(promotionId));
    }

    // ---- explore search ----

    /**
     * Hits are the active, unarchived places and promotions whose name/tags or title hold the query
     * (any case), kept by the "field:value" terms of the filters the app writes: clauses joined by
     * " AND ", alternatives in brackets joined by " OR ". A hit carries the stored fields plus type,
     * objectID and, for promotions, place_country_id and place_category_id.
     */
    private void search(DataSnapshot request, DataSnapshot root, Map<String, Object> update) {
        String query = nz(str(request.child("query"))).toLowerCase();
        String filters = str(request.child("filters"));
        List<Map<String, Object>> hits = new ArrayList<>();
        for (DataSnapshot place : root.child("places").getChildren()) {
            String text = nz(str(place.child("name"))) + " " + nz(str(place.child("tags")));
            Map<String, Object> hit = hit(place, "place", text, query);
            if (hit != null && passes(filters, hit)) {
                hits.add(hit);
            }
        }
        for (DataSnapshot promotion : root.child("promotions").getChildren()) {
            Map<String, Object> hit = hit(promotion, "promotion", nz(str(promotion.child("title"))), query);
            if (hit != null) {
                DataSnapshot place = root.child("places").child(nz(str(promotion.child("place_id"))));
                hit.put("place_country_id", str(place.child("country_id")));
                hit.put("place_category_id", str(place.child("category_id")));
                if (passes(filters, hit)) {
                    hits.add(hit);
                }
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("nbHits", hits.size());
        result.put("hits", hits);
        update.put("search/explore/results/" + request.getKey(), result);
    }

    private static Map<String, Object> hit(DataSnapshot item, String type, String text, String query) {
        if (!bool(item.child("active")) || bool(item.child("archived")) || !text.toLowerCase().contains(query)) {
            return null;
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> hit = (Map<String, Object>) item.getValue();
        hit.put("type", type);
        hit.put("objectID", item.getKey());
        return hit;
    }

    private static boolean passes(String filters, Map<String, Object> hit) {
        if (filters == null || filters.isEmpty()) {
            return true;
        }
        for (String clause : filters.split(" AND ")) {
            boolean any = false;
            for (String term : clause.replace("(", "").replace(")", "").split(" OR ")) {
                int colon = term.indexOf(':');
                if (colon > 0 && term.substring(colon + 1).trim()
                        .equals(String.valueOf(hit.get(term.substring(0, colon).trim())))) {
                    any = true;
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    // ---- reading stored values ----

    static String str(DataSnapshot snapshot) {
        Object value = snapshot.getValue();
        return value instanceof String ? (String) value : null;
    }

    private static long num(DataSnapshot snapshot) {
        Object value = snapshot.getValue();
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    private static boolean bool(DataSnapshot snapshot) {
        return Boolean.TRUE.equals(snapshot.getValue());
    }

    private static String nz(String value) {
        return value == null ? "" : value;
    }

    /** Only onChildAdded matters to most listeners here. */
    private abstract static class ChildListener implements ChildEventListener {
        @Override
        public void onChildChanged(DataSnapshot snapshot, String previous) {
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previous) {
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    }
}
