// Stand-in for ExoPlayer 2 (a media renderer that needs the device's codecs): the player
// interface, its states and its listener.
package com.google.android.exoplayer2;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface Player
{
	int STATE_IDLE = 1;
	int STATE_BUFFERING = 2;
	int STATE_READY = 3;
	int STATE_ENDED = 4;

	@Documented
	@Retention(RetentionPolicy.SOURCE)
	@interface State {}

	interface Listener
	{
		default void onPlaybackStateChanged(@State int state) {}
		default void onPlayerError(PlaybackException error) {}
	}
}
