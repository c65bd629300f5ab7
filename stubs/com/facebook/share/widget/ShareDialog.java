// Stand-in for the Facebook SDK's ShareDialog: opens the share screen with the link for a result;
// a post (RESULT_OK) is reported with its id "<user id>_<n>", a back-out as cancel, else an error.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDialogException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
	public static final String ACTION_SHARE = "com.facebook.share.SHARE";
	public static final int REQUEST_CODE = 0xFB02;

	/**
	 * Counts posts for the whole process to number the post ids; real ids come from Facebook's
	 * servers.
	 */
	private static int posts;

	private final Activity activity;

	public ShareDialog(Activity activity)
	{
		this.activity = activity;
	}

	/**
	 * True only for ShareLinkContent; the SDK's canShow can also accept photo, video and other
	 * content types when the device supports them.
	 */
	public static boolean canShow(Class<?> contentType)
	{
		return contentType == ShareLinkContent.class;
	}

	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback)
	{
		((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultHandler()
		{
			public void onActivityResult(int resultCode, Intent data)
			{
				if (resultCode == Activity.RESULT_OK)
				{
					AccessToken token = AccessToken.getCurrentAccessToken();
					callback.onSuccess(new Sharer.Result((token == null ? "0" : token.getUserId()) + "_" + ++posts));
				}
				else if (resultCode == Activity.RESULT_CANCELED)
					callback.onCancel();
				else
					callback.onError(new FacebookDialogException("Share failed with result " + resultCode, resultCode, null));
			}
		});
	}

	public void show(ShareLinkContent content)
	{
		Intent intent = new Intent(ACTION_SHARE);
		intent.putExtra("link", String.valueOf(content.getContentUrl()));
		activity.startActivityForResult(intent, REQUEST_CODE);
	}
}
