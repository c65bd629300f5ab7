// Stand-in for the Facebook SDK's LoginManager: opens the login screen for a result; when the user
// accepts (RESULT_OK) it grants a token for the asked permissions to the local user (the device's
// user id) and makes it current, when the user backs out it reports cancel; otherwise an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class LoginManager
{
	public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
	public static final int REQUEST_CODE = 0xFB01;

	private static final LoginManager INSTANCE = new LoginManager();

	private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
	private final Set<String> askedPermissions = new HashSet<>();

	public static LoginManager getInstance()
	{
		return INSTANCE;
	}

	public void setLoginBehavior(LoginBehavior loginBehavior)
	{
		this.loginBehavior = loginBehavior;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
	{
		((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultHandler()
		{
			public void onActivityResult(int resultCode, Intent data)
			{
				if (resultCode == Activity.RESULT_OK)
				{
					AccessToken token = AccessToken.grant(String.valueOf(Process.myUid()), askedPermissions);
					AccessToken.setCurrentAccessToken(token);
					callback.onSuccess(new LoginResult(token));
				}
				else if (resultCode == Activity.RESULT_CANCELED)
					callback.onCancel();
				else
					callback.onError(new FacebookException("Login failed with result " + resultCode));
			}
		});
	}

	public void unregisterCallback(CallbackManager callbackManager)
	{
		((CallbackManager.Impl) callbackManager).unregister(REQUEST_CODE);
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
	{
		askedPermissions.clear();
		askedPermissions.addAll(permissions);
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putExtra("behavior", loginBehavior.name());
		intent.putStringArrayListExtra("permissions", new ArrayList<>(permissions));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/** Asks the user again for the current token's permissions; a new token brings new data access. */
	public void reauthorizeDataAccess(Activity activity)
	{
		AccessToken current = AccessToken.getCurrentAccessToken();
		if (current != null)
			logInWithReadPermissions(activity, current.getPermissions());
	}

	public void logOut()
	{
		AccessToken.setCurrentAccessToken(null);
	}
}
