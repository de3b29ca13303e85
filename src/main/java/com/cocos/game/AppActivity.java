/*
 * Hosts the game engine activity and wires it to an ad mediation SDK and to the f_2 calls. Every
 * lifecycle callback is forwarded to SDKWrapper's shared instance. onCreate then stores this
 * instance in mActivity, runs the login, starts ad SDK initialization and posts a banner load one
 * second later. The static entry points reach the live activity through mActivity, so they work
 * only after onCreate has run. Each ad method builds a fresh MMAdConfig and loader, loads, and
 * shows from inside the load callback; a granted reward video reaches script as window.adSuccess
 * on the game thread.
 */
package com.cocos.game;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.MutableLiveData;

import com.cocos.demo.R;
import com.cocos.game.privacyview.PrivacyPolicyActivity;
import com.cocos.lib.CocosActivity;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.cocos.service.SDKWrapper;
import com.xiaomi.ad.common.util.MLog;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.bannermimo.MMAdBanner;
import com.xiaomi.ad.mediation.bannermimo.MMBannerAd;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMAdFullScreenInterstitial;
import com.xiaomi.ad.mediation.fullscreeninterstitial.MMFullScreenInterstitialAd;
import com.xiaomi.ad.mediation.internal.config.IMediationConfigInitListener;
import com.xiaomi.ad.mediation.mimonew.MIMOAdSdkConfig;
import com.xiaomi.ad.mediation.mimonew.MiMoNewSdk;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;
import com.xiaomi.ad.mediation.template.MMAdTemplate;
import com.xiaomi.ad.mediation.template.MMTemplateAd;
import com.xiaomi.gamecenter.sdk.f_2;
import com.xiaomi.gamecenter.sdk.h_2;
import com.xiaomi.gamecenter.sdk.k_2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.model2.AccountInfo;

public class AppActivity extends CocosActivity {
    private static String TAG = "zzzzzzzzzzzzzzzzzzzzz";
    //xiaomi
    public static boolean noAD = true;
    private static final AppActivity single = new AppActivity();

