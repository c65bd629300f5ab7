// Stand-in for ExoPlayer 2 (a media renderer that needs the device's codecs): audio attributes.
package com.google.android.exoplayer2.audio;

public final class AudioAttributes
{
	public static final AudioAttributes DEFAULT = new AudioAttributes();
}
