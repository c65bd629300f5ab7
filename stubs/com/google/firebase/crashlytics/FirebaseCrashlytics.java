// Stand-in for Firebase Crashlytics: it sends nothing off the machine, it logs and keeps what it
// is given (user id, log lines, custom keys, exceptions) for the running process.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseCrashlytics
{
	private static final String TAG = "Crashlytics";
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	public boolean collectionEnabled;
	public String userId;
	public final List<String> logs = new ArrayList<>();
	public final Map<String, String> customKeys = new LinkedHashMap<>();
	public final List<Throwable> exceptions = new ArrayList<>();

	public static FirebaseCrashlytics getInstance()
	{
		return INSTANCE;
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled)
	{
		collectionEnabled = enabled;
	}

	public void setUserId(String id)
	{
		userId = id;
		Log.d(TAG, "user id " + id);
	}

	public void log(String message)
	{
		logs.add(message);
		Log.d(TAG, message);
	}

	public boolean didCrashOnPreviousExecution()
	{
		return false;
	}

	public void setCustomKey(String key, String value)
	{
		customKeys.put(key, value);
	}

	public void recordException(Throwable throwable)
	{
		exceptions.add(throwable);
		Log.d(TAG, "exception " + throwable);
	}
}
