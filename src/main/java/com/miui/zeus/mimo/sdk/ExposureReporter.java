/*
 * Lazily created, process-wide AdReporter that writes each report as one info log line and keeps
 * no other state.
 */
package com.miui.zeus.mimo.sdk;

/**
 * 曝光上报器：每次上报写一行日志.
 */
public class ExposureReporter implements AdReporter {
    private static final String TAG = "ExposureReporter";
    /**
     * volatile is what makes the double-checked locking work: no thread can see a partly
     * constructed instance.
     */
    private static volatile ExposureReporter instance;

    public static ExposureReporter getInstance() {
        if (instance == null) {
            synchronized (ExposureReporter.class) {
                // The second check inside the lock stops two threads that both saw null from
                // creating two instances.
                if (instance == null) {
                    instance = new ExposureReporter();
                }
            }
        }
        return instance;
    }

    @Override
    public void report(String upId, String adId, String bizType, String eventType, String videoUrl, long reportCode, String extra) {
        // Null arguments print as "null"; the report goes nowhere but the log.
        Logger.info(TAG, "report upId=" + upId + " adId=" + adId + " bizType=" + bizType + " eventType=" + eventType
                + " videoUrl=" + videoUrl + " code=" + reportCode + " extra=" + extra);
    }
}
