package com.xiaomi.gamecenter.sdk.hy.dj.purchase;

/** Stand-in: a purchase of the game's own order. */
public class OrderPurchase extends Purchase {
    private final String orderId;
    private final String amount;
    private final String displayName;

    public OrderPurchase(String orderId, String amount, String displayName) {
        this.orderId = orderId;
        this.amount = amount;
        this.displayName = displayName;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getAmount() {
        return amount;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String d() {
        return orderId;
    }
}
