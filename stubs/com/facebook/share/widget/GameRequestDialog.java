// Stand-in for the Facebook SDK's GameRequestDialog: opens the request screen for a result; when sent
// (RESULT_OK) it reports a new request id and the recipients the user picked (the result's "to"
// list), a back-out as cancel, else an error.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDialogException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog
{
	public static final String ACTION_GAME_REQUEST = "com.facebook.share.GAME_REQUEST";
	public static final int REQUEST_CODE = 0xFB03;

	/**
	 * Counts requests for the whole process, so request ids run "1", "2", and so on; the SDK's ids
	 * come from Facebook's servers instead.
	 */
	private static long requests;

	private final Activity activity;

	public GameRequestDialog(Activity activity)
	{
		this.activity = activity;
	}

	public static final class Result
	{
		private final String requestId;
		private final List<String> recipients;

		Result(String requestId, List<String> recipients)
		{
			this.requestId = requestId;
			this.recipients = recipients;
		}

		public String getRequestId()
		{
			return requestId;
		}

		public List<String> getRequestRecipients()
		{
			return recipients;
		}
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback)
	{
		((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultHandler()
		{
			public void onActivityResult(int resultCode, Intent data)
			{
				if (resultCode == Activity.RESULT_OK)
				{
					// With no "to" list in the result, success reports an empty recipient list.
					ArrayList<String> to = data == null ? null : data.getStringArrayListExtra("to");
					callback.onSuccess(new Result(String.valueOf(++requests), to == null ? new ArrayList<String>() : to));
				}
				else if (resultCode == Activity.RESULT_CANCELED)
					callback.onCancel();
				else
					callback.onError(new FacebookDialogException("Game request failed with result " + resultCode, resultCode, null));
			}
		});
	}

	public void show(GameRequestContent content)
	{
		Intent intent = new Intent(ACTION_GAME_REQUEST);
		intent.putExtra("title", content.getTitle());
		intent.putExtra("message", content.getMessage());
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
