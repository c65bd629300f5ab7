// Stand-in for ExoPlayer 2 (a media renderer that needs the device's codecs): a media item by its URI.
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem
{
	final Uri uri;

	private MediaItem(Uri uri)
	{
		this.uri = uri;
	}

	public static MediaItem fromUri(Uri uri)
	{
		return new MediaItem(uri);
	}
}
