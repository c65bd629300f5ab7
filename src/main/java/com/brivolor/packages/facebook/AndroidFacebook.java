/*
 * Exposes Facebook SDK login, share and game-request dialogs, Graph API requests, app event
 * logging and access-token checks as flat methods that take and return plain Object handles.
 * AndroidFBInit builds an AndroidFBSession, and the caller passes it back to the session methods
 * and uses it to create dialogs and requests. Those are filled with parameters, then shown or
 * sent, and their outcomes arrive later through the native LoginCallback, DialogCallback,
 * RequestCallback and RenewAccessTokenCallback. After a callback the caller reads results through
 * the getter methods. All parts share the static callbackManager, which each new session replaces
 * and onActivityResult feeds, and the last shown dialog is kept so a cancelled activity result can
 * still be reported.
 */
package com.brivolor.packages.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.brivolor.cradleofempires.andr.MainApplication;
import com.brivolor.packages.helpers.AndroidHelper;
import com.brivolor.packages.helpers.CustomActivity;
import com.brivolor.packages.helpers.LogEx;
import com.brivolor.packages.helpers.callbacks.ActivityCallbackListener;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookDialogException;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.Set;
import java.util.StringTokenizer;

import org.json.JSONObject;

/**
 * Registered as an activity callback listener so activity results reach the SDK's callback
 * manager; onActivityResult is the only lifecycle hook with a body.
 */
class AndroidFacebook implements ActivityCallbackListener
{
    private static final String TAG = "AndroidFacebook";
    /**
     * Set by every AndroidFBInit call and read by AndroidFB_OnActivate, so activation uses
     * whatever ID the latest init passed.
     */
    static String appID;

    /**
     * Response type codes returned through AndroidFBRequest_ResponseType; Send sets STRING_TYPE or
     * DICTIONARY_TYPE, and UNKNOWN is returned for a null request handle.
     */
    final int STRING_TYPE = 0;
    final int NUMBER_TYPE = 1;
    final int ARRAY_TYPE = 2;
    final int DICTIONARY_TYPE = 3;
    final int UNKNOWN = 4;

    /**
     * Replaced by each new AndroidFBSession; dialogs register their callbacks on the instance
     * current at their construction, so a dialog must be created after the session it is used with
     * for its results to be forwarded.
     */
    public static CallbackManager callbackManager;

    private SharedPreferences m_Prefs;

    /**
     * Set by both show methods and cleared after every activity result, so only the most recently
     * shown dialog gets the cancel fallback in onActivityResult.
     */
    private AndroidFBDialog m_AndroidFBDialogTemp;

	public AndroidFacebook()
	{
		// Needs CustomActivity's activity to exist already, because registration goes through that
		// activity's callback manager.
		CustomActivity.getActivity().getCallbackManager().addActivityCallbackListener(this);
	}

	/**
	 * These hooks have no work to do; only activity results matter to this bridge.
	 */
	@Override public void onCreate() { }
    @Override public void onStart() { }
    @Override public void onStop() { }
    @Override public void onPause() { }
    @Override public void onResume() { }
    @Override public void onDestroy() { }

    /**
     * Both branches forward the result so login, share and request callbacks fire. On cancel, the
     * pending dialog is told of the failure here only when no SDK callback took the result.
     */
    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        if(responseCode == Activity.RESULT_CANCELED)
        {
            // When an SDK callback consumes the cancel, that callback already calls
            // DialogCallback, so reporting again here would notify the dialog twice.
            boolean handled = false;
            if(callbackManager != null)
                handled = callbackManager.onActivityResult(requestCode, responseCode, intent);

            if(null != m_AndroidFBDialogTemp && !handled)
            {
                DialogCallback(m_AndroidFBDialogTemp, false);
            }
        }
        else
        {
            Log.v(TAG,"AndroidFBSession: onActivityResult");
            if(callbackManager != null)
                callbackManager.onActivityResult(requestCode, responseCode, intent);
        }

