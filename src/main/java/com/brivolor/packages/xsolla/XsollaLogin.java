/*
 * Signs the player in through the Xsolla login SDK and hands the resulting token to the store and
 * inventory SDKs. login stores the project id and result callback in static fields, initialises
 * the login SDK and applies any token already held. It then uses updateLogin to pick a path: a
 * valid token completes at once, an expired one is refreshed, and device-id login is used when a
 * refresh is impossible or fails. Successful logins started by login end in onLoginComplete, which
 * re-initialises store and inventory with the current token and notifies the stored callback.
 */
package com.brivolor.packages.xsolla;

import com.brivolor.cradleofempires.andr.MainApplication;
import com.xsolla.android.inventory.XInventory;
import com.xsolla.android.login.LoginConfig;
import com.xsolla.android.login.XLogin;
import com.xsolla.android.login.callback.AuthViaDeviceIdCallback;
import com.xsolla.android.login.callback.RefreshTokenCallback;
import com.xsolla.android.store.XStore;

public class XsollaLogin {
    /**
     * Carries the refresh result back to updateLogin, which then either completes the login or
     * falls back to device-id login.
     */
    private interface RefreshTokenResultCallback {
        void onSuccess();

        void onError(Throwable th, String erm);
    }
    /**
     * updateLogin calls this only for a still-valid or freshly refreshed token. The device-id
     * fallback reports through the LoginResultCallback stored by login instead.
     */
    public interface UpdateLoginResultCallback {
        void onSuccess();
    }
    public interface LoginResultCallback {
        void onSuccess();

        void onError(String errorID, String errorMessage);
    }

    /**
     * Set by login and used by every later completion or device-id failure, including ones started
     * from updateLogin; a newer login call replaces it.
     */
    private static LoginResultCallback m_LoginResultCallback;
    /**
     * Store project id passed to XStore and XInventory each time a token is applied.
     */
    private static int m_XsollaProjectId;
    private static void LogEvent(String message) {
        XLog.LogOperationEvent("Login", message);
    }

    private static void LogError(String op, String error) {
        XLog.LogOperationError("Login", op + ":" + error);
    }
    public static void LogError(String op, Throwable er, String erm) {
        XLog.LogOperationError("Login", op, er, erm);
    }

    public static void login(int projectId, String loginProjectId, LoginResultCallback callback) {
        try {
            LogEvent("LoginStart");

            // The login project id comes from the caller, while the OAuth client id is a fixed
            // value.
            LoginConfig config = new LoginConfig.OauthBuilder()
                    .setProjectId(loginProjectId)
                    .setOauthClientId(8451)
                    .build();

            // Both fields must be set before applyCurrentToken or any completion callback reads
            // them.
            m_XsollaProjectId = projectId;
            m_LoginResultCallback = callback;
            XLogin.init(MainApplication.getInstance(), config);
            // Sets up store and inventory right away with the saved token, or an empty one, before
            // checking whether the token is still valid.
            applyCurrentToken();
            // A refresh or device-id login completes the login itself; only a valid token
            // completes it here.
            if (updateLogin(null)) {
                onLoginComplete();
            }
        } catch (Exception ex) {
            // Exceptions are only logged, and the login callback is not told.
            LogError("LoginException", ex.getMessage());
        }
    }

    /**
     * Returns true only when the current token has not expired, after notifying the callback. It
     * returns false once a refresh or device-id login has started, or on an exception; completion
     * then arrives asynchronously.
     */
    public static boolean updateLogin(UpdateLoginResultCallback callback) {
        try {
            if (!XLogin.isTokenExpired()) {
                if (callback != null) {
                    callback.onSuccess();
                }

                return true;
            } else {
                XLog.LogD("token expired");
                if (!XLogin.canRefreshToken()) {
                    LogEvent("CantRefreshToken");
                    // Without a refreshable token, goes straight to device-id login.
                    loginDeviceID();
                } else {
                    refreshToken(new RefreshTokenResultCallback() {
                        public void onSuccess() {
                        LogEvent("TokenUpdateSuccess");
                        onLoginComplete();
                        if (callback != null) {
                        callback.onSuccess();
                    }

                    }

                        public void onError(Throwable th, String erm) {
                        LogError("TokenUpdateError", th, erm);
                        // A failed refresh falls back to device-id login, so this method's
                        // callback is not called on that path.
                        loginDeviceID();
                    }
                    });
                }

                return false;
            }
        } catch (Exception ex) {
            LogError("UpdateLoginException", ex.getMessage());
            return false;
        }
    }

    /**
     * Passes the SDK refresh result to the internal callback; on error the callback runs before
     * the error is logged.
     */
    private static void refreshToken(RefreshTokenResultCallback callback) {
        try {
            XLogin.refreshToken(new RefreshTokenCallback() {
                public void onSuccess() {
                    LogEvent("RefreshTokenSuccess");
                    if (callback != null) callback.onSuccess();
                }

                public void onError(Throwable th, String erm) {
                    if (callback != null) callback.onError(th, erm);
                    LogError("RefreshTokenError", th, erm);
                }
            });
        } catch (Exception ex) {
            LogError("RefreshTokenException", ex.getMessage());
        }
    }

    private static void applyCurrentToken() {
        // A null token is replaced with an empty string before store and inventory are
        // initialised.
        String currentToken = "";
        if (XLogin.getToken() != null) {
            currentToken = XLogin.getToken();
        }

        XStore.init(m_XsollaProjectId, currentToken);
        XInventory.init(m_XsollaProjectId, currentToken);
    }

    private static void onLoginComplete() {
        // Applies the new token first, so store and inventory hold it before the login callback
        // runs.
        applyCurrentToken();

        if (m_LoginResultCallback != null) {
            m_LoginResultCallback.onSuccess();
        }
    }

    /**
     * A device-id failure reaches the stored login callback with the fixed id "LoginDeviceError",
     * while an exception thrown when starting the request is only logged.
     */
    private static void loginDeviceID() {
        try {
            XLogin.authenticateViaDeviceId(new AuthViaDeviceIdCallback() {
                public void onSuccess() {
                LogEvent("LoginDeviceSuccess");
                onLoginComplete();
            }

                public void onError(Throwable th, String erm) {
                LogError("LoginDeviceError", th, erm);
                if (m_LoginResultCallback != null) {
                    m_LoginResultCallback.onError("LoginDeviceError", erm);
                }
            }
            });
        } catch (Exception ex) {
            LogError("LoginDeviceError", ex.getMessage());
        }
    }
}
