// Stand-in for the Facebook SDK's AccessToken: a token of a local user for the permissions asked,
// kept as the current token of the process; trackers hear of every change.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class AccessToken
{
	static final long DAY_MS = 24L * 60 * 60 * 1000;

	private static AccessToken current;

	private final String token;
	private final String userId;
	private final Set<String> permissions;
	private final Date expires;
	private final Date dataAccessExpirationTime;

	AccessToken(String userId, Set<String> permissions, Date expires, Date dataAccessExpirationTime)
	{
		this.token = UUID.randomUUID().toString();
		this.userId = userId;
		this.permissions = new HashSet<>(permissions);
		this.expires = expires;
		this.dataAccessExpirationTime = dataAccessExpirationTime;
	}

	/** Used by the stand-in's login: a token of the user for the permissions, valid for 60 days. */
	public static AccessToken grant(String userId, Set<String> permissions)
	{
		long now = System.currentTimeMillis();
		return new AccessToken(userId, permissions, new Date(now + 60 * DAY_MS), new Date(now + 90 * DAY_MS));
	}

	public interface AccessTokenRefreshCallback
	{
		void OnTokenRefreshed(AccessToken accessToken);

		void OnTokenRefreshFailed(FacebookException exception);
	}

	public static AccessToken getCurrentAccessToken()
	{
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken)
	{
		AccessToken old = current;
		current = accessToken;
		if (old != accessToken)
			AccessTokenTracker.notifyAll(old, accessToken);
	}

	public static boolean isCurrentAccessTokenActive()
	{
		return current != null && !current.isExpired();
	}

	/** Answers on the main thread: a fresh token of the same user and permissions, or a failure without one. */
	public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			public void run()
			{
				if (current == null)
				{
					callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
					return;
				}
				setCurrentAccessToken(grant(current.userId, current.permissions));
				callback.OnTokenRefreshed(current);
			}
		});
	}

	private static void expireCurrentAccessToken()
	{
		if (current != null)
			setCurrentAccessToken(new AccessToken(current.userId, current.permissions, new Date(), current.dataAccessExpirationTime));
	}

	public boolean isExpired()
	{
		return !new Date().before(expires);
	}

	public boolean isDataAccessExpired()
	{
		return !new Date().before(dataAccessExpirationTime);
	}

	public Date getExpires()
	{
		return expires;
	}

	public Date getDataAccessExpirationTime()
	{
		return dataAccessExpirationTime;
	}

	public String getToken()
	{
		return token;
	}

	public String getUserId()
	{
		return userId;
	}

	public Set<String> getPermissions()
	{
		return permissions;
	}
}
