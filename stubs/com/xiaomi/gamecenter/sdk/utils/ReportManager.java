package com.xiaomi.gamecenter.sdk.utils;

/** Stand-in: the pay-code reporter of q_2.m() under its readable name. */
public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void report(int code) {
        q_2.m().o(code);
    }
}
