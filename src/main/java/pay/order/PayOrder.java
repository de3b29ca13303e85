/*
 * Sends two signed, encrypted requests for one purchase: requestPayment fetches payment data and
 * queryOrder fetches the order status, and both report through the PayCallback given to
 * setCallback. The constructor derives payCode, amount, displayName and orderId from the
 * purchase's concrete types. Each request JSON-encodes the common params plus order fields,
 * AES-encrypts and Base64-encodes them into header p, then signs the header with the app key. Each
 * response is Base64-decoded, its signature is recomputed over errcode, errorMsg and data, and
 * data is decrypted with the same key. cancel sets closed so that later responses are dropped.
 */
package pay.order;

import android.content.Context;
import android.text.TextUtils;

import app.request.AccountCache;
import app.hotfix.PatchHook;
import app.remote.SdkApiClient;
import app.remote.RequestCallback;
import util.AesCipher;
import app.util.Base64Codec;

import com.xiaomi.gamecenter.sdk.SdkManager;
import com.xiaomi.gamecenter.sdk.hy.dj.model.AppInfo;
import com.xiaomi.gamecenter.sdk.hy.dj.purchase.FeePurchase;
import com.xiaomi.gamecenter.sdk.hy.dj.purchase.OrderPurchase;
import com.xiaomi.gamecenter.sdk.hy.dj.purchase.Purchase;
import com.xiaomi.gamecenter.sdk.hy.dj.purchase.RepeatPurchase;
import com.xiaomi.gamecenter.sdk.hy.dj.purchase.UnrepeatPurchase;
import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.utils.ReportManager;
import com.xiaomi.gamecenter.sdk.utils.SignUtils;

