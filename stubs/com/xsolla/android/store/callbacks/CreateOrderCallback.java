// Stand-in for the Xsolla Store SDK: the listener of a Store call.
package com.xsolla.android.store.callbacks;

import com.xsolla.android.store.entity.response.payment.CreateOrderResponse;

public interface CreateOrderCallback
{
	void onSuccess(CreateOrderResponse result);

	void onError(Throwable throwable, String errorMessage);
}
