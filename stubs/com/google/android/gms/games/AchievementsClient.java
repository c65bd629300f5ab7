// Stand-in for Play Games achievements: needs a signed-in player (see GamesSignInClient), keeps the
// unlocked ids per account in the "google_sign_in" preferences, and gives the achievements screen
// intent carrying them.
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class AchievementsClient
{
	public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String EXTRA_UNLOCKED = "unlocked";

	private final SharedPreferences prefs;

	AchievementsClient(Activity activity)
	{
		prefs = activity.getSharedPreferences("google_sign_in", Context.MODE_PRIVATE);
	}

	private String unlockedKey()
	{
		String account = prefs.getString("account", null);
		return account == null ? null : "unlocked." + account;
	}

	private static <T> Task<T> signInRequired()
	{
		return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
	}

	/**
	 * Any id string is accepted and stored, while Play Games only unlocks achievements defined for
	 * the game.
	 */
	public Task<Void> unlockImmediate(String id)
	{
		String key = unlockedKey();
		if (key == null)
			return signInRequired();
		Set<String> unlocked = new HashSet<>(prefs.getStringSet(key, new HashSet<>()));
		unlocked.add(id);
		prefs.edit().putStringSet(key, unlocked).commit();
		return Tasks.forResult(null);
	}

	public Task<Intent> getAchievementsIntent()
	{
		String key = unlockedKey();
		if (key == null)
			return signInRequired();
		return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS)
				.putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<>(prefs.getStringSet(key, new HashSet<>()))));
	}
}
