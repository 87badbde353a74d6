package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for Firebase Cloud Messaging (not served, and needs Play services): it keeps the
 * subscribed topics, and its token is one it makes once per process. No message ever arrives.
 */
public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    public final Set<String> topics = new CopyOnWriteArraySet<>();
    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<String> getToken() {
        // Completed at once with a UUID, not a server-issued token.
        return Tasks.forResult(token);
    }
}
