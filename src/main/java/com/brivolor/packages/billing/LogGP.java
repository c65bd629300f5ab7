/*
 * Tags billing log lines with "AndroidGPBilling" and sends them to LogEx sinks. LogD and LogE pass
 * through LogEx(type, ...), which writes each message twice: once to the debug or error log by
 * type, and once to the permanent native log.
 */
package com.brivolor.packages.billing;

import com.android.billingclient.api.BillingResult;
import com.brivolor.packages.helpers.LogEx;

class LogGP {
    private final static String TAG = "AndroidGPBilling";

    /**
     * Reaches only the debug-only native log, never the permanent one.
     */
    public static void LogDebugOnly(String inMessage) {
        LogEx.LogNativeDebugOnly(TAG, inMessage);
    }

    public static void LogD(String inMessage, BillingResult billingResult){
        LogEx(LogType.DEBUG, inMessage, billingResult);
    }

    public static void LogE(String inMessage, BillingResult billingResult){
        LogEx(LogType.ERROR, inMessage, billingResult);
    }

    /**
     * Writes only to the permanent native log, skipping the LogDE error channel that the
     * two-argument LogE uses.
     */
    public static void LogE(String inMessage){
        LogEx.LogNativeDebugAndPermanent(TAG, inMessage);
    }

    /**
     * A non-null result adds " [BillingResult code[N] message[text]]"; for example, "x" with code
     * 0 and an empty message becomes "x [BillingResult code[0] message[]]". A null result leaves
     * the message bare. Any type other than ERROR goes to LogD, and the permanent log gets the
     * same combined text whatever the type.
     */
    public static void LogEx(LogType type, String inMessage, BillingResult billingResult) {
        String message = inMessage;

        String billingMessage = "";

        if (billingResult !=null) {
            String errorCode = "code[" + billingResult.getResponseCode() + "]";
            String msg = " message[" + billingResult.getDebugMessage() + "]";

            billingMessage = " [BillingResult "+errorCode + msg + "]";
        }

        switch (type) {
            case ERROR:
                LogEx.LogDE(TAG, message + billingMessage);
                break;
            default:
                LogEx.LogD(TAG, message + billingMessage);
                break;
        }

        message += billingMessage;
        LogEx.LogNativeDebugAndPermanent(TAG, message);
    }

    enum LogType {
        DEBUG,
        ERROR
    }
}
