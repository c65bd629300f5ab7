// Stand-in for the Xsolla Store SDK: the listener of a Store call.
package com.xsolla.android.store.callbacks;

import com.xsolla.android.store.entity.response.order.OrderResponse;

public interface GetOrderCallback
{
	void onSuccess(OrderResponse result);

	void onError(Throwable throwable, String errorMessage);
}
