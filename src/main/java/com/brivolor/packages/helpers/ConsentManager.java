/*
 * Decides whether ads may be shown under GDPR consent, using Google's User Messaging Platform, and
 * records the decision as "YES" or "NO" under ID_GDPR_CONSENT_ADS_ENABLED through AndroidHelper.
 * checkConsent starts a consent-info update and sets the flag at once from stored consent. On
 * update success it sets the flag again from canRequestAds, shows the consent form if required,
 * and sets the final value after dismissal. The final value is YES when consent is not required,
 * or when ads can be requested and the additional-consent string lists provider 2878. A status
 * change across the form is logged through LogEx.LogFirebaseTechParams.
 */
package com.brivolor.packages.helpers;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brivolor.cradleofempires.andr.MainApplication;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Arrays;
import java.util.HashMap;

public class ConsentManager {

    static final String TAG = "GDPR Consent";

    private static void updateAdsEnabledFlag(boolean enabled) {
        if (enabled) {
            AndroidHelper.UserDefaultsSetValue("ID_GDPR_CONSENT_ADS_ENABLED", "YES");
        } else {
            AndroidHelper.UserDefaultsSetValue("ID_GDPR_CONSENT_ADS_ENABLED", "NO");
        }
    }

    private static String GetStatusString(int status) {
        if(status == ConsentInformation.ConsentStatus.UNKNOWN) return "UNKNOWN";
        if(status == ConsentInformation.ConsentStatus.NOT_REQUIRED) return "NOT_REQUIRED";
        if(status == ConsentInformation.ConsentStatus.REQUIRED) return "REQUIRED";
        if(status == ConsentInformation.ConsentStatus.OBTAINED) return "OBTAINED";
        // Any other status value maps to an empty string, which then appears as-is in the
        // state-change event.
        return "";
    }

    /**
     * Expects "version~ids", e.g. "2~1.35.2878". Splitting gives list "1.35.2878", whose ids
     * include "2878", so the result is true; "12878" is another provider. A missing or empty value,
     * or one with no '~', gives false.
     */
    private static boolean isIronSourceAccepted()
    {
        String TCFV2_AdditionalConsent_KEY = "IABTCF_AddtlConsent";

        // additional consent string stored by the consent SDK
        String acStringRaw = PreferenceManager.getDefaultSharedPreferences( CustomActivity.getActivity() ).getString( TCFV2_AdditionalConsent_KEY,"" );


        if (!acStringRaw.equals(""))
        {
            // A value without '~' yields one element and falls through to false; a trailing '~' as
            // in "2~" is dropped by split, which also leaves one element.
            String[] acParts = acStringRaw.split("~");

            String acStringVersion = acParts[0];

            if (acParts.length >= 2)
            {
                // Only versions 1 and 2 are parsed; for example "3~5" skips the list and returns
                // true below without looking for 2878.
                if ( acStringVersion.equals("2") || acStringVersion.equals("1") )
                {
                    String list = acParts[1];
                    String providerId = "2878";
                    // Matches whole dot-separated ids, so "2~1.28780" gives false.
                    return Arrays.asList(list.split("\\.")).contains(providerId);
                }

                // forgiving policy for versions other than "1" or "2"
                return true;
            }
        }

        return false;
    }


