// Stand-in for the SDL engine's activity (org.libsdl.app.SDLActivity). The engine and the game's
// native libraries are not part of this project: no library is loaded, the layout is a plain
// full-screen container where the engine would put its surface, and key events are only logged.
package org.libsdl.app;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.activity.ComponentActivity;

public class SDLActivity extends ComponentActivity
{
	private static final String TAG = "SDL";

	protected static SDLActivity mSingleton;
	protected static ViewGroup mLayout;
	public static boolean mBrokenLibraries = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mSingleton = this;
		mLayout = new RelativeLayout(this);
		setContentView(mLayout);
	}

	public static Context getContext()
	{
		return mSingleton;
	}

	public static void onNativeKeyDown(int keycode)
	{
		Log.v(TAG, "onNativeKeyDown " + keycode);
	}

	public static void onNativeKeyUp(int keycode)
	{
		Log.v(TAG, "onNativeKeyUp " + keycode);
	}
}
