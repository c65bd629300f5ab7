// Stand-in for the Xsolla Inventory SDK: the listener of a consume call.
package com.xsolla.android.inventory.callback;

public interface ConsumeItemCallback
{
	void onSuccess();

	void onError(Throwable throwable, String errorMessage);
}
