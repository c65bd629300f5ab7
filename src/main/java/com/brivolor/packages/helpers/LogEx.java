/*
 * Every Firebase tech variant ends in LogFirebaseTechParams. It copies the string map into a
 * Bundle, writes a debug line under the tag "LogEx", and sends the event only once MainApplication
 * has set its instance. The debug-only native log reads MainApplication.BUILD_TYPE_TEST on each
 * call, and the permanent log also adds the line to Crashlytics. The two enums only name the
 * billing and the operation in billing error events.
 */
package com.brivolor.packages.helpers;

import android.os.Bundle;
import android.util.Log;

import com.brivolor.cradleofempires.andr.MainApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Log helpers shared by the packages. "Native" lines are the ones the game also keeps in its own
 * log: debug-only ones are written in test builds alone, permanent ones also go to the crash
 * report log. "Firebase tech" events are technical analytics events sent through FirebaseAnalytics.
 */
public class LogEx
{
	public enum BillingType
	{
		GP_BILLING_IMPL
	}

	public enum OperationType
	{
		INAPP_INIT_OPERATION,
		INAPP_GET_INFO_OPERATION,
		INAPP_PURCHASE_OPERATION,
		INAPP_RESTORE_OPERATION,
		INAPP_CONSUME_OPERATION
	}

	public static void LogD(String tag, String message)
	{
		Log.d(tag, message);
	}

	public static void LogI(String tag, String message)
	{
		Log.i(tag, message);
	}

	public static void LogDE(String tag, String message)
	{
		Log.e(tag, message);
	}

	public static void LogNativeInfo(String tag, String message)
	{
		Log.i(tag, message);
	}

	public static void LogNativeDebugOnly(String tag, String message)
	{
		// The flag is read on every call, so a test that changes it by reflection switches this
		// log on at once.
		if (MainApplication.BUILD_TYPE_TEST)
			Log.d(tag, message);
	}

	public static void LogNativeDebugAndPermanent(String tag, String message)
	{
		LogNativeDebugOnly(tag, message);
		try
		{
			FirebaseCrashlytics.getInstance().log(tag + ": " + message);
		}
		catch (IllegalStateException e)
		{
			// If Crashlytics can't be reached, the line is still kept in the device log, at error
			// level.
			Log.e(tag, message);
		}
	}

	public static void LogFirebaseTech(String event)
	{
		LogFirebaseTechParams(event, new HashMap<>());
	}

	public static void LogFirebaseTech(String event, String sessionId, String message)
	{
		HashMap<String, String> params = new HashMap<>();
		params.put("session", sessionId);
		params.put("message", message);
		LogFirebaseTechParams(event, params);
	}

	public static void LogFirebaseTechParams(String event, Map<String, String> params)
	{
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> param : params.entrySet())
			bundle.putString(param.getKey(), param.getValue());
		Log.d("LogEx", "Firebase tech event " + event + " " + params);
		MainApplication application = MainApplication.getInstance();
		// The instance is null until MainApplication.onCreate has run, so an earlier event only
		// gets the debug line above.
		if (application != null)
			FirebaseAnalytics.getInstance(application).logEvent(event, bundle);
	}

	public static void LogFirebaseTechParamsBillingOperationError(BillingType billingType, OperationType operationType, Map<String, String> params)
	{
		// Copying leaves the caller's map unchanged, and the billing and operation keys are put in
		// afterwards, so they win over the same keys in params.
		Map<String, String> eventParams = new HashMap<>(params);
		eventParams.put("billing", billingType.name());
		eventParams.put("operation", operationType.name());
		LogFirebaseTechParams("Billing_OperationError", eventParams);
	}

	public static void LogRamMetricsFirebaseTech()
	{
		HashMap<String, String> params = new HashMap<>();
		params.put("used_ram_mb", Integer.toString(MemoryInfoManager.GetUsedRam()));
		LogFirebaseTechParams("Ram_Metrics", params);
	}
}
