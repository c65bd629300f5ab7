/*
 * Accepts Adjust event-logging calls, with optional string parameters, revenue and currency, and
 * ignores them; every body is empty.
 */
package com.brivolor.packages.adjust;

import java.util.HashMap;

class AndroidAdjust {
    void LogEvent(String adjust_event_token) {
    }

    void LogEventParamsRevenue(String adjust_event_token, HashMap<String, String> params, double revenue, String currency) {
    }

    void LogEventParams(String adjust_event_token, HashMap<String, String> params) {
    }
}
