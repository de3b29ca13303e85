package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Parcel;

import app.model2.AccountInfo;

/**
 * Stand-in for the sign-in and exit service: no account server exists here, so sign-in answers one
 * local account and exit asks with a plain two-button dialog.
 */
public class f_2 {
    public static final int EXIT_CODE = 10001;
    /** The game's app id in this stand-in. */
    public static final String APP_ID = "12345";
    private static final f_2 INSTANCE = new f_2();
    /** The signed-in state: the app id and the account that sign-in answered. */
    public static final Session i = new Session();

    private Activity activity;
    private static Context appContext;
    private Integer nextCode;

    public static class Session {
        private AccountInfo account;

        public String r() {
            return APP_ID;
        }

        public AccountInfo q() {
            return account;
        }
    }

    public static f_2 B() {
        return INSTANCE;
    }

    public void U(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static Context y() {
        return appContext;
    }

    public Session D() {
        return i;
    }

    public void R(Activity activity, k_2 callback) {
        if (nextCode != null) {
            int code = nextCode;
            nextCode = null;
            callback.a(code, null);
            return;
        }
        Parcel parcel = Parcel.obtain();
        parcel.writeLong(1001L);
        parcel.writeString("standin-session");
        parcel.writeString("Player");
        parcel.setDataPosition(0);
        AccountInfo account = (AccountInfo) AccountInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        i.account = account;
        callback.a(0, account);
    }

    /** A test's own call: the next sign-in answers this code, with no account. */
    public void answerNextSignIn(int code) {
        nextCode = code;
    }

    public void Q(Activity activity, h_2 callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> callback.a(EXIT_CODE))
                .setNegativeButton("Cancel", null)
                .show();
    }
}
