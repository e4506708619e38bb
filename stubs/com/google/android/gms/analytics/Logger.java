// Stand-in for the Google Analytics v4 Logger: the log level is ignored.
package com.google.android.gms.analytics;

public class Logger {
    public static class LogLevel {
        public static final int VERBOSE = 0;
    }

    public void setLogLevel(int level) {}
}
