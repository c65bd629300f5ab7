/*
 * Forwards Zendesk results from Java to native code. Each Safe method calls its native counterpart
 * and catches UnsatisfiedLinkError, logging it instead, so a missing native implementation does
 * not throw into the SDK callback thread.
 */
package com.brivolor.packages.zendesk;

import com.brivolor.packages.helpers.LogEx;

import java.util.List;

class AndroidZendeskCallbacks {
    private static final String TAG = "AndroidZendeskCallbacks";

    public static void OnRequestWithoutUIFinishedSafe(boolean success) {
        try {
            OnCreateRequestWithoutUIFinished(success);
        }
        catch(UnsatisfiedLinkError ue) {
            LogEx.LogD(TAG, String.format("UnsatisfiedLinkError %s", ue.toString()));
        }
    }

    public static void OnCommentAddedToRequestSafe(boolean success) {
        try {
            OnCommentAddedToRequest(success);
        }
        catch(UnsatisfiedLinkError ue) {
            LogEx.LogD(TAG, String.format("UnsatisfiedLinkError %s", ue.toString()));
        }
    }

    public static void OnDataAboutRequestsReceivedSafe(boolean success, List<ZendeskRequestInfo> requestsInfo) {
        try {
            OnDataAboutRequestsReceived(success, requestsInfo);
        }
        catch(UnsatisfiedLinkError ue) {
            LogEx.LogD(TAG, String.format("UnsatisfiedLinkError %s", ue.toString()));
        }
    }

    private static native void OnCommentAddedToRequest(boolean isSuccess);
    private static native void OnCreateRequestWithoutUIFinished(boolean isSuccess);
    /**
     * requestsInfo is null whenever isSuccess is false.
     */
    private static native void OnDataAboutRequestsReceived(boolean isSuccess, List<ZendeskRequestInfo> requestsInfo);
}
