/*
 * Supplies two order-service addresses. Each method first offers the call to PatchHook.invokeHook
 * and, when the hook reports handled, returns its result cast to String.
 */
package payment;

import com.xiaomi.gamecenter.sdk.log.c_2;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public abstract class PaymentUrls {
    public static String getTransactionDataUrl() {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[0], null, null, true, 677, new Class[0], String.class);
        if (hookResult.handled) {
            return (String) hookResult.result;
        }
        // When c_2.b() is true, the plain-http staging address is returned; otherwise the https
        // address for the same path is returned.
        return c_2.b() ? "http://staging.mis.g.mi.com/order-manager/order/v3/getTransactionData" : "https://mis.g.mi.com/order-manager/order/v3/getTransactionData";
    }

    public static String getReceiptStatusUrl() {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[0], null, null, true, 678, new Class[0], String.class);
        if (hookResult.handled) {
            return (String) hookResult.result;
        }
        return c_2.b() ? "http://staging.mis.g.mi.com/order-manager/order/v3/queryReceiptStatus" : "https://mis.g.mi.com/order-manager/order/v3/queryReceiptStatus";
    }
}
