// Stand-in for Play Games services (a Google service reached over the network): hands out the
// sign-in and achievements clients for an activity.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames
{
	public static GamesSignInClient getGamesSignInClient(Activity activity)
	{
		return new GamesSignInClient(activity);
	}

	public static AchievementsClient getAchievementsClient(Activity activity)
	{
		return new AchievementsClient(activity);
	}
}