    public static void checkConsent(final Activity activity) {
        Log.d(TAG, "checkConsent start");

        final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        ConsentDebugSettings debugSettings = null;

        // Test builds only. A non-empty ID_GDPR_CONSENT_RESET value clears stored consent on every
        // call. A non-empty ID_GDPR_CONSENT_DEBUG value is used as a hashed test device id, with
        // the debug geography set to the EEA.
        if(MainApplication.BUILD_TYPE_TEST) {
            if (!AndroidHelper.UserDefaultsGetValue("ID_GDPR_CONSENT_RESET").isEmpty()) {
                consentInformation.reset();
                Log.d(TAG, "reset");
            }

            String debugTestDevice = AndroidHelper.UserDefaultsGetValue("ID_GDPR_CONSENT_DEBUG");
            if(!debugTestDevice.isEmpty()) {
                Log.d(TAG, "use debug device id " + debugTestDevice);
                debugSettings = new ConsentDebugSettings.Builder(activity)
                        .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                        .addTestDeviceHashedId(debugTestDevice)
                        .build();
            }
        }

        // debugSettings is still null unless the test-build branch built it.
        ConsentRequestParameters consentRequest = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .build();

        ConsentInformation.OnConsentInfoUpdateSuccessListener consentSuccessCallback = new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                // Read before the form is shown so it can be compared with the status after
                // dismissal; if the status is unchanged, no event is logged.
                final int prevStatus = consentInformation.getConsentStatus();

                // This interim value follows canRequestAds alone, without the provider check
                // applied after the form.
                if (consentInformation.canRequestAds()) {
                    updateAdsEnabledFlag(true);
                } else {
                    updateAdsEnabledFlag(false);
                }

                UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        activity,
                        new ConsentForm.OnConsentFormDismissedListener() {
                            @Override
                            public void onConsentFormDismissed(FormError formError) {
                                // A form error is only logged; the flag is still recomputed from
                                // whatever status the SDK now holds.
                                if (formError != null) {
                                    Log.w(TAG, String.format("%s: %s",
                                            formError.getErrorCode(), formError.getMessage()));
                                }

                                // Consent has been gathered.
                                final int status = consentInformation.getConsentStatus();

                                boolean consentAcceptedByUser = false;

                                // Example: OBTAINED with canRequestAds true but "2~1.35" stored
                                // gives NO and consent "false"; NOT_REQUIRED gives YES regardless
                                // of the string.
                                if( status == ConsentInformation.ConsentStatus.NOT_REQUIRED ) {
                                    // consent is not required, ads are allowed
                                    updateAdsEnabledFlag(true);
                                    consentAcceptedByUser = true;
                                } else {
                                    if (consentInformation.canRequestAds()) {
                                        if( isIronSourceAccepted() ) {
                                            updateAdsEnabledFlag(true);
                                            consentAcceptedByUser = true;
                                        } else {
                                            updateAdsEnabledFlag(false);
                                        }
                                    } else {
                                        updateAdsEnabledFlag(false);
                                    }

                                }
                                // The event carries the new and old status names plus the final
                                // decision; for example, REQUIRED to OBTAINED with the provider
                                // accepted logs state OBTAINED, old_state REQUIRED and consent
                                // true.
                                if( prevStatus != status ) {
                                    String status_string = GetStatusString(status);
                                    String old_status_string = GetStatusString(prevStatus);
                                    HashMap<String, String> paramList = new HashMap<>();
                                    paramList.put("state", status_string);
                                    paramList.put("old_state", old_status_string);
                                    paramList.put("consent", Boolean.toString(consentAcceptedByUser));
                                    LogEx.LogFirebaseTechParams("AdGdpr_StateChanged", paramList);
                                }
                            }
                        });
            }
        };

        ConsentInformation.OnConsentInfoUpdateFailureListener consentFailureCallback =
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    // No flag is written here, so on failure the value set at the end of
                    // checkConsent from stored consent remains.
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Consent gathering failed.
                        Log.w(TAG, String.format("%s: %s",
                                formError.getErrorCode(), formError.getMessage()));
                    }
                };

        // The listeners capture activity and consentInformation, which is why both are final.
        consentInformation.requestConsentInfoUpdate(activity,
                consentRequest,
                consentSuccessCallback,
                consentFailureCallback);

        // requestConsentInfoUpdate is asynchronous, so this sets the flag from previously stored
        // consent right away, by the same rule as after the form. The success callback overwrites
        // it later.
        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED
                || (consentInformation.canRequestAds() && isIronSourceAccepted())) {
            updateAdsEnabledFlag(true);
        } else {
            updateAdsEnabledFlag(false);
        }

        Log.d(TAG, "checkConsent default end");
    }
}
