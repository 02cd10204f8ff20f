/*
 * Stand-in for Fabric's kit base class, which can't be had here: a kit is started by Fabric.with.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit
{
    protected abstract void onStart(Context context);
}
