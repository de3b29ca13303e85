/*
 * Shows a verification web page in a rounded web view centred over a transparent full-screen
 * container, and turns its outcome into VerifyListener calls. onCreate reads setup from the
 * fragment arguments. The page reports results through onJsMessage, and the back key goes through
 * onKey or keyListener, both reaching handleClose. handleClose either finishes or cancels and then
 * removes the fragment by its "VerifyWebView" tag, or, when code is 404, swaps the web view for a
 * real-name or visitor tip whose buttons onClick handles. Most methods first ask PatchHook and
 * return early when it reports the call handled.
 */
package verify;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import app.callback.ExitCallback;
import app.callback.LoginParams;

import sdk.zenvario.SdkConfig;
import sdk.zenvario.SdkFacade;

import com.xiaomi.gamecenter.sdk.SdkContext;
import com.xiaomi.gamecenter.sdk.log.LogConfig;
import com.xiaomi.gamecenter.sdk.utils.ClickUtils;
import com.xiaomi.gamecenter.sdk.utils.DisplayUtils;
import com.xiaomi.gamecenter.sdk.web.webview.MiProgressView;
import com.xiaomi.gamecenter.sdk.web.webview.SdkWebView;

import app.verify.VerifyTipView;
import app.verify.VisitorView;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

import app.notice2.ResourceLookup;

import app.track.SdkEvent;
import app.track.StatsReporter;

import sdk.webclient.WebViewCallback;

public class VerifyWebFragment extends Fragment implements View.OnClickListener, View.OnKeyListener, WebViewCallback {
    /**
     * Selects the close and tip behaviour; "cp", "payFinish", "login", "pay" and
     * "visitorNoTimeLeft" are checked by name below.
     */
    private String actionType;
    private String bgUrl;
    /**
     * Compared with 404 in handleClose; only 404 leads to a tip view instead of closing.
     */
    private int code;
    private int configId;
    private FrameLayout container;
    /**
     * Starts as "" so the first back press never matches a real URL. keyListener updates it before
     * each goBack.
     */
    private String lastUrl = "";
    private VerifyListener listener;
    private String openId;
    private String packageName;
    private String session;
    private String uId;
    private String url;
    private String userId;
    /**
     * Both tip views are created lazily on first use and then kept, so later calls only toggle
     * their visibility.
     */
    private VerifyTipView verifyView;
    private boolean visitorMode;
    private VisitorView visitorView;
    /**
     * Holds the page; its inner WebView's history drives back navigation in keyListener.
     */
    private SdkWebView webView;

    @Override // sdk.webclient.WebViewCallback
    public void onWebShow() {
    }

