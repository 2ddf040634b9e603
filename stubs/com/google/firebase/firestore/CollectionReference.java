// Stand-in for Firestore's CollectionReference: an in-memory list of documents whose listeners
// hear about every add, on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionReference extends Query {
    private final List<Map<String, Object>> documents = new ArrayList<>();
    private final List<Query> queries = new ArrayList<>();
    private final List<EventListener<QuerySnapshot>> listeners = new ArrayList<>();

    CollectionReference() {
        super(null, null, null);
    }

    /**
     * add keeps the document only in this in-memory list and returns nothing, unlike Firestore,
     * whose add returns a Task.
     */
    public synchronized void add(Map<String, Object> data) {
        documents.add(new HashMap<>(data));
        for (int i = 0; i < queries.size(); i++) {
            deliver(queries.get(i), listeners.get(i));
        }
    }

    synchronized void listen(Query query, EventListener<QuerySnapshot> listener) {
        queries.add(query);
        listeners.add(listener);
        deliver(query, listener);
    }

    private void deliver(Query query, final EventListener<QuerySnapshot> listener) {
        List<DocumentSnapshot> matching = new ArrayList<>();
        for (Map<String, Object> data : documents) {
            if (query.matches(data)) {
                matching.add(new DocumentSnapshot(data));
            }
        }
        final QuerySnapshot snapshot = new QuerySnapshot(matching);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onEvent(snapshot, null);
            }
        });
    }
}
