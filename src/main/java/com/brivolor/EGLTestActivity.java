/*
 * Tests whether an OpenGL ES 2 context created on a background thread can share with a context
 * created on the main thread, and records the result as empty marker files in a no_backup folder.
 * The outer activity starts Worker for a result and arms a timeout. Worker writes the FAILED
 * marker before any EGL call, runs the test in surfaceCreated and finishes with RESULT_OK or
 * RESULT_CANCELED. On a pass the outer activity writes SUCCEEDED and deletes FAILED; on failure or
 * timeout the FAILED marker stays. isSharedContextsSupported and isSharedContextsTested cache what
 * the markers say in static fields until setFileMarker or flushReadMarkersReadResult clears the
 * cache.
 */
package com.brivolor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.opengl.EGL14;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLTestActivity extends Activity {
    private static String TAG = "EGLTestActivity";
    /**
     * Limit for the whole Worker run, counted from onStart; when it expires the Worker is finished
     * and the test is recorded as failed.
     */
    private static int TIMEOUT = 3000; // in milliseconds
    /**
     * Request code for startActivityForResult; onActivityResult checks it and finishActivity uses
     * it to end the Worker.
     */
    private static int WORKER_ACTIVITY = 0;

    /**
     * Cache filled by readMarkers, valid only while s_didReadMarkers is true.
     */
    private static boolean s_isSharedContextsSupported = false;
    private static boolean s_didReadMarkers = false;
    private static boolean s_isSharedContextsTested = false;

    public enum FileMarker {
        SUCCEEDED,
        FAILED
    }

    /**
     * Double-brace initialisation: an anonymous HashMap subclass that maps each FileMarker value
     * to its file name.
     */
    private static Map<FileMarker, String> s_markerFilenames = new HashMap<FileMarker, String>() {{
        put(FileMarker.SUCCEEDED, "egl_test_passed");
        put(FileMarker.FAILED, "egl_test_failed");
    }};

    /**
     * Returns path when the directory exists or mkdirs creates it. If mkdirs fails, exists is
     * checked again, so a directory created by someone else in the meantime still counts; only a
     * directory that is still missing yields null.
     */
    private static synchronized File createFilesDir(File path) {
        if (path.exists() == false && path.mkdirs() == false) {
            if (!path.exists()) {
                Log.w(TAG, "Unable to create files subdir " + path.getPath());
                path = null;
            }
        }

        return path;
    }

    /**
     * Markers live under no_backup in the app's data directory, which Android's auto backup skips,
     * so a result stays with the device that produced it.
     */
    private static File GetMarkersDir(Context context)
    {
        ApplicationInfo app = context.getApplicationInfo();

        // Create the no_backup folder if it doesn't exist yet
        return createFilesDir(new File(app.dataDir, "no_backup"));
    }

    /**
     * Clears the cache so the next query reads the marker files again; it always returns true.
     */
    protected static boolean flushReadMarkersReadResult(Context context) {
        s_didReadMarkers = false;
        return true;
    }

    protected static boolean isSharedContextsSupported(Context context) {
        readMarkers(context);
        return s_isSharedContextsSupported;
    }

    protected static boolean isSharedContextsTested(Context context) {
        readMarkers(context);
        return s_isSharedContextsTested;
    }

    /**
     * Both markers are read together. FAILED absent and SUCCEEDED present gives supported true and
     * tested true. FAILED present gives supported false and tested true, whatever SUCCEEDED is.
     * Neither present gives false for both.
     */
    private static void readMarkers(Context context) {
        if (!s_didReadMarkers) {
            boolean isFailureMarkerFound = getFileMarker(context, FileMarker.FAILED);
            boolean isSuccessMarkerFound = getFileMarker(context, FileMarker.SUCCEEDED);
            s_isSharedContextsSupported = !isFailureMarkerFound && isSuccessMarkerFound;
            s_isSharedContextsTested = isFailureMarkerFound || isSuccessMarkerFound;
            s_didReadMarkers = true;
        }
    }

    /**
     * When isExists is true it creates an empty file and leaves an existing one as it is; when
     * false it deletes the file. I/O errors are logged and ignored, and the read cache is cleared
     * in every case that reaches the end.
     */
    private static void setFileMarker(Context context, FileMarker marker, boolean isExists) {
        if (!s_markerFilenames.containsKey(marker)) {
            Log.e(TAG, "Trying to set unknown file marker, skipped");
            return;
        }

        String filename = s_markerFilenames.get(marker);

        if (isExists) {
            try {
                File markerFile = new File(GetMarkersDir(context), filename);
                markerFile.createNewFile();
            } catch (Exception e) {
                Log.e(TAG, "Error during writing file marker, skipped");
                e.printStackTrace();
            }
        } else {
            try {
                File file = new File(GetMarkersDir(context), filename);
                file.delete();
            } catch (Exception e) {
                Log.e(TAG, "Error during deleting file marker, skipped");
                e.printStackTrace();
            }
        }

        s_didReadMarkers = false;
    }

    /**
     * The file's presence is the whole marker; its contents are never read.
     */
    private static boolean getFileMarker(Context context, FileMarker marker) {
        if (!s_markerFilenames.containsKey(marker)) {
            Log.e(TAG, "Trying to get unknown file marker, skipped");
            return false;
        }

        String filename = s_markerFilenames.get(marker);

        File markerFile = new File(GetMarkersDir(context), filename);
        return markerFile.exists();
    }

    /**
     * Runs the test in its own activity, which the outer activity can end on timeout; the first
     * context needs a real window, which the SurfaceView provides.
     */
    public static class Worker extends Activity implements SurfaceHolder.Callback {
        private SurfaceView m_surfaceView = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Log.i(TAG, "Worker.onCreate()");

            // Written before any EGL call, so a Worker that never reports success leaves the test
            // marked as failed.
            setFileMarker(this, FileMarker.FAILED, true);

            // Init surface to create window surface
            m_surfaceView = new SurfaceView(this);
            // EGL work waits for surfaceCreated because the window surface can only be made once
            // the holder's surface exists.
            m_surfaceView.getHolder().addCallback(this);
            setContentView(m_surfaceView);

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Init EGL context on main thread with window surface to create shared context for background thread
            EGLContext backgroundSharedContext = initEGL(EGL10.EGL_NO_CONTEXT, m_surfaceView.getHolder());
            // A failed main-thread setup skips the background thread but still runs terminateEGL
            // below, which releases anything initEGL left behind.
            if (backgroundSharedContext == EGL10.EGL_NO_CONTEXT) {
                setResult(RESULT_CANCELED);
            } else {
                // Init EGL context on background thread with pbuffer surface to test shared context
                Thread eglThread = new Thread(new Runnable() {
                    public void run() {
                        Log.i(TAG, "Running background thread...");
                        // The result starts as RESULT_OK and any later failure downgrades it; the
                        // outer activity receives it only at finish, after the join.
                        setResult(RESULT_OK);

                        // Passing a real shared context makes initEGL create a 1x1 pbuffer instead
                        // of a window surface.
                        EGLContext context = initEGL(backgroundSharedContext, null);
                        if (context == EGL10.EGL_NO_CONTEXT) {
                          setResult(RESULT_CANCELED);
                        }
                        // Runs on this thread, so it releases the background context and pbuffer
                        // that are current here.
                        if (!terminateEGL()) {
                          setResult(RESULT_CANCELED);
                        }
                    }
                });

                eglThread.start();
                try {
                    // Blocks the main thread until the background test ends; only the outer
                    // activity's timeout cuts off a hang here.
                    eglThread.join();
                } catch(InterruptedException e) {
                    setResult(RESULT_CANCELED);
                }
            }

            // Releases the main-thread context and window surface that the first initEGL call made
            // current.
            if (!terminateEGL()) {
              setResult(RESULT_CANCELED);
            }

            finish();
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }

        /**
         * Back is ignored, so the key cannot cut the test short.
         */
        @Override
        public void onBackPressed() {
            // Do nothing
        }

        /**
         * Requests no depth buffer and an ES 2 renderable config; EGL_NONE ends the list.
         */
        private static int[] getConfigSpec() {
            return new int[] {
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
            };
        }

        /**
         * Returns a context that is current on the calling thread, or EGL_NO_CONTEXT on any
         * failure. With EGL_NO_CONTEXT as sharedContext it builds a window surface from
         * surfaceHolder, which must then be non-null; otherwise it builds a 1x1 pbuffer and
         * ignores surfaceHolder. The context and surface stay current, so terminateEGL must later
         * be called on the same thread to find and free them.
         */
        private static EGLContext initEGL(EGLContext sharedContext, SurfaceHolder surfaceHolder) {
            EGL10 egl = (EGL10)EGLContext.getEGL();

            // Get default display
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (display == EGL10.EGL_NO_DISPLAY) {
                Log.e(TAG, String.format("eglGetDisplay failed to get default EGL display (error code 0x%x)", egl.eglGetError()));
                return EGL10.EGL_NO_CONTEXT;
            }

            // Init EGL
            int[] versions = new int[2];
            if (!egl.eglInitialize(display, versions)) {
                Log.e(TAG, String.format("eglInitialize failed to initialize EGL (error code 0x%x)", egl.eglGetError()));
                return EGL10.EGL_NO_CONTEXT;
            }

            // Get config
            int[] configCount = new int[1];
            EGLConfig[] configs = new EGLConfig[1];
            // Asks for at most one matching config; configCount receives how many were returned.
            if (!egl.eglChooseConfig(display, getConfigSpec(), configs, 1, configCount)) {
                Log.e(TAG, String.format("eglChooseConfig failed to obtain EGL config (error code 0x%x)", egl.eglGetError()));
                return EGL10.EGL_NO_CONTEXT;
            }
            EGLConfig config = configs[0];

            // Create surface
            EGLSurface surface = EGL10.EGL_NO_SURFACE;
            if (sharedContext == EGL10.EGL_NO_CONTEXT) {
                // Create window surface
                surface = egl.eglCreateWindowSurface(display, config, surfaceHolder, null);
                if (surface == EGL10.EGL_NO_SURFACE) {
                    Log.e(TAG, String.format("eglCreateWindowSurface failed to create EGL window surface (error code 0x%x)", egl.eglGetError()));
                    return EGL10.EGL_NO_CONTEXT;
                }
            } else {
                // Create pbuffer surface
                int[] surfaceAttrs = new int[] {
                    EGL10.EGL_WIDTH, 1,
                    EGL10.EGL_HEIGHT, 1,
                    EGL14.EGL_TEXTURE_TARGET, EGL14.EGL_NO_TEXTURE,
                    EGL14.EGL_TEXTURE_FORMAT, EGL14.EGL_NO_TEXTURE,
                    EGL10.EGL_NONE
                };

                surface = egl.eglCreatePbufferSurface(display, config, surfaceAttrs);
                if (surface == EGL10.EGL_NO_SURFACE) {
                    Log.e(TAG, String.format("eglCreatePbufferSurface failed to create EGL pbuffer surface (error code 0x%x)", egl.eglGetError()));
                    return EGL10.EGL_NO_CONTEXT;
                }
            }

            // Create context
            int[] contextAttrs = new int[] {
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
            };
            // Client version 2 matches the ES 2 bit requested in getConfigSpec.
            EGLContext context = egl.eglCreateContext(display, config, sharedContext, contextAttrs);
            if (context == EGL10.EGL_NO_CONTEXT) {
                Log.e(TAG, String.format("eglCreateContext failed to create EGL context (error code 0x%x)", egl.eglGetError()));
                // Frees the surface created above; destroy skips the EGL_NO_CONTEXT argument.
                destroy(egl, display, context, surface);
                return EGL10.EGL_NO_CONTEXT;
            }

            // Make context current
            if (!egl.eglMakeCurrent(display, surface, surface, context)) {
                Log.e(TAG, String.format("eglMakeCurrent failed to make context current (error code 0x%x)", egl.eglGetError()));
                destroy(egl, display, context, surface);
                return EGL10.EGL_NO_CONTEXT;
            }

            return context;
        }

        /**
         * Finds the objects to free through the thread's current context and read surface; when
         * nothing is current, only the display is terminated. Returns false if any step failed.
         */
        private static boolean terminateEGL() {
            EGL10 egl = (EGL10)EGLContext.getEGL();

            // Get display
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (display == EGL10.EGL_NO_DISPLAY) {
                Log.e(TAG, String.format("eglGetDisplay failed to get default EGL display (error code 0x%x)", egl.eglGetError()));
                return false;
            }

            // Destroy context and surface
            boolean isSuccessfullyDestroyed = true;
            // Destroying objects that are still current only marks them; EGL frees them once the
            // eglMakeCurrent call below unbinds them.
            if (!destroy(egl, display, egl.eglGetCurrentContext(), egl.eglGetCurrentSurface(EGL10.EGL_READ))) {
              isSuccessfullyDestroyed = false;
            }

            // Reset current surface and context
            if (!egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT)) {
                Log.e(TAG, String.format("eglMakeCurrent failed to reset current context (error code 0x%x)", egl.eglGetError()));
                isSuccessfullyDestroyed = false;
            }

            // Terminate display
            if (!egl.eglTerminate(display)) {
                Log.e(TAG, String.format("eglTerminate failed (error code 0x%x)", egl.eglGetError()));
                return false;
            }

            return isSuccessfullyDestroyed;
        }

        /**
         * Attempts both destructions even if the first fails, skipping EGL_NO_ values; returns
         * true only when every attempted call succeeded.
         */
        private static boolean destroy(EGL10 egl, EGLDisplay display, EGLContext context, EGLSurface surface) {
            boolean isSuccessfullyDestroyed = true;
            // Destroy context
            if ((context != EGL10.EGL_NO_CONTEXT) && !egl.eglDestroyContext(display, context)) {
                Log.e(TAG, String.format("eglDestroyContext failed to destroy EGL context (error code 0x%x)", egl.eglGetError()));
                isSuccessfullyDestroyed = false;
            }

            // Destroy surface
            if ((surface != EGL10.EGL_NO_SURFACE) && !egl.eglDestroySurface(display, surface)) {
                Log.e(TAG, String.format("eglDestroySurface failed to destroy EGL surface (error code 0x%x)", egl.eglGetError()));
                isSuccessfullyDestroyed = false;
            }

            return isSuccessfullyDestroyed;
        }
    }

    /**
     * True from a successful Worker launch until completion, timeout or onStop. It keeps onStart
     * from launching a second Worker and makes onActivityResult ignore late results.
     */
    private boolean m_isRunning = false;
    private Handler m_timeoutHandler = new Handler();
    private Runnable m_timeoutRunnable = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "EGLTestActivity.onCreate()");
        m_timeoutRunnable = new Runnable() {
            public void run() {
                Log.w(TAG, "Killing worker activity by timeout...");
                // Records a failure, which leaves the Worker's FAILED marker in place.
                finishActivity(WORKER_ACTIVITY);
                onTestCompleted(false);
            }
        };
    }

    @Override
    protected void onStart() {
        Log.i(TAG, String.format("EGLTestActivity.onStart(), m_isRunning = %s", m_isRunning ? "true" : "false"));
        super.onStart();

        if (!m_isRunning) {
            // Removing the callback first keeps at most one timeout pending.
            m_timeoutHandler.removeCallbacks(m_timeoutRunnable);
            m_timeoutHandler.postDelayed(m_timeoutRunnable, TIMEOUT);
            try {
                Log.i(TAG, "Running worker activity...");
                startActivityForResult(new Intent(this, Worker.class), WORKER_ACTIVITY);
                // Set only after the launch call returns, so an exception leaves the activity not
                // running.
                m_isRunning = true;
            } catch (Exception e) {
                m_timeoutHandler.removeCallbacks(m_timeoutRunnable);
                Log.e(TAG, "Error starting testing activity: " + e);
                e.printStackTrace();
                onTestCompleted(false);
            }
        }
    }

    @Override
    protected void onStop() {
        Log.i(TAG, String.format("EGLTestActivity.onStop(), m_isRunning = %s", m_isRunning ? "true" : "false"));
        super.onStop();
        // Leaving during the test abandons it: the timer and the Worker are stopped and both
        // markers are deleted, so later queries report the test as not tested.
        if (m_isRunning) {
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
            Log.i(TAG, String.format("EGLTestActivity.onActivityResult(), m_isRunning = %s, result code = %d",
                (m_isRunning ? "true" : "false"), resultCode));
            if (m_isRunning) {
                m_timeoutHandler.removeCallbacks(m_timeoutRunnable);
                // Any result other than RESULT_CANCELED counts as a pass. RESULT_OK (-1) passes;
                // RESULT_CANCELED (0), including a Worker that finished without calling setResult,
                // fails.
                onTestCompleted(resultCode != RESULT_CANCELED);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    private void onTestCompleted(boolean result) {
        Log.i(TAG, String.format("Test completed. Result of shared contexts test: %s", (result ? "PASSED" : "FAILED")));
        m_isRunning = false;

        // SUCCEEDED is written before FAILED is removed, so the markers never read as untested in
        // between; a failure writes nothing.
        if (result == true) {
            setFileMarker(this, FileMarker.SUCCEEDED, true);
            setFileMarker(this, FileMarker.FAILED, false);
        }

        finish();
    }
}
