// Stand-in for ExoPlayer 2 (a media renderer that needs the device's codecs): turns an error into a message.
package com.google.android.exoplayer2.util;

import android.util.Pair;

public interface ErrorMessageProvider<T extends Throwable>
{
	Pair<Integer, String> getErrorMessage(T throwable);
}
