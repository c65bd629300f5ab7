// Stand-in for ExoPlayer 2 (a media renderer that needs the device's codecs): the player. It decodes
// nothing: prepare() checks that the item's asset exists; a missing one is reported through
// onPlayerError, a present one becomes READY and, while playing, ENDED after a fixed play time.
// Listeners are called on the main looper after the call, as the real player does.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.audio.AudioAttributes;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ExoPlayer implements Player
{
	static final long PLAY_TIME_MS = 1000;
	static final long TIME_UNSET = Long.MIN_VALUE + 1;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Listener> listeners = new ArrayList<>();
	private MediaItem mediaItem;
	private int state = STATE_IDLE;
	private boolean playWhenReady;
	private long position;
	private long playStartedAt;
	private long duration = TIME_UNSET;
	private final Runnable ended = () -> { position = duration; setState(STATE_ENDED); };

	private ExoPlayer(Context context)
	{
		this.context = context;
	}

	public static final class Builder
	{
		private final Context context;

		public Builder(Context context)
		{
			this.context = context;
		}

		public ExoPlayer build()
		{
			return new ExoPlayer(context);
		}
	}

	public void addListener(Listener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Ignores both arguments, unlike ExoPlayer, which applies the attributes and, when
	 * handleAudioFocus is true, takes and gives up audio focus.
	 */
	public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus)
	{
	}

	public void setMediaItem(MediaItem item)
	{
		mediaItem = item;
	}

	public void prepare()
	{
		String path = mediaItem.uri.getPath();
		path = path.startsWith("/") ? path.substring(1) : path;
		try (InputStream asset = context.getAssets().open(path))
		{
			// Skips STATE_BUFFERING and sets a fixed 1000 ms duration, unlike ExoPlayer, which
			// buffers first and reads the real duration from the media.
			handler.post(() -> { duration = PLAY_TIME_MS; setState(STATE_READY); });
		}
		catch (IOException e)
		{
			PlaybackException error = new PlaybackException("Source error: " + e.getMessage(), e, PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND);
			handler.post(() -> { for (Listener l : new ArrayList<>(listeners)) l.onPlayerError(error); });
		}
	}

	public void setPlayWhenReady(boolean playWhenReady)
	{
		position = getCurrentPosition();
		this.playWhenReady = playWhenReady;
		schedule();
	}

	public boolean getPlayWhenReady()
	{
		return playWhenReady;
	}

	public void play()
	{
		setPlayWhenReady(true);
	}

	public void pause()
	{
		setPlayWhenReady(false);
	}

	/**
	 * The item index is ignored, since only one item is ever played here.
	 */
	public void seekTo(int mediaItemIndex, long positionMs)
	{
		position = positionMs;
		schedule();
	}

	public void seekToDefaultPosition()
	{
		seekTo(0, 0);
	}

	public long getCurrentPosition()
	{
		if (state == STATE_READY && playWhenReady)
			return Math.min(duration, position + SystemClock.uptimeMillis() - playStartedAt);
		return position;
	}

	public int getCurrentMediaItemIndex()
	{
		return 0;
	}

	public long getDuration()
	{
		return duration;
	}

	public void release()
	{
		handler.removeCallbacksAndMessages(null);
		listeners.clear();
		state = STATE_IDLE;
	}

	private void setState(int newState)
	{
		state = newState;
		schedule();
		for (Listener l : new ArrayList<>(listeners))
			l.onPlaybackStateChanged(newState);
	}

	private void schedule()
	{
		handler.removeCallbacks(ended);
		if (state == STATE_READY && playWhenReady)
		{
			playStartedAt = SystemClock.uptimeMillis();
			handler.postDelayed(ended, Math.max(0, duration - position));
		}
	}
}
