package com.xiaomi.gamecenter.sdk.hy.dj.purchase;

import java.io.Serializable;

/** Stand-in for the purchase API's purchase: d() is what the game gets back on success. */
public abstract class Purchase implements Serializable {
    public abstract String d();
}
