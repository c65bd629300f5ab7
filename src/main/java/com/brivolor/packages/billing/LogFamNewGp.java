/*
 * Reports billing operation failures to LogEx as a single "error" parameter, always tagged
 * GP_BILLING_IMPL and the caller's operation type, and writes the same text through LogGP.LogE.
 * The three overloads differ only in how that text is built: from a BillingResult alone, from
 * caller text alone, or caller text followed by the result.
 */
package com.brivolor.packages.billing;

import com.android.billingclient.api.BillingResult;
import com.brivolor.packages.helpers.LogEx;

import java.util.HashMap;

class LogFamNewGp {
    private static String getErrorMessage(BillingResult billingResult) {
        String errorCode = " code[" + billingResult.getResponseCode() + "]";
        String msg = " message[" + billingResult.getDebugMessage() + "]";

        return errorCode + msg;
    }

    public static void LogBillingOperationError(LogEx.OperationType operationType, BillingResult billingResult) {
        String err = getErrorMessage(billingResult);
        HashMap<String, String> params = new HashMap<>();
        params.put("error", err);
        LogGP.LogE(err);
        LogEx.LogFirebaseTechParamsBillingOperationError(LogEx.BillingType.GP_BILLING_IMPL, operationType, params);
    }

    public static void LogBillingOperationError(LogEx.OperationType operationType, String msg) {
        HashMap<String, String> params = new HashMap<>();
        params.put("error", msg);
        LogGP.LogE(msg);
        LogEx.LogFirebaseTechParamsBillingOperationError(LogEx.BillingType.GP_BILLING_IMPL, operationType, params);
    }

    /**
     * The caller text is joined to the result text directly, so "Consume failed" with code 8
     * becomes "Consume failed code[8] message[]".
     */
    public static void LogBillingOperationError(LogEx.OperationType operationType, String msg, BillingResult billingResult) {
        String error = getErrorMessage(billingResult);
        HashMap<String, String> params = new HashMap<>();
        params.put("error", msg + error);
        LogGP.LogE(msg + error);
        LogEx.LogFirebaseTechParamsBillingOperationError(LogEx.BillingType.GP_BILLING_IMPL, operationType, params);
    }
}
