/*
 * Forwards engine calls to Firebase Crashlytics and Firebase Analytics, fetching the shared SDK
 * instance on each call, so the class holds no state of its own. Most methods return a fixed
 * status code rather than a result. Custom analytics events take their parameters as one
 * pipe-separated string, which is split into key/value pairs and copied into a Bundle.
 */
package com.brivolor.packages.crashlytics;

import android.os.Bundle;

import com.brivolor.packages.helpers.CustomActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class AndroidCrashlytics {
    private static String TAG = "AndroidCrashlytics";

    public int Crashlytics_Init()
    {
        return 0;
    }

    // Parses "key1|value1|key2|value2..." into a map
    private Map<String, String> ParamsToMap(String params) {
        Map<String, String> map = new HashMap<String, String>();
        StringTokenizer tokenizer = new StringTokenizer(params, "|");
        // Integer division drops an unpaired last token: "a|1|b" has three tokens, so numPairs is
        // 1 and the map is {a=1}. StringTokenizer skips empty tokens, so "a||1" still pairs a with
        // 1, and a repeated key keeps its last value.
        int numPairs = tokenizer.countTokens() / 2;

        for (int i = 0; i < numPairs; ++i) {
            String key = tokenizer.nextToken();
            String value = tokenizer.nextToken();
            map.put(key, value);
        }

        return map;
    }

    public int Crashlytics_SetUserID(String userID)
    {
        FirebaseCrashlytics.getInstance().setUserId(userID);
        return 0;
    }

    public int Crashlytics_SetUserEmail(String userEmail)
    {
        return 0;
    }

    public int Crashlytics_SetUserName(String userName)
    {
        return 0;
    }

    public int Crashlytics_Log(String message)
    {
        FirebaseCrashlytics.getInstance().log(message);
        return 0;
    }

    public boolean Crashlytics_DidCrash()
    {
        return FirebaseCrashlytics.getInstance().didCrashOnPreviousExecution();
    }

    public int Crashlytics_SetData(String key, String value)
    {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);

        return 0;
    }

    public void Crashlytics_LogException(String message) {
        // The Exception is built here, so its stack trace points into this method rather than into
        // the caller.
        FirebaseCrashlytics.getInstance().recordException(new Exception(message));
    }

    public int Crashlytics_LogCustomEventWithParams(String event, String params) {
        Bundle loggedparams = new Bundle();
        for (Map.Entry<String, String> param : ParamsToMap(params).entrySet()) {
            // Every parameter is logged as a string value, even one that looks like a number.
            loggedparams.putString(param.getKey(), param.getValue());
        }

        FirebaseAnalytics.getInstance(CustomActivity.getContext()).logEvent(event, loggedparams);
        return 1;
    }
}
