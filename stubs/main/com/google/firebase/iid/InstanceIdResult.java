/*
 * Stand-in for Firebase Instance ID's result, which can't be had here: it carries the push token.
 */
package com.google.firebase.iid;

public interface InstanceIdResult
{
    String getToken();
}
