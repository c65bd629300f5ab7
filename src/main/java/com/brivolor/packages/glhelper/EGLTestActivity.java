package com.brivolor.packages.glhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.window.OnBackInvokedDispatcher;

import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

// The activity to check whether shared contexts feature is supported.
// Starts another (worker) activity, runs EGL in worker activity, kills worker activity in case of EGL stuck,
// reports actual result back to this activity using result code.
// The result is also stored in special marker files.
// Worker activity expected to run on the same application.
public class EGLTestActivity extends Activity {
    // Test timeout, can be adjusted up to appropriate performance of the game engine activity
    private static int TIMEOUT = 3000;


    public enum FileMarker {
        SUCCEEDED,
        FAILED
    }

    private static String TAG = "EGLTestActivity";
    private static int WORKER_ACTIVITY = 0;

    private static Map<FileMarker, String> s_markerFilenames = new HashMap<FileMarker, String>() {
        {
            put(FileMarker.SUCCEEDED, "egl_test_passed");
            put(FileMarker.FAILED, "egl_test_failed");
        }
    };

    private static boolean s_isSharedContextsSupported = false;
    private static boolean s_isSharedContextsTested = false;
    private static boolean s_didReadMarkers = false;
    private boolean m_isRunning = false;
    private Handler m_timeoutHandler = new Handler();
    private Runnable m_timeoutRunnable = null;

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        Log.i(TAG, "EGLTestActivity.onCreate()");

