// Stand-in for Firebase App Indexing's FirebaseAppIndex: an on-device index of the app's content,
// kept in memory by URL.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseAppIndex {
    private static final FirebaseAppIndex instance = new FirebaseAppIndex();
    private final Map<String, Indexable> index = new ConcurrentHashMap<>();

    private FirebaseAppIndex() {
    }

    public static FirebaseAppIndex getInstance() {
        return instance;
    }

    /**
     * Keeps the indexables in this in-memory map only, rather than in the device's on-device index
     * as the real Firebase call does; one missing url fails the whole batch before anything is
     * stored.
     */
    public Task<Void> update(Indexable... indexables) {
        for (Indexable indexable : indexables) {
            if (indexable.getUrl() == null) {
                return Tasks.forException(new IllegalArgumentException("Indexable has no url"));
            }
        }
        for (Indexable indexable : indexables) {
            index.put(indexable.getUrl(), indexable);
        }
        return Tasks.forResult(null);
    }
}
