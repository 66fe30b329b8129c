// Stand-in for Firebase App Indexing's FirebaseUserActions: keeps the user actions that were
// started and not yet ended.
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class FirebaseUserActions {
    private static final FirebaseUserActions instance = new FirebaseUserActions();
    private final Set<Action> ongoing = Collections.synchronizedSet(new HashSet<>());

    private FirebaseUserActions() {
    }

    public static FirebaseUserActions getInstance() {
        return instance;
    }

    public Task<Void> start(Action action) {
        ongoing.add(action);
        return Tasks.forResult(null);
    }

    public Task<Void> end(Action action) {
        ongoing.remove(action);
        return Tasks.forResult(null);
    }
}
