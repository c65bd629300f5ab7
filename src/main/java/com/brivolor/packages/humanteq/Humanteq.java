/*
 * Static entry points for initialization, purchase logging and setting a custom id; each method
 * returns at once without doing anything.
 */
package com.brivolor.packages.humanteq;

import android.content.Context;

public class Humanteq {

    private static final String TAG = "HQMonitor";

    public static void Init(Context context) {
    }

    public static void LogPurchase(double price, String currency, String purchaseJSON) {
    }

    public static void SetCustomID(String customId) {
    }
}
