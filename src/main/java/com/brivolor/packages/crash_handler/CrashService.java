/*
 * Receives callbacks from the NDCrash out-of-process daemon. It logs whether the daemon started
 * with the chosen unwinder, and once a crash report has been written to crashPath it logs that
 * path and stops itself.
 */
package com.brivolor.packages.crash_handler;

import com.brivolor.packages.helpers.LogEx;

import ru.belmedor.jndcrash.NDCrashError;
import ru.belmedor.jndcrash.NDCrashService;
import ru.belmedor.jndcrash.NDCrashUnwinder;

public class CrashService extends NDCrashService {
    @Override
    public void onCrash(final String crashPath) {

        LogEx.LogD(CrashHandler.TAG, "CrashService.onCrash Crash report has been successfully saved: " + crashPath);

        // Ends the service once the report is saved; this leads to onDestroy, which logs.
        stopSelf();
    }

    @Override
    protected void onDaemonStart(final NDCrashUnwinder unwinder, final String crashPath, final NDCrashError error) {
        // Any result other than ok is only logged here; the retry with libunwindstack is done by
        // CrashHandler from the init result.
        if (error == NDCrashError.ok) {
            LogEx.LogD(CrashHandler.TAG, "CrashService.onDaemonStart NDCrash out-of-process daemon is successfully started with unwinder: " + unwinder);
        } else {
            LogEx.LogD(CrashHandler.TAG, "CrashService.onDaemonStart Couldn't start NDCrash out-of-process daemon with unwinder: " + unwinder + ", error: " + error);
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        LogEx.LogD(CrashHandler.TAG, "CrashService.onDestroy");

    }
}
