/*
 * Drives one order payment screen. onCreate restores the order bundle from the activity intent or
 * saved state, shows a progress dialog that cannot be cancelled, builds a PayOrder presenter with
 * this fragment as its callback, and requests payment only when an account session loads.
 * startPolling re-queries the order on each timer tick until the timer runs out. Failure callbacks
 * and timer expiry end in finishWithCode or finishWithMessage. Both share one teardown: cancel the
 * presenter, dismiss the dialog, cancel and clear the timer, report to CallModel.a(orderId), then
 * close the activity. Every method first passes its arguments to PatchHook.invokeHook and returns
 * at once if that reports handled.
 */
package app.purchase;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.xiaomi.gamecenter.sdk.f_2;
import com.xiaomi.gamecenter.sdk.hy.dj.model.AppInfo;
import com.xiaomi.gamecenter.sdk.hy.dj.model.CallModel;
import com.xiaomi.gamecenter.sdk.hy.dj.purchase.OrderPurchase;
import com.xiaomi.gamecenter.sdk.hy.dj.purchase.Purchase;
import com.xiaomi.gamecenter.sdk.log.g_2;
import com.xiaomi.gamecenter.sdk.utils.q_2;

import account.AccountSession;
import app.hotfix.PatchHook;
import pay.order.PayCallback;
import pay.order.PayOrder;
import pay.result.PayResultReporter;
import payment.PaymentMessages;

