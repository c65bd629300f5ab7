// Stand-in for Play Games sign-in: the player is signed in with the device's first Google account
// (AccountManager type "com.google"), kept in the "google_sign_in" preferences; with no such
// account the result is not authenticated.
package com.google.android.gms.games;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient
{
	private final Activity activity;

	GamesSignInClient(Activity activity)
	{
		this.activity = activity;
	}

	public Task<AuthenticationResult> signIn()
	{
		Account[] accounts = AccountManager.get(activity).getAccountsByType("com.google");
		if (accounts.length == 0)
			return Tasks.forResult(new AuthenticationResult(false));
		activity.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE).edit()
				.putString("account", accounts[0].name).commit();
		return Tasks.forResult(new AuthenticationResult(true));
	}
}
