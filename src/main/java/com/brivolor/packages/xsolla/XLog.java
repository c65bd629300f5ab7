/*
 * Static logging helpers that write debug lines under one tag and emit structured technical
 * events. Each LogOperation and LogCommonError overload fills a new map of string parameters and
 * passes it to LogTechEvent. That method adds the session id and the operation name as "uuid" and
 * "type", sends the map to LogEx as a tech event, then writes the same map as a debug line. The
 * session id is a random UUID made once when the class loads, so every event from one process
 * carries the same value. The event name constants separate start, success, intermediate event,
 * operation error and common error.
 */
package com.brivolor.packages.xsolla;

import com.brivolor.packages.helpers.CustomActivity;
import com.brivolor.packages.helpers.LogEx;

import java.util.HashMap;
import java.util.UUID;

class XLog {
    /**
     * Tag for every debug write made by this class.
     */
    static final String LOG_TAG = "Xsll";
    static final String LOG_TAG_TECH = "Xsll_";
    static final String EventNameStarted = "Xsll_OperationStarted";
    static final String EventNameSuccess = "Xsll_OperationSuccess";
    static final String EventNameEvent = "Xsll_OperationEvent";
    static final String EventNameError = "Xsll_OperationError";
    static final String EventNameCommonError = "Xsll_OperationCommonError";
    /**
     * Made once in the static initializer and attached to every tech event, so events from the
     * same process run share one id.
     */
    private static final String mUniqueId;

    static {
        mUniqueId = UUID.randomUUID().toString();
    }

    public static void LogD(String message) {
        // A null message is logged as an empty string rather than passed on as null.
        if (message == null) message = "";
        LogEx.LogNativeDebugAndPermanent(LOG_TAG, message);
    }

    /**
     * Builds the text followed by key=value pairs in brackets, each pair followed by a space, for
     * example "Xsll_OperationError [error=x type=Login uuid=... ]". Pair order follows HashMap
     * iteration, so it is not fixed, and params must be non-null.
     */
    public static void LogD(String log_data, HashMap<String, String> params) {
        StringBuilder parsed_log_data = new StringBuilder(log_data);
        parsed_log_data.append(" [");
        for (String key : params.keySet()) {
            String val = params.get(key);
            parsed_log_data.append(key).append("=").append(val).append(" ");
        }
        parsed_log_data.append("]");
        LogEx.LogNativeDebugAndPermanent(LOG_TAG, parsed_log_data.toString());
    }

    public static void LogToast(String message) {
        // Writes to the debug log first, then shows the same text as a toast with an "Xsll "
        // prefix.
        LogD(message);
        CustomActivity.getActivity().ShowDebugToastMessage("Xsll " + message);
    }

    /**
     * Writes "Error: " with the operation name and then the message, and leaves the message out
     * when it is null. Only the debug log is written, and no tech event is sent.
     */
    public static void LogE(String operationName, String message) {
        if (message != null) {
            LogEx.LogNativeDebugAndPermanent(LOG_TAG, "Error: " + operationName + " " + message);
        } else {
            LogEx.LogNativeDebugAndPermanent(LOG_TAG, "Error: " + operationName);
        }
    }
    /**
     * Changes the caller's map by adding "uuid" and "type", which replace any entries already
     * under those keys, before the map is sent and printed. Every overload passes a newly created
     * map, so nothing carries over between calls.
     */
    private static void LogTechEvent(String eventName, String logName, HashMap<String, String> params) {
        params.put("uuid", mUniqueId);
        params.put("type", logName);
        LogEx.LogFirebaseTechParams(eventName, params);
        LogD(eventName, params);
    }


    public static void LogOperationStart(String logName) {
        HashMap<String, String> params = new HashMap<>();
        LogTechEvent(EventNameStarted, logName, params);
    }

    public static void LogOperationStart(String logName, String message) {
        HashMap<String, String> params = new HashMap<>();
        params.put("message", message);
        LogTechEvent(EventNameStarted, logName, params);
    }

