// Stand-in for ExoPlayer 2 (a media renderer that needs the device's codecs): a playback error.
package com.google.android.exoplayer2;

public class PlaybackException extends Exception
{
	public static final int ERROR_CODE_BEHIND_LIVE_WINDOW = 1002;
	public static final int ERROR_CODE_IO_FILE_NOT_FOUND = 2005;

	public final int errorCode;

	public PlaybackException(String message, Throwable cause, int errorCode)
	{
		super(message, cause);
		this.errorCode = errorCode;
	}
}
