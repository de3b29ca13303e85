package com.xiaomi.ad.common.diagnosis;

/** Replacement for the ad SDK's diagnosis steps: a reason level, a reason and a suggestion per step. */
public enum DiagnosisStep {
    KEY_EXCEPTION_WHEN_CONNECT(1, "连接服务器时发生异常", "请检查网络连接"),
    KEY_FAIL_WHEN_SERVER_RESPONSE_IS_NULL(3, "服务器返回为空", "请稍后重试，或检查网络环境");

    private final int reasonLevel;
    private final String reason;
    private final String suggest;

    DiagnosisStep(int reasonLevel, String reason, String suggest) {
        this.reasonLevel = reasonLevel;
        this.reason = reason;
        this.suggest = suggest;
    }

    public int getReasonLevel() {
        return reasonLevel;
    }

    public String getThrowableReason(String stackTrace) {
        return reason + ": " + stackTrace;
    }

    public String getErrorReason(String arg1, String arg2) {
        return reason + ": " + arg1 + " " + arg2;
    }

    public String getErrorReason() {
        return reason;
    }

    public String getSuggest() {
        return suggest;
    }

    public String getSuggest(String arg1) {
        return suggest + ": " + arg1;
    }
}
