/*
 * Runs the system ping command synchronously and reports the outcome to native code through
 * nativeCallback, whose first argument is one of the CallbackType codes. AndroidStartPingSync
 * sends CALLBACK_BEGIN, collects the command's standard output into one string and passes it to
 * ProcessSyncResponse. That method pulls packet loss and round-trip times out of the text and
 * sends either CALLBACK_END or CALLBACK_CRITICAL_ERROR.
 */
package com.brivolor.packages.ping;

import android.util.Log;

import com.brivolor.cradleofempires.andr.MainApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AndroidPing {
    private static final String TAG = "AndroidPing";

    /**
     * Integer codes passed as the first argument of nativeCallback.
     */
    private class CallbackType {
        static final int CALLBACK_BEGIN = 0; //Callback begin message.
        static final int CALLBACK_REPLY = 1; //Callback reply message.
        static final int CALLBACK_ERROR = 2; //Callback error message.
        static final int CALLBACK_END = 3; //Callback end message.
        static final int CALLBACK_CRITICAL_ERROR = 4; //Callback critical error message.
    }

    public void AndroidStartPingSync(final long taskID, final int count, final String destIp) {
        DebugLog(taskID, "AndroidStartPingSync start");

        Process proc = null;
        BufferedReader output = null;
        String cmd = null;
        StringBuffer buf = null;
        String line;

        try{
            cmd =  "ping -c "+count+" "+destIp;
            buf = new StringBuffer("");

            // BEGIN is sent before exec, so a failed launch still yields BEGIN followed by
            // CRITICAL_ERROR.
            nativeCallback(CallbackType.CALLBACK_BEGIN, taskID, 0, 0, 0, 0);

            proc = Runtime.getRuntime().exec(cmd);
            output = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            // Lines are joined with no separator, so the later searches run over one long string
            // that holds the whole report.
            while((line = output.readLine()) != null) {
                buf.append(line);
            }
            // Only standard output is read; the loop ends when ping exits and closes the stream.
            output.close();

            ProcessSyncResponse(taskID,buf.toString());

        } catch (IOException e) {
            e.printStackTrace();
            DebugLog(taskID, "AndroidStartPingSync CALLBACK_CRITICAL_ERROR");
            nativeCallback(CallbackType.CALLBACK_CRITICAL_ERROR, taskID, 0, 0, 0, 0);
        } finally {
            // ends the child and closes its streams
            if (proc != null)
                proc.destroy();
        }
    }

    /**
     * Every path ends in exactly one callback, and on failure the loss and time values are zero.
     */
    private void ProcessSyncResponse(long taskID, String out){
        DebugLog(taskID, "ProcessSyncResponse start");
        DebugLog(taskID, out);

        int pktLoss = 0;
        int rttMin = 0;
        int rttAvg = 0;
        int rttMax = 0;
        int lossIdx = -1;
        int rttIdx = -1;
        String [] rttInfo = new String[3];
        String [] lossInfo = new String[1];

        try{
            // indexOf returns -1 when a marker is absent, which the checks below treat as not
            // found.
            lossIdx  = out.indexOf("% packet loss");
            rttIdx  = out.indexOf("rtt min/avg/max/mdev =");

            if(rttIdx > 0){
                // Skips the 22-character label plus one space. "1.2/3.4/5.6/0.7 ms" splits into
                // "1.2", "3.4", "5.6" and "0.7 ms", and only the first three are used.
                rttInfo = out.substring(rttIdx+23).split("/");
            } else {
                rttInfo[0] = "0";
                rttInfo[1] = "0";
                rttInfo[2] = "0";
            }

            if(lossIdx > 0){
                // For "received, 25% packet loss" this takes " 25", strips it to "25" and
                // re-attaches the suffix, so splitting on "%" gives "25" as the first piece.
                String pktloss_info = out.substring(lossIdx-3, lossIdx);
                pktloss_info = pktloss_info.replaceAll("(,)|(,,)|( )","");
                pktloss_info = pktloss_info + out.substring(lossIdx);
                lossInfo = pktloss_info.split("%");
            } else {
                lossInfo[0] = "100";
            }

            // Casting truncates, so an average of 3.4 ms is reported as 3.
            pktLoss = (int) Double.parseDouble(lossInfo[0]);
            rttMin = (int) Double.parseDouble(rttInfo[0]);
            rttAvg = (int) Double.parseDouble(rttInfo[1]);
            rttMax = (int) Double.parseDouble(rttInfo[2]);

            // A reply with a loss line but no rtt line, which is typical when nothing answers,
            // still reports the parsed loss, but with a critical error code.
            if(rttIdx > 0 && lossIdx > 0){
                DebugLog(taskID, "ProcessSyncResponse CALLBACK_END");
                nativeCallback(CallbackType.CALLBACK_END, taskID, pktLoss, rttMin, rttAvg, rttMax);
            } else {
                DebugLog(taskID, "ProcessSyncResponse CALLBACK_CRITICAL_ERROR");
                nativeCallback(CallbackType.CALLBACK_CRITICAL_ERROR, taskID, pktLoss, rttMin, rttAvg, rttMax);
            }

        } catch (Exception e){
            e.printStackTrace();
            DebugLog(taskID, "ProcessSyncResponse CALLBACK_CRITICAL_ERROR");
            nativeCallback(CallbackType.CALLBACK_CRITICAL_ERROR, taskID, 0, 0, 0, 0);
        }
    }

    public native void nativeCallback(final int type, long taskID, int pktLoss, int rttMin, int rttAvg, int rttMax);

    private void DebugLog(long taskID, String msg){
        // Logging happens only in test builds.
        if(MainApplication.BUILD_TYPE_TEST){
            Log.d(TAG, "[taskID:"+taskID+"] "+ msg);
        }
    }
}
