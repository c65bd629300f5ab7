// Stand-in for the Xsolla Store SDK: the listener of a Store call.
package com.xsolla.android.store.callbacks;

import com.xsolla.android.store.entity.response.items.VirtualCurrencyPackageResponse;

public interface GetVirtualCurrencyPackageCallback
{
	void onSuccess(VirtualCurrencyPackageResponse result);

	void onError(Throwable throwable, String errorMessage);
}
