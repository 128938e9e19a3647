/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics): this machine has no
 * Firebase servers, so crash-log lines go to the device log (tag "FirebaseCrashlytics").
 */
package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Nothing is kept for a later crash report.
 */
public final class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Log.i("FirebaseCrashlytics", message);
    }
}
