// Stand-in for the NDCrash out-of-process service: on start it reports the daemon as started with
// the path and unwinder it was given; no native daemon runs here, so no crash report is ever made.
package ru.belmedor.jndcrash;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class NDCrashService extends Service
{
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
			onDaemonStart(NDCrashUnwinder.valueOf(intent.getStringExtra(NDCrash.EXTRA_UNWINDER)),
					intent.getStringExtra(NDCrash.EXTRA_PATH), NDCrashError.ok);
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	protected void onDaemonStart(NDCrashUnwinder unwinder, String crashPath, NDCrashError error)
	{
	}

	public void onCrash(String crashPath)
	{
	}
}
