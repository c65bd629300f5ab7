package com.brivolor.packages.helpers.callbacks;

import android.content.Intent;

/**
 * Receives the lifecycle calls of CustomActivity through its ActivityCallbackManager. Every method
 * does nothing unless the listener overrides it.
 */
public interface ActivityCallbackListener
{
	default void onCreate() {}
	default void onStart() {}
	default void onResume() {}
	default void onPause() {}
	default void onStop() {}
	default void onDestroy() {}
	default void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
