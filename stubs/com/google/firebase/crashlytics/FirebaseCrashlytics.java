// Stand-in for Firebase Crashlytics: it sends nothing off the machine, it logs and keeps what it
// is given (user id, log lines, custom keys, exceptions) for the running process. Once started
// with the app, it notes an uncaught exception in files/crashlytics_crash for the next run.
package com.google.firebase.crashlytics;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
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
	private boolean crashedOnPreviousExecution;

	public static FirebaseCrashlytics getInstance()
	{
		return INSTANCE;
	}

	/** Called by FirebaseApp as the app starts: reads and removes the last run's note, then watches this run. */
	public void start(Context context)
	{
		final File note = new File(context.getFilesDir(), "crashlytics_crash");
		crashedOnPreviousExecution = note.delete();
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, throwable) ->
		{
			try (FileWriter writer = new FileWriter(note))
			{
				writer.write(String.valueOf(throwable));
			}
			catch (IOException e)
			{
				Log.e(TAG, "crash not noted", e);
			}
			if (previous != null)
				previous.uncaughtException(thread, throwable);
		});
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
		return crashedOnPreviousExecution;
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
