/*
 * Keeps native FMOD audio in step with Android audio focus and the activity lifecycle. Loading the
 * class loads the fmod library and creates one shared focus listener that turns focus changes into
 * nativeAudioLost calls. Each instance subscribes to the activity's suspend/resume callbacks,
 * requesting focus on RESUME and abandoning it on SUSPEND or DESTROY. AndroidFmodStart and
 * AndroidFmodStop separately initialise and close FMOD's Java side.
 */
package com.brivolor.packages.fmod;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import androidx.lifecycle.Lifecycle;

import com.brivolor.packages.helpers.CustomActivity;
import com.brivolor.packages.helpers.callbacks.SuspendResumeCallback;

import org.fmod.FMOD;

class AndroidFmod implements SuspendResumeCallback {
    private static AudioManager.OnAudioFocusChangeListener sAfChangeListener;
    static final String TAG = "AndroidFmod";
    boolean bStarted = false;

    static {
        System.loadLibrary("fmod");

        // One static listener is used so that abandonAudioFocus releases the same request that
        // requestAudioFocus made, since Android matches the two by listener.
        sAfChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                Log.d(TAG, "onAudioFocusChange: " + focusChange + ", thread: " + Thread.currentThread().getName());
                // Only a full gain clears the lost flag. All three kinds of loss, the duckable one
                // included, set it, and other focus codes are ignored.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN: {
                        Log.d(TAG, "Resume music by AUDIOFOCUS_GAIN");
                        nativeAudioLost(false);
                        break;
                    }

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                        Log.d(TAG, "Lower the volume, keep playing by AUDIOFOCUS_LOSS_TRANSILENT_CAN_DUCK");
                        nativeAudioLost(true);
                        break;
                    }

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                        Log.d(TAG, "Pause music by AUDIOFOCUS_LOSS_TRANSILENT");
                        nativeAudioLost(true);
                        break;
                    }

                    case AudioManager.AUDIOFOCUS_LOSS: {
                        Log.d(TAG, "Pause music by AUDIOFOCUS_LOSS");
                        nativeAudioLost(true);
                        break;
                    }

                    default:
                        break;
                }
            }
        };
    }

    public AndroidFmod() {
        // Later SUSPEND, RESUME and DESTROY events reach onSuspendResume through this
        // registration.
        CustomActivity.getActivity().getCallbackManager().addSuspendResumeCallback(this);
        // Created while the activity is in front, it has missed that RESUME.
        if (CustomActivity.getActivity().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            registerAudioFocusListener(CustomActivity.getActivity());
        }
    }

    public void AndroidFmodStart() {
        FMOD.init(CustomActivity.getActivity());
    }

    public void AndroidFmodStop() {
        FMOD.close();
    }

    @Override
    public void onSuspendResume(EventType eventType) {
        // Any other event type leaves audio focus untouched.
        switch (eventType) {
            case RESUME:
                registerAudioFocusListener(CustomActivity.getActivity());
                break;

            case SUSPEND:
            case DESTROY:
                unregisterAudioFocusListener(CustomActivity.getActivity());
                break;
        }
    }

    static boolean registerAudioFocusListener(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Asks for lasting focus on the music stream; a denied request is only logged and does not
        // call into native code.
        int result = am.requestAudioFocus(sAfChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, "requestAudioFocus succeed");
            return true;
        } else {
            Log.e(TAG, "requestAudioFocus failed!");
            return false;
        }
    }

    static void unregisterAudioFocusListener(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am.abandonAudioFocus(sAfChangeListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.d(TAG, "abandonAudioFocus succeed!");
        } else {
            Log.e(TAG, "abandonAudioFocus failed!");
        }

        // This runs whatever abandonAudioFocus returned, so once focus is given up, native audio
        // is not left marked as lost by an earlier loss callback.
        nativeAudioLost(false);
    }

    private static native void nativeAudioLost(boolean bLost);
}
