package com.xiaomi.gamecenter.sdk.hy.dj.purchase;

/** Stand-in: a purchase of an amount. */
public class FeePurchase extends Purchase {
    private final String amount;
    private final String displayName;

    public FeePurchase(String amount, String displayName) {
        this.amount = amount;
        this.displayName = displayName;
    }

    public String getAmount() {
        return amount;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String d() {
        return amount;
    }
}
