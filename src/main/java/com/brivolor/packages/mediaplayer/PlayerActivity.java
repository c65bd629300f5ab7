/*
 * Plays one video from the app's assets fullscreen with ExoPlayer, shows a skip image once
 * playback is ready, and reports the outcome to native code. The asset path comes from the
 * launching intent's VIDEO_PATH extra. The player is built in onStart, or in onResume if it is
 * still missing, and released in onStop, which first stores the item index, position and
 * playWhenReady so the next build resumes where it stopped. Skip, reaching the end, a playback
 * error and onDestroy all lead to onVideoFinishCallback, which calls nativeVideoComplete with the
 * saved times unless mFinished shows it already ran.
 */
package com.brivolor.packages.mediaplayer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.brivolor.cradleofempires.andr.R;
import com.brivolor.packages.helpers.LogEx;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.util.ErrorMessageProvider;

public class PlayerActivity extends AppCompatActivity {
    private static final String TAG = "com.brivolor.packages.mediaplayer.PlayerActivity";
    protected StyledPlayerView playerView;
    protected ExoPlayer player;
    /**
     * Kept across release and rebuild so a new player resumes in the same state; onNewIntent
     * resets index and position to 0.
     */
    private boolean playWhenReady = true;
    private int mCurrentMediaItemIndex = 0;
    private long playbackPosition = 0;
    /**
     * Set once nativeVideoComplete has been called, so onDestroy after a skip or the end does not
     * report again; onCreate and onStart clear it.
     */
    private boolean mFinished = false;
    /**
     * Seconds values filled by saveCurrentPosition. They outlive the player, so onDestroy, which
     * runs after onStop has released it, still reports the last known times.
     */
    float mSavedCurrentPosSeconds = 0.0f;
    float mSavedTotalDurationSeconds = 0.0f;
    ImageView mImageSkip = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        playerView = findViewById(R.id.video_view);
        playerView.setErrorMessageProvider(new PlayerErrorMessageProvider());
        mImageSkip = findViewById(R.id.imageSkip);
        // Skip ends playback through the same path as reaching the end; the image stays hidden
        // until the player first reaches STATE_READY.
        mImageSkip.setOnClickListener(v -> onVideoFinish());
        mImageSkip.setVisibility(View.INVISIBLE);
        playerView.setUseController(false);
        // An enabled callback with an empty body consumes back, so the back key cannot leave the
        // video.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
        mFinished = false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Releasing here lets the next onStart or onResume build a new player from the new
        // intent's path, played from its start.
        releasePlayer();
        mCurrentMediaItemIndex = 0;
        playbackPosition = 0;
        setIntent(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        initializePlayer();
        if (playerView != null) {
            playerView.onResume();
            playerView.setKeepScreenOn(true);
        }
        // Cleared so that a finish reached after a restart is reported.
        mFinished = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If onStart found no extras, initializePlayer returned without a player, so this tries
        // again; otherwise the player from onStart is kept. hideSystemUi is reapplied on every
        // resume.
        if (player == null) {
            initializePlayer();
            if (playerView != null) {
                playerView.onResume();
                playerView.setKeepScreenOn(true);
            }
        }
        hideSystemUi();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playerView != null) {
            playerView.onPause();
            playerView.setKeepScreenOn(false);
        }
        releasePlayer();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (player == null) {
            return;
        }
        // Playback follows window focus, pausing while another window holds focus and resuming
        // when it comes back.
        if (!hasFocus) {
            player.pause();
        } else {
            player.play();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Covers exits that never went through onVideoFinish; after a skip, the end or an error,
        // mFinished makes this a no-op.
        onVideoFinishCallback();
    }


    private void initializePlayer() {
        if (player == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                return;
            }
            String path = extras.getString("VIDEO_PATH");
            Uri mediaUrl = Uri.parse("asset:///" + path);
            player = new ExoPlayer.Builder(this).build();
            player.addListener(new PlayerEventListener());
            player.setAudioAttributes(AudioAttributes.DEFAULT, true);
            playerView.setPlayer(player);
            MediaItem mediaItem = MediaItem.fromUri(mediaUrl);
            player.setMediaItem(mediaItem);
            player.prepare();
            player.setPlayWhenReady(playWhenReady);
            player.seekTo(mCurrentMediaItemIndex, playbackPosition);
        }
    }


    /**
     * Position, index and playWhenReady are read before release because the released player is
     * dropped. saveCurrentPosition also runs here, so the seconds values are current for a later
     * onVideoFinishCallback.
     */
    private void releasePlayer() {
        if (player != null) {
            playbackPosition = player.getCurrentPosition();
            mCurrentMediaItemIndex = player.getCurrentMediaItemIndex();
            saveCurrentPosition();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    private void hideSystemUi() {
        playerView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Passing 0, 0 disables the transition animation. The callback runs after finish() but before
     * onDestroy, and sets mFinished.
     */
    private void onVideoFinish() {
        overridePendingTransition(0, 0);
        finish();
        onVideoFinishCallback();
    }

    /**
     * Every path returns Pair (0, ""), so the view is given the same empty message for any
     * playback error.
     */
    private class PlayerErrorMessageProvider implements ErrorMessageProvider<PlaybackException> {
        @Override
        @SuppressWarnings({"unused", "deprecation"})
        public Pair<Integer, String> getErrorMessage(PlaybackException e) {
            Throwable cause = e.getCause();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.codecInfo == null
                        && !(decoderInitializationException.getCause()
                        instanceof MediaCodecUtil.DecoderQueryException)) {
                    boolean secureDecoderRequired = decoderInitializationException.secureDecoderRequired;
                }
            }
            return Pair.create(0, "");
        }
    }

    private class PlayerEventListener implements Player.Listener {
        @Override
        public void onPlaybackStateChanged(@Player.State int state) {

            if (state == Player.STATE_ENDED) {
                onVideoFinish();
            } else if (state == Player.STATE_READY) {
                mImageSkip.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // For BEHIND_LIVE_WINDOW the player is re-prepared at its default position, but
            // onVideoFinish runs for every error, so the activity still finishes. Native and LogEx
            // logging follow, and a missing native library is ignored here.
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                if (player != null) {
                    player.seekToDefaultPosition();
                    player.prepare();
                }
            }
            onVideoFinish();
            String message = error.getMessage();
            try {
                nativeLogIntroFailed(message);
            } catch (UnsatisfiedLinkError e) {
            }
            LogEx.LogFirebaseTech("Android_IntroError");
        }
    }

    void saveCurrentPosition() {
        if (player != null) {
            // Converts milliseconds to seconds, so 12500 ms becomes 12.5.
            mSavedCurrentPosSeconds = (player.getCurrentPosition() / 1000.0f);
            mSavedTotalDurationSeconds = (player.getDuration() / 1000.0f);
        }
    }

    /**
     * Passes the total duration first, then the current position. When the player is already null,
     * the values from the last save are used.
     */
    void onVideoFinishCallback() {
        if (mFinished) {
            return;
        }
        saveCurrentPosition();
        try {
            nativeVideoComplete(mSavedTotalDurationSeconds, mSavedCurrentPosSeconds);
        } catch (UnsatisfiedLinkError e) {
        }
        mFinished = true;
    }

    private static native void nativeLogIntroFailed(String error);

    private static native void nativeVideoComplete(float totalDurationSeconds, float currentPosSeconds);
}
