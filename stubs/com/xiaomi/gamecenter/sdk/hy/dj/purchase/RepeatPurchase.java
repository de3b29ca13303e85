package com.xiaomi.gamecenter.sdk.hy.dj.purchase;

/** Stand-in: a repeatable purchase of a pay code. */
public class RepeatPurchase extends Purchase {
    private final String payCode;
    private final String repeatTimes;

    public RepeatPurchase(String payCode, String repeatTimes) {
        this.payCode = payCode;
        this.repeatTimes = repeatTimes;
    }

    public String getPayCode() {
        return payCode;
    }

    public String getRepeatTimes() {
        return repeatTimes;
    }

    @Override
    public String d() {
        return payCode;
    }
}
