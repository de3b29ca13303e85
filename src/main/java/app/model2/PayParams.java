/*
 * Plain holder for a payment's amount, PayType and order ID, with a getter and setter for each and
 * no parceling, hooks or checks; amount starts at 0.
 */
package app.model2;

import com.xiaomi.gamecenter.sdk.entry.PayType;

public class PayParams {
    private int amount;
    private PayType payType;
    private String orderId;

    public int getAmount() {
        return this.amount;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public PayType getPayType() {
        return this.payType;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayType(PayType payType) {
        this.payType = payType;
    }
}
