/*
 * Immutable record pairing a diagnosis step with a text detail, built through the two factories
 * because the constructor is private. The detail is therefore either an HTTP status line or a full
 * stack trace, and DiagnosisReporter logs the toString form.
 */
package com.miui.zeus.mimo.sdk;

import android.util.Log;

import com.miui.zeus.mimo.sdk.diagnosis.DiagnosisStep;

/**
 * 一条诊断事件：步骤及详情（状态码与消息，或异常堆栈）.
 */
public class DiagnosisEvent {
    private final DiagnosisStep step;
    private final String detail;

    private DiagnosisEvent(DiagnosisStep step, String detail) {
        this.step = step;
        this.detail = detail;
    }

    public static DiagnosisEvent create(DiagnosisStep step, int httpCode, String httpMessage) {
        // Example: code 404 with message "Not Found" gives the detail "404 Not Found"; a null
        // message appears as "null".
        return new DiagnosisEvent(step, httpCode + " " + httpMessage);
    }

    public static DiagnosisEvent create(DiagnosisStep step, Throwable t) {
        // Stores the whole rendered stack trace, causes included, as text.
        return new DiagnosisEvent(step, Log.getStackTraceString(t));
    }

    public DiagnosisStep getStep() {
        return step;
    }

    @Override
    public String toString() {
        // Gives step=<step> detail=<detail>, which DiagnosisReporter appends after the id.
        return "step=" + step + " detail=" + detail;
    }
}
