/*
 * Runs one age check through the Play Age Signals API and reports the outcome to native code as
 * two age bounds plus a numeric result code. MakeRequest gets a manager from the shared
 * AgeControlCreator and starts the asynchronous check. Its success or failure listener maps the
 * verification status or the error to a RequestResult code. Each outcome is logged as a
 * FeatureAccessRequest event tagged with a per-process id. Results reach native code through
 * OnCallbackSafe, with -1 marking an unknown bound.
 */
package com.brivolor.packages.age_control;

import com.brivolor.packages.helpers.LogEx;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus;

import java.util.HashMap;
import java.util.UUID;

public class AgeControlGp
{
    /**
     * Codes passed to native code. The explicit integers are what the native side receives, so
     * changing a number changes the contract, while reordering the constants does not.
     */
    public enum RequestResult
    {
        SUCCESS_NO_LIMITS(0),
        SUCCESS_VERIFIED(1),
        SUCCESS_UNKNOWN(2),
        SUCCESS_SUPERVISED(3),
        SUCCESS_SUPERVISED_DENIED_OR_PENDING(4),
        ERROR(5),
        ERROR_RETRY(6);

        private final int code;

        RequestResult(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return code;
        }
    }

    /**
     * Generated once when the class loads, so every log entry from one process carries the same
     * id.
     */
    private static final String m_SessionUniqueId = UUID.randomUUID().toString();
    /**
     * Implemented in native code. It receives the lower bound, the upper bound and a RequestResult
     * code.
     */
    private static native void OnCallback(int age_lower, int age_upper, int request_result);

    /**
     * Static, so every instance shares one creator and the test-scenario logic inside it.
     */
    static final AgeControlCreator m_ManagerCreator = new AgeControlCreator();

    /**
     * Marks a missing lower or upper bound in both the log messages and the native callbacks.
     */
    final int UNKNOWN_AGE = -1;

    public static void LogTech(String type, int age_lower, int age_upper, String state)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("uuid", m_SessionUniqueId);
        params.put("type", type);
        // The bounds are joined with an underscore. For example, 13 and 15 give "13_15", and an
        // unknown pair gives "-1_-1".
        params.put("message", age_lower + "_" + age_upper);
        params.put("state", state);

        LogEx.LogFirebaseTechParams("FeatureAccessRequest", params);
    }

    /**
     * If the native method is not linked, the UnsatisfiedLinkError is caught and the result is
     * dropped rather than crashing a Java-only run.
     */
    public static void OnCallbackSafe(int age_low, int age_high, int result)
    {
        try
        {
            OnCallback(age_low, age_high, result);
        }
        catch(UnsatisfiedLinkError e){}
    }

    public void MakeRequest()
    {
        // Logged before any manager work, so each request has a start entry even if it fails
        // immediately.
        LogTech("RequestStart", UNKNOWN_AGE, UNKNOWN_AGE, "");

        try
        {
            AgeSignalsManager ageSignalsManager = m_ManagerCreator.GetManager();

            if(ageSignalsManager != null)
            {
                // The check runs asynchronously. MakeRequest returns at once, and the success or
                // failure listener below runs later to deliver the result.
                ageSignalsManager.checkAgeSignals(AgeSignalsRequest.builder().build())
                        .addOnSuccessListener(new OnSuccessListener<AgeSignalsResult>()
                        {
                            @Override
                            public void onSuccess(AgeSignalsResult ageSignalsResult)
                            {
                                // Null bounds, as in the verified and unknown test scenarios,
                                // become -1.
                                int age_lower = ageSignalsResult.ageLower() != null ? ageSignalsResult.ageLower().intValue() : UNKNOWN_AGE;
                                int age_upper = ageSignalsResult.ageUpper() != null ? ageSignalsResult.ageUpper().intValue() : UNKNOWN_AGE;

                                Integer userStatus = ageSignalsResult.userStatus();

                                // A result with no status at all is reported as having no limits.
                                if (userStatus == null)
                                {
                                    LogTech("RequestResult", age_lower, age_upper, "null");
                                    OnCallbackSafe(age_lower, age_upper, RequestResult.SUCCESS_NO_LIMITS.getCode());
                                }
                                else
                                {
                                    LogTech("RequestResult", age_lower, age_upper, "onSuccess: " + userStatus);

                                    if (userStatus.equals(AgeSignalsVerificationStatus.UNKNOWN))
                                    {
                                        OnCallbackSafe(age_lower, age_upper, RequestResult.SUCCESS_UNKNOWN.getCode());
                                    }
                                    else if (userStatus.equals(AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED))
                                    {
                                        // Denied and pending approvals share one code, so native
                                        // code cannot tell them apart.
                                        OnCallbackSafe(age_lower, age_upper, RequestResult.SUCCESS_SUPERVISED_DENIED_OR_PENDING.getCode());
                                    }
                                    else if (userStatus.equals(AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_PENDING))
                                    {
                                        OnCallbackSafe(age_lower, age_upper, RequestResult.SUCCESS_SUPERVISED_DENIED_OR_PENDING.getCode());
                                    }
                                    else if (userStatus.equals(AgeSignalsVerificationStatus.SUPERVISED))
                                    {
                                        OnCallbackSafe(age_lower, age_upper, RequestResult.SUCCESS_SUPERVISED.getCode());
                                    }
                                    else if (userStatus.equals(AgeSignalsVerificationStatus.VERIFIED))
                                    {
                                        OnCallbackSafe(age_lower, age_upper, RequestResult.SUCCESS_VERIFIED.getCode());
                                    }
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener()
                        {
                            @Override
                            public void onFailure(Exception e)
                            {
                                // Play Age Signals errors have their error code written into the
                                // log state. Both branches report ERROR_RETRY with unknown ages.
                                if (e instanceof AgeSignalsException)
                                {
                                    LogTech("RequestResult", UNKNOWN_AGE, UNKNOWN_AGE, "AgeSignalsException: " + ((AgeSignalsException) e).getErrorCode());
                                    OnCallbackSafe(UNKNOWN_AGE, UNKNOWN_AGE, RequestResult.ERROR_RETRY.getCode());
                                }
                                else
                                {
                                    // Handle other errors.
                                    e.printStackTrace();
                                    LogTech("RequestResult", UNKNOWN_AGE, UNKNOWN_AGE, "Failure Exception");
                                    OnCallbackSafe(UNKNOWN_AGE, UNKNOWN_AGE, RequestResult.ERROR_RETRY.getCode());
                                }
                            }
                        });
            }
            else
            {
                // A null manager is treated like a failed request, so native code still receives a
                // retryable result.
                LogTech("RequestResult", UNKNOWN_AGE, UNKNOWN_AGE, "ageSignalsManager==null");
                OnCallbackSafe(UNKNOWN_AGE, UNKNOWN_AGE, RequestResult.ERROR_RETRY.getCode());
            }
        }
        catch(Exception e)
        {
            // Exceptions thrown synchronously while creating the manager or starting the check
            // land here and are reported as ERROR_RETRY.
            LogTech("RequestResult", UNKNOWN_AGE, UNKNOWN_AGE, "Other Exception");
            OnCallbackSafe(UNKNOWN_AGE, UNKNOWN_AGE, RequestResult.ERROR_RETRY.getCode());
        }
    }
}
