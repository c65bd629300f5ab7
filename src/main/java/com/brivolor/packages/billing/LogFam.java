/*
 * Records billing lifecycle milestones (start, disconnect, purchase launch, purchase, product list
 * and consume outcomes) as tech events through LogEx.LogFirebaseTech. Each event name starts with
 * "GPBilling_" and carries a per-process id. Success events send an empty detail, and failure
 * events send the BillingResult's code and debug message, or caller text.
 */
package com.brivolor.packages.billing;

import com.android.billingclient.api.BillingResult;
import com.brivolor.packages.helpers.LogEx;

import java.util.UUID;

class LogFam {
    /**
     * Generated once when the class initializes, so every event from one process run carries the
     * same random id and can be grouped by run; a new process gets a new id.
     */
    private final static String mUniqueId = UUID.randomUUID().toString();

    /**
     * Builds the detail text with leading spaces; for example, response code 7 with debug message
     * "timeout" gives " code[7] message[timeout]".
     */
    private static String getErrorMessage(BillingResult billingResult) {
        String errorCode = " code[" + billingResult.getResponseCode() + "]";
        String msg = " message[" + billingResult.getDebugMessage() + "]";

        return errorCode + msg;
    }

    public static void LogBillingStart() {
        LogEx.LogFirebaseTech("GPBilling_Start", mUniqueId, "");
    }

    public static void LogBillingStartSuccess() {
        LogEx.LogFirebaseTech("GPBilling_StartSuccess", mUniqueId, "");
    }

    /**
     * Both StartFailed overloads use the same event name; this one takes free text in place of a
     * BillingResult.
     */
    public static void LogBillingStartFailed(String msg) {
        LogEx.LogFirebaseTech("GPBilling_StartFailed", mUniqueId, msg);
    }

    public static void LogBillingStartFailed(BillingResult billingResult) {
        LogEx.LogFirebaseTech("GPBilling_StartFailed", mUniqueId, getErrorMessage(billingResult));
    }

    public static void LogBillingDisconnected() {
        LogEx.LogFirebaseTech("GPBilling_Disconnected", mUniqueId, "");
    }

    public static void LogBillingPurchaseLaunchSuccess() {
        LogEx.LogFirebaseTech("GPBilling_PurchaseLaunchSuccess", mUniqueId, "");
    }

    public static void LogBillingPurchaseLaunchFailed(BillingResult billingResult) {
        LogEx.LogFirebaseTech("GPBilling_PurchaseLaunchFailed", mUniqueId, getErrorMessage(billingResult));
    }

    public static void LogBillingPurchaseSuccess() {
        LogEx.LogFirebaseTech("GPBilling_PurchaseSuccess", mUniqueId, "");
    }

    public static void LogBillingPurchaseFailed(BillingResult billingResult) {
        LogEx.LogFirebaseTech("GPBilling_PurchaseFailed", mUniqueId, getErrorMessage(billingResult));
    }

    /**
     * Appends a space and the caller's message after the result text, e.g. " code[6] message[]
     * retry".
     */
    public static void LogBillingPurchaseFailed(BillingResult billingResult, String message) {
        LogEx.LogFirebaseTech("GPBilling_PurchaseFailed", mUniqueId, getErrorMessage(billingResult)
                + " " + message);
    }

    public static void LogBillingProductListSuccess() {
        LogEx.LogFirebaseTech("GPBilling_ProductListSuccess", mUniqueId, "");
    }

    public static void LogBillingProductListFailed(BillingResult billingResult) {
        LogEx.LogFirebaseTech("GPBilling_ProductListFailed", mUniqueId, getErrorMessage(billingResult));
    }

    public static void LogBillingConsumeSuccess() {
        LogEx.LogFirebaseTech("GPBilling_ConsumeSuccess", mUniqueId, "");
    }

    public static void LogBillingConsumeFailed(BillingResult billingResult) {
        LogEx.LogFirebaseTech("GPBilling_ConsumeFailed", mUniqueId, getErrorMessage(billingResult));
    }
}