    @Override // sdk.webclient.WebViewCallback
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
    }

    @Override // sdk.webclient.WebViewCallback
    public void onWebHide() {
    }

    @Override // sdk.webclient.WebViewCallback
    public void onPageFinished(WebView webView, String url) {
    }

    @Override // sdk.webclient.WebViewCallback
    public void onTitleReceived(WebView webView, String title) {
    }

    @Override // sdk.webclient.WebViewCallback
    public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        return false;
    }

    @Override // sdk.webclient.WebViewCallback
    public void onLoadResource(WebView webView, String url) {
    }

    @Override // sdk.webclient.WebViewCallback
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        return false;
    }

    @Override // sdk.webclient.WebViewCallback
    public void onReceivedIcon(WebView webView, Bitmap bitmap) {
    }

    @Override // android.app.Fragment
    public void onCreate(Bundle bundle) {
        if (PatchHook.invokeHook(new Object[]{bundle}, this, null, false, 2096, new Class[]{Bundle.class}, Void.TYPE).handled) {
            return;
        }
        super.onCreate(bundle);
        // The mask limits which window flags this call can change.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // getArguments() must be set before the fragment is created. Absent string keys come back
        // null, and absent int or boolean keys come back as 0 or false.
        this.url = getArguments().getString("_url");
        this.code = getArguments().getInt("_code");
        this.bgUrl = getArguments().getString("_bgUrl");
        this.configId = getArguments().getInt("_configId");
        this.actionType = getArguments().getString("_actionType");
        this.visitorMode = getArguments().getBoolean("_visitorMode");
        this.session = getArguments().getString("_session");
        this.openId = getArguments().getString("_openId");
        this.uId = getArguments().getString("_uId");
        this.packageName = getActivity().getPackageName();
        // Read once here; the visitor button in onClick needs it to be non-empty.
        this.userId = SdkContext.getInstance().getAccount().getUserId();
    }

    @Override // android.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        InvokeResult hook = PatchHook.invokeHook(new Object[]{layoutInflater, viewGroup, bundle}, this, null, false, 2097, new Class[]{LayoutInflater.class, ViewGroup.class, Bundle.class}, View.class);
        if (hook.handled) {
            return (View) hook.result;
        }
        this.container = new FrameLayout(getActivity());
        this.container.setBackgroundColor(0);
        this.webView = new SdkWebView(getActivity());
        // The web view has a fixed size of 320x300 dp and is centred inside a
        // transparent full-size container.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtils.dp2px(getActivity(), 320.0f), DisplayUtils.dp2px(getActivity(), 300.0f));
        layoutParams.gravity = Gravity.CENTER;
        // Lets the page be inspected remotely only when debug logging is on. The switch is
        // process-wide and covers every web view in the app.
        if (LogConfig.isDebugEnabled()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        this.webView.setLayoutParams(layoutParams);
        this.webView.setBackgroundColor(0);
        this.webView.setCorner(getResources().getDimension(ResourceLookup.getDimenId(getActivity(), "view_dimen_10")));
        // keyListener is a field initializer, so it already exists here even though it is declared
        // further down.
        this.webView.setOnKeyListener(this.keyListener);
        this.container.addView(this.webView);
        this.webView.setup(this, null, "test", null);
        // Loading starts as soon as the view is built, and the URL comes straight from the "_url"
        // argument.
        this.webView.loadPage(this.url);
        StatsReporter.reportEvent(new SdkEvent.SdkEventBuilder().setNum(2022).build());
        return this.container;
    }

    @Override // android.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        if (PatchHook.invokeHook(new Object[]{view, bundle}, this, null, false, 2098, new Class[]{View.class, Bundle.class}, Void.TYPE).handled) {
            return;
        }
        super.onViewCreated(view, bundle);
    }

    public void setListener(VerifyListener verifyListener) {
        this.listener = verifyListener;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (PatchHook.invokeHook(new Object[]{view}, this, null, false, 2099, new Class[]{View.class}, Void.TYPE).handled) {
            return;
        }
        int id = view.getId();
        // Clicks that ClickUtils judges too fast are dropped before any button is matched.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        // Tip-view buttons are checked first; a click matching neither of them falls through to
        // the visitor-view checks.
        if (this.verifyView != null) {
            // The ok button cancels verification and closes the fragment.
            if (id == this.verifyView.getOkBtnId()) {
                StatsReporter.reportEvent(new SdkEvent.SdkEventBuilder().setNum(2025).build());
                // The listener is optional; with none set, the fragment still removes itself.
                if (this.listener != null) {
                    this.listener.onVerifyCancel();
                }
                removeFragment();
                return;
            } else if (id == this.verifyView.getVerifyBtnId()) {
                StatsReporter.reportEvent(new SdkEvent.SdkEventBuilder().setNum(2026).build());
                this.verifyView.setVisibility(View.GONE);
                this.webView.setVisibility(View.VISIBLE);
                return;
            }
        }
        if (this.visitorView == null) {
            return;
        }
        if (id == this.visitorView.getVisitorBtnId()) {
            // All four of userId, uId, openId and session must be non-empty. For example, an empty
            // session shows the failure toast and keeps the fragment open.
            if (!TextUtils.isEmpty(this.userId) && !TextUtils.isEmpty(this.uId) && !TextUtils.isEmpty(this.openId) && !TextUtils.isEmpty(this.session)) {
                // Configures the SDK for visitor play before notifying the launch, then finishes
                // as a successful verification.
                SdkFacade.setGameParams(new LoginParams(this.userId, getActivity().getPackageName(), true, false));
                ExitCallback exitCallback = new ExitCallback(this.uId, this.openId, this.session);
                exitCallback.setVisitor(SdkConfig.antiEnabled);
                SdkFacade.setUserInfoProvider(exitCallback);
                SdkFacade.notifyAppLaunch(this.packageName);
                StatsReporter.reportEvent(new SdkEvent.SdkEventBuilder().setNum(2029).build());
                if (this.listener != null) {
                    this.listener.onVerifyFinish();
                }
                removeFragment();
            } else {
                Toast.makeText(getActivity(), "获取账号信息失败,无法进入游客模式", Toast.LENGTH_LONG).show();
            }
        } else if (id == this.visitorView.getVerifyBtnId()) {
            StatsReporter.reportEvent(new SdkEvent.SdkEventBuilder().setNum(2026).build());
            this.visitorView.setVisibility(View.GONE);
            this.webView.setVisibility(View.VISIBLE);
        }
    }

    @Override // android.view.View.OnKeyListener
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        InvokeResult hook = PatchHook.invokeHook(new Object[]{view, new Integer(keyCode), keyEvent}, this, null, false, 2102, new Class[]{View.class, Integer.TYPE, KeyEvent.class}, Boolean.TYPE);
        if (hook.handled) {
            return ((Boolean) hook.result).booleanValue();
        }
        // In "visitorNoTimeLeft" mode every key is consumed, so back cannot close the page.
        if (TextUtils.equals("visitorNoTimeLeft", this.actionType)) {
            return true;
        }
        // Reacting only to ACTION_UP handles one back press once, instead of on both key down and
        // key up.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
            StatsReporter.reportEvent(new SdkEvent.SdkEventBuilder().setNum(2024).build());
            handleClose();
            return true;
        }
        return false;
    }

    @Override // sdk.webclient.WebViewCallback
    public void onJsMessage(String message) {
        // Empty and unrecognised messages are ignored, which leaves the page open.
        if (PatchHook.invokeHook(new Object[]{message}, this, null, false, 2101, new Class[]{String.class}, Void.TYPE).handled || TextUtils.isEmpty(message)) {
            return;
        }
        if (TextUtils.equals(message, "success")) {
            StatsReporter.reportEvent(new SdkEvent.SdkEventBuilder().setNum(2029).build());
            if (this.listener != null) {
                this.listener.onVerifyFinish();
            }
            removeFragment();
        } else if (TextUtils.equals(message, "successWithToast")) {
            Toast.makeText(getActivity(), "已为您保存在小宝箱-优惠券中", Toast.LENGTH_LONG).show();
            StatsReporter.reportEvent(new SdkEvent.SdkEventBuilder().setNum(2029).build());
            if (this.listener != null) {
                this.listener.onVerifyFinish();
            }
            removeFragment();
        } else if (TextUtils.equals(message, "closed")) {
            StatsReporter.reportEvent(new SdkEvent.SdkEventBuilder().setNum(2023).build());
            handleClose();
        }
    }

    @Override // sdk.webclient.WebViewCallback
    public void onProgressChanged(WebView webView, int progress) {
        if (PatchHook.invokeHook(new Object[]{webView, new Integer(progress)}, this, null, false, 2100, new Class[]{WebView.class, Integer.TYPE}, Void.TYPE).handled) {
            return;
        }
        // Nothing happens when the web view exposes no progress view.
        MiProgressView miprogress = this.webView.getMiprogress();
        if (miprogress != null) {
            // Example: 45 shows the bar, while 0 or 100 hides it. The value is passed to
            // setProgress either way.
            if (progress > 0 && progress < 100) {
                if (!miprogress.isShown()) {
                    miprogress.setVisibility(View.VISIBLE);
                }
            } else {
                miprogress.setVisibility(View.GONE);
            }
            miprogress.setProgress(progress);
        }
    }

    /**
     * Both tip views report through here, so a handled hook suppresses their report entirely.
     */
    private void trackEvent(int num) {
        if (PatchHook.invokeHook(new Object[]{new Integer(num)}, this, null, false, 2107, new Class[]{Integer.TYPE}, Void.TYPE).handled) {
            return;
        }
        StatsReporter.reportEvent(new SdkEvent.SdkEventBuilder().setNum(num).build());
    }

    // In the pay flow, event ids are mapped to their pay counterparts
    private int mapActionCode(int actionCode) {
        InvokeResult hook = PatchHook.invokeHook(new Object[]{new Integer(actionCode)}, this, null, false, 2108, new Class[]{Integer.TYPE}, Integer.TYPE);
        if (hook.handled) {
            return ((Integer) hook.result).intValue();
        }
        // Outside the pay flow the code is returned unchanged. In the pay flow, 2022 to 2027 map
        // to 3030 to 3035 (for example, 2023 becomes 3031), and any other code gives -1.
        if (!"pay".equals(this.actionType)) {
            return actionCode;
        }
        if (actionCode == 2022) {
            return 3030;
        }
        if (actionCode == 2023) {
            return 3031;
        }
        if (actionCode == 2024) {
            return 3032;
        }
        if (actionCode == 2025) {
            return 3033;
        }
        if (actionCode == 2026) {
            return 3034;
        }
        if (actionCode == 2027) {
            return 3035;
        }
        return -1;
    }

    private void handleClose() {
        if (PatchHook.invokeHook(new Object[0], this, null, false, 2103, new Class[0], Void.TYPE).handled) {
            return;
        }
        // Decision order: "cp" cancels, "payFinish" finishes, and any other type finishes unless
        // code is 404. Only the 404 case stays open and shows a tip.
        if ("cp".equals(this.actionType)) {
            if (this.listener != null) {
                this.listener.onVerifyCancel();
            }
            removeFragment();
        } else if ("payFinish".equals(this.actionType)) {
            if (this.listener != null) {
                this.listener.onVerifyFinish();
            }
            removeFragment();
        } else if (this.code != 404) {
            if (this.listener != null) {
                this.listener.onVerifyFinish();
            }
            removeFragment();
        } else {
            this.webView.setVisibility(View.INVISIBLE);
            // Example: actionType "login" with SdkConfig.antiEnabled true gives the visitor tip,
            // while "pay" with code 404 gives the real-name tip.
            if ("login".equals(this.actionType) && SdkConfig.antiEnabled) {
                showVisitorTip();
            } else {
                showRealNameTip();
            }
        }
    }

    private void removeFragment() {
        if (PatchHook.invokeHook(new Object[0], this, null, false, 2104, new Class[0], Void.TYPE).handled) {
            return;
        }
        // getFragmentManager() is null once the fragment is detached, and in that case nothing is
        // removed.
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            // Looks the fragment up by the "VerifyWebView" tag, so it must have been added under
            // that tag. commitAllowingStateLoss lets the removal go through even after the host
            // has saved its state.
            fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("VerifyWebView")).commitAllowingStateLoss();
        }
    }

    private void showRealNameTip() {
        if (PatchHook.invokeHook(new Object[0], this, null, false, 2105, new Class[0], Void.TYPE).handled) {
            return;
        }
        // Hides the other two views first, so only the real-name tip is visible.
        this.webView.setVisibility(View.GONE);
        if (this.visitorView != null) {
            this.visitorView.setVisibility(View.GONE);
        }
        // The texts are chosen when the view is first created, from actionType at that moment;
        // later calls reuse them.
        if (this.verifyView == null) {
            this.verifyView = new VerifyTipView(getActivity(), this);
            String tipText;
            String okText = "退出游戏";
            // "pay" gets payment wording and a cancel-payment button. "login" and
            // "visitorNoTimeLeft" share login wording, and any other type gets general wording.
            if ("pay".equals(this.actionType)) {
                tipText = "您未完成真实身份登记，根据国家规定，无法为游戏充值";
                okText = "取消支付";
            } else {
                tipText = ("login".equals(this.actionType) || "visitorNoTimeLeft".equals(this.actionType)) ? "您未完成真实身份登记，根据国家规定，无法登录游戏" : "您未完成真实身份登记，根据国家规定，无法继续操作";
            }
            this.verifyView.setTipText(tipText);
            this.verifyView.setOkBtnText(okText);
            // 326 dp wide, as tall as its content, and centred in the container above the hidden
            // web view.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtils.dp2px(getActivity(), 326.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            this.container.addView(this.verifyView, layoutParams);
        }
        this.verifyView.setVisibility(View.VISIBLE);
        trackEvent(mapActionCode(2207));
    }

    private void showVisitorTip() {
        if (PatchHook.invokeHook(new Object[0], this, null, false, 2106, new Class[0], Void.TYPE).handled) {
            return;
        }
        // Mirrors showRealNameTip: hide the web view and the other tip, create the visitor view
        // once, then show it.
        this.webView.setVisibility(View.GONE);
        if (this.verifyView != null) {
            this.verifyView.setVisibility(View.GONE);
        }
        if (this.visitorView == null) {
            this.visitorView = new VisitorView(getActivity(), this);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(DisplayUtils.dp2px(getActivity(), 326.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            this.container.addView(this.visitorView, layoutParams);
        }
        this.visitorView.setVisibility(View.VISIBLE);
        trackEvent(mapActionCode(2208));
    }

    /**
     * Back handling for the web view itself: it walks back through page history and closes only
     * when there is nowhere left to go.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override // android.view.View.OnKeyListener
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            InvokeResult hook = PatchHook.invokeHook(new Object[]{view, new Integer(keyCode), keyEvent}, this, null, false, 2111, new Class[]{View.class, Integer.TYPE, KeyEvent.class}, Boolean.TYPE);
            if (hook.handled) {
                return ((Boolean) hook.result).booleanValue();
            }
            // Only back on ACTION_UP is handled, and it is always consumed. Other keys return
            // false so the web view handles them.
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                // Without a listener there is no one to notify, so the fragment is simply removed.
                if (VerifyWebFragment.this.listener == null) {
                    VerifyWebFragment.this.removeFragment();
                    return true;
                } else if (VerifyWebFragment.this.webView == null) {
                    VerifyWebFragment.this.listener.onVerifyCancel();
                    return true;
                } else {
                    String url = VerifyWebFragment.this.webView.getUrl();
                    // Example: starting at A and then opening B, back at B records B and goes to
                    // A, and back at A has no history and closes. If goBack leaves the URL equal
                    // to lastUrl, the next press closes as well.
                    if (!VerifyWebFragment.this.webView.getWebView().canGoBack() || VerifyWebFragment.this.lastUrl.equals(url)) {
                        StatsReporter.reportEvent(new SdkEvent.SdkEventBuilder().setNum(2024).build());
                        VerifyWebFragment.this.handleClose();
                    } else {
                        // A null URL leaves lastUrl unchanged.
                        if (url != null) {
                            VerifyWebFragment.this.lastUrl = url;
                        }
                        VerifyWebFragment.this.webView.getWebView().goBack();
                    }
                    return true;
                }
            }
            return false;
        }
    };

    public View.OnKeyListener getKeyListener() {
        return this.keyListener;
    }
}