        // Cleared in both branches so a later, unrelated activity result cannot report failure for
        // a stale dialog.
        m_AndroidFBDialogTemp = null;
    }

    /**
     * Pairs tokens in order, e.g. "level|5|mode|hard" gives 4 tokens and 2 entries. An odd count
     * drops the last token ("a|1|b" gives 3/2 = 1 pair), an empty string gives an empty bundle,
     * and because StringTokenizer merges adjacent delimiters, "a||b|1" yields tokens a, b, 1 and
     * the single pair a=b.
     */
    private Bundle ParamsToBundle(String params)
    {
        Bundle bundle = new Bundle();

        /* Params are parsed as "key1|value1|key2|value2|..." */

        StringTokenizer st = new StringTokenizer(params, "|");

        int numParams = st.countTokens() / 2;

        for(int i = 0; i < numParams; ++i)
        {
            String key = st.nextToken();
            String value = st.nextToken();

            bundle.putString(key, value);
            Log.d(TAG, "Added: " + key + " - " + value);
        }
        return bundle;
    }

	/**
	 * Each call builds a new session, which replaces the static callbackManager; any exception
	 * from construction is swallowed and reported as a null handle.
	 */
	public Object AndroidFBInit(String AppID)
	{
	    appID = AppID;
        try
        {
            return new AndroidFBSession(appID);
        }
        catch(Exception ex)
        {
            return null;
        }
	}

    /**
     * Returns true even when the session's Logout reports an exception.
     */
    public boolean AndroidFBTerminate(Object session)
    {
        ((AndroidFBSession) session).Logout();
        return true;
    }

	public boolean AndroidFBSession_Login(Object fbSession, String[]permissions, int loginBehaviour)
	{
        Log.v(TAG, "AndroidFBSession_Login");
        // The null check only logs; the cast and call below still run and throw
        // NullPointerException for a null handle.
        if(fbSession == null)
            Log.v(TAG, "fbSession == null");
        else
            Log.v(TAG, "fbSession != null");
        // The return value only means the attempt was handled; the login outcome arrives through
        // LoginCallback.
        return ((AndroidFBSession) fbSession).Login(permissions, loginBehaviour);
	}

	public boolean AndroidFBSession_Reauthorize(Object fbSession, String[]permissions, boolean publish, int loginBehavior)
	{
		return true;
	}

	public boolean AndroidFBSession_Logout(Object fbSession)
	{
	    return ((AndroidFBSession) fbSession).Logout();
	}

	public boolean AndroidFBSession_TryLogin(Object fbSession)
	{
		return ((AndroidFBSession) fbSession).TryLogin();
	}

	public boolean AndroidFBSession_LoggedIn(Object session)
	{
	    return ((AndroidFBSession) session).LoggedIn();
	}

	public String[] AndroidFBSession_GetPermissions(Object fbSession)
	{
        return ((AndroidFBSession) fbSession).GetPermissions();
	}

	public String AndroidFBSession_AccessToken(Object fbSession)
	{
	    return ((AndroidFBSession) fbSession).GetAccessToken();
	}

    public String AndroidFBSession_UserID(Object fbSession)
    {
        return ((AndroidFBSession) fbSession).GetUserId();
    }

	public Object AndroidFBDialog_WithAction(Object fbSession, String action)
	{
		Log.d(TAG, "AndroidDialog_WithAction");
		// The action string is stored on the dialog, but which UI appears is decided by calling
		// Show or ShowRequestDialog.
		return new AndroidFBDialog((AndroidFBSession) fbSession, action);
	}

	public boolean AndroidFBDialog_AddParamString(Object dialog, String field, String string)
	{
		Log.d(TAG, "AndroidFBDialog_AddParamString: " + field + " " + string);
		((AndroidFBDialog) dialog).AddParamString(field, string);
		return true;
	}

	/**
	 * Numbers are stored as decimal strings, so a number and a string under the same field
	 * overwrite each other.
	 */
	public boolean AndroidFBDialog_AddParamNumber(Object dialog, String field, long number)
	{

		Log.d(TAG, "AndroidFBDialog_AddParamNumber: " + field + " " + number);
		((AndroidFBDialog) dialog).AddParamLong(field, number);
		return true;
	}

	public boolean AndroidFBDialog_Show(Object dialog)
	{
		Log.d(TAG, "AndroidFBDialog_Show");
        // Remembered so onActivityResult can report a cancelled activity result when no SDK
        // callback takes it.
        m_AndroidFBDialogTemp = (AndroidFBDialog) dialog;
		return m_AndroidFBDialogTemp.Show();
	}

	public boolean AndroidFB_ShowRequestDialog(Object dialog)
	{
		Log.d(TAG, "AndroidFB_ShowRequestDialog");
        m_AndroidFBDialogTemp = (AndroidFBDialog) dialog;
		return m_AndroidFBDialogTemp.ShowRequestDialog();
	}

	public boolean AndroidFBDialog_Error(Object dialog)
	{
	    return ((AndroidFBDialog) dialog).GetError();
	}

	public int AndroidFBDialog_ErrorCode(Object dialog)
	{
	    return ((AndroidFBDialog) dialog).GetErrorCode();
	}

	public String AndroidFBDialog_ErrorString(Object dialog)
	{
	    return ((AndroidFBDialog) dialog).GetErrorString();
	}

	public boolean AndroidFBDialog_Complete(Object dialog)
	{
	    return ((AndroidFBDialog) dialog).GetComplete();
	}

	public String AndroidFBDialog_DidNotCompleteWithUrl(Object dialog)
	{
	    return ((AndroidFBDialog) dialog).GetFailureURL();
	}

	public String AndroidFBDialog_DidCompleteWithUrl(Object dialog, String paramName)
	{
	    return ((AndroidFBDialog) dialog).GetSuccessURL(paramName);
	}

	public boolean AndroidFBDialog_Delete(Object dialog)
	{
		return true;
	}

	/**
	 * Native entry points called back with the session handle once a login attempt resolves, or at
	 * once when Login reuses a valid session or TryLogin runs.
	 */
	public native void LoginCallback(Object fbSession, boolean success);
    public native void ReauthorizeCallback(Object fbSession, boolean success);

    public Object AndroidFBRequest_WithMethodName(Object fbSession, String methodName, String httpMethodName)
	{
	    AndroidFBRequest request = new AndroidFBRequest((AndroidFBSession) fbSession);
 	    request.SetMethod(methodName, httpMethodName);
		return request;
	}

	/**
	 * A request built here is sent with the graph path; if a URL is also set, Send uses the URL
	 * instead.
	 */
	public Object AndroidFBRequest_WithGraphPath(Object fbSession, String graphPath, String httpMethodName)
	{
	    AndroidFBRequest request = new AndroidFBRequest((AndroidFBSession) fbSession);
        request.SetGraph(graphPath, httpMethodName);
		return request;
	}

	public Object AndroidFBRequest_WithURL(Object fbSession, String url, String httpMethodName)
	{
	    AndroidFBRequest request = new AndroidFBRequest((AndroidFBSession) fbSession);
        request.SetURL(url, httpMethodName);
		return request;
	}

	public boolean AndroidFBRequest_Delete(Object request)
	{
		return true;
	}

	public boolean AndroidFBRequest_AddParamString(Object request, String field, String string)
	{
	    ((AndroidFBRequest) request).AddParamString(field, string);
		return true;
	}

	public boolean AndroidFBRequest_AddParamNumber(Object request, String field, long number)
	{
	    ((AndroidFBRequest) request).AddParamLong(field, number);
		return true;
	}

	public boolean AndroidFB_OnActivate()
	{
		Log.d(TAG, "AndroidFB_OnActivate");
        // Uses the application context and the ID stored by the latest AndroidFBInit.
        AppEventsLogger.activateApp(MainApplication.getInstance(), appID);
		return true;
	}

    public boolean AndroidFB_SendEvent(String eventName, String params, int leven_up, float value)
    {

        Log.d(TAG, "AndroidFB_SendEvent " + eventName);
        Log.d(TAG, "params - " + params);

        // Each call creates a fresh logger and flushes right after logging, so the event is not
        // left waiting in the SDK's batch queue.
        AppEventsLogger logger = AppEventsLogger.newLogger(CustomActivity.getActivity());

        // The params string uses the pipe-separated pair format parsed by ParamsToBundle.
        Bundle bundle = ParamsToBundle(params);

        // The value is logged as the event's value to sum, alongside the parsed parameters.
        logger.logEvent(eventName, value, bundle);
        logger.flush();

        return true;
    }

    public boolean AndroidFB_SendEventWithParams(String eventName, String params, int leven_up)
    {
        Log.d(TAG, "AndroidFB_SendEventWithParams " + eventName);
        Log.d(TAG, "params - " + params);

        AppEventsLogger logger = AppEventsLogger.newLogger(CustomActivity.getActivity());

        Bundle bundle = ParamsToBundle(params);

        logger.logEvent(eventName, bundle);
        logger.flush();

        return true;
    }

    public boolean AndroidFB_SendEventWithString (String eventName)
	{

		Log.d(TAG, "AndroidFB_SendEventWithString " + eventName);

		AppEventsLogger logger = AppEventsLogger.newLogger(CustomActivity.getActivity());
        logger.logEvent(eventName);
        logger.flush();

		System.gc();
		return true;
	}

    public boolean AndroidFB_SendEventWithFloat (String eventName, float value)
    {
        Log.d(TAG, "AndroidFB_SendEventWithFloat " + eventName);

        Log.d(TAG, "AndroidFB_SendEventWithFloat value: " + value);


        AppEventsLogger logger = AppEventsLogger.newLogger(CustomActivity.getActivity());
        logger.logEvent(eventName, value);
        logger.flush();

        System.gc();
        return true;
    }

    public boolean AndroidFB_SendPurchaseEvent(float value, String currency)
    {
        Log.d(TAG, "AndroidFB_SendPurchaseEvent with value: " + value + " and currency: " + currency);
        AppEventsLogger logger = AppEventsLogger.newLogger(CustomActivity.getActivity());
        // The float is widened to double before conversion, so 0.99f becomes 0.9900000095367432.
        // Currency.getInstance throws IllegalArgumentException for a code that is not an ISO 4217
        // currency, and that exception propagates to the caller.
        logger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currency));
        logger.flush();

        System.gc();
        return true;
    }

    public boolean AndroidFB_SendPurchaseEventWithParams(float value, String currency, String params, int test_mode)
    {
        Log.d(TAG, "AndroidFB_SendPurchaseEventWithParams with value: " + value + " and currency: " + currency);
        AppEventsLogger logger = AppEventsLogger.newLogger(CustomActivity.getActivity());
        Bundle bundle = ParamsToBundle(params);
        logger.logPurchase(BigDecimal.valueOf(value), Currency.getInstance(currency), bundle);
        logger.flush();

        System.gc();
        return true;
    }

	/**
	 * Returns false at once only for an unknown HTTP verb or a null session; otherwise the result
	 * comes later through RequestCallback.
	 */
	public boolean AndroidFBRequest_Send(Object request)
    {
        Log.d(TAG, "calling req send");
        return ((AndroidFBRequest) request).Send();
	}

	public boolean AndroidFBRequest_Error(Object request)
	{
	    return ((AndroidFBRequest) request).GetError();
	}

	public int AndroidFBRequest_ErrorCode(Object request)
	{
	    return ((AndroidFBRequest) request).GetErrorCode();
	}

	public String AndroidFBRequest_ErrorString(Object request)
	{
	    // Guards against a null handle with a fixed message instead of throwing.
	    if(request != null)
	        return ((AndroidFBRequest) request).GetErrorString();
	    else
	        return "request is null";
	}

	public boolean AndroidFBRequest_Complete(Object request)
	{
	    return ((AndroidFBRequest) request).GetComplete();
	}

	public int AndroidFBRequest_ResponseType(Object request)
	{
        if(request != null)
            return ((AndroidFBRequest) request).GetResponseType();
        else
            return UNKNOWN;
    }

	/**
	 * Both raw and string access return the stored raw response text, which Send keeps for string
	 * and dictionary responses alike.
	 */
	public String AndroidFBRequest_ResponseRaw(Object request)
	{
	    return ((AndroidFBRequest) request).GetResponseAsString();
	}

	public String AndroidFBRequest_ResponseAsString(Object request)
	{
	    return ((AndroidFBRequest) request).GetResponseAsString();
	}

	public long AndroidFBRequest_ResponseAsNumber(Object request)
	{
	    return ((AndroidFBRequest) request).GetResponseAsNumber();
	}

    /**
     * Only valid after a DICTIONARY_TYPE response; otherwise the request holds no parsed object
     * and the lookup throws.
     */
    public boolean AndroidFBRequest_ResponseDictionaryContainsItem(Object request, String key)
    {
        return ((AndroidFBRequest) request).ResponseDictionaryContainsItem(key);
    }

    /**
     * Returns null when the key is missing, because the lookup exception is caught in the request.
     */
    public String AndroidFBRequest_ResponseDictionaryItemAsString(Object request, String key)
    {
        return ((AndroidFBRequest) request).GetResponseDictionaryItemAsString(key);
    }

	public int AndroidFBRequest_ResponseArrayCount(Object request)
	{
		return 0;
	}

	public String AndroidFBRequest_ResponseArrayItemAsString(Object request, int index)
	{
		return null;
	}

    public native void RequestCallback(Object request, boolean success);

    public native void DialogCallback(Object dialog, boolean success);

    /**
     * With no current token this reports false, so a missing token is not treated as expired data
     * access.
     */
    public boolean s3eFB_IsDataAccessExpired() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            return accessToken.isDataAccessExpired();
        }
        return false;
    }

    /* Requests that Facebook renew data access for this app. */
    public void s3eFB_RenewDataAccess() {
        LoginManager loginManager = LoginManager.getInstance();
        // The null check keeps this a no-op if no LoginManager instance is returned.
        if (loginManager != null) {
            loginManager.reauthorizeDataAccess(CustomActivity.getActivity());
        }
    }

    /**
     * isCurrentAccessTokenActive is false when there is no token as well as when it has expired,
     * so both cases return true here.
     */
    public boolean IsAccessTokenExpired() {
        boolean AccessTokenActive = AccessToken.isCurrentAccessTokenActive();
        boolean AccessTokenExpired = !AccessTokenActive;

        if(AccessTokenActive) {
            LogEx.LogNativeInfo(TAG, "FB AccessToken is active");
        }
        else {
            LogEx.LogNativeInfo(TAG, "FB AccessToken is NOT active");
        }

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken != null) {
            Date expirationTime = accessToken.getExpires();
            Date dataAccessExpirationTime = accessToken.getDataAccessExpirationTime();
            // Only expiry dates go to the info log; the token itself goes only through the
            // debug-only logger.
            LogEx.LogNativeInfo(TAG, "expires: " + expirationTime + " dataAccessExpirationTime: " + dataAccessExpirationTime);

            LogEx.LogNativeDebugOnly(TAG, "AccessToken: " + accessToken.getToken());
        }

        return AccessTokenExpired;
    }

    public void RenewAccessToken() {
        // The refresh runs asynchronously, and each outcome is passed to the native
        // RenewAccessTokenCallback as true or false.
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {

            @Override
            public void OnTokenRefreshed(AccessToken accessToken) {
                RenewAccessTokenCallback(true);
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception) {
                RenewAccessTokenCallback(false);
            }
        });

        // The toast appears right away, before the refresh has finished.
        CustomActivity.getActivity().ShowDebugToastMessage("RenewAccessToken");
    }

    /* Uses reflection to mark the current AccessToken as expired,
       as expireCurrentAccessToken is not public in AccessToken. */
    public void ExpireAccessToken() {
        // Any reflection failure, such as the method being absent or inaccessible, is swallowed,
        // so the caller gets no signal that nothing changed.
        try {
            Method method = AccessToken.class.getDeclaredMethod("expireCurrentAccessToken");
            method.setAccessible(true);
            method.invoke(null);
        }
        catch (Exception e) {
        }
    }

    public native void RenewAccessTokenCallback(boolean success);

    /**
     * Tracks one login: m_Session mirrors the SDK's current access token and m_LoggedIn records
     * whether a login or cache load succeeded through this session.
     */
    class AndroidFBSession
	{
	    public AccessToken m_Session;
        public String m_AppID;
        public boolean m_LoggedIn;

        private AccessTokenTracker accessTokenTracker;

		AndroidFBSession(String appID)
		{
            m_AppID = appID;
            // Fills the outer class's preferences field from the activity's private preferences.
            m_Prefs = CustomActivity.getActivity().getPreferences(Context.MODE_PRIVATE);
            m_Session = null;
            m_LoggedIn = false;
            // A new manager per session; login, share and request callbacks registered later all
            // bind to this instance.
            callbackManager = CallbackManager.Factory.create();

            // Registered on the shared LoginManager singleton, so each new session adds its own
            // login callback to it.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
	            @Override
	            public void onSuccess(LoginResult loginResult)
	            {
	                Log.v(TAG, "LoginManager: onSuccess callback");
	            	m_LoggedIn = true;
                    // The token is read back from the SDK's current token rather than from
                    // loginResult.
                    m_Session = AccessToken.getCurrentAccessToken();
                    Log.d(TAG, "Facebook token received");

	                AccessToken.setCurrentAccessToken(m_Session);
                    LoginCallback(AndroidFBSession.this, true);
                    LogEx.LogFirebaseTech("Android_FacebookLoginSuccess");
                    // The marker set when Login starts is removed on success, cancel and error
                    // alike, so it remains only while a login is in progress.
                    AndroidHelper.UserDefaultsDeleteKey(AndroidHelper.FACEBOOK_LOGIN_STARTED_KEY_NAME);
	            }

	            @Override
	            public void onCancel()
	            {
	                Log.v(TAG, "LoginManager: onCancel callback");
	            	m_LoggedIn = false;
	            	m_Session = null;

                    LoginCallback(AndroidFBSession.this, false);
                    LogEx.LogFirebaseTech("Android_FacebookLoginCancel");
                    AndroidHelper.UserDefaultsDeleteKey(AndroidHelper.FACEBOOK_LOGIN_STARTED_KEY_NAME);
	            }

	            @Override
	            public void onError(FacebookException objError)
	            {
	                Log.v(TAG, "LoginManager: onError callback");
	            	m_LoggedIn = false;
	            	m_Session = null;

                    LoginCallback(AndroidFBSession.this, false);
                    LogEx.LogFirebaseTech("Android_FacebookLoginError");
                    AndroidHelper.UserDefaultsDeleteKey(AndroidHelper.FACEBOOK_LOGIN_STARTED_KEY_NAME);
	            }
	        });

            // Keeps m_Session in step with the SDK's current token until Logout stops tracking; it
            // does not change m_LoggedIn.
            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    m_Session = currentAccessToken;
                    AccessToken.setCurrentAccessToken(m_Session);
                }
            };

            // The same data processing options go to both the core SDK and the ads SDK.
            FacebookSdk.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
            AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
		}

		boolean Login(String[] permissions, int loginBehaviour)
		{
		    Log.v(TAG, "Login");
		    // An unexpired session is reused without showing any login UI, and success is reported
		    // at once.
		    if (m_Session != null && !m_Session.isExpired())
		    {
		        Log.v(TAG, "Use current session");
		        m_LoggedIn = true;
		        LoginCallback(AndroidFBSession.this, true);
		    }
		    else
		    {
                Log.v(TAG, "Start login");
		    	// Maps the caller's code to a LoginBehavior: 0 native with fallback, 1 native
		    	// only, 2 katana only, 3 and 4 both web only, 5 dialog only, 6 device auth; e.g. 7
		    	// logs a warning and uses native with fallback.
		    	if(loginBehaviour == 0)
		    		LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
		    	else if(loginBehaviour == 1)
                    LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_ONLY);
                else if(loginBehaviour == 2)
                    LoginManager.getInstance().setLoginBehavior(LoginBehavior.KATANA_ONLY);
                else if(loginBehaviour == 3 || loginBehaviour == 4)
                    LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
                else if(loginBehaviour == 5)
                    LoginManager.getInstance().setLoginBehavior(LoginBehavior.DIALOG_ONLY);
                else if(loginBehaviour == 6)
                    LoginManager.getInstance().setLoginBehavior(LoginBehavior.DEVICE_AUTH);
                else
                {
                    Log.w(TAG,"Invalid loginBehaviour value passed. Used native");
                    LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                }
		        // Arrays.asList throws NullPointerException for a null permissions array.
		        LoginManager.getInstance().logInWithReadPermissions(CustomActivity.getActivity(), Arrays.asList(permissions));

                LogEx.LogFirebaseTech("Android_FacebookLoginStarted");
                // Set after the login flow starts and cleared by each LoginManager callback
                // outcome.
                AndroidHelper.UserDefaultsSetValue(AndroidHelper.FACEBOOK_LOGIN_STARTED_KEY_NAME, "STARTED");
		    }

			// Always true; this only says the request was handled, not that login succeeded.
			return true;
		}

		boolean LoggedIn()
		{
		    // Both checks are needed because the token tracker can set m_Session while m_LoggedIn
		    // is still false.
		    return m_Session != null && m_LoggedIn;
		}

		public boolean TryLogin()
		{
            Log.v(TAG, "Try to load AccessToken");
            // The cached token is accepted without an expiry check, and LoginCallback fires
            // synchronously in both branches.
            m_Session = AccessToken.getCurrentAccessToken();
            if(m_Session != null)
            {
                Log.v(TAG, "AccessToken loaded from cache");

                m_LoggedIn = true;
                LoginCallback(AndroidFBSession.this, true);
                return true;
            }
            else
            {
                LoginCallback(AndroidFBSession.this, false);
                Log.v(TAG, "AccessToken not loaded from cache");
                return false;
            }
		}

		public int ReauthorizeWithPermissions(String[] permissions, int loginBehaviour, boolean publish)
		{
		    Log.e(TAG, "ReauthorizeWithPermissions not implemented");
		    return 0;
		}

		/**
		 * With no session, the SDK logout and tracker stop are skipped but the callback manager is
		 * still unregistered.
		 */
		public boolean Logout()
		{
		    if(m_Session != null)
		    {
		        try
		        {
		            LoginManager.getInstance().logOut();
            		// Once tracking stops, later token changes no longer update m_Session.
            		accessTokenTracker.stopTracking();

                    m_Session = null;
                    m_LoggedIn = false;
		        }
		        catch(Exception ex)
		        {
		            Log.v(TAG, "Logout exception: " + ex.toString());
		            return false;
		        }
		    }

	       if(callbackManager != null)
	    	   LoginManager.getInstance().unregisterCallback(callbackManager);

            // Returns false only when the SDK logout or the tracker stop throws.
            return true;
		}

		public String[] GetPermissions()
		{
            // Requires a non-null m_Session; an empty permission set returns null rather than an
            // empty array.
            Set<String> permissionSet = m_Session.getPermissions();
			if(permissionSet != null && permissionSet.size() > 0)
			{
				String []permissions = new String[permissionSet.size()];
				permissionSet.toArray(permissions);
				return permissions;
			}
			else
				return null;
		}

		public String GetAccessToken()
		{
            // Token and user ID getters return an empty string instead of null when there is no
            // session.
            if(m_Session != null)
                return m_Session.getToken();
            else
                return "";
		}

        public String GetUserId()
        {
            if(m_Session != null)
                return m_Session.getUserId();
            else
                return "";
        }
	}

    /**
     * One share or game-request dialog: m_Params holds the caller's inputs, m_Bundle holds result
     * entries, and the flags and error data are set by the SDK callbacks before DialogCallback
     * fires.
     */
    class AndroidFBDialog
	{
        String m_Action;
        Bundle m_Params;
        Bundle m_Bundle;

        AndroidFBSession m_AndroidSession;

        boolean m_Complete;
	    boolean m_Error;
	    boolean m_Cancelled;
	    DialogErrorData m_DialogError;

        private GameRequestDialog m_RequestDialog;
	    private ShareDialog m_Dialog;

	    /**
	     * Builds both SDK dialogs and registers both callbacks on the current callbackManager, so
	     * either show method reports through the same flags and bundle.
	     */
	    AndroidFBDialog(AndroidFBSession session, String action)
		{
	        m_Action = action;
	        m_Params = new Bundle();
	        m_Bundle = new Bundle();
	        m_AndroidSession = session;
	        m_Dialog = new ShareDialog(CustomActivity.getActivity());
	        m_Dialog.registerCallback(callbackManager, shareCallBack);

            m_RequestDialog = new GameRequestDialog(CustomActivity.getActivity());
            m_RequestDialog.registerCallback(callbackManager, requestCallBack);
		}

        private boolean isSessionValid()
        {
            return m_AndroidSession != null && m_AndroidSession.m_Session != null;
        }

		void AddParamString(String field, String string)
		{
		    m_Params.putString(field, string);
		}

		void AddParamLong(String field, long number)
		{
		    m_Params.putString(field, Long.toString(number));
		}

		boolean Show()
		{
		    // Clears results from an earlier show so GetSuccessURL reflects only this attempt.
		    m_Bundle.clear();

    		// Returns false without showing anything when the share dialog cannot present link
    		// content.
    		if(ShareDialog.canShow(ShareLinkContent.class))
    		{
    		    CustomActivity.getActivity().runOnUiThread(new Runnable()
    		        {
    		            public void run()
    		            {
                            // Reads the "link" parameter, which the caller must have added before
                            // Show.
                            ShareLinkContent content = new ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse(m_Params.getString("link")))
                                    .build();

                            m_Dialog.show(content);
    		            }});
    		   // True means the dialog was queued on the UI thread; the outcome arrives later
    		   // through shareCallBack.
    		   return true;
    		}
    		else
    		{
    			return false;
    		}
		}

        boolean ShowRequestDialog()
        {
            m_Bundle.clear();

            // Always returns true; the title and message come from the "request_title" and
            // "request_message" parameters.
            CustomActivity.getActivity().runOnUiThread(new Runnable() {
                public void run()
                {
                    GameRequestContent requestContent = new GameRequestContent.Builder()
                            .setMessage(m_Params.getString("request_message"))
                            .setTitle(m_Params.getString("request_title"))
                            .build();


                    m_RequestDialog.show(requestContent);}});

            return true;
        }

		boolean GetComplete()
		{
		    return m_Complete;
		}

		boolean GetError()
		{
		    return m_Error;
		}

	    boolean GetCancelled()
	    {
	        return m_Cancelled;
	    }

	    /**
	     * Returns 0 when no error was recorded, and also when the error was not a
	     * FacebookDialogException.
	     */
	    int GetErrorCode()
	    {
            if(m_DialogError != null)
                return m_DialogError.errorCode;
	        else
	            return 0;
	    }

	    String GetErrorString()
	    {
            if(m_DialogError != null)
                return m_DialogError.errorMessage;
	        else
	            return null;
	    }

	    String GetFailureURL()
	    {
            if(m_DialogError != null)
                return m_DialogError.failingURL;
	        else
	            return null;
	    }

	    /**
	     * With a null paramName, all result entries are joined as key=value with "&", e.g.
	     * "request_id=R1&recipients=[A, B]". Bundle key order is not fixed and values are not
	     * URL-encoded. With a key, returns just that entry, or null when it is absent.
	     */
	    String GetSuccessURL(String paramName)
	    {
	        if(paramName == null)
	        {
	            String query = "";
	            int i = 0;
	            for (String key : m_Bundle.keySet())
	            {
	                // The counter puts "&" only between entries, never before the first one.
	                if(i > 0)
	                    query += "&";
	                query += key + "=" + m_Bundle.getString(key);
	                i++;
	            }
	            return query;
	        }
	        else
	            return m_Bundle.getString(paramName);
		}

        /**
         * A post ID is stored only when the SDK supplies one, so a successful share can leave
         * GetSuccessURL with an empty string.
         */
        public FacebookCallback<Sharer.Result> shareCallBack
				= new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				Log.d(TAG, "AndroidFBDialog: onSuccess");
				if(result != null && result.getPostId() != null)
					m_Bundle.putString("post_id", result.getPostId());

                m_Complete = true;
                DialogCallback(AndroidFBDialog.this, true);
			}

			@Override
			public void onCancel() {
				Log.d(TAG, "AndroidFBDialog: onCancel");
                // Cancel sets only m_Cancelled; m_Error stays false and no error data is recorded.
                m_Cancelled = true;
                DialogCallback(AndroidFBDialog.this, false);
			}

			@Override
			public void onError(FacebookException error) {

				Log.d(TAG, "AndroidFBDialog: onError");
				SetError(error);
				DialogCallback(AndroidFBDialog.this, false);
			}

		};
        
        /**
         * Stores the request ID and the recipient list's toString form, e.g. "[A, B]", as result
         * entries.
         */
        public FacebookCallback<GameRequestDialog.Result> requestCallBack = new FacebookCallback<GameRequestDialog.Result>()
        {
            @Override
            public void onSuccess(GameRequestDialog.Result result)
            {
                m_Bundle.putString("request_id", result.getRequestId());
                m_Bundle.putString("recipients", result.getRequestRecipients().toString());

                m_Complete = true;
                DialogCallback(AndroidFBDialog.this, true);
            }

            @Override
            public void onCancel()
            {
                m_Cancelled = true;
                DialogCallback(AndroidFBDialog.this, false);
            }

            @Override
            public void onError(FacebookException error)
            {
                SetError(error);
                DialogCallback(AndroidFBDialog.this, false);
            }
        };

        /**
         * Code and failing URL are filled only for a FacebookDialogException; any other error
         * leaves code 0 and URL null, so GetError is true while GetErrorCode returns 0.
         */
        private void SetError(FacebookException error)
        {
            m_Error = true;
            m_DialogError = new DialogErrorData();
            m_DialogError.errorMessage = error.getMessage();
            if(error instanceof FacebookDialogException)
            {
                m_DialogError.errorCode = ((FacebookDialogException) error).getErrorCode();
                m_DialogError.failingURL = ((FacebookDialogException) error).getFailingUrl();
            }
        }

	    private class DialogErrorData
	    {
	        public int errorCode;
	        public String errorMessage;
	        public String failingURL;
	    }
	}

    /**
     * One Graph request: the factory methods set its target and verb, parameters accumulate in
     * m_Params, Send executes it asynchronously, and the completion callback fills the error, type
     * and response fields that the getters read.
     */
    class AndroidFBRequest
	{
        Bundle m_Params = new Bundle();

	    String m_Method;
	    String m_Graph;
	    String m_HttpMethod;
	    String m_URL;

        AndroidFBSession m_AndroidSession;

        GraphRequest m_Request;

        boolean m_Complete;
	    int m_ErrorCode;
	    String m_ErrorString;

	    int m_ResponseType;
	    String m_ResponseString;
        JSONObject m_Response;

	    AndroidFBRequest(AndroidFBSession session)
		{
	        m_AndroidSession = session;
	    }

	    void SetMethod(String method, String httpMethod)
	    {
	        m_Method = method;
	        m_HttpMethod = httpMethod;
	    }

	    void SetGraph(String graph, String httpMethod)
        {
            m_Graph = graph;
            m_HttpMethod = httpMethod;
        }

		void AddParamString(String field, String string)
		{
			m_Params.putString(field, string);
		}

		void AddParamLong(String field, long number)
		{
			m_Params.putString(field, Long.toString(number));
		}

		void SetURL(String url, String httpMethod)
		{
		    m_URL = url;
		    m_HttpMethod = httpMethod;
		}

	    /**
	     * Resolves the verb first: "post" becomes POST through toUpperCase, while a name not in
	     * HttpMethod returns false; a null verb throws NullPointerException, which is not caught.
	     */
	    boolean Send()
	    {
	        final GraphRequest.Callback callback = new GraphRequest.Callback()
			{
	            @Override
	            public void onCompleted(GraphResponse response)
	            {
                    Log.d(TAG, "Request: onCompleted");
                    // A null response is recorded as error code 1 with a fixed message; an SDK
                    // error copies its code and message.
                    if(response == null || response.getError() != null)
                    {
                        if(response != null)
                        {
                            m_ErrorCode = response.getError().getErrorCode();
                            m_ErrorString = response.getError().getErrorMessage();

                            Log.d(TAG, "Request: error "+ m_ErrorString + "(code "+m_ErrorCode + ")");
                            RequestCallback(AndroidFBRequest.this, false);
                        }
                        else
                        {
                            m_ErrorCode = 1;
                            m_ErrorString = "null response.";

                            Log.d(TAG, "Request: error "+ m_ErrorString);
                            RequestCallback(AndroidFBRequest.this, false);
                        }
                    }
                    else
                    {
                        Log.d(TAG, "Request: onCompleted success");

                        // Success with no JSON object is treated as a plain string response; the
                        // raw text is kept in both branches so the raw and string getters work for
                        // either type.
                        m_Complete = true;
                        if(response.getJSONObject() == null) {
                            m_ResponseString = response.getRawResponse();
                            m_ResponseType = STRING_TYPE;

                            Log.d(TAG, "Request: STRING_TYPE " + m_ResponseString);
                        }
                        else {
                            m_Response = response.getJSONObject();
                            m_ResponseString = response.getRawResponse();
                            m_ResponseType = DICTIONARY_TYPE;

                            Log.d(TAG, "Request: DICTIONARY_TYPE " + m_Response.toString());
                        }

                        RequestCallback(AndroidFBRequest.this, true);
                    }
	            }
	        };

	        HttpMethod requestHttpMethod;

	        try
	        {
	            requestHttpMethod = HttpMethod.valueOf(m_HttpMethod.toUpperCase());
	        }
	        catch(IllegalArgumentException e)
	        {
                Log.d(TAG, "Illegal http method.");
	            return false;
	        }

	        // Only a null session handle is rejected; a session without a token still builds a
	        // request with a null token.
	        if (m_AndroidSession != null)
	        {
                {
                    if(m_URL != null)
                    {
                        Log.d(TAG, "Calling request with url and http method");
                        m_Request = new GraphRequest(m_AndroidSession.m_Session, m_URL, m_Params, requestHttpMethod, callback);
                    }
                    else
                    {
                        Log.d(TAG, "Calling request with graph: "+ m_Graph);

                        m_Request = new GraphRequest(m_AndroidSession.m_Session, m_Graph, m_Params, requestHttpMethod, callback);
                    }

                    // Execution is posted to the UI thread, so Send returns true before any
                    // response exists.
                    CustomActivity.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            m_Request.executeAsync(); }}
                    );

                    return true;
                }
	        }
	        else
	        {
	            return false;
	        }
	    }

	    /**
	     * Error detection rests only on a nonzero code; GetComplete is the flag set on success.
	     */
	    boolean GetError()
		{
	        return (m_ErrorCode != 0);
	    }

	    int GetErrorCode()
		{
            return m_ErrorCode;
	    }

	    String GetErrorString()
		{
            return m_ErrorString;
	    }

	    boolean GetComplete()
		{
            return m_Complete;
	    }

	    int GetResponseType()
		{
            return m_ResponseType;
	    }

	    String GetResponseAsString()
		{
            return m_ResponseString;
	    }

        boolean ResponseDictionaryContainsItem(String key)
        {
            // m_Response is set only for DICTIONARY_TYPE responses, so this must not be called
            // after a string response.
            return m_Response.has(key);
        }

	    String GetResponseDictionaryItemAsString(String key)
		{
            // A missing key makes the lookup throw, and the exception is turned into a null
            // return.
            try
            {
                return m_Response.getString(key);
            }
            catch (Exception ex)
            {
                return null;
            }
	    }

	    int GetResponseAsNumber()
		{
            return 0;
	    }
	}
}
