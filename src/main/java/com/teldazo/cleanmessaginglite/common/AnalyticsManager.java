/*
 * Process-wide analytics hook whose event and log methods do nothing; its single instance is
 * created by the JVM only when getInstance first loads the holder class.
 */
package com.teldazo.cleanmessaginglite.common;

public class AnalyticsManager {

    private static class AnalyticsManagerHolder {
        private static final AnalyticsManager INSTANCE = new AnalyticsManager();
    }

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        return AnalyticsManagerHolder.INSTANCE;
    }

    public void sendEvent(String category, String action, String label) {
        // default implementation is empty
    }

    public void log(String message) {
    }
}