        // On API 33 and up this no-op callback takes the back gesture, so back cannot close the
        // activity while the test runs. Older versions get the same effect from the empty
        // onBackPressed below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                    OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                    () -> {}
            );
        }

        // Runs on the main looper once TIMEOUT ms have passed without a worker result. It ends the
        // worker and reports failure. That leaves the FAILED marker that the worker set when it
        // started.
        m_timeoutRunnable = new Runnable() {
            public void run() {
                Log.w(TAG, "Killing worker activity by timeout...");
                // finishActivity closes every activity started with this request code, so only the
                // worker launched in onStart is affected.
                finishActivity(WORKER_ACTIVITY);
                onTestCompleted(false);
            }
        };
    }

    @Override
    public void onBackPressed()
    {
    }

    @Override
    protected void onStart() {
        // The flag keeps the test from starting twice when onStart runs again on the same
        // instance.
        Log.i(TAG, String.format("EGLTestActivity.onStart(), m_isRunning = %s", (m_isRunning == true) ? "true" : "false"));
        super.onStart();

        if (m_isRunning == false) {
            // Clearing any earlier timeout before posting a new one keeps at most one pending.
            m_timeoutHandler.removeCallbacks(m_timeoutRunnable);
            m_timeoutHandler.postDelayed(m_timeoutRunnable, TIMEOUT);

            Log.i(TAG, "Running worker activity...");
            safedk_EGLTestActivity_startActivityForResult_6ccdea1673ed7b42bb7f002768a39cf4(this,
                    new Intent(this, Worker.class), WORKER_ACTIVITY);
            m_isRunning = true;
        }
    }

    @Override
    protected void onStop() {
        Log.i(TAG, String.format("EGLTestActivity.onStop(), m_isRunning = %s", (m_isRunning == true) ? "true" : "false"));
        super.onStop();

        // If the activity stops while a test is still running, the test is cancelled. Both markers
        // are deleted, so later reads report the test as not tested, not as failed.
        if (m_isRunning == true) {
            m_isRunning = false;
            m_timeoutHandler.removeCallbacks(m_timeoutRunnable);
            finishActivity(WORKER_ACTIVITY);

            setFileMarker(this, FileMarker.SUCCEEDED, false);
            setFileMarker(this, FileMarker.FAILED, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == WORKER_ACTIVITY) {
            Log.i(TAG, String.format("EGLTestActivity.onActivityResult(), m_isRunning = %s, result code = %d", (m_isRunning == true) ? "true" : "false", resultCode));
            // After a timeout or onStop the flag is false, so a late worker result is dropped. Any
            // result code other than RESULT_CANCELED counts as a pass.
            if (m_isRunning == true) {
                m_timeoutHandler.removeCallbacks(m_timeoutRunnable);
                onTestCompleted(resultCode != RESULT_CANCELED);
            }
        }
    }

    /**
     * Only a pass writes markers here. On failure, the FAILED marker written by the worker's
     * onCreate is left as it is.
     */
    private void onTestCompleted(boolean result) {
        Log.i(TAG, String.format("Test completed. Result of shared contexts test: %s", (result == true) ? "PASSED" : "FAILED"));
        m_isRunning = false;
        if (result == true) {
            setFileMarker(this, FileMarker.SUCCEEDED, true);
            setFileMarker(this, FileMarker.FAILED, false);
        }
        finish();
    }

    /**
     * Starts the activity for result. A null intent is ignored and nothing is started.
     */
    public static void safedk_EGLTestActivity_startActivityForResult_6ccdea1673ed7b42bb7f002768a39cf4(EGLTestActivity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/brivolor/packages/glhelper/EGLTestActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Whether shared contexts feature is supported.
     *
     * @param context The application context.
     * @return true if it's supported, false otherwise.
     */
    protected static boolean isSharedContextsSupported(Context context) {
        readMarkers(context);
        return s_isSharedContextsSupported;
    }

    /**
     * Whether shared contexts feature support is tested.
     *
     * @param context The application context.
     * @return true if it's tested, false otherwise.
     */
    protected static boolean isSharedContextsTested(Context context) {
        readMarkers(context);
        return s_isSharedContextsTested;
    }

    /**
     * Reads file markers about the test completion and result.
     *
     * @param context The application context.
     */
    private static void readMarkers(Context context) {
        if (s_didReadMarkers == false) {
            boolean hasFailedMarker = getFileMarker(context, FileMarker.FAILED);
            boolean hasSucceededMarker = getFileMarker(context, FileMarker.SUCCEEDED);
            s_isSharedContextsSupported = (hasFailedMarker == false) && (hasSucceededMarker == true);
            s_isSharedContextsTested = (hasFailedMarker || hasSucceededMarker);
            s_didReadMarkers = true;
        }
    }

    /**
     * Drops the cached result of reading file markers, so they are read again on next request.
     *
     * @param context The application context.
     * @return Always true.
     */
    protected static boolean flushReadMarkersReadResult(Context context) {
        s_didReadMarkers = false;
        return true;
    }

    /**
     * Gets markers directory, creates it if needed.
     *
     * @param context The application context.
     * @return File instance for markers directory if success,
     *         null otherwise.
     */
    private static File GetMarkersDir(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        // We don't want to backup these files
        return createFilesDir(new File(appInfo.dataDir, "no_backup"));
    }

    private static synchronized File createFilesDir(File dir) {
        // The second exists() check treats the directory as present if it appeared while mkdirs()
        // was running. In that case mkdirs() returns false but the directory can still be used.
        if (!dir.exists() && !dir.mkdirs() && !dir.exists()) {
            Log.w(TAG, "Unable to create files subdir " + dir.getPath());
            // A null directory reaches callers as the parent of new File(parent, name).
            return null;
        }
        return dir;
    }

    /**
     * Sets file marker state.
     *
     * @param context The application context.
     * @param marker The marker to set state for.
     * @param value The state of the marker.
     */
    private static void setFileMarker(Context context, FileMarker marker, boolean value) {
        if (s_markerFilenames.containsKey(marker) == false) {
            Log.e(TAG, "Trying to set unknown file marker, skipped");
            return;
        }
        String markerFilename = s_markerFilenames.get(marker);
        if (value == true) {
            try{
                File markerFile = new File(GetMarkersDir(context), markerFilename);
                markerFile.createNewFile();
            } catch(Exception e) {
                Log.e(TAG, "Error during writing file marker, skipped");
                e.printStackTrace();
            }
        } else {
            try{
                File markerFile = new File(GetMarkersDir(context), markerFilename);
                markerFile.delete();
            } catch(Exception e) {
                Log.e(TAG, "Error during deleting file marker, skipped");
                e.printStackTrace();
            }
        }
        // Every write drops the cached read, so the next query sees the new file state.
        flushReadMarkersReadResult(context);
    }

    /**
     * Gets file marker state.
     *
     * @param context The application context.
     * @param marker The marker to get state for.
     * @return The marker state.
     */
    private static boolean getFileMarker(Context context, FileMarker marker) {
        if (s_markerFilenames.containsKey(marker) == false) {
            Log.e(TAG, "Trying to get unknown file marker, skipped");
            return false;
        }
        return new File(GetMarkersDir(context), s_markerFilenames.get(marker)).exists();
    }

    // Worker activity running providing EGL worker thread and checking what happen with background context
    public static class Worker extends Activity implements SurfaceHolder.Callback {
        private SurfaceView m_surfaceView = null;

        @Override
        public void onCreate(Bundle savedBundle) {
            super.onCreate(savedBundle);
            Log.i(TAG, "Worker.onCreate()");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        () -> {}
                );
            }

            // To ensure we will not hang in EGL-related things: assume bad result from here from the start,
            // and remove (if is) on abnormal termination.
            setFileMarker(this, FileMarker.FAILED, true);

            m_surfaceView = new SurfaceView(this);
            m_surfaceView.getHolder().addCallback(this);
            setContentView(m_surfaceView);
        }

        @Override
        public void onBackPressed()
        {
        }

        @Override
        public void surfaceCreated(SurfaceHolder surfaceHolder) {
            EGLContext contextEGL = initEGL(EGL10.EGL_NO_CONTEXT, m_surfaceView.getHolder());
            if (contextEGL == EGL10.EGL_NO_CONTEXT) {
                setResult(RESULT_CANCELED);
            } else {
                // The worker thread tears down its own context and pbuffer before it ends. The
                // main thread tears down its own window surface and context afterwards.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        Log.i(TAG, "Running background thread...");

                        // If activity is killed by timeout - this will return RESULT_CANCELED
                        setResult(RESULT_OK);

                        // Only check if context is set/reset correctly.
                        // No other conclusions about shared contexts state can be done here.
                        if (initEGL(contextEGL, null) == EGL10.EGL_NO_CONTEXT) {
                            setResult(RESULT_CANCELED);
                        }
                        if (terminateEGL() == false) {
                            setResult(RESULT_CANCELED);
                        }
                    }
                });
                t.start();
                try {
                    // This blocks the UI thread until the worker thread ends. If EGL never
                    // returns, only the parent's timeout ends the worker.
                    t.join();
                } catch (InterruptedException e) {
                    setResult(RESULT_CANCELED);
                }
            }

            // This runs on both paths, so a context that failed to create still tears down EGL on
            // this thread.
            if (terminateEGL() == false) {
                setResult(RESULT_CANCELED);
            }
            finish();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        }


        /**
         * Gets an EGL config specification for the underlying GL ES version.
         *
         * @return The EGL config specification.
         */
        private static int[] getConfigSpec() {
            // A depth size of 0 sets no minimum depth buffer. The ES2 bit must match the client
            // version 2 requested in initEGL.
            return new int[] {
                    EGL10.EGL_DEPTH_SIZE, 0,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_NONE
            };
        }

        /**
         * Inits EGL with a given shared context. EGL gets current for the resulted context.
         *
         * @param sharedContextEGL The shared context or EGL_NO_CONTEXT if a new one should be set.
         * @return The initialized EGL context if success,
         *         EGL_NO_CONTEXT otherwise.
         */
        private static EGLContext initEGL(EGLContext sharedContextEGL, SurfaceHolder surfaceHolder) {
            EGL10 egl = (EGL10)EGLContext.getEGL();

            // Get the default display
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (display == EGL10.EGL_NO_DISPLAY) {
                Log.e(TAG, String.format("eglGetDisplay failed to get default EGL display (error code 0x%x)", egl.eglGetError()));
                return EGL10.EGL_NO_CONTEXT;
            }

            // Init EGL resources
            if (!egl.eglInitialize(display, new int[2])) {
                Log.e(TAG, String.format("eglInitialize failed to initialize EGL (error code 0x%x)", egl.eglGetError()));
                return EGL10.EGL_NO_CONTEXT;
            }

            // Choose EGL config
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfig = new int[1];
            if (!egl.eglChooseConfig(display, getConfigSpec(), configs, 1, numConfig)) {
                Log.e(TAG, String.format("eglChooseConfig failed to obtain EGL config (error code 0x%x)", egl.eglGetError()));
                return EGL10.EGL_NO_CONTEXT;
            }
            EGLConfig config = configs[0];

            // Create a surface for drawing with the config
            EGLSurface surface = EGL10.EGL_NO_SURFACE;
            // With no shared context this is the main-thread call, which needs the window surface
            // from the holder. With a shared context the holder is null and a pbuffer is used.
            if (sharedContextEGL == EGL10.EGL_NO_CONTEXT) {
                surface = egl.eglCreateWindowSurface(display, config, surfaceHolder, null);
                if (surface == EGL10.EGL_NO_SURFACE) {
                    Log.e(TAG, String.format("eglCreateWindowSurface failed to create EGL window surface (error code 0x%x)", egl.eglGetError()));
                    return EGL10.EGL_NO_CONTEXT;
                }
            } else {
                // We only want to be able to check the result of MakeCurrent to verify whether shared
                // contexts feature is supported. As the background thread does not require a drawing surface,
                // we create a pbuffer surface instead of a default one from, say, TextureView.
                // Not creating a drawing surface allows to make the check faster.
                final int PBUFFER_WIDTH = 1;
                // The 1x1 size is the smallest pbuffer. Nothing is drawn; the surface only exists
                // so eglMakeCurrent can be called.
                final int PBUFFER_HEIGHT = 1;
                final int[] surfaceAttribs = {
                        EGL10.EGL_WIDTH, PBUFFER_WIDTH,
                        EGL10.EGL_HEIGHT, PBUFFER_HEIGHT,
                        EGL14.EGL_TEXTURE_TARGET, EGL14.EGL_NO_TEXTURE,
                        EGL14.EGL_TEXTURE_FORMAT, EGL14.EGL_NO_TEXTURE,
                        EGL10.EGL_NONE
                };
                surface = egl.eglCreatePbufferSurface(display, config, surfaceAttribs);
                if (surface == EGL10.EGL_NO_SURFACE) {
                    Log.e(TAG, String.format("eglCreatePbufferSurface failed to create EGL pbuffer surface (error code 0x%x)", egl.eglGetError()));
                    return EGL10.EGL_NO_CONTEXT;
                }
            }

            // Create a new context for this surface
            final int GLES_CLIENT_VERSION = 2;
            // This must agree with EGL_OPENGL_ES2_BIT in getConfigSpec, or context creation can
            // fail for the chosen config.
            int[] contextAttribs = new int[] {
                    EGL14.EGL_CONTEXT_CLIENT_VERSION, GLES_CLIENT_VERSION,
                    EGL14.EGL_NONE
            };
            EGLContext context = egl.eglCreateContext(display, config, sharedContextEGL, contextAttribs);
            if (context == EGL10.EGL_NO_CONTEXT) {
                Log.e(TAG, String.format("eglCreateContext failed to create EGL context (error code 0x%x)", egl.eglGetError()));
                // Here the context is EGL_NO_CONTEXT, so destroy frees only the surface.
                destroy(egl, display, context, surface);
                return EGL10.EGL_NO_CONTEXT;
            }

            // For the shared-context call, this is the check the whole test depends on. A failure
            // here means the shared context cannot be made current on this thread.
            if (!egl.eglMakeCurrent(display, surface, surface, context)) {
                Log.e(TAG, String.format("eglMakeCurrent failed to make context current (error code 0x%x)", egl.eglGetError()));
                destroy(egl, display, context, surface);
                context = EGL10.EGL_NO_CONTEXT;
            }

            return context;
        }

        /**
         * Destroy EGL resources, reset the current context.
         *
         * @return true if success, false otherwise.
         */
        private static boolean terminateEGL() {
            EGL10 egl = (EGL10)EGLContext.getEGL();

            // Get default display
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (display == EGL10.EGL_NO_DISPLAY) {
                Log.e(TAG, String.format("eglGetDisplay failed to get default EGL display (error code 0x%x)", egl.eglGetError()));
                return false;
            }

            // The objects are still current when destroyed. EGL frees them once the eglMakeCurrent
            // below releases them, so this order is allowed.
            boolean isOk = destroy(egl, display, egl.eglGetCurrentContext(), egl.eglGetCurrentSurface(EGL10.EGL_READ));
            if (!egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)) {
                Log.e(TAG, String.format("eglMakeCurrent failed to reset current context (error code 0x%x)", egl.eglGetError()));
                isOk = false;
            }

            // A terminate failure returns false whatever the earlier steps reported.
            if (!egl.eglTerminate(display)) {
                Log.e(TAG, String.format("eglTerminate failed (error code 0x%x)", egl.eglGetError()));
                return false;
            }

            return isOk;
        }

        /**
         * Destroys EGL context and surface.
         *
         * @param egl The EGL interface instance.
         * @param display The EGL display instance.
         * @param context The EGL context instance to destroy.
         * @param surface The EGL surface instance to destroy.
         * @return true if success, false otherwise.
         */
        private static boolean destroy(EGL10 egl, EGLDisplay display, EGLContext context, EGLSurface surface) {
            // EGL_NO_CONTEXT and EGL_NO_SURFACE are skipped, so a half-built pair can be passed in
            // after a partial failure.
            boolean isOk = true;
            if (context != EGL10.EGL_NO_CONTEXT) {
                if (!egl.eglDestroyContext(display, context)) {
                    Log.e(TAG, String.format("eglDestroyContext failed to destroy EGL context (error code 0x%x)", egl.eglGetError()));
                    isOk = false;
                }
            }
            if (surface != EGL10.EGL_NO_SURFACE) {
                if (!egl.eglDestroySurface(display, surface)) {
                    Log.e(TAG, String.format("eglDestroySurface failed to destroy EGL surface (error code 0x%x)", egl.eglGetError()));
                    isOk = false;
                }
            }
            return isOk;
        }
    }
}
