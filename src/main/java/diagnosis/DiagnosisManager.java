/*
 * Collects diagnosis messages in memory for each stage of SDK startup, then, when a broadcast asks
 * for it, turns them into a staged report written to the error log. startDiagnosis must run first:
 * it stores the application context, sets the enabled flag and registers the receiver, and until
 * enabled is true every write and mark is dropped. Callers feed three step lists, the init message
 * and a per-ad-space map through the write and record methods; reportDiagnosis reads them back
 * through checkAppId, formatSteps and buildAdLoadReport. The receiver also toggles a debug switch
 * kept in preferences, independent of the enabled flag.
 */
package diagnosis;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import app.common.PreferenceStore;

import com.xiaomi.ad.common.diagnosis.DiagnosisStep;
import com.xiaomi.ad.common.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DiagnosisManager {

    /**
     * Set by startDiagnosis; false until then, which makes every write, record and mark method
     * return early.
     */
    private boolean enabled;

    private final List appIdMessages = new ArrayList();

    private final List adConfigMessages = new ArrayList();

    private final List dspInitMessages = new ArrayList();

    /**
     * Maps an ad space key to its list of step messages; insertion order decides the order in
     * which ad spaces appear in the report.
     */
    private final Map adLoadMessages = new LinkedHashMap();

    /**
     * Set by markAdLoadStarted; without it the report ends after the DSP stage and never shows ad
     * loading.
     */
    private boolean adStarted;

    /**
     * Created lazily on first use of the debug switch, from the attached context.
     */
    private PreferenceStore prefStore;

    private Context context;

    private String appName;

    private String packageName;

    private InitMessage initMessage;

    private DiagnosisManager() {
    }

    /**
     * Static forwarders that DiagnosisReceiver calls with the enclosing manager to reach the
     * private report and switch methods.
     */
    public static void runDiagnosis(DiagnosisManager manager) {
        manager.reportDiagnosis();
    }

    public static void setDebugSwitch(DiagnosisManager manager, boolean debug) {
        manager.saveDebugSwitch(debug);
    }

    private void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static DiagnosisManager getInstance() {
        return DiagnosisManagerHolder.getInstance();
    }

    private boolean isEnabled() {
        return enabled;
    }

    // 查找同一诊断步骤的消息下标
    private int findStepIndex(List targetList, StepProvider provider) {
        // Steps are compared with ==, and null entries are skipped. Example: for [A(step X),
        // B(step Y)] and a new message of step X the result is 0; the callers then remove A and
        // append the new message, giving [B, new].
        for (int i = 0; i < targetList.size(); i++) {
            StepProvider stepMessage = (StepProvider) targetList.get(i);
            if (stepMessage == null) {
                continue;
            }

            if (stepMessage.getStep() == provider.getStep()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns null for a null or empty list, which the report reads as success. Otherwise each
     * message with a step adds a numbered reason and suggestion; the reason text depends on the
     * step's level: 1 uses the stored stack trace, 2 the two args, 3 a fixed text, and any other
     * level leaves the reason blank. Example: two messages give reason 1, suggestion 1, reason 2,
     * suggestion 2 in list order.
     */
    private String formatSteps(List targetList) {
        if (targetList == null || targetList.size() <= 0) {
            return null;
        }

        int index = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < targetList.size(); i++) {
            StepMessage stepMessage = (StepMessage) targetList.get(i);
            if (stepMessage == null) {
                continue;
            }

            DiagnosisStep step = stepMessage.getStep();
            if (step == null) {
                continue;
            }

            // Counts only entries that are written out, so skipped nulls leave no gaps in the
            // numbering.
            index++;
            sb.append("原因" + index + ":\n");

            int reasonLevel = step.getReasonLevel();
            if (reasonLevel == 1) {         // exception
                sb.append(step.getThrowableReason(stepMessage.getStackTrace()));
            } else if (reasonLevel == 2) {  //code
                sb.append(step.getErrorReason(stepMessage.getArg1(), stepMessage.getArg2()));
            } else if (reasonLevel == 3) {
                sb.append(step.getErrorReason());
            }


            sb.append("\n");
            sb.append("建议" + index + ":\n");
            sb.append(step.getSuggest());
            sb.append("\n");
        }

        return sb.toString();
    }

    public void clearAdConfigMessages() {
        adConfigMessages.clear();
    }

    public void clearAppIdMessages() {
        appIdMessages.clear();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Caches the app name and package name derived from the context at attach time.
     */
    public void attachContext(Context context) {
        this.context = context;
        appName = AndroidUtils.getAppName(context);
        packageName = AndroidUtils.getPackageName(context);
    }

    public void startDiagnosis(Context context, boolean enabled) {
        // Stores the application context, which outlives any single component the caller may have
        // passed in.
        attachContext(context.getApplicationContext());
        setEnabled(enabled);
        // All three actions go to one receiver: one runs the report, the other two turn the
        // persisted debug switch off or on.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.xiaomi.ad.mediation.diagnosis");
        filter.addAction("com.xiaomi.ad.mediation.diagnosis.disable");
        filter.addAction("com.xiaomi.ad.mediation.diagnosis.enable");
        getContext().registerReceiver(new DiagnosisReceiver(), filter);
    }

    // 保存调试的开关信息
    private void saveDebugSwitch(boolean debugOn) {
        // Uses the attached context, so this requires startDiagnosis to have run.
        if (prefStore == null) {
            prefStore = new PreferenceStore(context.getApplicationContext(), "_mi_ds");
        }

        prefStore.putValue("_mi_ds_sw", debugOn ? "_mi_open" : "_mi_off");
    }

    public boolean isDebugOn() {
        if (prefStore == null) {
            prefStore = new PreferenceStore(context.getApplicationContext(), "_mi_ds");
        }

        // A missing value defaults to off; only the exact open marker counts as on.
        String value = prefStore.getValue("_mi_ds_sw", "_mi_off");
        if (TextUtils.equals(value, "_mi_open")) {
            return true;
        }

        return false;
    }

    /**
     * Returns null when no ad space has been recorded. Each entry with a non-empty key gets a
     * header; an empty list is reported as a successful load, a non-empty one as a failure
     * followed by numbered reasons. Level 3 steps use fixed reason and suggestion texts, level 4
     * steps pass arg1 and arg2 to the reason and arg1 to the suggestion, and other levels leave
     * both blank.
     */
    private String buildAdLoadReport() {
        if (adLoadMessages == null || adLoadMessages.isEmpty()) {
            return null;
        }

        int index = 0;
        StringBuilder sb = new StringBuilder();
        Iterator iterator = adLoadMessages.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            if (entry == null) {
                continue;
            }

            String adSpaceKey = (String) entry.getKey();
            final List targetList = (List) entry.getValue();
            if (TextUtils.isEmpty(adSpaceKey)) {
                continue;
            }

            // Counts written ad spaces so that a blank line separates each one from the previous,
            // but none precedes the first.
            index++;
            if (index > 1) {
                sb.append("\n");
            }

            sb.append("~~~~~~~广告" + adSpaceKey + "加载");

            if (targetList == null || targetList.isEmpty()) {
                sb.append("成功~~~~~~~\n");
                continue;
            }

            sb.append("失败~~~~~~~\n");


            int adsLoadReasonIndex = 0;
            for (int i = 0; i < targetList.size(); i++) {
                final StepMessage adLoadMessage = (StepMessage) targetList.get(i);
                if (adLoadMessage == null) {
                    continue;
                }

                DiagnosisStep step = adLoadMessage.getStep();
                if (step == null) {
                    continue;
                }

                adsLoadReasonIndex++;
                if (adsLoadReasonIndex > 1) {
                    sb.append("\n");
                }

                sb.append("原因" + adsLoadReasonIndex + ":\n");
                int reasonLevel = step.getReasonLevel();
                if (reasonLevel == 3) {
                    sb.append(step.getErrorReason());
                } else if (reasonLevel == 4) {
                    sb.append(step.getErrorReason(adLoadMessage.getArg1(), adLoadMessage.getArg2()));
                }

                sb.append("\n");


                sb.append("建议" + adsLoadReasonIndex + ":\n");
                if (reasonLevel == 3) {
                    sb.append(step.getSuggest());
                } else if (reasonLevel == 4) {
                    sb.append(step.getSuggest(adLoadMessage.getArg1()));
                }

                sb.append("\n");
            }


        }

        return sb.toString();
    }

    // 开始检查
    private void reportDiagnosis() {
        // Does nothing unless enabled, so a report request before startDiagnosis or with diagnosis
        // off logs nothing.
        if (!isEnabled()) {
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(" \n==========================诊断报告==========================\n");

        // init
        sb.append("❶ 米盟SDK初始化");
        // The first three stages stop the report at the first failure: the partial text, ending in
        // a closing rule, is logged at once and later stages are not checked.
        String initReason = checkAppId();
        if (initReason == null) {
            sb.append("成功\n");
        } else {
            sb.append("失败\n");
            sb.append("原因:\n");
            sb.append(initReason);

            sb.append("建议：\n");
            sb.append("(1) 使用正确的AppId\n");
            sb.append("\n");
            sb.append("非常遗憾，为了您的广告可以正常展示请尽快修复以上问题哟！\n");
            sb.append("==========================================================\n");
        }

        if (initReason != null) {
            Log.e("Mediation-Diagnosis", sb.toString());
            return;
        }

        // appId
        sb.append("❷ 拉取AppId配置");
        String appIdReason = formatSteps(appIdMessages);
        if (appIdReason == null) {
            sb.append("成功\n");
        } else {
            sb.append("失败\n");
            sb.append(appIdReason);
            sb.append("\n");
            sb.append("非常遗憾，为了您的广告可以正常展示请尽快修复以上问题哟！\n");
            sb.append("==========================================================\n");
        }

        if (appIdReason != null) {
            Log.e("Mediation-Diagnosis", sb.toString());
            return;
        }

        // ad config
        sb.append("❸ 拉取广告配置");
        String adConfigReason = formatSteps(adConfigMessages);
        if (adConfigReason == null) {
            sb.append("成功\n");
        } else {
            sb.append("失败\n");
            sb.append(adConfigReason);
            sb.append("\n");
            sb.append("非常遗憾，为了您的广告可以正常展示请尽快修复以上问题哟！\n");
            sb.append("==========================================================\n");
        }

        if (adConfigReason != null) {
            Log.e("Mediation-Diagnosis", sb.toString());
            return;
        }


        // init dsp sdk
        sb.append("❹ 外部DSP初始化");
        // A DSP failure does not stop the report; it only changes the closing message.
        String dspReason = formatSteps(dspInitMessages);
        if (dspReason == null) {
            sb.append("成功\n");
        } else {
            sb.append("失败\n");
            sb.append(dspReason);
            sb.append("\n");
        }


        // Without a marked ad load the report ends here; the closing message is positive only if
        // the DSP stage passed.
        if (!adStarted) {
            sb.append("\n");
            if (dspReason == null) {
                sb.append("非常棒，您的广告可以正常加载了\n");
            } else {
                sb.append("非常遗憾，为了您的广告可以正常展示请尽快修复以上问题哟！\n");
            }

            sb.append("==========================================================\n");

            Log.e("Mediation-Diagnosis", sb.toString());
            return;
        }


        // load ad
        sb.append("❺ 加载广告");
        // Null only when no ad space has been recorded.
        String loadReason = buildAdLoadReport();
        if (loadReason == null) {
            sb.append("成功\n");
        } else {
            sb.append("一共失败" + adLoadMessages.size() + "条, 详情如下：\n");
            sb.append(loadReason);
            sb.append("\n\n");
            sb.append("非常遗憾，为了您的广告可以正常展示请尽快修复以上问题哟！\n");
            sb.append("==========================================================\n");
        }


        // The positive ending is added only when both the DSP and ad load stages passed.
        if (dspReason == null && loadReason == null) {
            sb.append("\n");
            sb.append("非常棒，您的广告可以正常加载了\n");
            sb.append("==========================================================\n");
        }

        Log.e("Mediation-Diagnosis", sb.toString());

    }


    /**
     * Returns a reason string only when an init message is set, its appId is the placeholder test
     * id, and the app's package is not the demo package; a missing init message counts as success.
     * Example: the test id in the demo package passes, while the test id in any other package
     * fails.
     */
    private String checkAppId() {
        if (initMessage == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();

        String appId = initMessage.getAppId();
        boolean debug = TextUtils.equals(getContext().getPackageName(), "com.xiaomi.ad.mimo_mediation.demo");


        if (TextUtils.equals(appId, "YOUR_TEST_APP_ID")
                && !debug) {
            sb.append("(1) SDK设置为线上环境，但使用的测试环境AppId: YOUR_TEST_APP_ID").append("\n");
            return sb.toString();
        }

        return null;
    }

    /**
     * Ignored until enabled, so loads begun before startDiagnosis never make the report show the
     * ad load stage.
     */
    public void markAdLoadStarted() {
        if (!isEnabled()) {
            return;
        }

        this.adStarted = true;
    }


    /**
     * Like the list writers, keeps one message per step for the key: a repeated step removes the
     * older entry and appends the new one at the end.
     */
    public void recordAdLoad(String adSpaceKey, StepMessage message) {
        if (!isEnabled()) {
            return;
        }

        List targetList = (List) adLoadMessages.get(adSpaceKey);
        if (targetList == null) {
            targetList = new ArrayList();
        }

        int index = findStepIndex(targetList, message);
        if (index >= 0) {
            targetList.remove(index);
        }

        targetList.add(message);
        // Put also stores a newly created list; for an existing key it keeps that key's original
        // position in the map.
        adLoadMessages.put(adSpaceKey, targetList);
    }

    /**
     * Removing the key drops the ad space from the report entirely; a later record re-adds it at
     * the end of the order.
     */
    public void clearAdLoad(String adSpaceKey) {
        if (!isEnabled()) {
            return;
        }

        adLoadMessages.remove(adSpaceKey);
    }


    /**
     * Replaces any earlier init message; only the latest one is checked by checkAppId.
     */
    public void writeInitMessage(InitMessage initMessage) {
        if (!isEnabled()) {
            return;
        }

        this.initMessage = initMessage;
    }

    /**
     * The three list writers share one rule: at most one message per step, with the newest last.
     */
    public void writeAdConfigMessage(StepMessage message) {
        if (!isEnabled()) {
            return;
        }

        int index = findStepIndex(adConfigMessages, message);
        if (index >= 0) {
            adConfigMessages.remove(index);
        }

        adConfigMessages.add(message);
    }

    public void writeAppIdMessage(StepMessage message) {
        if (!isEnabled()) {
            return;
        }

        int index = findStepIndex(appIdMessages, message);
        if (index >= 0) {
            appIdMessages.remove(index);
        }

        appIdMessages.add(message);
    }

    public void writeSdkInitMessage(StepMessage message) {
        if (!isEnabled()) {
            return;
        }

        int index = findStepIndex(dspInitMessages, message);
        if (index >= 0) {
            dspInitMessages.remove(index);
        }

        dspInitMessages.add(message);
    }

    /**
     * The instance is built when this class is first initialized, on the first getInstance call;
     * JVM class initialization makes that creation happen once even with concurrent callers.
     */
    public abstract static class DiagnosisManagerHolder {

        private static final DiagnosisManager instance;

        static {
            instance = new DiagnosisManager();
        }

        public static DiagnosisManager getInstance() {
            return instance;
        }
    }


    /**
     * Non-static, so it can pass the enclosing manager to the static forwarders.
     */
    public class DiagnosisReceiver extends BroadcastReceiver {

        private DiagnosisReceiver() {
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (ctx == null || intent == null) {
                return;
            }

            String action = intent.getAction();
            if (TextUtils.equals(action, "com.xiaomi.ad.mediation.diagnosis.disable")) {
                // Only the persisted switch changes; the in-memory enabled flag and the collected
                // messages are untouched.
                setDebugSwitch(DiagnosisManager.this, false);
                Log.e("Mediation-Diagnosis", "MimoNewSdk set debug off success");
            } else if (TextUtils.equals(action, "com.xiaomi.ad.mediation.diagnosis.enable")) {
                setDebugSwitch(DiagnosisManager.this, true);
                Log.e("Mediation-Diagnosis", "MimoNewSdk set debug on success");
            } else if (TextUtils.equals(action, "com.xiaomi.ad.mediation.diagnosis")) {
                (new Thread(new Runnable() {
                    // Moves report building off the receiver callback, which runs on the main
                    // thread; exceptions while building the report are logged here instead of
                    // ending the thread.
                    public void run() {
                        try {
                            runDiagnosis(DiagnosisManager.this);
                        } catch (Exception e) {
                            Log.e("Mediation-Diagnosis", "Diagnosis exception, " + e.getMessage());
                        }
                    }
                })).start();
            }

        }
    }


}