public abstract class OrderPayFragment extends Fragment implements
        PayCallback {

    /**
     * Created in onCreate. Every finish path calls cancel on it, so it must exist before any
     * finish method runs.
     */
    protected PayOrder presenter;

    /**
     * Taken from AppInfo. queryOrder uses only the first entry.
     */
    private String[] productCodes;
    private Purchase purchase;
    /**
     * Key passed to CallModel.a when reporting the outcome.
     */
    private long orderId;
    /**
     * Kept so onSaveInstanceState can write it back under "_bundle" for onCreate to restore.
     */
    private Bundle bundle;

    /**
     * Set only while polling. startPolling creates no new timer while this is set, and the finish
     * methods clear it after cancelling.
     */
    public CountDownTimer pollTimer;

    public ProgressDialog loadingDialog;

    @Override
    public void onNetworkError() {
        if (PatchHook.invokeHook(new Object[0], this, null, false, 680, new Class[0], Void.TYPE).handled) {
            return;
        }
        finishWithCode(3060);

    }

    @Override
    public void onFailure(int error) {
        if (PatchHook.invokeHook(new Object[]{error}, this, null, false, 681, new Class[]{Integer.TYPE}, Void.TYPE).handled) {
            return;
        }
        finishWithCode(error);
    }

    @Override
    public void onServerError(int error, String errorCodeSDK, String errorCodeMDO) {
        Object[] args = {new Integer(error), errorCodeSDK, errorCodeMDO};
        if (PatchHook.invokeHook(args, this, null, false, 682, new Class[]{Integer.TYPE, String.class, String.class}, Void.TYPE).handled) {
            return;
        }
        // Code 4012 reports both codes joined by "&", so "A" and "B" give "A&B". Code 4013 reports
        // only the SDK code.
        if (error == 4012) {
            finishWithMessage(195, errorCodeSDK + "&" + errorCodeMDO);
        } else if (error == 4013) {
            finishWithMessage(196, errorCodeSDK);
        }
    }

    public void startPolling(final String payType, long millisInFuture, long countDownInterval) {
        Object[] args = {payType, new Long(millisInFuture), new Long(countDownInterval)};
        if (PatchHook.invokeHook(args, this, null, false, 683, new Class[]{String.class, Long.TYPE, Long.TYPE}, Void.TYPE).handled) {
            return;
        }
        // Reuses the dialog created in onCreate, so onCreate must have run first.
        loadingDialog.setMessage("正在查询订单信息...");
        // A second call while a timer exists only changes the dialog text. The first timer's
        // duration and pay type stay in effect.
        if(pollTimer == null) {
            pollTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (PatchHook.invokeHook(new Object[]{new Long(millisUntilFinished)}, this, null, false, 688, new Class[]{Long.TYPE}, Void.TYPE).handled) {
                        return;
                    }
                    // CountDownTimer ticks once at start and then every countDownInterval ms, so
                    // each tick re-queries the order.
                    presenter.queryOrder();
                }

                @Override
                public void onFinish() {
                    if (PatchHook.invokeHook(new Object[0], this, null, false, 689, new Class[0], Void.TYPE).handled) {
                        return;
                    }
                    // payType must be non-null here. Each known pay type passes its own value to
                    // q_2.m().o, and unknown types share one fallback value, before finishing with
                    // code 185.
                    if (payType.equals("WXMWEB")) {
                        q_2.m().o(174);
                    } else if (payType.equals("WXNATIVE")) {
                        q_2.m().o(178);
                    } else if (payType.equals("ALIPAY")) {
                        q_2.m().o(170);
                    } else if (payType.equals("PAYECO")) {
                        q_2.m().o(188);
                    } else if (payType.equals("SZFPAY")) {
                        q_2.m().o(192);
                    } else {
                        q_2.m().o(182);
                    }
                    finishWithCode(185);
                }
            }.start();
        }
    }

    public void finishWithCode(int code) {
        if (PatchHook.invokeHook(new Object[]{new Integer(code)}, this, null, false, 684, new Class[]{Integer.TYPE}, Void.TYPE).handled) {
            return;
        }
        // Any exception in teardown or reporting is printed and swallowed. If an earlier step
        // throws, the activity stays open.
        try {
            presenter.cancel();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
            PayResultReporter model = CallModel.a(orderId);
            // These six codes report the purchase's result from purchase.d(). Any other code
            // reports an error, with its text looked up in PaymentMessages.messages.
            if (code == 169 || code == 181
                    || code == 177 || code == 173
                    || code == 187 || code == 191) {
                model.reportResult(purchase.d());
            } else {
                model.reportError(code, (String) PaymentMessages.messages.get(Integer.valueOf(code)));
            }
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0); // 没有动画
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void finishWithMessage(int code, String message) {
        if (PatchHook.invokeHook(new Object[]{new Integer(code), message}, this, null, false, 685, new Class[]{Integer.TYPE, String.class}, Void.TYPE).handled) {
            return;
        }
        try {
            presenter.cancel();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
            // Unlike finishWithCode, this always reports an error with the caller's message and
            // never a result.
            CallModel.a(orderId).reportError(code, message);
            getActivity().finish();
            getActivity().overridePendingTransition(0, 0); // 没有动画
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchHook.invokeHook(new Object[]{savedInstanceState}, this, null, false, 679, new Class[]{Bundle.class}, Void.TYPE).handled) {
            return;
        }
        super.onCreate(savedInstanceState);
        // Saved state, when present, overrides the intent extra. One of the two sources must
        // supply the bundle for the reads below.
        bundle = getActivity().getIntent().getBundleExtra("_bundle");
        if (savedInstanceState != null) {
            bundle = savedInstanceState.getBundle("_bundle");
        }
        AppInfo appInfo = (AppInfo) bundle.getSerializable("_appinfo");
        productCodes = appInfo.e();
        purchase = (Purchase) bundle.getSerializable("_purchase");
        orderId = appInfo.c();

        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setMessage("正在获取订单信息...");
        // Not cancelable, so only the finish methods close it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();

        presenter = new PayOrder(getActivity(), appInfo, purchase);
        presenter.setCallback(this);
        // Payment is requested only when AccountSession.loadByAccount finds a session for
        // f_2.i.r(). Otherwise the dialog stays up until another path finishes the screen.
        if (AccountSession.loadByAccount(f_2.i.r()) != null) {
            queryOrder();
        }
    }

    private void queryOrder() {
        if (PatchHook.invokeHook(new Object[0], this, null, false, 687, new Class[0], Void.TYPE).handled) {
            return;
        }
        // Only an OrderPurchase goes ahead, requesting payment for the first product code. Any
        // other type is logged under tag "hydj" and requests nothing.
        if (purchase instanceof OrderPurchase) {
            presenter.requestPayment(productCodes[0]);
        } else {
            g_2.c("hydj", "purchase should be instance of OrderPurchase");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (PatchHook.invokeHook(new Object[]{outState}, this, null, false, 686, new Class[]{Bundle.class}, Void.TYPE).handled) {
            return;
        }
        super.onSaveInstanceState(outState);
        // Stores the same bundle that onCreate reads back from saved state.
        outState.putBundle("_bundle", bundle);
    }
}