    /**
     * Set in onCreate and read by the static entry points and by the ad callbacks; before onCreate
     * runs it is null, so any static call made then would fail.
     */
    public static AppActivity mActivity;
    //插屏
    public LinearLayout Nativeview;
    MMFullScreenInterstitialAd fullScreenInterstitialAd;
    MMAdFullScreenInterstitial interstitial;
    /**
     * Shared guard for reward video: openVideo sets it, and no fill, load error, close, show error
     * or skip clear it. While an ad is loading or on screen, repeated openVideo calls are ignored.
     */
    static boolean isPlayingVideo = false;
    //视频
    MMAdRewardVideo mAdRewardVideo;
    MMRewardVideoAd rewardVideoAd;
    //banner
    public LinearLayout view;
    private MMAdTemplate mAdTemplate;
    private MMAdBanner mAdBanner;
    private MMBannerAd mBannerAd;
    private ViewGroup mContainer, mAdContainer;
    private static LinearLayout ll_banner;
    private static RelativeLayout rl_icon;
    private boolean showIcon = true;
    private String UnitId = null;
    private MutableLiveData<MMRewardVideoAd> mAd = new MutableLiveData<>();
    private MutableLiveData<MMAdError> mAdError = new MutableLiveData<>();
    /**
     * lastTime is stamped with System.currentTimeMillis() when a full-screen interstitial
     * completes, closes or fails to load; GetYuansheng compares it with fistTime.
     */
    public long lastTime, fistTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The wrapper is set up first, and every lifecycle method below forwards to this same
        // shared instance.
        SDKWrapper.shared().init(this);
        // Must come before the calls below, which read mActivity rather than this.
        mActivity = this;
        f_2.B().U(mActivity);
        XMLoging();
        Guanggao();
        // The handler is created here on the UI thread, so showBanner and its addContentView run
        // on that thread about 1000 ms after startup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showBanner();
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.shared().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDKWrapper.shared().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // When this activity is not the root of its task, the wrapper's onDestroy is skipped and
        // only the framework teardown runs.
        if (!isTaskRoot()) {
            return;
        }
        SDKWrapper.shared().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.shared().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.shared().onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.shared().onRestart();
    }

    @Override
    protected void onStart() {
        // Unlike onResume, onPause and onStop, this forwards to the wrapper before calling super.
        SDKWrapper.shared().onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.shared().onStop();
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.shared().onBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.shared().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.shared().onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        SDKWrapper.shared().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.shared().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 客服
     */
    public static void KeFu() {
    }

    //更多游戏
    public static void moreGame() {

    }

    public static void openBanner() {

    }

    /**
     * Shows the template interstitial only when CanShouBlackAD allows it for the current day and
     * hour; otherwise the call does nothing.
     */
    public static void openInsert() {
        Log.e(TAG, "openInsert: 插屏广告");
        if (AppActivity.mActivity.CanShouBlackAD()) {
            AppActivity.mActivity.ShowNative();
        }
    }

    /**
     * A call made while isPlayingVideo is true is dropped, so only one reward video load or show
     * is in progress at a time.
     */
    public static void openVideo() {
        if (!isPlayingVideo) {
            isPlayingVideo = true;
            AppActivity.mActivity.loadVido();
        }
    }

    /**
     * Opens the privacy policy screen as a new activity started from mActivity.
     */
    public static void Hide() {
        Log.e(TAG, "onPrivacy: ");
        Intent intent = new Intent(mActivity, PrivacyPolicyActivity.class);
        mActivity.startActivity(intent);
    }

    public static void ShowStart() {

    }

    /**
     * SimpleDateFormat built this way uses the device's default locale and time zone, so the day
     * returned follows local time.
     */
    public String GetTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        return formatter.format(curDate);
    }

    public Boolean GetYuansheng() {
        // The gap is in milliseconds. Example: a gap of 30000 returns false and 30001 returns
        // true; a negative gap, where lastTime is the newer stamp, also returns false.
        if (fistTime - lastTime > 30000) {
            return true;
        } else {
            return false;

        }
    }

    public void Guanggao() {
        MIMOAdSdkConfig config = new MIMOAdSdkConfig.Builder()
                .setDebug(true)
                .build();
        // Initialization is asynchronous and the listener only logs the outcome; none of the ad
        // methods below wait for it or check whether it succeeded.
        MiMoNewSdk.init(getApplicationContext(), "YOUR_MIMO_APP_ID", "疯狂跳跃",
                config, new IMediationConfigInitListener() {

                    @Override
                    public void onSuccess() {
                        MLog.d(TAG, "mediation config init success");
                    }

                    @Override
                    public void onFailed(int code) {
                        MLog.d(TAG, "mediation config init failed");
                    }
                });
    }

    //插屏广告
    public void ShowFullInter() {
        // A new config and loader are built on every call, and the interstitial field is replaced
        // each time.
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 1080;
        adConfig.imageHeight = 1920;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        adConfig.interstitialOrientation = MMAdConfig.Orientation.ORIENTATION_HORIZONTAL;
        adConfig.setInsertActivity(mActivity);

        interstitial = new MMAdFullScreenInterstitial(mActivity, "YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitial.onCreate();
        // The ad is shown straight from the load callback. Both load-failure paths, a null ad and
        // a load error, still stamp lastTime, the same as a finished ad.
        interstitial.load(adConfig, new MMAdFullScreenInterstitial.FullScreenInterstitialAdListener() {
            @Override
            public void onFullScreenInterstitialAdLoaded(MMFullScreenInterstitialAd interstitialAd) {
                if (interstitialAd != null) {
                    fullScreenInterstitialAd = interstitialAd;
                    interstitialAd.setInteractionListener(new MMFullScreenInterstitialAd.FullScreenInterstitialAdInteractionListener() {
                        @Override
                        public void onAdClicked(MMFullScreenInterstitialAd ad) {
                        }

                        @Override
                        public void onAdShown(MMFullScreenInterstitialAd ad) {
                        }

                        @Override
                        public void onAdRenderFail(MMFullScreenInterstitialAd ad, int errorCode, String errorMsg) {
                            // 广告渲染失败时触发
                        }

                        @Override
                        public void onAdVideoSkipped(MMFullScreenInterstitialAd ad) {
                            // 视频素材播放跳过时触发
                        }

                        @Override
                        public void onAdVideoComplete(MMFullScreenInterstitialAd ad) {
                            // 视频素材播放完成后触发
                            mActivity.lastTime = System.currentTimeMillis();
                        }

                        @Override
                        public void onAdClosed(MMFullScreenInterstitialAd ad) {
                            //关闭广告
                            mActivity.lastTime = System.currentTimeMillis();
                        }
                    });
                    // The interaction listener is attached first, so the callbacks that stamp
                    // lastTime are already in place when the ad appears.
                    fullScreenInterstitialAd.showAd(mActivity);
                } else {
                    Log.e(TAG, "加载广告失败，无广告填充");
                    mActivity.lastTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onFullScreenInterstitialAdLoadError(MMAdError errorInfo) {
                Log.e(TAG, "加载广告失败, " + errorInfo.toString());
                mActivity.lastTime = System.currentTimeMillis();
            }

        });
    }

    //视频广告
    public void loadVido() {
        //加载视频广告
        MMAdConfig adConfig = new MMAdConfig();
        adConfig.supportDeeplink = true;
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.viewWidth = 1080;
        adConfig.viewHeight = 1920;
        // The reward count goes to the SDK with the request; onAdReward below ignores the returned
        // reward info.
        adConfig.rewardCount = 5;
        adConfig.setRewardVideoActivity(mActivity);

        MMAdRewardVideo video = new MMAdRewardVideo(mActivity, "YOUR_REWARD_VIDEO_AD_UNIT_ID");
        video.onCreate();
        video.load(adConfig, new MMAdRewardVideo.RewardVideoAdListener() {

            @Override
            public void onRewardVideoAdLoaded(MMRewardVideoAd rewardVideoAd) {
                // A successful load calls showAd at once. A null ad counts as a failure and clears
                // isPlayingVideo, so openVideo can request again.
                if (null != rewardVideoAd) {
                    AppActivity.this.rewardVideoAd = rewardVideoAd;
                    showAd();
                } else {
                    Log.e(TAG, "广告请求成功，但无填充");
                    isPlayingVideo = false;
                }
            }

            @Override
            public void onRewardVideoAdLoadError(MMAdError errorInfo) {
                isPlayingVideo = false;
                Log.e(TAG, "广告加载失败" + errorInfo.toString());
            }
        });
    }

    //广告回调
    public void VideoCallBack() {
        // evalString has to run on the script engine's thread, so the call to window.adSuccess is
        // queued there rather than run on the thread of the ad callback.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString("window.adSuccess()");
            }
        });
    }

    /**
     * 小米登录
     */

    public void XMLoging() {
        // The callback branches on the result code. The listed codes, success included, only log.
        f_2.B().R(mActivity, new k_2() {
            @Override
            public void a(int code, AccountInfo info) {

                switch (code
                ) {
                    case -102:
                        Log.e(TAG, "登陆失败: ");
                        break;
                    case -12:
                        Log.e(TAG, "取消登录: ");
                        break;
                    case -18006:
                        Log.e(TAG, "登录操作正在进行中: ");
                        break;
                    case 0:
                        info.getUidString();
                        Log.e(TAG, "登陆成功: ");
                        break;
                    default:
                        Log.e(TAG, "default登录失败: ");
                        // Any code not listed starts a new login through this same method, so
                        // unlisted results keep repeating the request until a listed code comes
                        // back.
                        XMLoging();
                        break;
                }
            }

        });
    }

    //插屏广告
    public void ShowNative() {
        Log.e(TAG, "ShowNative: ");
        // A fresh layout is inflated on each call. It is added to the window only in onAdShow, so
        // a load or render failure leaves nothing on screen.
        Nativeview = (LinearLayout) LayoutInflater.from(mActivity).inflate(
                R.layout.fragment_template, null);
        mAdContainer = Nativeview.findViewById(R.id.template_container);
        mAdContainer.removeAllViews();
        final MMAdConfig adConfig = new MMAdConfig();
        adConfig.imageHeight = 1920;
        adConfig.imageWidth = 1080;
        adConfig.setTemplateContainer(mAdContainer);
        mAdContainer.setPadding(0, 0, 0, 0);
        mAdTemplate = new MMAdTemplate(mActivity, "YOUR_INTERSTITIAL_AD_UNIT_ID");
        mAdTemplate.onCreate();
        // The template renders into mAdContainer, which is set on the config above, so it has to
        // be set before load is called.
        mAdTemplate.load(adConfig, new MMAdTemplate.TemplateAdListener() {
            @Override
            public void onTemplateAdLoaded(List<MMTemplateAd> ads) {
                if (ads != null && ads.size() > 0) {
                    Log.e(TAG, "onTemplateAdLoaded: ");
                    // Only the first ad of the list is shown; the rest are ignored.
                    MMTemplateAd ad = ads.get(0);
                    ad.showAd(new MMTemplateAd.TemplateAdInteractionListener() {
                        @Override
                        public void onAdLoaded() {
                            //广告拉取成功
                            Log.e(TAG, "onAdLoaded: ");
                        }

                        @Override
                        public void onAdShow() {
                            //广告展示时
                            Log.e(TAG, "onAdShow: ");
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                            // Added over the game view at top centre, sized to its content.
                            addContentView(Nativeview, params);
                        }

                        @Override
                        public void onAdClicked() {
                            //广告被点击时
                            Log.e(TAG, "onAdClicked: ");
                        }

                        @Override
                        public void onAdDismissed() {
                            //当前广告被关闭
                            Log.e(TAG, "onAdDismissed: ");
                        }

                        @Override
                        public void onAdRenderFailed() {
                            Log.e(TAG, "onAdRenderFailed: ");

                        }

                        @Override
                        public void onError(MMAdError errorInfo) {
                            Log.e(TAG, "onError: " + errorInfo);

                        }
                    });
                } else {
                    Log.e(TAG, "加载广告失败，无广告填充");
                }
            }

            @Override
            public void onTemplateAdLoadError(MMAdError error) {
                Log.e(TAG, "加载广告失败, " + error.toString());
            }
        });
    }

    public void showAd() {
        // Returns silently when no loaded ad is stored; loadVido stores one just before calling
        // here.
        if (rewardVideoAd == null) {
            return;
        }
        // Only close, show error and skip clear isPlayingVideo. A reward alone leaves it set until
        // the ad is closed.
        rewardVideoAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {
            @Override
            public void onAdShown(MMRewardVideoAd rewardVideoAd) {
                // 广告展示时触发
            }

            @Override
            public void onAdClosed(MMRewardVideoAd rewardVideoAd) {
                //关闭广告
                isPlayingVideo = false;
            }

            @Override
            public void onAdError(MMRewardVideoAd rewardVideoAd, MMAdError error) {
                isPlayingVideo = false;
            }

            @Override
            public void onAdClicked(MMRewardVideoAd rewardVideoAd) {
                // 广告点击时触发
            }

            @Override
            public void onAdVideoComplete(MMRewardVideoAd rewardVideoAd) {
                // 视频播放完成后触发
            }

            @Override
            public void onAdReward(MMRewardVideoAd rewardVideoAd, MMAdReward rewardInfo) {
                Log.e(TAG, "onAdReward: 视频播放成功");
                // The reward event, not video completion, triggers the script callback, so a video
                // that is skipped or fails grants nothing.
                VideoCallBack();
            }

            @Override
            public void onAdVideoSkipped(MMRewardVideoAd rewardVideoAd) {
                isPlayingVideo = false;
            }
        });
        // Shown on mActivity after the listener is attached, so no reward or close event happens
        // before the listener exists.
        rewardVideoAd.showAd(mActivity);
    }


    //banner
    public void showBanner() {
        Log.e(TAG, "showBanner: ");
        // Like ShowNative, each call inflates a new container, and the view field keeps only the
        // latest one.
        view = (LinearLayout) LayoutInflater.from(mActivity).inflate(
                R.layout.fragment_banner_ad, null);
        mContainer = view.findViewById(R.id.view_ad_container);
        mContainer.removeAllViews();
        final MMAdConfig adConfig = new MMAdConfig();
        // The banner is requested with a 640x320 image size for a 600x90 view.
        adConfig.supportDeeplink = true;
        adConfig.imageWidth = 640;
        adConfig.imageHeight = 320;
        adConfig.viewWidth = 600;
        adConfig.viewHeight = 90;
        adConfig.setBannerContainer(mContainer);
        adConfig.setBannerActivity(mActivity);
        mAdBanner = new MMAdBanner(mActivity, "YOUR_BANNER_AD_UNIT_ID");
        mAdBanner.onCreate();
        mAdBanner.load(adConfig, new MMAdBanner.BannerAdListener() {

            @Override
            public void onBannerAdLoaded(List<MMBannerAd> ads) {
                // 广告加载成功时触发
                if (ads != null && ads.size() > 0) {
                    // Only the first banner is kept. An empty or null list is ignored without any
                    // log.
                    mBannerAd = ads.get(0);
                    showBannerAd();
                    Log.e(TAG, "onBannerAdLoadError: ");
                }
            }

            @Override
            public void onBannerAdLoadError(MMAdError errorInfo) {
                // 广告加载失败时触发
                Log.e(TAG, "onBannerAdLoadError: " + errorInfo);
            }
        });

    }

    /**
     * Needs mBannerAd from showBanner's load callback; without it nothing is shown or attached.
     */
    private void showBannerAd() {
        Log.e(TAG, "showBannerAd: ");
        if (mBannerAd == null) {
            return;
        }

        mBannerAd.show(new MMBannerAd.AdBannerActionListener() {
            @Override
            public void onAdShow() {
                //广告展现时
                Log.e(TAG, "showBannerAd: 广告展示");
            }

            @Override
            public void onAdClicked() {
                //广告被点击时
                Log.e(TAG, "showBannerAd: 广告被点击");
            }

            @Override
            public void onAdDismissed() {
                //当前广告被关闭时
                Log.e(TAG, "showBannerAd: 广告消失");
            }

            @Override
            public void onAdRenderFail(int code, String message) {
                Log.e(TAG, "onAdRenderFail: " + code + "    " + message);

            }
        });
        // The layout is attached right after show is called, whether onAdShow or onAdRenderFail
        // follows.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        addContentView(view, params);

    }


    //退出游戏

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击返回按键弹出SDK退出界面
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key hands control to the f_2 call with a callback. Only result code 10001
            // ends the process; every other code leaves the game running.
            f_2.B().Q(mActivity, new h_2() {
                @Override
                public void a(int code) {
                    switch (code) {

                        case 10001:
                            // 退出游戏
                            android.os.Process.killProcess(android.os.Process.myPid());
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // Returning false reports the key as not consumed, for the back key and for every other
        // key alike.
        return false;
    }

    /**
     * Calendar numbers Sunday 1 to Saturday 7. Subtracting one and mapping 0 to 7 gives Monday 1
     * to Sunday 7. Saturday and Sunday always return true; on other days it returns true only
     * before hour 7 or from hour 19 on. Example: Wednesday is 4 and becomes 3; at hour 10 it
     * returns false, and at hour 19 it returns true.
     */
    public boolean CanShouBlackAD() {
        Calendar cal = Calendar.getInstance();
        // 获取当前日期是星期几(1-7 1表示周日)
        int day_week = cal.get(Calendar.DAY_OF_WEEK);
        day_week -= 1;
        if (0 == day_week) {
            day_week = 7;
        }
        int hour = cal.get(Calendar.HOUR_OF_DAY);//时
        //当前是星期六和星期天
        if (day_week == 6 || day_week == 7) {
            Log.e(TAG, "当前是星期 " + day_week + "，" + hour + "点，可以弹黑包广告！");
            return true;
        } else {
            //当前是工作时间7-19
            if (hour >= 7 && hour < 19) {
                Log.e(TAG, "当前是星期 " + day_week + "，" + hour + "点，不弹黑包广告！");
                return false;
            } else {
                Log.e(TAG, "当前是星期 " + day_week + "，" + hour + "点，可以弹黑包广告！");
                return true;
            }
        }
    }
}
