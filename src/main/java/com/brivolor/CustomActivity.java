/*
 * Main activity of the app: it keeps the window in full-screen immersive mode, passes notification
 * extras and runtime-permission results to s3eAndroidHelper, and restarts the whole process if the
 * activity is created a second time within one process. Lifecycle callbacks update the static
 * hasFocus flag and reapply the immersive UI flags. Callers reach the running instance through
 * GetCustomActivity, then use isPermissionGranted and GrantPermission with keys of the
 * permissionsId map. Each permission result comes back through onRequestPermissionsResult as a
 * native callback.
 */
package com.brivolor;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.HashMap;

public class CustomActivity extends LoaderActivity {

    /**
     * Keys of permissionsId: they are the permission argument of GrantPermission and the pid
     * argument of isPermissionGranted.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 229;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 230;
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION = 231;
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 232;

    static final String TAG = "CustomActivity";
    /**
     * Set true by onCreate and onStart, and false by onPause, onStop and onDestroy; onResume does
     * not change it.
     */
    static boolean hasFocus = false;
    /**
     * This flag is static, so it outlives a destroyed activity within the same process; a second
     * onCreate in that process finds it true and restarts the app.
     */
    static boolean ApplicationInitialized = false;

    /**
     * Lays content out under the status and navigation bars, hides both, and lets them come back
     * only briefly after a swipe.
     */
    public static final int mainViewFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private HashMap<Integer, String> permissionsId;
    private static CustomActivity m_CustomActivity = null;
    private Handler mHandler;
    private static final String[] manufacturersForExternalStoragePermission = {
            "Xiaomi", "Huawei"
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The application context is handed over before launchPOA asks whether the wallet is
        // installed.
        setApplicationContextSDK();
        launchPOA();

        // triggerRebirth ends with System.exit, so on this branch super.onCreate and the rest of
        // the method never run.
        if (ApplicationInitialized) {
            Log.v(TAG, "onCreate: restart application");
            triggerRebirth(this);
        }
        else {
            Log.v(TAG, "onCreate: start application");
            ApplicationInitialized = true;
        }
        super.onCreate(savedInstanceState);

        Log.v(TAG, "!!!!!onCreate");
        hasFocus = true;
        m_CustomActivity = this;
        permissionsId = new HashMap<Integer, String>();
        permissionsId.put(MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissionsId.put(MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        permissionsId.put(MY_PERMISSIONS_REQUEST_ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionsId.put(MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        SetNotificationTransitionParams(m_Activity.getIntent());
        // Notification channels exist only from API 26, so older versions skip creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHandler.CreateNotificationChannel();
        }
        // HideNavigationPanel posts through this handler, so it only works once onCreate has
        // reached this point.
        mHandler = new Handler();
    }

    @Override
    protected void onRestart() {
        Log.v(TAG, "!!!!!onRestart");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "!!!!!onStart");
        super.onStart();
        hasFocus = true;
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "!!!!!onStop");
        super.onStop();
        hasFocus = false;
    }

    @Override
    protected void onDestroy() {
        Log.v(TAG, "!!!!!onDestroy");
        super.onDestroy();
        hasFocus = false;
    }

    @Override
    protected void onPause() {
        Log.v(TAG, "!!!!!onPause");
        super.onPause();
        hasFocus = false;
        // Clears the values a notification intent supplied, so they hold only until the activity
        // leaves the foreground.
        ResetNotificationTransitionParams();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v(TAG, "!!!!!onResume");
        try {
            // IMMERSIVE_STICKY exists from API 19; the flags are reapplied here because the system
            // can clear them while the activity is in the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.getWindow().getDecorView().setSystemUiVisibility(mainViewFlags);
            }
        }
        catch(Exception e) {
            Log.v(TAG, "onWindowFocusChanged exception " + e.getLocalizedMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SetNotificationTransitionParams(intent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.v(TAG, "!!!!!onTrimMemory level: " + level);
    }

    @Override
    public void onWindowFocusChanged (boolean focus) {
        Log.v(TAG, "!!!!!onWindowFocusChanged");
        if(focus) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    this.getWindow().getDecorView().setSystemUiVisibility(mainViewFlags);
                }
            }
            catch(Exception e) {
                Log.v(TAG, "onWindowFocusChanged exception " + e.getLocalizedMessage());
            }
        }
        super.onWindowFocusChanged(focus);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode);
        // An empty result array produces no callback. Otherwise each entry triggers one success or
        // failure callback carrying the same requestCode.
        if (grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    s3eAndroidHelper.callNativeCallback(s3eAndroidHelper.s3eAndroidHelperCallback.S3E_ANDROIDHELPER_PERMISSION_REQUEST_RESULT_SUCCESS.ordinal(), requestCode);
                } else {
                    s3eAndroidHelper.callNativeCallback(s3eAndroidHelper.s3eAndroidHelperCallback.S3E_ANDROIDHELPER_PERMISSION_REQUEST_RESULT_FAILED.ordinal(), requestCode);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown");
        // The Back and volume keys schedule the bars to be hidden again, but the key still reaches
        // the base class for its normal handling.
        if(keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            HideNavigationPanel();
        }

        return super.onKeyDown(keyCode, event);
    }

