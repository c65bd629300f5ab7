/*
 * Builds the Play Age Signals manager that the age check uses. Production builds get the real
 * manager from the factory, bound to the current activity. Test builds get a fake manager primed
 * with a canned result or exception, picked by cheat values saved in user defaults. GetManager
 * chooses by the build flag. GetFakeManager reads the scenario key and the supervise flag, and any
 * scenario it does not recognise falls back to the real manager.
 */
package com.brivolor.packages.age_control;

import com.brivolor.cradleofempires.andr.MainApplication;
import com.brivolor.packages.helpers.AndroidHelper;
import com.brivolor.packages.helpers.CustomActivity;
import com.google.android.play.agesignals.AgeSignalsException;
import com.google.android.play.agesignals.AgeSignalsManager;
import com.google.android.play.agesignals.AgeSignalsManagerFactory;
import com.google.android.play.agesignals.AgeSignalsRequest;
import com.google.android.play.agesignals.AgeSignalsResult;
import com.google.android.play.agesignals.model.AgeSignalsErrorCode;
import com.google.android.play.agesignals.model.AgeSignalsVerificationStatus;
import com.google.android.play.agesignals.testing.FakeAgeSignalsManager;

public class AgeControlCreator
{
    /**
     * Called by the request code once per age check. The same BUILD_TYPE_TEST flag decides both
     * here and inside GetFakeManager.
     */
    AgeSignalsManager GetManager()
    {
        if(!MainApplication.BUILD_TYPE_TEST)
            return GetProdManager();

        return GetFakeManager();
    }

    private AgeSignalsManager GetProdManager()
    {
        // The factory is given whichever activity CustomActivity currently reports.
        return AgeSignalsManagerFactory.create(CustomActivity.getActivity());
    }

    private AgeSignalsManager GetFakeManager()
    {
        // The build flag is checked again, so this method returns the real manager if it is
        // reached outside a test build.
        if(MainApplication.BUILD_TYPE_TEST)
        {
            String scenario = GetTestScenario();

            // This status is shared by the three age-range scenarios. It is SUPERVISED only when
            // the supervise cheat holds ID_SET_AGE_SUPERVISED, and SUPERVISED_APPROVAL_DENIED
            // otherwise. The verified, error and unknown scenarios ignore it.
            Integer status = IsTestSupervised() ? AgeSignalsVerificationStatus.SUPERVISED : AgeSignalsVerificationStatus.SUPERVISED_APPROVAL_DENIED;

            // Scenario strings are matched exactly. Any other value skips every case and reaches
            // the production fallback at the end of the method.
            switch(scenario)
            {
                case "ID_SET_AGE_RANGE_VERIFIED_18+":
                {
                    // The verified case carries only a status and no age bounds, so the request
                    // side reports both bounds as -1 with the verified code.
                    AgeSignalsResult result = AgeSignalsResult.builder()
                            .setUserStatus(AgeSignalsVerificationStatus.VERIFIED)
                            .build();

                    FakeAgeSignalsManager fakeAgeSignalsManager = new FakeAgeSignalsManager();
                    // The fake hands this primed result back from a later check call.
                    fakeAgeSignalsManager.setNextAgeSignalsResult(result);
                    fakeAgeSignalsManager.checkAgeSignals(AgeSignalsRequest.builder().build());

                    return fakeAgeSignalsManager;
                }case "ID_SET_AGE_RANGE_13_15":
                {
                    // Supervised-style result for ages 13 to 15 with a fixed install id. With the
                    // supervise cheat set, the request side receives 13, 15 and the
                    // SUCCESS_SUPERVISED code. Without it, the request side receives
                    // SUCCESS_SUPERVISED_DENIED_OR_PENDING.
                    AgeSignalsResult result = AgeSignalsResult.builder()
                            .setUserStatus(status)
                            .setAgeLower(13)
                            .setAgeUpper(15)
                            .setInstallId("fake_install_id")
                            .build();

                    FakeAgeSignalsManager fakeAgeSignalsManager = new FakeAgeSignalsManager();
                    fakeAgeSignalsManager.setNextAgeSignalsResult(result);
                    fakeAgeSignalsManager.checkAgeSignals(AgeSignalsRequest.builder().build());

                    return fakeAgeSignalsManager;
                }case "ID_SET_AGE_RANGE_16_17":
                {
                    AgeSignalsResult result = AgeSignalsResult.builder()
                            .setUserStatus(status)
                            .setAgeLower(16)
                            .setAgeUpper(17)
                            .setInstallId("fake_install_id")
                            .build();

                    FakeAgeSignalsManager fakeAgeSignalsManager = new FakeAgeSignalsManager();
                    fakeAgeSignalsManager.setNextAgeSignalsResult(result);
                    fakeAgeSignalsManager.checkAgeSignals(AgeSignalsRequest.builder().build());

                    return fakeAgeSignalsManager;
                }case "ID_SET_AGE_RANGE_0_12":
                {
                    AgeSignalsResult result = AgeSignalsResult.builder()
                            .setUserStatus(status)
                            .setAgeLower(0)
                            .setAgeUpper(12)
                            .setInstallId("fake_install_id")
                            .build();

                    FakeAgeSignalsManager fakeAgeSignalsManager = new FakeAgeSignalsManager();
                    fakeAgeSignalsManager.setNextAgeSignalsResult(result);
                    fakeAgeSignalsManager.checkAgeSignals(AgeSignalsRequest.builder().build());

                    return fakeAgeSignalsManager;
                }case "ID_SET_AGE_ERROR":
                {
                    FakeAgeSignalsManager fakeAgeSignalsManager = new FakeAgeSignalsManager();
                    // Priming an exception instead of a result drives the request's failure path,
                    // which reports ERROR_RETRY with both ages at -1.
                    fakeAgeSignalsManager.setNextAgeSignalsException(new AgeSignalsException(AgeSignalsErrorCode.NETWORK_ERROR));
                    fakeAgeSignalsManager.checkAgeSignals(AgeSignalsRequest.builder().build());

                    return fakeAgeSignalsManager;
                }case "ID_SET_AGE_UNKNOWN":
                {
                    // An unknown status with no bounds maps to SUCCESS_UNKNOWN and -1 for both
                    // ages on the request side.
                    AgeSignalsResult result = AgeSignalsResult.builder()
                            .setUserStatus(AgeSignalsVerificationStatus.UNKNOWN)
                            .build();

                    FakeAgeSignalsManager fakeAgeSignalsManager = new FakeAgeSignalsManager();
                    fakeAgeSignalsManager.setNextAgeSignalsResult(result);
                    fakeAgeSignalsManager.checkAgeSignals(AgeSignalsRequest.builder().build());

                    return fakeAgeSignalsManager;
                }
            }
        }

        // Reached both in production builds and for unrecognised test scenarios.
        return GetProdManager();
    }

    String GetTestScenario()
    {
        // Returns the raw scenario id stored under ID_CHEAT_AGE_RANGE, which GetFakeManager's
        // switch compares verbatim.
        return AndroidHelper.UserDefaultsGetValue("ID_CHEAT_AGE_RANGE");
    }

    boolean IsTestSupervised()
    {
        String supervise_cheat_value = AndroidHelper.UserDefaultsGetValue("ID_CHEAT_AGE_SUPERVISE_STATUS");
        // Only the exact value ID_SET_AGE_SUPERVISED counts as supervised. Any other value yields
        // the denied status.
        if(supervise_cheat_value.equals("ID_SET_AGE_SUPERVISED"))
            return true;
        else
            return false;
    }
}
