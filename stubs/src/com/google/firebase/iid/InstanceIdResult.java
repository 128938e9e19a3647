/*
 * Stand-in for Firebase's InstanceIdResult (com.google.firebase:firebase-iid): the device's
 * instance id and push token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
