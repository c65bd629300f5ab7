/*
 * Installs a native crash signal handler through the NDCrash library, but only when
 * MainApplication.isAmazonBuild() returns true, writing reports to crash.txt in the app's external
 * files directory. Init and Deinit both branch on mInProcess, so teardown uses the same mode as
 * setup. Each init path first tries the libunwind unwinder and retries once with libunwindstack
 * only if NDCrash returns error_not_supported; any other error is just logged. In out-of-process
 * mode, crash handling is delegated to CrashService.
 */
package com.brivolor.packages.crash_handler;

import android.content.Context;

import com.brivolor.cradleofempires.andr.MainApplication;
import com.brivolor.packages.helpers.LogEx;

import ru.belmedor.jndcrash.NDCrash;
import ru.belmedor.jndcrash.NDCrashError;
import ru.belmedor.jndcrash.NDCrashUnwinder;

public class CrashHandler {
    public final static String TAG = "CrashHandler";

    /**
     * Selects the in-process or out-of-process handler for both Init and Deinit; it starts false,
     * so the out-of-process path is taken unless it is changed.
     */
    private static boolean mInProcess = false;

    /**
     * Builds the report path as the external files directory plus "/crash.txt" and passes it to
     * whichever init path mInProcess selects.
     */
    public static void Init(Context context) {
        if (MainApplication.isAmazonBuild()) {
            String crashPath = context.getExternalFilesDir(null).getAbsolutePath() + "/crash.txt";
            if (mInProcess) {
                InitInProcess(crashPath);
            } else {
                InitOutOfProcess(context, crashPath);
            }
        }
    }
    /**
     * Repeats Init's build check and mode choice so that it tears down the same handler Init
     * installed.
     */
    public static void Deinit(Context context) {
        if (MainApplication.isAmazonBuild()) {
            if (mInProcess) {
                DeinitInProcess();
            } else {
                DeinitOutOfProcess(context);
            }
        }
    }

    private static void InitInProcess(String crashPath)
    {
        final NDCrashUnwinder unwinder = NDCrashUnwinder.libunwind;
        // The result is logged, not thrown, so a failed setup leaves the app running without a
        // native handler.
        final NDCrashError nderror = NDCrash.initializeInProcess(crashPath, unwinder);
        LogEx.LogD(TAG, "CrashHandler.InitInProcess In-process signal handler is initialized with result: " + nderror + " unwinder: " + unwinder);

        // Fallback to libunwindstack if libunwind is not supported.
        if (nderror == NDCrashError.error_not_supported) {
            final NDCrashUnwinder unwinderFallback = NDCrashUnwinder.libunwindstack;
            final NDCrashError nderrorFallback = NDCrash.initializeInProcess(crashPath, unwinderFallback);
            LogEx.LogD(TAG, "CrashHandler.InitInProcess In-process signal handler is initialized with result: " + nderrorFallback + " unwinder: " + unwinderFallback);
        }
    }
    private static void DeinitInProcess()
    {
        final NDCrashError nderror = NDCrash.deInitializeInProcess();
        LogEx.LogD(TAG, "CrashHandler.DeinitInProcess In-process signal handler is initialized with result: " + nderror);
    }

    private static void InitOutOfProcess(Context context, String crashPath)
    {
        // Here we prefer to unwind using libunwind instead of libunwindstack.
        final NDCrashUnwinder unwinder = NDCrashUnwinder.libunwind;
        // CrashService.class names the service NDCrash uses as the out-of-process daemon, which
        // later receives the crash callbacks.
        final NDCrashError nderror = NDCrash.initializeOutOfProcess(context, crashPath, unwinder, CrashService.class);
        LogEx.LogD(TAG, "CrashHandler.InitOutOfProcess Out-of-process signal handler is initialized with result: " + nderror + " unwinder: " + unwinder);

        // Fallback to libunwindstack if libunwind is not supported.
        if (nderror == NDCrashError.error_not_supported) {
            final NDCrashUnwinder unwinderFallback = NDCrashUnwinder.libunwindstack;
            final NDCrashError nderrorFallback = NDCrash.initializeOutOfProcess(context, crashPath,
                    unwinderFallback, CrashService.class);
            LogEx.LogD(TAG, "CrashHandler.InitOutOfProcess Out-of-process signal handler is initialized with result: " + nderrorFallback + " unwinder: " + unwinderFallback);
        }
    }
    private static void DeinitOutOfProcess(Context context)
    {
        final NDCrashError nderror = NDCrash.deInitializeOutOfProcess(context);
        LogEx.LogD(TAG, "CrashHandler.DeinitOutOfProcess Out-of-process signal handler is initialized with result: " + nderror);
    }
}
