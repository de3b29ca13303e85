package com.miui.zeus.mimo.sdk.diagnosis;

/** Replacement for the ad SDK's download and request diagnosis steps. */
public enum DiagnosisStep {
    KEY_EXCEPTION_WHEN_DOWNLOAD_TO_FILE,
    KEY_FAIL_WHEN_DOWNLOAD_HTTP_STATUS_CODE_IS_NOT_200,
    KEY_FAIL_WHEN_AD_SERVER_HTTP_STATUS_CODE_IS_NOT_200,
    KEY_EXCEPTION_WHEN_PERFORM_DOWNLOAD_REQUEST,
    KEY_EXCEPTION_WHEN_PERFORM_AD_REQUEST
}
