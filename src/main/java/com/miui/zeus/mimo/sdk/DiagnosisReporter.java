/*
 * Writes each diagnosis event as one info log line prefixed by its id, for example "id=42 step=...
 * detail=...".
 */
package com.miui.zeus.mimo.sdk;

/**
 * 诊断上报：每个事件写一行日志.
 */
public final class DiagnosisReporter {
    private static final String TAG = "DiagnosisReporter";

    private DiagnosisReporter() {}

    public static void report(String diagnosisId, DiagnosisEvent event) {
        Logger.info(TAG, "id=" + diagnosisId + " " + event);
    }
}
