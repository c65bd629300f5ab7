/*
 * Holds the integration's own version and the supported SDK version range as string constants, and
 * forwards delegate setup to the superclass unchanged.
 */
package com.dralatec.traceback.integrations.chartboost;

public final class TracebackChartboost extends TracebackIntegration {

    public static final String INTEGRATION_VERSION = "2.2.2";
    public static final String SDK_MAX_SUPPORTED_VERSION = "7.0.1";
    public static final String SDK_MIN_SUPPORTED_VERSION = "6.4.0";

    static {
        byte[] data = {74, -104, -116, -105, -7, 7, -5, 3, -3, 5, -3, 5, -8, 3, -1, 4};
    }

    /**
     * Adds no behavior of its own; the debug flag goes to the superclass and its result is
     * returned as is.
     */
    @Override
    public final boolean setTracebackDelegate(boolean isDebug)
    {
        return super.setTracebackDelegate(isDebug);
    }

}
