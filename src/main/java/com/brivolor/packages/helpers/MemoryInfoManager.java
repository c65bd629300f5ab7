/*
 * Tracks the app's memory use from the summary stats of Debug.MemoryInfo. In test builds the
 * constructor starts a background thread that once a second stores the latest stats map and the
 * summed total in megabytes, and other threads read these through GetRamUsageData and
 * GetRamUsageMB. In other builds the two getters keep returning the initial empty map and 0.
 * GetUsedRam takes one sample on demand, independent of the thread.
 */
package com.brivolor.packages.helpers;

import android.os.Debug;

import com.brivolor.cradleofempires.andr.MainApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class MemoryInfoManager
{
    /**
     * Written by the worker thread and read by callers; being atomic, reads need no lock.
     */
    private final AtomicInteger m_ResultRAM = new AtomicInteger(0);
    private MemoryInfoTask memoryInfoTask;

    private final MemoryDataStorage memoryDataStorage = new MemoryDataStorage();

    public int GetRamUsageMB()
    {
        return m_ResultRAM.intValue();
    }

    public Map<String, String> GetRamUsageData()
    {
        return memoryDataStorage.GetLastData();
    }

    /**
     * Swaps whole maps under the lock; the map handed out is the same object the sampler stored,
     * not a copy.
     */
    private static class MemoryDataStorage
    {
        private Map<String, String> memoryData = new HashMap<>();

        synchronized void UpdateData(Map<String, String> memoryData) {
            this.memoryData = memoryData;
        }

        synchronized Map<String, String> GetLastData() {
            return this.memoryData;
        }
    }

    MemoryInfoManager()
    {
        if( MainApplication.BUILD_TYPE_TEST )
        {
            memoryInfoTask = new MemoryInfoTask();
            memoryInfoTask.Execute();

            CustomActivity.getActivity().ShowDebugToastMessage("MemoryInfo executed");
        }
    }

    /**
     * Sums seven summary entries, given in kilobytes, and divides by 1024 for megabytes, so a
     * total of 307200 KB gives 300; a missing or non-numeric entry throws.
     */
    private static int GetResultRam( Map<String, String> memoryStats )
    {
        return (Integer.parseInt(memoryStats.get("summary.java-heap"))
                + Integer.parseInt(memoryStats.get("summary.native-heap"))
                + Integer.parseInt(memoryStats.get("summary.code"))
                + Integer.parseInt(memoryStats.get("summary.stack"))
                + Integer.parseInt(memoryStats.get("summary.graphics"))
                + Integer.parseInt(memoryStats.get("summary.private-other"))
                + Integer.parseInt(memoryStats.get("summary.system"))) / 1024;
    }

    /**
     * Any failure while sampling or parsing gives 0.
     */
    public static int GetUsedRam()
    {
        try
        {
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            Map<String, String> memoryStats = memoryInfo.getMemoryStats();
            return GetResultRam( memoryStats );
        }
        catch (Exception e )
        {
            e.getLocalizedMessage();
        }
        return 0;
    }

    private class MemoryInfoTask
    {
        private Thread m_WorkerThread = null;
        /**
         * The loop checks this once per pass and stops when it is true.
         */
        private final AtomicBoolean m_Cancelled = new AtomicBoolean(false);

        boolean IsCancelled()
        {
            return m_Cancelled.get();
        }

        public void Cancel()
        {

        }

        public void Execute()
        {
            if( MainApplication.BUILD_TYPE_TEST )
            {
                m_WorkerThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // Each pass samples, stores the map, then stores the total and sleeps
                            // one second; an exception, including an interrupt during the sleep,
                            // ends the thread.
                            while (!IsCancelled())
                            {
                                Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
                                Debug.getMemoryInfo(memoryInfo);
                                Map<String, String> memoryStats = memoryInfo.getMemoryStats();
                                memoryDataStorage.UpdateData(memoryStats);
                                StringBuilder logString = new StringBuilder();
                                int resultRam = GetResultRam(memoryStats);

                                for (Map.Entry<String, String> stat : memoryStats.entrySet()) {
                                    logString.append(stat.getKey()).append(":").append(stat.getValue()).append(" ");
                                }
                                ProgressUpdate(resultRam);
                                Thread.sleep(1000);
                            }
                        }
                        catch( Exception e )
                        {
                            e.getLocalizedMessage();
                        }
                    }
                });

                m_WorkerThread.start();
            }
        }

        protected void ProgressUpdate( int progress )
        {
            m_ResultRAM.set(progress);
        }
    }
}
