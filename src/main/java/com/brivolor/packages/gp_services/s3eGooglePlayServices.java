/*
 * Bridges Google Play Games sign-in, sign-out and achievements to native code for the activity
 * returned by CustomActivity.getActivity(). Each sign-in result, sign-in error and finished
 * sign-out ends in onSignInSucceeded or onSignOut. Those two methods store a WAS_SIGNED_IN boolean
 * in the private "GOOGLE_PLAY" preferences and then fire the matching native callback. wasSignedIn
 * reads that stored flag back, so it reflects the last finished attempt rather than a live session
 * check. The achievement calls only start asynchronous Play tasks and return before those tasks
 * finish.
 */
package com.brivolor.packages.gp_services;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.brivolor.packages.helpers.CustomActivity;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.safedk.android.utils.Logger;

public class s3eGooglePlayServices {
    private static final String TAG = "GooglePlayServices";

    public void s3eGooglePlayServicesSignIn() {
        Log.v(TAG, "signIn");

        GamesSignInClient gsc = PlayGames.getGamesSignInClient(CustomActivity.getActivity());

        // Results arrive asynchronously; a completed task that is not authenticated is handled the
        // same way as an error, by reporting sign-out.
        gsc.signIn().addOnSuccessListener(result -> {
            if (result.isAuthenticated()) {
                Log.i(TAG, "Sign-in succeeded");
                onSignInSucceeded();
            } else {
                Log.w(TAG, "Sign-in failed: not authenticated");
                onSignOut();
            }
        }).addOnFailureListener(e -> {
            Log.e(TAG, "Sign-in error", e);
            onSignOut();
        });
    }

    public void s3eGooglePlayServicesSignOut() {
        Log.v(TAG, "signOut");

        // Sign-out goes through a GoogleSignInClient built with the default games options, not the
        // PlayGames client used for sign-in.
        GoogleSignInClient gsc = GoogleSignIn.getClient(
                CustomActivity.getActivity(),
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build()
        );

        // An on-complete listener runs whether the sign-out task succeeded or failed, so onSignOut
        // clears the stored flag in both cases.
        gsc.signOut().addOnCompleteListener(task -> {
            Log.i(TAG, "Sign-out complete");
            onSignOut();
        });
    }

    public boolean s3eGooglePlayServicesUnlockAchievement(String achId, boolean isIncremental) {
        Log.v(TAG, "UnlockAchievement");

        AchievementsClient client =
                PlayGames.getAchievementsClient(CustomActivity.getActivity());

        client.unlockImmediate(achId)
                .addOnSuccessListener(unused ->
                        Log.i(TAG, "Achievement unlocked: " + achId))
                .addOnFailureListener(e ->
                        Log.e(TAG, "Failed to unlock achievement " + achId, e));

        // Always returns true; the unlock result is only logged
        return true;
    }

    public boolean s3eGooglePlayServicesShowAchievements() {
        Log.v(TAG, "ShowAchievements");

        AchievementsClient client =
                PlayGames.getAchievementsClient(CustomActivity.getActivity());

        // The intent is fetched asynchronously and then started for result with request code 9002,
        // so the true returned below only means the request was started.
        client.getAchievementsIntent()
                .addOnSuccessListener(intent ->
                        safedk_CustomActivity_startActivityForResult_deadfd6b013d1e7153941a65b4a6b493(CustomActivity.getActivity(), intent, 9002))
                .addOnFailureListener(e ->
                        Log.e(TAG, "Failed to show achievements", e));

        return true;
    }

    public boolean s3eGooglePlayServicesWasSignedIn() {
        Log.v(TAG, "wasSignedIn");

        SharedPreferences prefs =
                CustomActivity.getActivity().getSharedPreferences("GOOGLE_PLAY", Activity.MODE_PRIVATE);

        // Defaults to false when the key has never been written, that is, before any sign-in
        // attempt has finished.
        return prefs.getBoolean("WAS_SIGNED_IN", false);
    }

    /** Called when user successfully signed in */
    public void onSignInSucceeded() {
        Log.v(TAG, "onSignInSucceeded called");

        SharedPreferences prefs =
                CustomActivity.getActivity().getSharedPreferences("GOOGLE_PLAY", Activity.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("WAS_SIGNED_IN", true);
        // commit writes synchronously, so the flag is already stored when the native callback runs
        // and may call wasSignedIn.
        editor.commit();

        native_SignInCallback();
    }

    /** Called when user signed out */
    public void onSignOut() {
        Log.v(TAG, "onSignOut called");

        SharedPreferences prefs =
                CustomActivity.getActivity().getSharedPreferences("GOOGLE_PLAY", Activity.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("WAS_SIGNED_IN", false);
        editor.commit();

        native_SignOutCallback();
    }

    /**
     * Resolved through JNI; if no native implementation is registered when they are called, an
     * UnsatisfiedLinkError is thrown.
     */
    private static native void native_SignInCallback();
    private static native void native_SignOutCallback();

    // Logs the call and starts the activity only when an intent is present
    public static void safedk_CustomActivity_startActivityForResult_deadfd6b013d1e7153941a65b4a6b493(CustomActivity activity,
            Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/brivolor/packages/helpers/CustomActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
