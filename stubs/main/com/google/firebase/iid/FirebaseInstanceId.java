/*
 * Stand-in for Firebase Instance ID, which can't be had here: this process's push token is a random id
 * made once, handed out through a (real, play-services-tasks) Task.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId
{
    private static FirebaseInstanceId sInstance;

    private final String mToken = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance()
    {
        if (sInstance == null)
            sInstance = new FirebaseInstanceId();
        return sInstance;
    }

    public Task<InstanceIdResult> getInstanceId()
    {
        return Tasks.<InstanceIdResult>forResult(() -> mToken);
    }
}
