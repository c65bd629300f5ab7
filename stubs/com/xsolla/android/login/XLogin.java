// Stand-in for the Xsolla Login SDK: sign-in by the device id (no server), the token kept in the
// app's preferences; answers on the main thread like the service does.
package com.xsolla.android.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.xsolla.android.login.callback.AuthViaDeviceIdCallback;
import com.xsolla.android.login.callback.RefreshTokenCallback;

import java.util.UUID;

public class XLogin
{
	private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000;
	private static final Handler main = new Handler(Looper.getMainLooper());
	private static Context context;
	private static LoginConfig config;

	public static void init(Context appContext, LoginConfig loginConfig)
	{
		context = appContext;
		config = loginConfig;
	}

	public static String getToken()
	{
		return context != null ? session().getString("token", null) : null;
	}

	public static boolean isTokenExpired()
	{
		return getToken() == null || System.currentTimeMillis() >= session().getLong("expires", 0);
	}

	private static SharedPreferences session()
	{
		return context.getSharedPreferences("xsolla_login", Context.MODE_PRIVATE);
	}

	// A device-id session has no refresh token.
	public static boolean canRefreshToken()
	{
		return false;
	}

	public static void refreshToken(final RefreshTokenCallback callback)
	{
		// Always fails on the main thread, with no network call, unlike the Login SDK, which asks
		// the server for a new token.
		main.post(() -> callback.onError(null, "no refresh token"));
	}

	public static void authenticateViaDeviceId(final AuthViaDeviceIdCallback callback)
	{
		final String projectId = config != null ? config.projectId : null;
		final String deviceId = context != null ? Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
		main.post(() -> {
			if (projectId == null || projectId.isEmpty())
			{
				callback.onError(null, "login project id is not set");
			}
			else if (deviceId == null || deviceId.isEmpty())
			{
				callback.onError(null, "no device id");
			}
			else
			{
				// The token is made on the device, not issued by a server as in the SDK: a
				// name-based UUID of project and device id, a dot, then a random UUID, valid for
				// 3,600,000 ms (one hour).
				session().edit()
					.putString("token", UUID.nameUUIDFromBytes((projectId + ":" + deviceId).getBytes()) + "." + UUID.randomUUID())
					.putLong("expires", System.currentTimeMillis() + TOKEN_LIFETIME_MS)
					.apply();
				callback.onSuccess();
			}
		});
	}
}
