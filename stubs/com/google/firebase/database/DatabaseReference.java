// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database), because it is not
// served; only the members the app calls.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(List<String> path) {
        super(path, null, false, null);
    }

    /** path may hold several segments ("a/b"); empty segments are skipped. */
    public DatabaseReference child(String path) {
        List<String> full = new ArrayList<>(mPath);
        full.addAll(Repo.parse(path, mPath.isEmpty()));
        return new DatabaseReference(full);
    }

    /** One stored key, taken as is (stored keys are not checked again). */
    DatabaseReference childKey(String key) {
        List<String> full = new ArrayList<>(mPath);
        full.add(key);
        return new DatabaseReference(full);
    }

    /** Null for the root. */
    public String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    /** A child with a new key that sorts after every key pushed before it. */
    public DatabaseReference push() {
        return child(Repo.pushKey());
    }

    public Task<Void> setValue(Object value) {
        write(value);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        write(value);
        complete(listener);
    }

    /** Keys are paths relative to this location, all applied in one step. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Repo.write(relative(update));
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        Repo.write(relative(update));
        complete(listener);
    }

    private void write(Object value) {
        Map<List<String>, Object> one = new LinkedHashMap<>();
        one.put(mPath, value);
        Repo.write(one);
    }

    private Map<List<String>, Object> relative(Map<String, Object> update) {
        Map<List<String>, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            out.put(child(e.getKey()).mPath, e.getValue());
        }
        return out;
    }

    private void complete(final CompletionListener listener) {
        if (listener != null) {
            Repo.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }
}