import payment.PaymentUrls;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOrder {
    private Context context;
    /**
     * Set only by cancel. Every response handler returns before touching the callback once this is
     * true, so a cancelled order gets no further callbacks.
     */
    private boolean closed = false;
    /**
     * Must be set through setCallback before a response arrives, because most result paths call it
     * without checking for null.
     */
    private PayCallback callback;
    private String appId;
    private String payCode;
    private String amount;
    private String displayName;
    private String orderId;
    private String repeatTimes;
    private String appKey;
    private String appInfo;
    private Purchase purchase;

    /**
     * Purchase types are tested in order, and later branches overwrite earlier ones. A FeePurchase
     * forces payCode to "-1", any other purchase gets amount "-1", and an OrderPurchase then
     * replaces amount, displayName and orderId with its own values. Example: a RepeatPurchase with
     * pay code "A" and empty repeat times ends with payCode "A", repeatTimes "1" and amount "-1".
     */
    public PayOrder(Context context, AppInfo appInfo, Purchase purchase) {
        this.context = context;
        this.purchase = purchase;
        this.appId = appInfo.getAppId();
        this.appKey = appInfo.getAppKey();
        // Arrays.toString gives text such as "[a, b]", or "null" when the options array is null.
        this.appInfo = Arrays.toString(appInfo.getOptions());
        if (purchase instanceof UnrepeatPurchase) {
            payCode = ((UnrepeatPurchase) purchase).getPayCode();
            // An unrepeatable purchase always counts as a single repetition.
            repeatTimes = "1";
            if (TextUtils.isEmpty(payCode)) {
                throw new IllegalArgumentException("计费代码不能为空");
            }
        }
        if (purchase instanceof RepeatPurchase) {
            RepeatPurchase repeatPurchase = (RepeatPurchase) purchase;
            payCode = repeatPurchase.getPayCode();
            repeatTimes = repeatPurchase.getRepeatTimes();
            if (TextUtils.isEmpty(payCode)) {
                throw new IllegalArgumentException("计费代码不能为空");
            }
            // An empty repeat count falls back to one.
            if (TextUtils.isEmpty(repeatTimes)) {
                repeatTimes = "1";
            }
        }
        if (purchase instanceof FeePurchase) {
            FeePurchase feePurchase = (FeePurchase) purchase;
            this.amount = feePurchase.getAmount();
            this.displayName = feePurchase.getDisplayName();
            if (TextUtils.isEmpty(this.amount)) {
                throw new IllegalArgumentException("金额不能为空");
            }
            // Any pay code set by an earlier branch is overwritten here.
            payCode = "-1";
        } else {
            // Non-fee purchases send "-1" as amount unless the OrderPurchase branch below replaces
            // it.
            amount = "-1";
        }
        if (purchase instanceof OrderPurchase) {
            OrderPurchase orderPurchase = (OrderPurchase) purchase;
            // This branch runs after the fee branch, so its values win for a purchase that is both
            // types.
            amount = orderPurchase.getAmount();
            displayName = orderPurchase.getDisplayName();
            orderId = orderPurchase.getOrderId();
        }
    }


    /**
     * Asks the server for the order's receipt status and reports it through onStatus, onFailure or
     * onNetworkError.
     */
    public void queryOrder() {
        // Returns early when a hot-fix patch handles this call
        if (PatchHook.invokeHook(new Object[]{}, this, null, false, 755, new Class[0], void.class).handled) return;
        // The order fields join the common request params, and the whole map is JSON-encoded,
        // AES-encrypted and Base64-encoded into the single p value.
        final Map<String, String> params = SdkApiClient.buildCommonParams(context);
        params.put("devAppId", appId);
        params.put("openId", SdkManager.instance.getLoginInfo().getOpenId());
        params.put("orderId", orderId);

        // p stays empty if encoding throws below, and the request is then still signed and sent
        // with p empty.
        String p = "";
        try {
            byte[] key = AesCipher.hexToBytes("38464B6C45486561724D415964687A61");
            JSONObject jsonObject = new JSONObject(params);
            String pTemp = jsonObject.toString();
            Logger.debug(Logger.TAG, "查询订单信息入参 = " + pTemp);
            p = Base64Codec.base64Encode(AesCipher.encrypt(pTemp, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> header = new HashMap<>();
        // session and uid are added only when an account cache exists for the current user;
        // otherwise only p is signed.
        AccountCache accountCache = AccountCache.getForUserId(SdkManager.instance.getUserId());
        if (accountCache != null) {
            header.put("session", accountCache.getToken());
            header.put("uid", accountCache.getUserId());
        }
        header.put("p", p);

        String sign = "";
        String signString = "";
        try {
            // The request is signed with the app key over the query string plus the endpoint path
            signString = SdkApiClient.buildSortedQuery(header);
            signString = signString + "&uri=" + "/order-manager/order/v3/queryReceiptStatus";
            sign = SignUtils.sign(signString, appKey + "&key");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // sign is put in after signing, so it never covers itself. A failed signing leaves it
        // empty.
        header.put("sign", sign);

        SdkApiClient.sendRequest(PaymentUrls.getReceiptStatusUrl(), header, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                if (PatchHook.invokeHook(new Object[]{response}, this, null, false, 758, new Class[]{String.class}, void.class).handled) return;
                // A response that arrives after cancel is dropped, so no callback fires for a
                // cancelled order.
                if (closed) return;
                try {
                    // The whole response is Base64 text holding a JSON envelope with sign, data,
                    // errorMsg and errcode. optString reads missing fields as empty strings.
                    byte[] decResult = Base64Codec.base64Decode(response);
                    String queryResult = new String(decResult, "UTF-8");
                    Logger.debug("queryOrder", queryResult);
                    JSONObject jsonObject = new JSONObject(queryResult);
                    String sign = jsonObject.optString("sign");
                    String data = jsonObject.optString("data");
                    String errorMsg = jsonObject.optString("errorMsg");
                    String errcode = jsonObject.optString("errcode");

                    Map<String, String> map = new HashMap<>();
                    map.put("errcode", errcode);
                    map.put("errorMsg", errorMsg);
                    map.put("data", data);
                    Logger.info("data", data);

                    // The expected signature is rebuilt from errcode, errorMsg and data the same
                    // way the request was signed, with the same uri, and it must equal the
                    // server's sign.
                    String signString = SdkApiClient.buildSortedQuery(map) + "&uri=" + "/order-manager/order/v3/queryReceiptStatus";
                    String signTemp = SignUtils.sign(signString, appKey + "&key");
                    // Data is decrypted only when the signature matches and errcode is "200". Any
                    // other errcode, a mismatch or an exception below ends in onFailure(3064).
                    if (signTemp.equals(sign) && errcode.equals("200")) {
                        decResult = AesCipher.decrypt(Base64Codec.base64Decode(data), AesCipher.hexToBytes("38464B6C45486561724D415964687A61"));
                        queryResult = new String(decResult, "UTF-8");
                        Logger.info("queryOrder onSuccess", queryResult);
                        jsonObject = new JSONObject(queryResult);
                        // A missing status field is passed on as an empty string.
                        String status = jsonObject.optString("status");
                        callback.onStatus(status);
                    } else {
                        callback.onFailure(3064);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(3064);
                }
            }

            @Override
            public void onError(String msg) {
                if (PatchHook.invokeHook(new Object[]{msg}, this, null, false, 759, new Class[]{String.class}, void.class).handled) return;
                // Network errors are reported with code 3060 before the callback is notified,
                // unless the order was cancelled.
                if (closed) return;
                ReportManager.getInstance().report(3060);
                callback.onNetworkError();
            }
        });
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    /**
     * Requests payment data for the given payment method. The result comes back as a URL or
     * payload through onPayInfo, or as an error through onServerError, onFailure or
     * onNetworkError.
     */
    public void requestPayment(final String payment) {
        if (PatchHook.invokeHook(new Object[]{payment}, this, null, false, 754, new Class[]{String.class}, void.class).handled) return;
        Map<String, String> params = SdkApiClient.buildCommonParams(context);
        params.put("devAppId", appId);
        params.put("openId", SdkManager.instance.getLoginInfo().getOpenId());
        params.put("payment", payment);
        params.put("orderId", orderId);
        params.put("amount", amount);
        params.put("displayName", displayName);
        // tradeType is always "WXMWEB", whatever payment method is passed.
        params.put("tradeType", "WXMWEB");

        String p = "";
        try {
            byte[] key = AesCipher.hexToBytes("38464B6C45486561724D415964687A61");
            JSONObject jsonObject = new JSONObject(params);
            String pTemp = jsonObject.toString();
            Logger.debug(Logger.TAG, "交易订单信息入参 = " + pTemp);
            p = Base64Codec.base64Encode(AesCipher.encrypt(pTemp, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Map<String, String> header = new HashMap<>();
        AccountCache accountCache = AccountCache.getForUserId(SdkManager.instance.getUserId());
        if (accountCache != null) {
            // Unlike queryOrder, session here comes from the login info rather than the account
            // cache, while uid still comes from the cache.
            header.put("session", SdkManager.instance.getLoginInfo().getSession());
            header.put("uid", accountCache.getUserId());
        }
        header.put("p", p);

        String sign = "";
        String signString = "";
        try {
            signString = SdkApiClient.buildSortedQuery(header);
            // Signed like queryOrder, but with this endpoint's path as uri. The response check
            // below must use the same path.
            signString = signString + "&uri=" + "/order-manager/order/v3/getTransactionData";
            sign = SignUtils.sign(signString, appKey + "&key");
        } catch (Exception e) {
            e.printStackTrace();
        }
        header.put("sign", sign);

        SdkApiClient.sendRequest(PaymentUrls.getTransactionDataUrl(), header, new RequestCallback() {
            @Override
            public void onSuccess(String response) {
                if (PatchHook.invokeHook(new Object[]{response}, this, null, false, 756, new Class[]{String.class}, void.class).handled) return;
                if (closed) return;
                try {
                    byte[] decResult = Base64Codec.base64Decode(response);
                    String payInfo = new String(decResult, "UTF-8");
                    Logger.debug("getPayInfo", payInfo);
                    JSONObject jsonObject = new JSONObject(payInfo);
                    String sign = jsonObject.optString("sign");
                    String data = jsonObject.optString("data");
                    String errorMsg = jsonObject.optString("errorMsg");
                    String errcode = jsonObject.optString("errcode");
                    Map<String, String> map = new HashMap<>();
                    map.put("errcode", errcode);
                    map.put("errorMsg", errorMsg);
                    map.put("data", data);
                    Logger.debug("data", data);

                    String signString = SdkApiClient.buildSortedQuery(map) + "&uri=" + "/order-manager/order/v3/getTransactionData";
                    String signTemp = SignUtils.sign(signString, appKey + "&key");
                    // Both "200" and "4012" need a matching signature and have their data
                    // decrypted. "4012" then goes to onServerError with the decrypted text instead
                    // of onPayInfo.
                    if (signTemp.equals(sign) && (errcode.equals("200") || errcode.equals("4012"))) {
                        decResult = AesCipher.decrypt(Base64Codec.base64Decode(data), AesCipher.hexToBytes("38464B6C45486561724D415964687A61"));
                        payInfo = new String(decResult, "UTF-8");

                        if (errcode.equals("4012")) {
                            // Reports 195 and returns, so no payment URL is delivered for this
                            // code. parseInt is given only the literal "4012" here.
                            ReportManager.getInstance().report(195);
                            if (callback != null) {
                                callback.onServerError(Integer.parseInt(errcode), errorMsg, payInfo);
                            }
                            return;
                        }

                        Logger.debug("getPayInfo onSuccess", payInfo);
                        JSONObject jsonObject1 = new JSONObject(payInfo);

                        String schemeUrl = jsonObject1.optString("schemeUrl");
                        String codeUrl = jsonObject1.optString("codeUrl");
                        String mwebUrl = jsonObject1.optString("mwebUrl");
                        String referer = jsonObject1.optString("referer");

                        // For "PAYECO", the listed fields are copied into a new JSON object whose
                        // text takes the place of the URL. If building it throws JSONException,
                        // control falls through to the URL choice below.
                        if ("PAYECO".equals(payment)) {
                            JSONObject js = new JSONObject();
                            try {
                                js.put("Amount", jsonObject1.optString("Amount"));
                                js.put("MerchOrderId", jsonObject1.optString("MerchOrderId"));
                                js.put("MerchantId", jsonObject1.optString("MerchantId"));
                                js.put("Sign", jsonObject1.optString("Sign"));
                                js.put("OrderId", jsonObject1.optString("OrderId"));
                                js.put("TradeTime", jsonObject1.optString("TradeTime"));
                                js.put("Version", jsonObject1.optString("Version"));
                                callback.onPayInfo(payment, js.toString(), null);
                                return;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        Logger.debug("mwebUrl", mwebUrl);
                        Logger.debug("referer", referer);
                        // URL priority is schemeUrl, then mwebUrl with its referer, then codeUrl.
                        // For example, an empty schemeUrl and mwebUrl "m" give onPayInfo(payment,
                        // "m", referer). When all three are missing, codeUrl is passed as an empty
                        // string.
                        if (!TextUtils.isEmpty(schemeUrl)) {
                            callback.onPayInfo(payment, schemeUrl, null);
                        } else if (!TextUtils.isEmpty(mwebUrl)) {
                            callback.onPayInfo(payment, mwebUrl, referer);
                        } else {
                            callback.onPayInfo(payment, codeUrl, null);
                        }
                    } else if (errcode.equals("4013")) {
                        // Reached when the signed-success test fails and errcode is "4013". It
                        // reports 196 and calls onServerError with an empty payInfo, because data
                        // is not decrypted on this path.
                        ReportManager.getInstance().report(196);
                        if (callback != null) {
                            callback.onServerError(Integer.parseInt(errcode), errorMsg, "");
                        }
                    } else {
                        // Any other errcode, or a signature mismatch outside "4013", reports and
                        // returns failure code 3063.
                        ReportManager.getInstance().report(3063);
                        callback.onFailure(3063);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Decoding, decryption or JSON errors end the same way as an unaccepted
                    // response.
                    ReportManager.getInstance().report(3063);
                    callback.onFailure(3063);
                }
            }

            @Override
            public void onError(String msg) {
                if (PatchHook.invokeHook(new Object[]{msg}, this, null, false, 757, new Class[]{String.class}, void.class).handled) return;
                if (closed) return;
                ReportManager.getInstance().report(3060);
                callback.onNetworkError();
            }
        });
    }

    /**
     * Only stops callbacks: requests already sent are not aborted, but their handlers return early
     * once closed is true.
     */
    public void cancel() {
        closed = true;
    }
}
