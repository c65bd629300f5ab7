// Stand-in for the Google Sign-In client: sign-out forgets the signed-in account that the Play
// Games stand-in keeps in the "google_sign_in" preferences.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient
{
	private final Activity activity;

	GoogleSignInClient(Activity activity)
	{
		this.activity = activity;
	}

	public Task<Void> signOut()
	{
		activity.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE).edit().remove("account").commit();
		return Tasks.forResult(null);
	}
}
