/*
 * Stand-in for Crashlytics' core, which can't be had here: it says whether crash reporting is disabled.
 */
package com.crashlytics.android.core;

public class CrashlyticsCore
{
    private final boolean mDisabled;

    private CrashlyticsCore(boolean disabled)
    {
        mDisabled = disabled;
    }

    public boolean isDisabled()
    {
        return mDisabled;
    }

    public static class Builder
    {
        private boolean mDisabled;

        public Builder disabled(boolean disabled)
        {
            mDisabled = disabled;
            return this;
        }

        public CrashlyticsCore build()
        {
            return new CrashlyticsCore(mDisabled);
        }
    }
}
