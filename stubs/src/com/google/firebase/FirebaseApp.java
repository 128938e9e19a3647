/*
 * Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common): keeps the application
 * context that the instance-id and messaging stand-ins need. No Google service is contacted.
 */
package com.google.firebase;

import android.content.Context;

/**
 * No FirebaseOptions are read, so initializeApp never returns null here, as the real one can.
 */
public final class FirebaseApp {

    private static FirebaseApp instance;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context.getApplicationContext());
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
