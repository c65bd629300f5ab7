// Stand-in for the Zendesk Support SDK's providers of the in-memory desk; results reach the
// callbacks later on the main thread, as the SDK delivers its network answers.
package zendesk.support;

import android.os.Handler;
import android.os.Looper;

import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import zendesk.core.Zendesk;

public class ProviderStore
{
	private final UploadProvider uploads;
	private final RequestProvider requests;

	ProviderStore(Zendesk zendesk)
	{
		uploads = new UploadProvider(zendesk);
		requests = new RequestProvider(zendesk, uploads);
	}

	public RequestProvider requestProvider()
	{
		return requests;
	}

	public UploadProvider uploadProvider()
	{
		return uploads;
	}

	static <T> void deliver(ZendeskCallback<T> callback, T result, String error)
	{
		new Handler(Looper.getMainLooper()).post(() -> {
			if (error == null)
				callback.onSuccess(result);
			else
				callback.onError(new ErrorResponse(error));
		});
	}
}
