// Stand-in for ExoPlayer 2 (a media renderer that needs the device's codecs): decoder set-up errors.
package com.google.android.exoplayer2.mediacodec;

public abstract class MediaCodecRenderer
{
	public static class DecoderInitializationException extends Exception
	{
		public final Object codecInfo = null;
		public final boolean secureDecoderRequired = false;
	}
}
