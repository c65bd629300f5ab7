// Stand-in for the NDCrash native crash reporter (a native library, not loaded here): it keeps
// which handler is installed; out of process it starts the given service with the report path and
// unwinder, and stops it again on de-initialization.
package ru.belmedor.jndcrash;

import android.content.Context;
import android.content.Intent;

public final class NDCrash
{
	static final String EXTRA_PATH = "ndcrash.path";
	static final String EXTRA_UNWINDER = "ndcrash.unwinder";

	private static String sInProcessPath;
	private static Class<? extends NDCrashService> sService;

	public static synchronized NDCrashError initializeInProcess(String crashPath, NDCrashUnwinder unwinder)
	{
		if (sInProcessPath != null)
			return NDCrashError.error_already_initialized;
		sInProcessPath = crashPath;
		return NDCrashError.ok;
	}

	public static synchronized NDCrashError deInitializeInProcess()
	{
		if (sInProcessPath == null)
			return NDCrashError.error_not_initialized;
		sInProcessPath = null;
		return NDCrashError.ok;
	}

	public static synchronized NDCrashError initializeOutOfProcess(Context context, String crashPath,
			NDCrashUnwinder unwinder, Class<? extends NDCrashService> serviceClass)
	{
		if (sService != null)
			return NDCrashError.error_already_initialized;
		context.startService(new Intent(context, serviceClass)
				.putExtra(EXTRA_PATH, crashPath)
				.putExtra(EXTRA_UNWINDER, unwinder.name()));
		sService = serviceClass;
		return NDCrashError.ok;
	}

	public static synchronized NDCrashError deInitializeOutOfProcess(Context context)
	{
		if (sService == null)
			return NDCrashError.error_not_initialized;
		context.stopService(new Intent(context, sService));
		sService = null;
		return NDCrashError.ok;
	}
}
