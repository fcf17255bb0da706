package com.synemex.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Breadcrumbs for crash reports. No crash-report service is linked into this build, so the steps
 * are kept in memory and written to the log when a report is sent.
 */
public class FabricUtils {

    private static final String TAG = "FabricUtils";
    private static final int MAX_LOGS = 50;

    private static FabricUtils mInstance;

    private final List<String> logs = new ArrayList<>();

    public static FabricUtils getInstance() {
        if (mInstance == null) {
            mInstance = new FabricUtils();
        }
        return mInstance;
    }

    /**
     * Records one step; only the latest MAX_LOGS are kept.
     */
    public synchronized void addLog(String log) {
        Log.e(TAG, "addLog: " + log);
        logs.add(log);
        if (logs.size() > MAX_LOGS) {
            logs.remove(0);
        }
    }

    /**
     * Records the step, then sends the steps so far as one report and starts a new list.
     */
    public synchronized void addLogAndSendFabric(String log) {
        addLog(log);
        Log.e(TAG, "report: " + logs);
        logs.clear();
    }
}
