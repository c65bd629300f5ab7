// Stand-in for ExoPlayer 2 (a media renderer that needs the device's codecs): the view that shows a
// player; here a plain black frame, since no picture is decoded.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.ErrorMessageProvider;

public class StyledPlayerView extends FrameLayout
{
	private Player player;
	private ErrorMessageProvider<? super PlaybackException> errorMessageProvider;
	private boolean useController = true;

	public StyledPlayerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setPlayer(Player player)
	{
		this.player = player;
	}

	public void setErrorMessageProvider(ErrorMessageProvider<? super PlaybackException> provider)
	{
		errorMessageProvider = provider;
	}

	public void setUseController(boolean useController)
	{
		this.useController = useController;
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}
}
