// Stand-in for Firestore's FirebaseFirestoreException (the in-memory store never raises it).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
