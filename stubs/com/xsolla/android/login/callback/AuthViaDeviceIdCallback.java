// Stand-in for the Xsolla Login SDK: the listener of a login call.
package com.xsolla.android.login.callback;

public interface AuthViaDeviceIdCallback
{
	void onSuccess();

	void onError(Throwable throwable, String errorMessage);
}
