/*
 * Stand-in for Google Analytics' logger, which can't be had here: it keeps the log level.
 */
package com.google.android.gms.analytics;

public class Logger
{
    private int mLogLevel;

    public void setLogLevel(int level)
    {
        mLogLevel = level;
    }

    public static class LogLevel
    {
        public static final int VERBOSE = 0;
    }
}