    /**
     * Order ids are stored as decimal strings, so 42 becomes "42".
     */
    public static void LogOperationStart(String logName, int orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", Integer.toString(orderId));
        LogTechEvent(EventNameStarted, logName, params);
    }

    public static void LogOperationStart(String logName, int orderId, String message) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", Integer.toString(orderId));
        params.put("message", message);
        LogTechEvent(EventNameStarted, logName, params);
    }

    public static void LogOperationSuccess(String logName) {
        HashMap<String, String> params = new HashMap<>();
        LogTechEvent(EventNameSuccess, logName, params);
    }

    public static void LogOperationSuccess(String logName, String skuId, int orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", Integer.toString(orderId));
        params.put("sku_id", skuId);
        LogTechEvent(EventNameSuccess, logName, params);
    }

    public static void LogOperationSuccess(String logName, int orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", Integer.toString(orderId));
        LogTechEvent(EventNameSuccess, logName, params);
    }

    public static void LogOperationSuccess(String logName, String message) {
        HashMap<String, String> params = new HashMap<>();
        params.put("message", message);
        LogTechEvent(EventNameSuccess, logName, params);
    }

    public static void LogOperationEvent(String logName, String message) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event", message);
        LogTechEvent(EventNameEvent, logName, params);
    }

    public static void LogOperationEvent(String logName, String message, String skuId, int orderId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event", message);
        params.put("order_id", Integer.toString(orderId));
        params.put("sku_id", skuId);
        LogTechEvent(EventNameEvent, logName, params);
    }

    public static void LogOperationError(String logName, String logData) {
        HashMap<String, String> params = new HashMap<>();
        params.put("error", logData);
        LogTechEvent(EventNameError, logName, params);
    }

    public static void LogOperationError(String logName, int orderId, String message) {
        HashMap<String, String> params = new HashMap<>();
        params.put("error", message);
        params.put("order_id", Integer.toString(orderId));
        LogTechEvent(EventNameError, logName, params);
    }

    /**
     * e must be non-null, and a null exception message is stored as a null "error" value.
     */
    public static void LogOperationError(String logName, Exception e) {
        HashMap<String, String> params = new HashMap<>();
        params.put("error", e.getMessage());
        LogTechEvent(EventNameError, logName, params);
    }

    /**
     * Each part is added only when present, so with both null the event carries only uuid and
     * type. The throwable's text goes under "message" and the given text under "error".
     */
    public static void LogOperationError(String logName, Throwable th, String message) {
        HashMap<String, String> params = new HashMap<>();
        if (th != null) {
            params.put("message", th.getMessage());
        }
        if (message != null) {
            params.put("error", message);
        }
        LogTechEvent(EventNameError, logName, params);
    }

    /**
     * The error label goes to "error", and the combined text goes to "message". For example, throwable
     * "timeout" with errorMessage "bad" gives "th:timeout erm: bad". With only errorMessage the text starts "
     * erm: ", and with both null it is empty.
     */
    public static void LogOperationError(String logName, String error, Throwable th, String errorMessage) {
        HashMap<String, String> params = new HashMap<>();
        String logData = "";
        if (th != null) {
            logData += "th:" + th.getMessage();
        }
        if (errorMessage != null) {
            logData += " erm: ";
            logData += errorMessage;
        }
        // The label is stored even when it is null, unlike the optional parts in the overload
        // above.
        params.put("error", error);
        params.put("message", logData);
        LogTechEvent(EventNameError, logName, params);
    }

    /**
     * Common errors differ from operation errors only in the event name, and a null exception
     * leaves "error" out of the map.
     */
    public static void LogCommonError(String logName, Exception e) {
        HashMap<String, String> params = new HashMap<>();
        if (e != null) {
            params.put("error", e.getMessage());
        }
        LogTechEvent(EventNameCommonError, logName, params);
    }

    public static void LogCommonError(String logName, String logData) {
        HashMap<String, String> params = new HashMap<>();
        // Null text is left out of the map instead of being stored as a null value.
        if (logData != null) {
            params.put("error", logData);
        }
        LogTechEvent(EventNameCommonError, logName, params);
    }
}
