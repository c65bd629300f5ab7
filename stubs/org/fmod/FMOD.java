// Stand-in for the FMOD sound engine's Java side (org.fmod.FMOD), whose native library is not part
// of this project: init keeps the context the engine would play through, close lets it go.
package org.fmod;

import android.content.Context;
import android.util.Log;

public class FMOD
{
	private static final String TAG = "FMOD";
	private static Context gContext;

	public static void init(Context context)
	{
		gContext = context;
		Log.d(TAG, "init");
	}

	public static void close()
	{
		gContext = null;
		Log.d(TAG, "close");
	}
}
