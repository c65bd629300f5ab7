// Stand-in for Firebase's FirebaseApp. Firebase reaches its servers, which this machine can't. As in
// Firebase, the default app is made from the app's google_app_id string when the app starts
// (MainApplication calls initializeApp), and Crashlytics starts with it.
package com.google.firebase;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseApp
{
	private static FirebaseApp sDefault;
	private final FirebaseOptions options;

	private FirebaseApp(FirebaseOptions options)
	{
		this.options = options;
	}

	/** Each start of the app's process makes the default app anew; null without settings. */
	public static FirebaseApp initializeApp(Context context)
	{
		int id = context.getResources().getIdentifier("google_app_id", "string", context.getPackageName());
		if (id == 0)
			return null;
		sDefault = new FirebaseApp(new FirebaseOptions(context.getString(id)));
		FirebaseCrashlytics.getInstance().start(context);
		return sDefault;
	}

	public static FirebaseApp getInstance()
	{
		if (sDefault == null)
			throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
		return sDefault;
	}

	public FirebaseOptions getOptions()
	{
		return options;
	}
}
