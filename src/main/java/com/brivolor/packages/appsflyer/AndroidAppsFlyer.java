/*
 * Connects the app to the AppsFlyer SDK and passes attribution and invite results back to native
 * code. AppsFlyerInit configures the SDK, registers logging conversion listeners and a deep-link
 * listener, then starts it. Deferred deep links write referrer ids into persistent key-value
 * storage through the shared ReferIdsStorage. They then fire native callbacks, and the native side
 * can later read or clear those ids through the accessor methods. AppsFlyerShareInviteLink builds
 * invite links with the same parameter keys the listener reads back, and reports the outcome
 * through the share callbacks.
 */
package com.brivolor.packages.appsflyer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkListener;
import com.appsflyer.deeplink.DeepLinkResult;
import com.appsflyer.share.LinkGenerator;
import com.appsflyer.share.ShareInviteHelper;
import com.brivolor.cradleofempires.andr.MainApplication;
import com.brivolor.packages.helpers.AndroidHelper;
import com.brivolor.packages.helpers.AssertEx;
import com.brivolor.packages.helpers.CustomActivity;
import com.brivolor.packages.helpers.LogEx;
import com.safedk.android.utils.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public class AndroidAppsFlyer {
    public static final String TAG = "AppsFlyerTag";

    public static final int AF_LINK_SHARE_CODE = 235789542;
    /**
     * A single static instance, so the deep-link listener and every instance accessor read and
     * write the same persisted keys.
     */
    private static final ReferIdsStorage m_ReferIdsStorage = new ReferIdsStorage();


    private static native void OnGenerateLinkCallback(String mailboxId);

    private static native void OnShareLinkCallback(int status, String mailboxId);

    private static native void OnDeepLinkingCallback(String referrerId, String fbId, String mailboxId, String invite);

    private static native void OnDeepLinkingCallbackInvite(String referrerId, String fbId, String mailboxId, String invite);

    private static native void OnDeepLinkingCallbackData(String data);

    // Wrappers that ignore a missing native library
    public static void OnGenerateLinkCallbackSafe(String mailboxId){
    	// Each Safe wrapper catches UnsatisfiedLinkError. A callback fired before its native
    	// method is bound becomes a silent no-op instead of crashing the SDK's listener thread.
    	try{
    		OnGenerateLinkCallback(mailboxId);
    	}catch(UnsatisfiedLinkError err){
    		// do nothing
    	}
    }

    public static void OnShareLinkCallbackSafe(int status, String mailboxId){
    	try{
    		OnShareLinkCallback(status, mailboxId);
    	}catch(UnsatisfiedLinkError err){
    		// do nothing
    	}
    }

    public static void OnDeepLinkingCallbackSafe(String referrerId, String fbId, String mailboxId, String invite){
    	try{
    		OnDeepLinkingCallback(referrerId, fbId, mailboxId, invite);
    	}catch(UnsatisfiedLinkError err){
    		// do nothing
    	}
    }

    public static void OnDeepLinkingCallbackInviteSafe(String referrerId, String fbId, String mailboxId, String invite){
    	try {
			OnDeepLinkingCallbackInvite(referrerId, fbId, mailboxId, invite);
		} catch (UnsatisfiedLinkError err) {
			// do nothing
		}
    }

    public static void OnDeepLinkingCallbackDataSafe(String data){
    	try{
    		OnDeepLinkingCallbackData(data);
    	}catch(UnsatisfiedLinkError err){
    		// do nothing
    	}
    }

    /**
     * Splits a "|"-separated list into alternating key and value pairs; values stay strings. For
     * example, "level|5|coins|100" gives {level="5", coins="100"}.
     */
    private Map<String, Object> ParamsToMap(String params){
    	Map<String, Object> eventValue = new HashMap<String, Object>();
    	StringTokenizer tokenizer = new StringTokenizer(params, "|");
    	// Halving the token count drops an odd trailing token: "a|1|b" has 3 tokens, so itemsCount
    	// is 1 and only a="1" is kept. StringTokenizer also skips empty tokens, so "a||1" still
    	// pairs a with "1".
    	int itemsCount = tokenizer.countTokens() / 2;
    	for (int index = 0; index < itemsCount; ++index){
    		String key = tokenizer.nextToken();
    		Object value = tokenizer.nextToken();
    		eventValue.put(key, value);
    	}
    	return eventValue;
    }
	
	public static void AppsFlyerInit(final Context context){
		// The default overload passes the Android id, a fixed dev key, the device UID as the
		// customer user id, and "USD" as the currency.
		AppsFlyerInit(context,
						AndroidHelper.AndroidAndroidHelperGetAndroidIDStatic(context),
						"YOUR_APPSFLYER_DEV_KEY",
						AndroidHelper.AndroidGetDeviceUIDStatic(context),
						"USD"
							);
	}
	
	
	public static void AppsFlyerInit(final Context context, String aAndroidDeviceId, String aAppsFlyerDevKey, String aAppsFlyerUserId, String aDefaultCurrencyCode){
		
		LogEx.LogI(AndroidAppsFlyer.TAG, "AppsFlyerStartSession");
		// A missing dev key is only logged; initialisation continues with it.
		if (aAppsFlyerDevKey == null || aAppsFlyerDevKey.isEmpty()){
			LogEx.LogI(AndroidAppsFlyer.TAG, "AppsFlyerStartSession - no dev key specified");
		}
				
		// Each optional setting is applied only when non-null and non-empty, and all of them run
		// before init and start.
		if (aAppsFlyerUserId != null && !aAppsFlyerUserId.isEmpty()){
			AppsFlyerLib.getInstance().setCustomerUserId(aAppsFlyerUserId);
		}

		if (aDefaultCurrencyCode != null && !aDefaultCurrencyCode.isEmpty()){
			AppsFlyerLib.getInstance().setCurrencyCode(aDefaultCurrencyCode);
		}
		
		if (aAndroidDeviceId != null && !aAndroidDeviceId.isEmpty()){
			AppsFlyerLib.getInstance().setAndroidIdData(aAndroidDeviceId);
		}
				
		// Verbose SDK logging is turned on only for test builds.
		if (MainApplication.BUILD_TYPE_TEST) {
			AppsFlyerLib.getInstance().setDebugLog(true);
		}

		// The conversion and attribution callbacks only log what they receive and forward nothing
		// to native code.
		AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

				@Override
				public void onConversionDataSuccess(Map<String, Object> conversionData){
				for (String attrName : conversionData.keySet())
					LogEx.LogD(TAG, "attribute: " + attrName + " = " +
							conversionData.get(attrName));

			}

			@Override
			public void onConversionDataFail(String errorMessage) {
				LogEx.LogD(TAG, "error getting conversion data: " + errorMessage);
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> conversionData) {
				for (String attrName : conversionData.keySet())
					LogEx.LogD(TAG, "attribute: " + attrName + " = " +
							conversionData.get(attrName));
			}

			@Override
			public void onAttributionFailure(String errorMessage) {
				LogEx.LogD(TAG, "error onAttributionFailure : " + errorMessage);
			}
		};

		AppsFlyerLib.getInstance().setAppInviteOneLink("YOUR_ONELINK_ID");

		AppsFlyerLib.getInstance().init(aAppsFlyerDevKey, conversionListener, context);
		
		
		// Subscribed before start, so the listener is registered when the SDK begins resolving
		// links for this session.
		AppsFlyerLib.getInstance().subscribeForDeepLink(new DeepLinkListener() {
			@Override
			public void onDeepLinking(DeepLinkResult deepLinkResult) {
				LogEx.LogI(TAG, "onDeepLinking");

                DeepLinkResult.Status dlStatus = deepLinkResult.getStatus();
				// Only FOUND continues; NOT_FOUND and ERROR both log and return without touching
				// stored ids.
				if (dlStatus == DeepLinkResult.Status.FOUND) {
					LogEx.LogI(TAG, "Deep link found");
				} else if (dlStatus == DeepLinkResult.Status.NOT_FOUND) {
					LogEx.LogI(TAG, "Deep link not found");
					return;

				} else {
					// dlStatus == DeepLinkResult.Status.ERROR;
					DeepLinkResult.Error dlError = deepLinkResult.getError();
					LogEx.LogI(TAG, "There was an error getting Deep Link data: " + dlError.toString());
					return;
				}

				DeepLink deepLinkObj = deepLinkResult.getDeepLink();
				if (deepLinkObj != null) {
					// Only deferred deep links carry the invite referrer data
					if (!Boolean.TRUE.equals(deepLinkObj.isDeferred())) {
						return;
					}
					// Logging happens inside try, so an exception from toString() ends processing
					// before any ids are stored.
					try {
						LogEx.LogI(TAG, "[Invites] The DeepLink data is: " + deepLinkObj.toString());
					} catch (Exception e) {
						LogEx.LogI(TAG, "[Invites] DeepLink data came back null");
						return;
					}


					// The sub4, sub2 and sub3 keys match those written by
					// AppsFlyerShareInviteLink: mailbox id, device id and fb id.
					String referrerMailboxId  = deepLinkObj.getStringValue("deep_link_sub4");
					// The stored flag is set only when the link carried a mailbox id; a link with
					// just a device id stores ids but leaves IsStored false.
					m_ReferIdsStorage.StoreRefMailboxId(referrerMailboxId);
					if (referrerMailboxId != null) {
						m_ReferIdsStorage.SetStored(true);
					}

					String referrerDeviceId  = deepLinkObj.getStringValue("deep_link_sub2");
					m_ReferIdsStorage.StoreRefDeviceId(referrerDeviceId);

					String referrerFbId  = deepLinkObj.getStringValue("deep_link_sub3");
					m_ReferIdsStorage.StoreRefFacebookId(referrerFbId);

                    String deeplinkValue = deepLinkObj.getDeepLinkValue() != null ? deepLinkObj.getDeepLinkValue() : "";
					// The test reads the persisted values, not the fresh ones. A null field in
					// this link keeps whatever an earlier link stored, so the callback can fire
					// with older ids.
					if (m_ReferIdsStorage.GetRefMailboxId() != null && !m_ReferIdsStorage.GetRefMailboxId().isEmpty() ||
							m_ReferIdsStorage.GetRefDeviceId() != null && !m_ReferIdsStorage.GetRefDeviceId().isEmpty()){
						OnDeepLinkingCallbackSafe(
								m_ReferIdsStorage.GetRefMailboxId(),
								m_ReferIdsStorage.GetRefFacebookId(),
								m_ReferIdsStorage.GetRefDeviceId(),
								deeplinkValue
						);
					}
                    // Links built by AppsFlyerShareInviteLink set deep_link_value to "invite".
                    // When they carry a mailbox or device id, both the generic and the invite
                    // callback fire for the same link.
                    if (deepLinkObj.getDeepLinkValue() != null && deepLinkObj.getDeepLinkValue().equals("invite")) {
                        OnDeepLinkingCallbackInviteSafe(
                                m_ReferIdsStorage.GetRefMailboxId(),
                                m_ReferIdsStorage.GetRefFacebookId(),
                                m_ReferIdsStorage.GetRefDeviceId(),
                                deeplinkValue
                        );
                    }
					// The data callback fires for every deferred link that gets this far, with ""
					// when the link has no deep_link_value.
					OnDeepLinkingCallbackDataSafe(deeplinkValue);
					LogEx.LogD(TAG,"[AppsFlyer][Invites]" + deepLinkObj.toString());
				} else {
					LogEx.LogI(TAG, "[Invites] didResolveDeepLink deeplink is not deferred");
				}
			}
		});


        // Starting comes last so the user id, currency, Android id, invite OneLink and listeners
        // are all in place first.
        AppsFlyerLib.getInstance().start(context, aAppsFlyerDevKey);
		LogEx.LogI(TAG, "AppsFlyerStartSession finished");
	}
	
	public void AppsFlyerSetIsDebug(boolean adebug){
		AppsFlyerLib.getInstance().setDebugLog(adebug);
	}
	
	public void AppsFlyerSetCurrencyCode(String currencyCode){
		if (currencyCode != null && !currencyCode.isEmpty()){
			AppsFlyerLib.getInstance().setCurrencyCode(currencyCode);
		}
	}
	
	/**
	 * A null params string logs the event with an empty map.
	 */
	public void AppsFlyerTrackEvent(String eventName, String params){
        Map<String, Object> eventValue = new HashMap<String, Object>();
        if (params != null){
        	eventValue = ParamsToMap(params);
        }
        
        AppsFlyerLib.getInstance().logEvent(CustomActivity.getActivity().getApplication(), eventName, eventValue);
    }
	
	/**
	 * In test builds each parameter is logged with its runtime type, and Float values get an "f"
	 * suffix. The map is then passed to logEvent unchanged, including null.
	 */
	public void AppsFlyerTrackEventEx(String eventName, HashMap<String, Object> eventValue){
		if (MainApplication.BUILD_TYPE_TEST) {
			LogEx.LogD("AppsFlyerTrackEventEx", "eventName: " + eventName);
			if (eventValue != null) {
				for (Map.Entry<String, Object> entry : eventValue.entrySet()) {
					String key = entry.getKey();
					Object value = entry.getValue();

					if (value instanceof String) {
						LogEx.LogD("AppsFlyerTrackEventEx", "Param (String): " + key + " = \"" + value + "\"");
					} else if (value instanceof Float) {
						LogEx.LogD("AppsFlyerTrackEventEx", "Param (Float): " + key + " = " + value + "f");
					} else if (value instanceof Double) {
						LogEx.LogD("AppsFlyerTrackEventEx", "Param (Double): " + key + " = " + value);
					} else if (value instanceof Integer) {
						LogEx.LogD("AppsFlyerTrackEventEx", "Param (Int): " + key + " = " + value);
					} else {
						LogEx.LogD("AppsFlyerTrackEventEx", "Param (Other/" + (value == null ? "null" : value.getClass().getSimpleName()) + "): " + key + " = " + value);
					}
				}
			}
		}
		AppsFlyerLib.getInstance().logEvent(CustomActivity.getActivity().getApplication(), eventName, eventValue);
	}
	
	public void AppsFlyerReportTrackSession(){
        AppsFlyerLib.getInstance().logSession(CustomActivity.getActivity().getApplication());
	}

	/**
	 * Never returns null: a missing activity, an SDK exception or a null id all give "".
	 */
	public String getAppsFlyerUID() {
		Context context = CustomActivity.getActivity();

		if (context == null) {
			LogEx.LogI(TAG, "getAppsFlyerUID - no activity context");
			return "";
		}

		String appsFlyerUID;

		try {
			appsFlyerUID = AppsFlyerLib.getInstance().getAppsFlyerUID(context.getApplicationContext());
		} catch (Exception e) {
			LogEx.LogI(TAG, "getAppsFlyerUID failed: " + e.getMessage());

			return "";
		}

		return appsFlyerUID != null ? appsFlyerUID : "";
	}

	/**
	 * The if checks keep the uninstall token update from running with a null activity or context,
	 * whatever the assertions do.
	 */
	public void onTokenReceived(String token) {
		CustomActivity activity = CustomActivity.getActivity();
		AssertEx.that(activity != null, "CustomFirebaseManager.onNewToken context is null");

		if (activity != null) {
			Context appContext = activity.getApplicationContext();

			AssertEx.that(appContext != null, "CustomFirebaseManager.onNewToken appContext is null");

			if (appContext != null) {
				AppsFlyerLib.getInstance().updateServerUninstallToken(appContext, token);
			}
		}
	}

	/**
	 * Persists referrer ids under fixed keys so they remain readable after the deep-link callback
	 * returns.
	 */
	static class ReferIdsStorage
	{
		private final String KEY_INVITES_IDS_STORED = "KEY_INVITES_IDS_STORED";
		private final String KEY_INVITES_REFERRER_MAILBOX_ID = "KEY_INVITES_REFERRER_MAILBOX_ID";
		private final String KEY_INVITES_REFERRER_FB_ID = "KEY_INVITES_REFERRER_FB_ID";

		private final String KEY_INVITES_REFERRER_ID = "KEY_INVITES_REFERRER_ID";

		/**
		 * Only true writes the flag; passing false does not clear it, which only ClearReferData
		 * does.
		 */
		public void SetStored(boolean isStored){
			if (isStored){
				AndroidHelper.UserDefaultsSetValue(KEY_INVITES_IDS_STORED, "YES");
			}
		}

		/**
		 * Only the presence of the key is checked, not its value.
		 */
		boolean IsStored(){
			return AndroidHelper.UserDefaultsHasValue(KEY_INVITES_IDS_STORED);
		}

		/**
		 * Deletes the three ids and the stored flag, so AppsFlyerHasNewReferData returns false
		 * afterwards.
		 */
		void ClearReferData() {
			AndroidHelper.UserDefaultsDeleteKey(KEY_INVITES_REFERRER_MAILBOX_ID);
			AndroidHelper.UserDefaultsDeleteKey(KEY_INVITES_REFERRER_FB_ID);
			AndroidHelper.UserDefaultsDeleteKey(KEY_INVITES_REFERRER_ID);
			AndroidHelper.UserDefaultsDeleteKey(KEY_INVITES_IDS_STORED);
		}

		void StoreRefMailboxId(String referrerMailboxId)
		{
			// Each Store method ignores null, so a null value leaves any earlier stored id in
			// place.
			if (referrerMailboxId != null) {
				LogEx.LogNativeInfo(TAG, "[Invites] StoreRefMailboxId: " + referrerMailboxId);

				AndroidHelper.UserDefaultsSetValue(KEY_INVITES_REFERRER_MAILBOX_ID, referrerMailboxId);
			}
		}

		String GetRefMailboxId()
		{
			return  AndroidHelper.UserDefaultsGetValue(KEY_INVITES_REFERRER_MAILBOX_ID);
		}

		void StoreRefFacebookId(String referrerFbId)
		{
			if (referrerFbId != null) {
				LogEx.LogNativeInfo(TAG, "[Invites] StoreRefFacebookId: " + referrerFbId);

				AndroidHelper.UserDefaultsSetValue(KEY_INVITES_REFERRER_FB_ID, referrerFbId);
			}
		}

		String GetRefFacebookId() {
			return AndroidHelper.UserDefaultsGetValue(KEY_INVITES_REFERRER_FB_ID);
		}

		void StoreRefDeviceId(String referrerId)
		{
			if (referrerId != null) {
				LogEx.LogNativeInfo(TAG, "[Invites] StoreRefId: " + referrerId);

				AndroidHelper.UserDefaultsSetValue(KEY_INVITES_REFERRER_ID, referrerId);
			}
		}

		String GetRefDeviceId() {
			return AndroidHelper.UserDefaultsGetValue(KEY_INVITES_REFERRER_ID);
		}
	}

	/**
	 * Ordinals are the status codes sent to the native share callback: Success is 0,
	 * LinkGeneratorError is 3 and LinkDisplayError is 4. Reordering the constants changes the
	 * codes the native side receives.
	 */
	private enum ShareResult{
		Success,
		NotSent,
		MailboxError,
		LinkGeneratorError,
		LinkDisplayError,
		NoInternetError,
		OtherError
	}

	public void AppsFlyerShareInviteLink(final String aText, final String mailboxId, final String facebookId, final String deviceId){
		LogEx.LogNativeInfo(TAG, "AppsFlyerShareInviteLink");


		// The link is built from the current context and carries the ids as deep_link_sub2,
		// deep_link_sub3 and deep_link_sub4, the keys the deep-link listener reads when the link
		// is opened.
		LinkGenerator linkGenerator = ShareInviteHelper.generateInviteUrl(CustomActivity.getContext());

		linkGenerator.addParameter("deep_link_sub2", deviceId);//referrerId
		linkGenerator.addParameter("deep_link_sub3", facebookId);//fb_id
		linkGenerator.addParameter("deep_link_sub4", mailboxId);//mailboxId

		// af_sub1 repeats the device id.
		linkGenerator.addParameter("af_sub1", deviceId);//referrerId

		linkGenerator.addParameter("deep_link_value", "invite");

		linkGenerator.setCampaign("coem_invite");
		linkGenerator.setChannel("mobile_share");
		LogEx.LogNativeInfo(TAG, "create link mailboxId: " + mailboxId + " facebookId: " + facebookId + " deviceId: " + deviceId);
		// The link is generated asynchronously, so every result reaches native code only through
		// these callbacks. The share callbacks always pass "" as the mailbox id.
		LinkGenerator.ResponseListener listener = new LinkGenerator.ResponseListener() {
			@Override
			public void onResponse(String link) {
				LogEx.LogI(TAG, "Generated AppsFlyer invite link: " + link);
				// The generate callback fires with the caller's mailbox id before any dialog is
				// shown, so it is sent even if showing the dialog later fails.
				AndroidAppsFlyer.OnGenerateLinkCallbackSafe(mailboxId);

				CustomActivity activity = CustomActivity.getActivity();
				// The activity is looked up again here because it may be gone by the time the link
				// arrives.
				if (activity == null) {
					LogEx.LogI(TAG, "Context is null, cannot show share dialog");
					AndroidAppsFlyer.OnShareLinkCallbackSafe(AndroidAppsFlyer.ShareResult.LinkDisplayError.ordinal(), "");

					return;
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, link);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, aText);

				final Intent chooserIntent = Intent.createChooser(shareIntent, "Invite friends");

				// Adds FLAG_ACTIVITY_NEW_TASK to the chooser intent.
				chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, chooserIntent);
					// Success means the chooser started, not that the user actually shared the
					// link.
					AndroidAppsFlyer.OnShareLinkCallbackSafe(AndroidAppsFlyer.ShareResult.Success.ordinal(), "");
				}
				catch (Exception ex) {
					LogEx.LogI(TAG, "Failed to start share chooser: " + ex.getMessage());

					AndroidAppsFlyer.OnShareLinkCallbackSafe(AndroidAppsFlyer.ShareResult.LinkDisplayError.ordinal(), "");
				}
			}
			@Override
			public void onResponseError(String error) {
				LogEx.LogI(TAG, "AppsFlyerShareInviteLink onResponseError: " + error);
				// A generation failure reports LinkGeneratorError, and the generate callback is
				// not sent.
				AndroidAppsFlyer.OnShareLinkCallbackSafe(AndroidAppsFlyer.ShareResult.LinkGeneratorError.ordinal(), "");
			}
		};

		linkGenerator.generateLink(CustomActivity.getContext(), listener);
	}

	/**
	 * True from the first deferred link that carries a mailbox id until AppsFlyerClearReferData
	 * runs.
	 */
	boolean AppsFlyerHasNewReferData()
	{
		return m_ReferIdsStorage.IsStored();
	}

	void AppsFlyerClearReferData(){
		m_ReferIdsStorage.ClearReferData();
	}

	/**
	 * These getters return the persisted values, which may come from an earlier link than the
	 * latest one.
	 */
	String AppsFlyerGetNewReferMailboxId(){
		return m_ReferIdsStorage.GetRefMailboxId();
	}

	String AppsFlyerGetNewReferFacebookId(){
		return m_ReferIdsStorage.GetRefFacebookId();
	}

	String AppsFlyerGetNewReferDeviceId(){
		return m_ReferIdsStorage.GetRefDeviceId();
	}

    /**
     * Logs the call, returns without starting anything when the intent is null, and otherwise
     * starts it from the given activity.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {return;}
        activity.startActivity(intent);
    }
}
