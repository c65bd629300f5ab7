/*
 * Declares a connector with its own version, the minimum agent version and a supported SDK version
 * range; all behavior comes from the superclass.
 */
package com.dralatec.traceback.integrations.facebookan;

import android.content.Context;

import com.dralatec.traceback.IAgent;

/**
 * Facebook (Facebook SDK) connector.
 */
public final class TracebackFacebookAN extends TracebackConnector {

    public static final String CONNECTOR_VERSION = "3.0.0";
    public static final String MIN_AGENT_VERSION = "3.0.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "4.99.0";
    public static final String SDK_MIN_SUPPORTED_VERSION = "4.22.0";

    /**
     * Passes the context and agent straight to the superclass constructor.
     */
    public TracebackFacebookAN(Context ctx, IAgent agent) {
        super(ctx, agent);
    }

}
