/*
 * Each time it receives a broadcast, it creates an empty gpmarker.xml in a fixed package's files
 * folder on external storage, making parent folders first.
 */
package com.brivolor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class InstallBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "****** onReceive called *******");

        try
        {
            // Create an empty marker file
            String gpMarkerFilename = Environment.getExternalStorageDirectory() + "/Android/data/com.brivolor.cradleofempires.andr/files/" + "gpmarker.xml";
            new File(gpMarkerFilename).getParentFile().mkdirs();
            // Opening and closing a FileOutputStream creates the file, or truncates an existing
            // one to zero bytes; any failure is only logged.
            new FileOutputStream(new File(gpMarkerFilename)).close();
        }
        catch(Throwable e)
        {
            Log.e(TAG, e.getMessage());
        }
    }
}
