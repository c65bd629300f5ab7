/*
 * Downloads a URL either into a file or into a UTF-8 string and reports the outcome to native code
 * through two native methods. AndroidNetFileLoaderLoadAsync checks its arguments with InitRequest,
 * resets the counters and starts a DownloadTask. That task follows redirects, streams the body to
 * the output path and updates the size and speed fields that the getter methods expose. AsyncTask
 * callbacks turn each outcome into a nativeCallback call. AndroidNetFileLoaderLoadStringAsync runs
 * at most one DownloadStringTask at a time and delivers its text through StringLoadedCallback.
 * AndroidNetFileLoaderLoadSync does the same kind of fetch on the calling thread and writes to the
 * same size and speed fields that the file download uses.
 */
package com.brivolor.packages.net_file_loader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.brivolor.packages.helpers.CustomActivity;
import com.brivolor.packages.helpers.LogEx;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

class NetFileLoader {

    private final String TAG = "NetFileLoader";

    // member variables
    private long m_LoadedFileSize;
    /**
     * Taken from the Content-Length header, so it is -1 when the server sends no length. That
     * value turns off the speed calculation in DownloadTask.
     */
    private long m_FileSize;
    /**
     * Speed of the latest chunk in KB per second, counted from the start of the final
     * (post-redirect) response.
     */
    private float m_LoadingSpeed;
    private long m_LoadingSpeedTickCount;
    /**
     * Running mean of every speed sample. AndroidNetFileLoaderLoadAsync sets it to -1, and it
     * stays -1 until the first sample is taken, so callers can tell "no sample yet" apart from a
     * real speed.
     */
    private float m_LoadingSpeedAverage;
    /**
     * Passed unchanged to setConnectTimeout and setReadTimeout, so the unit is milliseconds.
     * AndroidNetFileLoaderLoadAsync overwrites both timeouts on every call.
     */
    private int m_ConnectTimeout = 20000;
    private int m_ReadTimeout = 20000;
    /**
     * Non-null while a string download is queued or running. The task clears it in onPostExecute
     * or onCancelled, which lets the next string request start.
     */
    private DownloadStringTask m_downloadStringTask = null;
    private String m_ResourceUrl;
    private String m_ResourceOutPath;

    /**
     * Name of the last step the file download reached. Every DebugLog line carries it, so an
     * exception log shows which call failed.
     */
    private String m_debugDownloadStage = "";

    // tasks
    private DownloadTask downloadTask;

