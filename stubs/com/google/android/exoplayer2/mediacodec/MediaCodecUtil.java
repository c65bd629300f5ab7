// Stand-in for ExoPlayer 2 (a media renderer that needs the device's codecs): codec query errors.
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil
{
	public static class DecoderQueryException extends Exception
	{
	}
}
