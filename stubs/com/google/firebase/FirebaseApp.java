// Stand-in for Firebase's FirebaseApp. Firebase reaches its servers, which this machine can't; the
// app ships no Firebase project settings, so, as in Firebase itself, there is no default app.
package com.google.firebase;

public class FirebaseApp
{
	private final FirebaseOptions options;

	private FirebaseApp(FirebaseOptions options)
	{
		this.options = options;
	}

	public static FirebaseApp getInstance()
	{
		throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
	}

	public FirebaseOptions getOptions()
	{
		return options;
	}
}
