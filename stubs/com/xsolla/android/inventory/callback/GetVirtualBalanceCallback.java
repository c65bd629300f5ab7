// Stand-in for the Xsolla Inventory SDK: the listener of a Inventory call.
package com.xsolla.android.inventory.callback;

import com.xsolla.android.inventory.entity.response.VirtualBalanceResponse;

public interface GetVirtualBalanceCallback
{
	void onSuccess(VirtualBalanceResponse result);

	void onError(Throwable throwable, String errorMessage);
}