    public void HideNavigationPanel(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    getWindow().getDecorView().setSystemUiVisibility(mainViewFlags);
                }
            };

            mHandler.postDelayed(runnable, 200);
        }
    }

    public boolean isPermissionGranted(int pid) {
        boolean ret = false;

        // Before API 23, a device from a listed manufacturer reports the permission as granted
        // without any check. Otherwise pid selects the permission; for example, 231 checks
        // ACCESS_COARSE_LOCATION.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M
                && isNeededManufacturerForExternalStoragePermission()) {
            ret = true;
        } else if (ContextCompat.checkSelfPermission(this, permissionsId.get(pid)) == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Permission " + permissionsId.get(pid) + " already granted");
            ret = true;
        } else {
            Log.d(TAG, "Permission " + permissionsId.get(pid) + " not granted yet");
            ret = false;
        }

        return ret;
    }

    public void GrantPermission(int permission, int pid, boolean force) {
        // Nothing is requested, and no result callback follows, below API 23, or when force is
        // false and the manufacturer is not listed. For example, GrantPermission(230, 7, true)
        // asks for READ_EXTERNAL_STORAGE, and the answer arrives with requestCode 7.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (force || isNeededManufacturerForExternalStoragePermission()) {
                Log.d(TAG, "GrantPermission " + permissionsId.get(permission) + " with pid " + pid);
                ActivityCompat.requestPermissions(this, new String[]{permissionsId.get(permission)}, pid);
            }
        }
    }

    /**
     * Returns the most recently created instance, or null before the first onCreate.
     */
    public static CustomActivity GetCustomActivity() {
        return m_CustomActivity;
    }

    private boolean isNeededManufacturerForExternalStoragePermission() {
        String manufacturer = android.os.Build.MANUFACTURER;

        // Returns true only when the reported manufacturer is non-empty and appears within a
        // listed entry; a null or empty value returns false.
        if(manufacturer != null && !manufacturer.isEmpty()) {
            for (int i = 0; i < manufacturersForExternalStoragePermission.length; i++) {
                if (manufacturersForExternalStoragePermission[i].contains(manufacturer)) {
                    return true;
                }
            }
            return false;
        }

        return false;
    }

    private void SetNotificationTransitionParams(Intent currentIntent) {
        Bundle data = currentIntent.getExtras();

        if(data != null) {
            // getString returns null for an extra the intent lacks, so a missing key passes null
            // for that value.
            s3eAndroidHelper.SetTransitionParams(data.getString("NotificationTransitionType"), data.getString("NotificationTransitionParam"));
        }
    }

    private void ResetNotificationTransitionParams() {
        s3eAndroidHelper.SetTransitionParams("", "");
    }

    public static void triggerRebirth(Context context) {
        // Schedules the app's launch intent 100 ms ahead and then kills the process, so the
        // relaunched process starts with ApplicationInitialized false. FLAG_CANCEL_CURRENT
        // replaces any earlier pending intent with request code 123456.
        Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                pendingIntent);
        System.exit(0);
    }

    public void launchPOA() {
        if (com.appcoins.sdk.billing.helpers.WalletUtils.hasWalletInstalled()){
            com.appcoins.util.startPOA(getApplication(), this);
        }
    }

    public void setApplicationContextSDK() {
        com.appcoins.sdk.billing.helpers.WalletUtils.setContext(this.getApplicationContext());
    }
}
