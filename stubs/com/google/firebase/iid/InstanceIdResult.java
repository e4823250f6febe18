/*
 * Stand-in for Firebase instance ids (not served by the registry): an instance id and its push
 * token, which this stand-in never produces.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getId();

    String getToken();
}
