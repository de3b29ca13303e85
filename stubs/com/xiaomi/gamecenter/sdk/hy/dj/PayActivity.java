package com.xiaomi.gamecenter.sdk.hy.dj;

import android.app.Activity;
import android.os.Bundle;

import app.purchase.OrderPayFragment;

/**
 * Stand-in for the purchase API's pay screen. Billing is a stand-in here: no payment app is
 * launched; the screen polls the order status until it is paid or the wait runs out.
 */
public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new OrderFragment()).commit();
        }
    }

    /** The pay screen's fragment: polls after the pay info arrives and finishes on "paid". */
    public static class OrderFragment extends OrderPayFragment {
        private String payType;

        public OrderFragment() {
        }

        @Override
        public void onPayInfo(String payment, String payUrl, String referer) {
            payType = payment;
            startPolling(payment, 60000, 2000);
        }

        @Override
        public void onStatus(String status) {
            if ("paid".equals(status)) {
                finishWithCode(successCode(payType));
            }
        }

        /** Each pay type's success code: its cancel code minus one. */
        private static int successCode(String payType) {
            switch (String.valueOf(payType)) {
                case "ALIPAY":
                    return 169;
                case "WXMWEB":
                    return 173;
                case "WXNATIVE":
                    return 177;
                case "PAYECO":
                    return 187;
                case "SZFPAY":
                    return 191;
                default:
                    return 181;
            }
        }
    }
}