    /**
     * Logs the carrier and the active network for diagnosis after a failed download. Any exception
     * here is swallowed, for example when a required permission is missing or a service returns
     * null, so logging never replaces the caller's own result.
     */
    public void DebugLogNetworkInfo()
    {
        try {
            Context context = CustomActivity.getActivity();
            if (context != null)
            {
                TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    String operatorName = telephonyManager.getNetworkOperatorName();
                    String operator = telephonyManager.getNetworkOperator();
                    String simOperatorName = telephonyManager.getSimOperatorName();
                    String country_code = telephonyManager.getSimCountryIso();
                    DebugLog("operatorName: " + operatorName + " operator: " + operator + " simOperatorName: " + simOperatorName + " country_code: " + country_code);
                }

                ConnectivityManager connectivityManager= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    DebugLog("networkType: " + networkInfo.getTypeName());
                    DebugLog("networkString: " + networkInfo.toString());
                }
            }
        } catch (Exception e){
        }
    }

    private void DebugSetLogStage(String stage)
    {
        m_debugDownloadStage = stage;
    }

    private void DebugLog(String text)
    {
        LogEx.LogNativeInfo(TAG, "[stage: " + m_debugDownloadStage + "] : " + text);
    }

    // constants
    private class AndroidNetFileLoaderCallback
    {
        static final int ANDROID_NETFILELOADER_STARTED = 0;
        static final int ANDROID_NETFILELOADER_COMPLETE = 1;
        static final int ANDROID_NETFILELOADER_CANCELED = 2;
        static final int ANDROID_NETFILELOADER_FAILED = 3;
        static final int ANDROID_NETFILELOADER_TIMEOUT = 4;
        static final int ANDROID_NETFILELOADER_UPDATED = 5;
    }

    /**
     * Outcome of one file download: m_Result becomes the second argument of nativeCallback and
     * m_HTTPResponse the third. Both start at 0 until the code sets them.
     */
    private class LoadResult
    {
        static final int RESULT_EMPTY = 0;
        static final int RESULT_SERVER_ERROR = 1;
        static final int RESULT_CANCEL = 2;
        static final int RESULT_SUCCESS = 3;
        static final int RESULT_TIMEOUT = 4;
        static final int RESULT_UNKNOWN_HOST = 5;
        static final int RESULT_EXCEPTION = 6;
        static final int RESULT_INIT_FAILED = 7;

        static final int HTTP_RESPONSE_EMPTY = 0;

        int m_Result = RESULT_EMPTY;
        int m_HTTPResponse = HTTP_RESPONSE_EMPTY;
    }

    private class DownloadTask extends AsyncTask<String, Integer, LoadResult> {

        private Context context;

        public DownloadTask(Context context) {
            this.context = context;
        }

        @Override
        protected LoadResult doInBackground(String... sUrl) {
            // The speed counters are reset here too, so a task that starts after a sync load does
            // not inherit that load's values.
            LoadResult result = new LoadResult();

            m_LoadingSpeed = 0;
            m_LoadingSpeedTickCount = 0;
            m_LoadingSpeedAverage = -1;
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            // Declared outside the try so that every catch block can log the last status code
            // received, or 0 if no response arrived.
            int responseCode = 0;
            try {
                URL url = new URL(sUrl[0]);
                long startTime = 0;

                // redirects are followed manually by reconnecting to the Location header
                boolean needConnect = true;
                // Each pass opens a new connection. A redirect that has a Location header sets
                // needConnect again, while every other response leads to a return from inside the
                // loop.
                while(needConnect) {
                    DebugSetLogStage("url.openConnection");
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(m_ConnectTimeout);
                    connection.setReadTimeout(m_ReadTimeout);
                    System.setProperty("http.keepAlive", "false");
                    DebugSetLogStage("connection.getResponseCode");
                    responseCode = connection.getResponseCode();

                    // This loop follows these redirects itself by reconnecting to the Location
                    // header, so a redirect code seen here means HttpURLConnection did not follow
                    // it. The loop repeats for as many hops as the server sends.
                    boolean isRedirect = responseCode == HttpURLConnection.HTTP_MOVED_PERM
                            || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || responseCode == HttpURLConnection.HTTP_SEE_OTHER
                            || responseCode == HttpURLConnection.HTTP_MULT_CHOICE;

                    needConnect = false;
                    if (isRedirect) {
                        DebugSetLogStage("connection.getHeaderField");
                        String redirectURL = connection.getHeaderField("Location");
                        if (!TextUtils.isEmpty(redirectURL)) {
                            url = new URL(redirectURL);
                            needConnect = true;
                            // The previous hop is disconnected before the loop opens the next URL,
                            // so only one connection is held at a time.
                            connection.disconnect();
                        } else {
                            DebugLog("Server returned HTTP " + responseCode
                                    + " and empty redirect URL.");
                        }
                    }
                    // A redirect without a Location also arrives here. Its 3xx code is not
                    // HTTP_OK, so it ends as RESULT_SERVER_ERROR with that code kept in
                    // m_HTTPResponse.
                    if(!needConnect) {
                        // The clock starts after all redirect hops, so connect and redirect time
                        // do not lower the reported speed.
                        startTime = System.currentTimeMillis();
                        result.m_HTTPResponse = responseCode;
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            DebugSetLogStage("connection.getContentLength()");
                            m_FileSize = connection.getContentLength();
                            // Reads up to 512 KB per call, and each read leads to one progress
                            // callback.
                            byte[] data = new byte[1024 * 512];
                            m_LoadedFileSize = 0;

                            DebugSetLogStage("new FileOutputStream(GetResourceOutPath())");
                            output = new FileOutputStream(GetResourceOutPath());
                            DebugSetLogStage("connection.getInputStream()");
                            input = connection.getInputStream();
                            DebugSetLogStage("input.read(data)");
                            int count;
                            while ((count = input.read(data)) != -1) {
                                // Cancellation is checked once per chunk, after each read returns.
                                // The finally block then closes the output file and disconnects.
                                if (isCancelled()) {
                                    input.close();
                                    DebugLog("Response code: " + responseCode);
                                    DebugSetLogStage("cancelled");
                                    DebugLog("url: " + url);
                                    result.m_Result = LoadResult.RESULT_CANCEL;
                                    return result;
                                }

                                m_LoadedFileSize += count;

                                DebugSetLogStage("output.write(data, 0, count)");
                                output.write(data, 0, count);
                                // The count is cast to int, so files larger than 2,147,483,647
                                // bytes wrap here. onProgressUpdate ignores the value in any case.
                                publishProgress((int) m_LoadedFileSize);

                                // Speed is computed only when the server reported a positive
                                // length. With a length of -1 or 0 the speed stays 0 and the
                                // average stays -1.
                                if (m_FileSize > 0) {
                                    // in kb
                                    final long currTime = System.currentTimeMillis();
                                    // Two reads in the same millisecond would make the divisor
                                    // zero, so that sample is skipped.
                                    if (startTime != currTime) {
                                        // Bytes, divided by seconds elapsed, divided by 1024.
                                        // Example: 1,048,576 bytes after 2000 ms gives 1048576 /
                                        // 2.0 / 1024 = 512 KB/s.
                                        m_LoadingSpeed = m_LoadedFileSize / ((currTime - startTime) / 1000.0F) / 1024.0F;
                                        // Incremental mean: with an average of 500 over one tick
                                        // and a new sample of 600, the result is (500*1 + 600) / 2
                                        // = 550. On the first sample, -1 * 0 drops out and the
                                        // average becomes the sample itself.
                                        m_LoadingSpeedAverage = (m_LoadingSpeedAverage * m_LoadingSpeedTickCount + m_LoadingSpeed) / ++m_LoadingSpeedTickCount;
                                    }
                                }
                            }

                            try {
                                output.close();
                                if(input != null) {
                                    input.close();
                                }
                            } catch (IOException ignored) {
                            }

                            if (connection != null) {
                                connection.disconnect();
                            }

                            result.m_Result = LoadResult.RESULT_SUCCESS;
                            return result;
                        } else {
                            DebugLog("Server returned HTTP " + connection.getResponseCode()
                                    + " " + connection.getResponseMessage());
                            result.m_Result = LoadResult.RESULT_SERVER_ERROR;
                            return result;
                        }
                    }
                }
            } catch (SocketTimeoutException e) {
                DebugLog("DownloadTask SocketTimeoutException");
                DebugLog(e.getMessage());
                DebugLog(e.toString());
                DebugLog("Response code: " + responseCode);

                if (sUrl[0] != null) {
                    DebugLog("url: " + sUrl[0]);
                }
                DebugLog("ConnectTimeout: " + m_ConnectTimeout + " ReadTimeout: " + m_ReadTimeout);

                DebugLog("FileSize: " + m_FileSize + " LoadingSpeed: " + m_LoadingSpeed + " LoadingSpeedAverage:" + m_LoadingSpeedAverage);
                DebugLog("Url: " + m_ResourceUrl + " OutPath: " + m_ResourceOutPath);

                DebugLogNetworkInfo();

                e.printStackTrace();

                result.m_Result = LoadResult.RESULT_TIMEOUT;
                return result;
            } catch (UnknownHostException e) {
                DebugLog("DownloadTask UnknownHostException");
                DebugLog(e.getMessage());
                DebugLog(e.toString());
                DebugLog("Response code: " + responseCode);
                if (sUrl[0] != null) {
                    DebugLog("url: " + sUrl[0]);
                }

                DebugLog("ConnectTimeout: " + m_ConnectTimeout + " ReadTimeout: " + m_ReadTimeout);

                DebugLog("FileSize: " + m_FileSize + " LoadingSpeed: " + m_LoadingSpeed + " LoadingSpeedAverage:" + m_LoadingSpeedAverage);
                DebugLog("Url: " + m_ResourceUrl + " OutPath: " + m_ResourceOutPath);

                DebugLogNetworkInfo();

                e.printStackTrace();

                result.m_Result = LoadResult.RESULT_UNKNOWN_HOST;
                return result;
            } catch (Exception e) {
                DebugLog("DownloadTask Exception");
                DebugLog(e.getMessage());
                DebugLog(e.toString());
                DebugLog("Response code: " + responseCode);
                if (sUrl[0] != null) {
                    DebugLog("url: " + sUrl[0]);
                }

                DebugLog("ConnectTimeout: " + m_ConnectTimeout + " ReadTimeout: " + m_ReadTimeout);

                DebugLog("FileSize: " + m_FileSize + " LoadingSpeed: " + m_LoadingSpeed + " LoadingSpeedAverage:" + m_LoadingSpeedAverage);
                DebugLog("Url: " + m_ResourceUrl + " OutPath: " + m_ResourceOutPath);

                DebugLogNetworkInfo();

                e.printStackTrace();

                result.m_Result = LoadResult.RESULT_EXCEPTION;
                return result;
            } finally {
                // Runs on every exit: success, server error, cancellation and each caught
                // exception. It closes whatever streams were opened.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if(input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Runs on the UI thread before doInBackground, so native code receives STARTED before
            // any UPDATED callback.
            nativeCallback( AndroidNetFileLoaderCallback.ANDROID_NETFILELOADER_STARTED, LoadResult.RESULT_EMPTY, LoadResult.HTTP_RESPONSE_EMPTY);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // Progress values that were already queued can still arrive after cancel(true). This
            // check keeps UPDATED from following a cancellation. Only the event type reaches
            // native code; the counts stay readable through the getter methods.
            if(!isCancelled()) {
                nativeCallback(AndroidNetFileLoaderCallback.ANDROID_NETFILELOADER_UPDATED, LoadResult.RESULT_EMPTY, LoadResult.HTTP_RESPONSE_EMPTY);
            }
        }

        @Override
        protected void onCancelled(LoadResult result) {
            super.onCancelled();
            nativeCallback( AndroidNetFileLoaderCallback.ANDROID_NETFILELOADER_CANCELED, LoadResult.RESULT_EMPTY, LoadResult.HTTP_RESPONSE_EMPTY);
        }

        @Override
        protected void onPostExecute(LoadResult result) {
            // Maps each result code to a callback type. RESULT_UNKNOWN_HOST and RESULT_EXCEPTION,
            // like any other code not listed, fall to the final branch and are reported as FAILED.
            if(result != null)
            {
                if(result.m_Result == LoadResult.RESULT_SUCCESS) {
                    nativeCallback(AndroidNetFileLoaderCallback.ANDROID_NETFILELOADER_COMPLETE, result.m_Result, result.m_HTTPResponse);
                } else if (result.m_Result == LoadResult.RESULT_SERVER_ERROR) {
                    nativeCallback(AndroidNetFileLoaderCallback.ANDROID_NETFILELOADER_FAILED, result.m_Result, result.m_HTTPResponse);
                } else if (result.m_Result == LoadResult.RESULT_TIMEOUT) {
                    nativeCallback(AndroidNetFileLoaderCallback.ANDROID_NETFILELOADER_TIMEOUT, result.m_Result, result.m_HTTPResponse);
                } else if (result.m_Result == LoadResult.RESULT_CANCEL) {
                    nativeCallback(AndroidNetFileLoaderCallback.ANDROID_NETFILELOADER_CANCELED, result.m_Result, result.m_HTTPResponse);
                }else {
                    nativeCallback(AndroidNetFileLoaderCallback.ANDROID_NETFILELOADER_FAILED, result.m_Result, result.m_HTTPResponse);
                }
            }
        }
    }

    // result
    private class StringResult
    {
        public String m_String = "";
        /**
         * Holds the Content-Length header value, not the length of m_String. It is -1 when the
         * server sends no length and 0 after a failure.
         */
        public int m_StringLength = 0;
    }

    /**
     * Implemented in native code. Receives a callback type from AndroidNetFileLoaderCallback, a
     * LoadResult code and an HTTP status, where 0 means none.
     */
    public native void nativeCallback(int nType, int nResult, int httpResponse);

    /**
     * Implemented in native code. Receives the downloaded text, or an empty string on failure,
     * together with the length from the header.
     */
    public native void StringLoadedCallback(String string, int sizeOfString);

    public class DownloadStringTask extends AsyncTask<String, Integer, StringResult> {

        final String TAG = "DownloadStringTask";
        /**
         * Timeouts for this task are in seconds: 3 from the constructor, unless the caller sets its own.
         */
        int timeout;
        private Context context;

        DownloadStringTask(Context context) {
            this.context = context;
            this.timeout = 3;
        }

        @Override
        protected StringResult doInBackground(String... sUrl) {
            StringResult result = new StringResult();
                InputStream input = null;
                ByteArrayOutputStream output = null;
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(sUrl[0]);

                    connection = (HttpURLConnection) url.openConnection();
                    // A timeout of zero or less skips both setters, so the connection keeps its
                    // default timeouts.
                    if (timeout > 0) {
                        connection.setConnectTimeout(timeout * 1000);
                        connection.setReadTimeout(timeout * 1000);
                    }

                    System.setProperty("http.keepAlive", "false");
                    connection.connect();

                    // Any status other than 200, redirects included, gives an empty string with
                    // length 0 rather than an error callback.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        DebugLog("Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                        result.m_String = "";
                        result.m_StringLength = 0;
                        return result;
                    }

                    result.m_StringLength = connection.getContentLength();

                    output = new ByteArrayOutputStream();
                    input = connection.getInputStream();
                    byte data[] = new byte[4096];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        output.write(data, 0, count);
                    }

                    //Convert
                    result.m_String = new String(output.toByteArray(), StandardCharsets.UTF_8);

                    try {
                        output.close();
                        if(input != null) {
                            input.close();
                        }
                    } catch (IOException ignored) {
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }

                    return result;
                } catch (Exception e) {
                    // Every failure is delivered to native code as an empty string with length 0,
                    // the same as a non-200 response, so native code cannot tell the two apart.
                    DebugLog(e.toString());
                    DebugLog(e.getMessage());
                    DebugLog(e.toString());
                    if (sUrl[0] != null) {
                        DebugLog("url: " + sUrl[0]);
                    }
                    DebugLog("ConnectTimeout: " + m_ConnectTimeout + " ReadTimeout: " + m_ReadTimeout);

                    DebugLog("FileSize: " + m_FileSize + " LoadingSpeed: " + m_LoadingSpeed + " LoadingSpeedAverage:" + m_LoadingSpeedAverage);

                    DebugLogNetworkInfo();

                    result.m_String = "";
                    result.m_StringLength = 0;

                    return result;
                } finally {
                    try {
                        if (output != null) {
                            output.close();
                        }
                        if(input != null) {
                            input.close();
                        }
                    } catch (IOException ignored) {
                    }

                    if (connection != null) {
                        connection.disconnect();
                    }

                }
        }

        @Override
        protected void onPostExecute(StringResult result) {
            // Runs on the UI thread. The field is cleared only after the native callback returns,
            // so a string request made from inside that callback is ignored.
            StringLoadedCallback(result.m_String, result.m_StringLength);

            m_downloadStringTask = null;
        }
        @Override
        protected void onCancelled() {
            m_downloadStringTask = null;
        }
    }


    public boolean InitRequest(String resourceUrl, String resourceOutPath)
    {
        // A null argument throws here, before the try block, so the exception reaches the caller
        // instead of producing a false return.
        if(resourceUrl.isEmpty() || resourceOutPath.isEmpty())
        {
            return false;
        }

        try {
            File outFile = new File(resourceOutPath);
            // A bare file name has no parent, so getParentFile returns null. The exists call then
            // throws, the catch below handles it, and the request is refused.
            File outDir = outFile.getParentFile();

            // The directory is created only if it is missing. If mkdirs fails, the request is
            // refused before any network work starts.
            if(!outDir.exists() && !outDir.mkdirs())
            {
                DebugLog("Couldn't create dir: " + outDir);
                return false;
            }

        } catch (Exception e)
        {
            DebugLog("Error in AndroidNetFileLoaderInitRequest " + e.getMessage());
            return false;
        }


        // These fields are set only after every check passes, so a refused request leaves the
        // previous URL and output path in place.
        m_ResourceUrl = resourceUrl;
        m_ResourceOutPath = resourceOutPath;

        Log.d(TAG, "AndroidNetFileLoaderInitRequest('"+ m_ResourceUrl +"', '"+ m_ResourceOutPath +"')");

        return true;
    }

    public void AndroidNetFileLoaderLoadAsync(String resourceUrl, String resourceOutPath, int timeoutConnect, int timeoutRead)
    {
        // A refused request is reported as FAILED with RESULT_INIT_FAILED straight away, without
        // STARTED.
        if( !InitRequest(resourceUrl, resourceOutPath) )
        {
            nativeCallback( AndroidNetFileLoaderCallback.ANDROID_NETFILELOADER_FAILED, LoadResult.RESULT_INIT_FAILED, LoadResult.HTTP_RESPONSE_EMPTY);
            return;
        }

        if( m_ResourceUrl == null || m_ResourceUrl.isEmpty() )
        {
            nativeCallback( AndroidNetFileLoaderCallback.ANDROID_NETFILELOADER_FAILED, LoadResult.RESULT_INIT_FAILED, LoadResult.HTTP_RESPONSE_EMPTY);
            return;
        }

        // The counters are reset on the calling thread before execute, so the getters return fresh
        // values even before doInBackground runs.
        m_FileSize = 0;
        m_LoadedFileSize = 0;
        m_LoadingSpeed = 0;
        m_LoadingSpeedTickCount = 0;
        m_LoadingSpeedAverage = -1;
        m_ConnectTimeout = timeoutConnect;
        m_ReadTimeout = timeoutRead;

        // Replaces the reference to any earlier task without cancelling it. After that,
        // AndroidNetFileLoaderStop and AndroidNetFileLoaderIsLoading act only on the newest task.
        downloadTask = new DownloadTask(CustomActivity.getActivity());
        downloadTask.execute(m_ResourceUrl);
    }

    public boolean AndroidNetFileLoaderIsLoading()
    {
        // AsyncTask sets RUNNING on execute and FINISHED only after onPostExecute or onCancelled
        // has run. So this also returns true while the task is still queued or is delivering its
        // last callback.
        return downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    public void AndroidNetFileLoaderStop()
    {
        if(downloadTask != null)
        {
            // Passing true also interrupts the worker thread, so a blocked read can stop early
            // instead of waiting for the next chunk check.
            downloadTask.cancel(true);
        }
    }

    public int AndroidNetFileLoaderGetAverageLoadingSpeed()
    {
        // Returns -1 until the first speed sample of an async download is taken. The fraction is
        // truncated, so 550.9 becomes 550.
        return (int) m_LoadingSpeedAverage;
    }

    public int AndroidNetFileLoaderGetLoadingSpeed()
    {
        return (int) m_LoadingSpeed;
    }

    public int AndroidNetFileLoaderGetLoadedFileSize()
    {
        // Cast from long, so values above 2,147,483,647 bytes wrap to negative numbers.
        return (int) m_LoadedFileSize;
    }

    public int AndroidNetFileLoaderGetFileSize()
    {
        // Returns -1 when the server sent no Content-Length header.
        return (int) m_FileSize;
    }

    public String GetResourceOutPath()
    {
        return m_ResourceOutPath;
    }

    public void AndroidNetFileLoaderLoadStringAsync(String url, int timeout)
    {
        // A call made while a string task is still pending is dropped without any callback, as is
        // a call with a null or empty URL.
        if(url != null && !url.isEmpty() && m_downloadStringTask == null) {
            m_downloadStringTask = new DownloadStringTask(CustomActivity.getActivity());
            // Set before execute, so doInBackground sees the caller's value instead of the
            // constructor's 3.
            m_downloadStringTask.timeout = timeout;
            m_downloadStringTask.execute(url);
        }
    }

    /**
     * Blocks the calling thread for the whole download, so it has to run off the main thread.
     * Failures and non-200 responses return an empty string rather than throwing.
     */
    public String AndroidNetFileLoaderLoadSync(String url, int timeout)
    {
        m_LoadingSpeed = 0;
        m_LoadingSpeedTickCount = 0;
        // Unlike the async path, this sets the average to 0, and it never takes a speed sample. It
        // does overwrite the file size and loaded size that an async file download in progress
        // reports.
        m_LoadingSpeedAverage = 0;

        DebugLog("AndroidNetFileLoaderLoad('"+ url +"', '"+ timeout +"')");

        InputStream input = null;
        ByteArrayOutputStream output = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if(timeout > 0)
            {
                connection.setConnectTimeout(timeout * 1000);
                connection.setReadTimeout(timeout * 1000);
            }

            System.setProperty("http.keepAlive", "false");
            connection.connect();

            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DebugLog("Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                return "";
            }

            m_FileSize = connection.getContentLength();

            input = connection.getInputStream();
            byte data[] = new byte[4096];
            output = new ByteArrayOutputStream();
            m_LoadedFileSize = 0;
            int count;
            // m_LoadedFileSize grows with each chunk, so another thread polling the getter sees
            // the progress of this load.
            while ((count = input.read(data)) != -1) {
                m_LoadedFileSize += count;

                output.write(data, 0, count);
            }

            //Convert
            return new String(output.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            DebugLog(e.toString());
            DebugLog(e.getMessage());
            DebugLog(e.toString());
            DebugLog("url: " + url);
            DebugLog("ConnectTimeout: " + m_ConnectTimeout + " ReadTimeout: " + m_ReadTimeout);

            DebugLog("FileSize: " + m_FileSize + " LoadingSpeed: " + m_LoadingSpeed + " LoadingSpeedAverage:" + m_LoadingSpeedAverage);

            DebugLogNetworkInfo();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if(input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }

            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after the catch block, so an exception yields an empty string.
        return "";
    }
}
