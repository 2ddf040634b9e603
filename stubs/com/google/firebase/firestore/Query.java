// Stand-in for Firestore's Query: equality filters over one in-memory collection.
package com.google.firebase.firestore;

import java.util.Map;
import java.util.Objects;

public class Query {
    private final Query parent;
    private final String field;
    private final Object value;

    Query(Query parent, String field, Object value) {
        this.parent = parent;
        this.field = field;
        this.value = value;
    }

    public Query whereEqualTo(String field, Object value) {
        return new Query(this, field, value);
    }

    // Sends the matching documents now, and again each time a document is added to the collection.
    public void addSnapshotListener(EventListener<QuerySnapshot> listener) {
        collection().listen(this, listener);
    }

    boolean matches(Map<String, Object> data) {
        if (parent == null) {
            return true;
        }
        return parent.matches(data) && data.containsKey(field) && Objects.equals(data.get(field), value);
    }

    private CollectionReference collection() {
        return parent == null ? (CollectionReference) this : parent.collection();
    }
}
