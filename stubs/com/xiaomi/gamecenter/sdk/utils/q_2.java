package com.xiaomi.gamecenter.sdk.utils;

import android.content.Context;
import android.util.Log;

import app.model2.AccountInfo;

import com.xiaomi.gamecenter.reportsdk.ReportType;
import com.xiaomi.gamecenter.sdk.f_2;

/** Stand-in for the report SDK hub: nothing is sent, each call writes one log line (tag "ReportSdk"). */
public class q_2 {
    private static final String TAG = "ReportSdk";
    private static final R REPORTER = new R();
    private static volatile String userId;

    /** The signed-in user id: the one set by q(), else the sign-in account's, else "". */
    public static String l() {
        if (userId != null) {
            return userId;
        }
        AccountInfo account = f_2.B().D().q();
        return account == null ? "" : account.getUidString();
    }

    public static void n(Context context, String appId, String client, String clientVersion, int versionCode, String lang) {
        Log.i(TAG, "n appId=" + appId + " client=" + client + " clientVersion=" + clientVersion + " versionCode=" + versionCode + " lang=" + lang);
    }

    public static void q(String uid) {
        userId = uid;
        Log.i(TAG, "q uid=" + uid);
    }

    public static void a(String trackId) {
        Log.i(TAG, "a trackId=" + trackId);
    }

    public static R m() {
        return REPORTER;
    }

    /** The reporter. */
    public static class R {
        public void p() {
            Log.i(TAG, "p open");
        }

        public void r(ReportType type, int num, String step, String exStack) {
            Log.i(TAG, "r " + type + " num=" + num + " step=" + step + " exStack=" + exStack);
        }

        /** The pay code. */
        public void o(int code) {
            Log.i(TAG, "o code=" + code);
        }
    }
}
