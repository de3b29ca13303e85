package com.xiaomi.gamecenter.sdk.hy.dj.purchase;

/** Stand-in: a one-time purchase of a pay code. */
public class UnrepeatPurchase extends Purchase {
    private final String payCode;

    public UnrepeatPurchase(String payCode) {
        this.payCode = payCode;
    }

    public String getPayCode() {
        return payCode;
    }

    @Override
    public String d() {
        return payCode;
    }
}
