// Stand-in for Google Sign-In (a Google service reached over the network): hands out the client.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn
{
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
	{
		return new GoogleSignInClient(activity);
	}
}
