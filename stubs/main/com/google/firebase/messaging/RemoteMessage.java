/*
 * Stand-in for Firebase Cloud Messaging's message, which can't be had here: its data are the string
 * values of the Bundle it was delivered in.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage
{
    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle)
    {
        mBundle = bundle;
    }

    public Map<String, String> getData()
    {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet())
        {
            Object value = mBundle.get(key);
            if (value instanceof String)
                data.put(key, (String) value);
        }
        return data;
    }
}
