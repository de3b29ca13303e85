/*
 * Turns anti-addiction state changes into prompts for the user. onAntiStateChanged, the
 * AntiStateListener callback, picks one of four actions for each state: a blocking dialog through
 * AntiManager, a scrolling banner built by showMarqueeAlert, a background visitor check that may
 * end the process, or nothing. A banner is packed into JSON with a jump URL and passed to
 * postMarqueeMessage. That method wraps it and sends it through sendBroadcastToJar on an action
 * derived from the host package name. Dialogs and banners both report a page event through
 * StatsReporter afterwards.
 */
package sdk.zenvario;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.xiaomi.gamecenter.sdk.anti.MiAntiState;
import com.xiaomi.gamecenter.sdk.log.g_2;
import app.notice2.ResourceLookup;
import com.xiaomi.gamecenter.sdk.utils.v_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

import app.anti.AntiStateManager;
import app.anti.TimeFormatter;
import app.zenvario.report.PlayTimeInfo;
import app.executor.ExecutorHolder;
import app.dialog.AntiManager;
import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;
import app.track.PageEvent;
import app.track.StatsReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenvaRioNotifier implements AntiStateListener {
    /**
     * Used for resources, resource id lookups, the lazy AntiManager init and the broadcasts.
     */
    private Context context;
    /**
     * May be null, in which case the visitor-out-of-time state does nothing.
     */
    private VisitorChecker visitorChecker;

    public ZenvaRioNotifier(Context context, VisitorChecker visitorChecker) {
        this.context = context;
        this.visitorChecker = visitorChecker;
    }

    /**
     * Called only from the background task in onAntiStateChanged, so an implementation may block.
     */
    public interface VisitorChecker {
        boolean isVisitor();
    }

    /**
     * A handled patch hook supplies the string; otherwise it looks up the string resource id by
     * name through ResourceLookup.getStringId and reads it from the given resources.
     */
    private String getLocalizedString(Resources resources, String stringName) {
        InvokeResult result = PatchHook.invokeHook(new Object[]{resources, stringName}, this, null, false, 356,
                new Class[]{Resources.class, String.class}, String.class);
        if (result.handled) {
            return (String) result.result;
        }
        return resources.getString(ResourceLookup.getStringId(this.context, stringName));
    }

    /**
     * The broadcast type is always put in the intent, while the message is added only when it is
     * non-empty; otherwise the logged content stays empty. The action is the given package plus
     * ".jar.mifloat.message", so the package "com.example.game" yields
     * "com.example.game.jar.mifloat.message".
     */
    public static void sendBroadcastToJar(Context context, String broadcastType, String broadcastMessage,
                                    String packageName) {
        // Every patched method first offers its call to PatchHook.invokeHook; a handled result replaces
        // the rest of the body, including its return value.
        if (PatchHook.invokeHook(new Object[]{context, broadcastType, broadcastMessage, packageName}, null, null, true, 359,
                new Class[]{Context.class, String.class, String.class, String.class}, void.class).handled) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("broadcast_type", broadcastType);
        String messageContent = "";
        if (!TextUtils.isEmpty(broadcastMessage)) {
            intent.putExtra("broadcast_messgae", broadcastMessage);
            messageContent = new String(v_2.b(broadcastMessage));
        }
        intent.setAction(packageName + ".jar.mifloat.message");
        context.sendBroadcast(intent);
        g_2.b("sendBroadcastToJar========>type:" + broadcastType + "====action:" + intent.getAction() + "\n message:"
                + messageContent);
    }

    /**
     * Builds a banner only for the two night warnings and the two daily warnings; any other state
     * returns before anything is built or sent. antiType is passed through unchanged into the jump
     * URL.
     */
    private void showMarqueeAlert(MiAntiState state, PlayTimeInfo playTimeInfo, String antiType) {
        if (PatchHook.invokeHook(new Object[]{state, playTimeInfo, antiType}, this, null, false, 357,
                new Class[]{MiAntiState.class, PlayTimeInfo.class, String.class}, void.class).handled) {
            return;
        }
        Resources resources = context.getResources();
        String title = getLocalizedString(resources, "anti_addiction_tired");
        String content = "";
        String buttonText = getLocalizedString(resources, "anti_addiction_ok");
        int imgResId = 0;
        // True only when the visitor flag is 1, and written as the visitor parameter of the jump
        // URL.
        boolean showCancel = playTimeInfo.getVisitorFlag() == 1;
        long remainTime = 0;
        String antiDescription = "";

        String trackEvent = "";

        switch (state) {
            case STATE_10_MIN_TO_10_PM:
                imgResId = ResourceLookup.getDrawableId(context, "anti_time_limit_icon");
                title = getLocalizedString(resources, "anti_addiction_night_late");
                // The night template receives the night start and end formatted by
                // TimeFormatter.formatDuration, followed by the minutes left.
                content = String.format(Locale.getDefault(),
                        getLocalizedString(resources, "anti_addiction_daily_time_left"),
                        TimeFormatter.formatDuration(SdkConfig.nightStartTime), TimeFormatter.formatDuration(SdkConfig.nightEndTime),
                        10);

                antiDescription = String.format(Locale.getDefault(),
                        getLocalizedString(resources, "anti_addiction_time_left_new"), 10);
                remainTime = 10;

                trackEvent = "view_show_10_min_forbidden_marquee";
                break;
            case STATE_20_MIN_TO_10_PM:
                imgResId = ResourceLookup.getDrawableId(context, "anti_time_limit_icon");
                title = getLocalizedString(resources, "anti_addiction_night_late");
                content = String.format(Locale.getDefault(),
                        getLocalizedString(resources, "anti_addiction_daily_time_left"),
                        TimeFormatter.formatDuration(SdkConfig.nightStartTime), TimeFormatter.formatDuration(SdkConfig.nightEndTime),
                        20);

                antiDescription = String.format(Locale.getDefault(),
                        getLocalizedString(resources, "anti_addiction_time_left_new"), 20);
                remainTime = 20;

                trackEvent = "view_show_20_min_forbidden_marquee";

                break;
            case STATE_20_MIN_LEFT:
                imgResId = ResourceLookup.getDrawableId(context, "anti_duration_limit_icon");
                // Minutes already played equal the limit converted from milliseconds to minutes,
                // minus the 20 left. A limit of 5,400,000 ms gives 90 / 60-minute division steps,
                // so 70 used and 20 left.
                content = String.format(Locale.getDefault(),
                        getLocalizedString(resources, "anti_addiction_today_time_left"),
                        playTimeInfo.getLimitTime() / 1000 / 60 - 20, 20);

                antiDescription = String.format(Locale.getDefault(),
                        getLocalizedString(resources, "anti_addiction_time_left"), 20);
                remainTime = 20;

                trackEvent = "view_show_20_min_left_marquee";
                break;
            case STATE_10_MIN_LEFT:
                imgResId = ResourceLookup.getDrawableId(context, "anti_duration_limit_icon");
                // Same calculation with 10 minutes left, so a 90-minute limit yields 80 used and
                // 10 left.
                content = String.format(Locale.getDefault(),
                        getLocalizedString(resources, "anti_addiction_today_time_left"),
                        playTimeInfo.getLimitTime() / 1000 / 60 - 10, 10);

                antiDescription = String.format(Locale.getDefault(),
                        getLocalizedString(resources, "anti_addiction_time_left"), 10);
                remainTime = 10;

                trackEvent = "view_show_10_min_left_marquee";
                break;
            default:
                return;
        }

        // jumpUrl stays null if UTF-8 encoding fails, and the empty check below then drops the
        // banner.
        String jumpUrl = null;
        try {
            // Title, content and button text are URL-encoded, while the package name and antiType
            // are inserted as they are. The click type is fixed at 1, state is the state's integer
            // code, visitor is true or false, and remainTime is the minute count as text.
            jumpUrl = String.format(
                    Locale.getDefault(), "mioauthsdk://open_anti_alert?titleRes=%d&title=%s"
                            + "&content=%s&okText=%s&clickType=%d&state=%d&visitor=%s&packageName=%s" + "&antiType=%s&remainTime=%s",
                    imgResId, URLEncoder.encode(title, "utf-8"), URLEncoder.encode(content, "utf-8"),
                    URLEncoder.encode(buttonText, "utf-8"), 1, state.toInt(), showCancel, playTimeInfo.getPackageName(),
                    antiType, remainTime + "");
            // The user id is appended after formatting, outside the template.
            jumpUrl = jumpUrl + "&us=" + playTimeInfo.getUserId();
        } catch (UnsupportedEncodingException e) {

        }

        if (TextUtils.isEmpty(jumpUrl)) {
            return;
        }

        // The id includes the state's integer, so banners for different states get different ids.
        // If any put fails, the banner is dropped and no event is reported.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", "anti_marquee_" + state.toInt());
            jsonObject.put("notice", v_2.a(antiDescription.getBytes()));
            jsonObject.put("url", jumpUrl);
            jsonObject.put("hideIcon", true);
        } catch (JSONException e) {
            return;
        }

        // The page event is reported even when postMarqueeMessage drops the banner because no game
        // is in the foreground.
        postMarqueeMessage(jsonObject, playTimeInfo.getPackageName());

        StatsReporter.reportClick(
                new PageEvent.PageEventBuilder().setCurPageName("view_show_anti_marquee").setCurPageEventName(trackEvent)
                        .setFuid(playTimeInfo.getUserId() + "").build());
    }

    /**
     * The banner is broadcast only while a game is in the foreground; without one it is logged
     * and dropped.
     */
    private void postMarqueeMessage(final JSONObject object, String packageName) {
        if (PatchHook.invokeHook(new Object[]{object, packageName}, this, null, false, 358,
                new Class[]{JSONObject.class, String.class}, void.class).handled) {
            return;
        }

        g_2.c("MiAntiSDK", packageName + " show alert view ");

        // The foreground package is read through the facade, so a hook on getCurrentPackageName
        // decides whether the banner goes out.
        if (!TextUtils.isEmpty(SdkFacade.getCurrentPackageName())) {
            JSONObject root = new JSONObject();
            try {
                root.put("marqueeMsg", object);
            } catch (JSONException e) {
                return;
            }
            // The banner object is nested under "marqueeMsg", passed through v_2.a and sent with
            // the host's own package name as the action prefix.
            sendBroadcastToJar(context, "marquee_message", v_2.a(root.toString().getBytes()),
                    context.getPackageName());
        }
    }

    /**
     * The initial values describe the out-of-time dialog: a milk image, the please-rest title,
     * content naming the daily limit in minutes, the configured rest hint as the button, click
     * type 2 and antiType "local". Cases that break out of the switch override only what they
     * need, then show the dialog and report trackEvent. Cases that return show a banner, start the
     * visitor check or do nothing.
     */
    @Override
    public void onAntiStateChanged(String packageName, MiAntiState state, PlayTimeInfo playTimeInfo) {
        if (PatchHook.invokeHook(new Object[]{packageName, state, playTimeInfo}, this, null, false, 355,
                new Class[]{String.class, MiAntiState.class, PlayTimeInfo.class}, void.class).handled) {
            return;
        }
        g_2.c("MiAntiSDK", packageName + " onAntiStateChanged : " + state);

        // AntiManager is initialized on first use here, so it is ready before any dialog is shown.
        if (! AntiManager.getInstance().isInitialized()) {
            AntiManager.getInstance().init(context);
        }

        Resources resources = context.getResources();

        int imgResId = ResourceLookup.getDrawableId(context, "anti_addiction_milk");
        String title = getLocalizedString(resources, "anti_addiction_please_rest");
        // For example, a limit of 3,600,000 ms puts 60 in the content.
        String content = String.format(Locale.getDefault(),
                getLocalizedString(resources, "anti_addiction_no_time_left"), (playTimeInfo.getLimitTime() / 1000 / 60));
        String buttonText = SdkConfig.restHint;

        long remainTime = 0;

        String trackEvent = "";
        String antiType = "local";

        int clickType = 2;

        switch (state) {
            // Uses click type 1 with a play-again button, and shows the limit minutes minus 5 as
            // the time already used.
            case STATE_5_MIN_LEFT:
                imgResId = ResourceLookup.getDrawableId(context, "anti_duration_limit_icon");
                title = getLocalizedString(resources, "anti_addiction_tired");
                content = String.format(Locale.getDefault(),
                        getLocalizedString(resources, "anti_addiction_today_time_left"),
                        playTimeInfo.getLimitTime() / 1000 / 60 - 5, 5);
                buttonText = getLocalizedString(resources, "anti_addiction_play_again_for_a_while");

                remainTime = 5;

                clickType = 1;
                trackEvent = "view_dialog_5_left_dialog";
                antiType = "local";
                break;
            // Keeps the initial image, title, content and rest button; only antiType becomes
            // "normal" and the event name is set.
            case STATE_NO_TIME_LEFT:
                clickType = 2;
                antiType = "normal";
                trackEvent = "view_dialog_no_time_dialog";
                break;
            // The 10- and 20-minute night warnings and the 10- and 20-minute daily warnings become
            // banners with antiType "server" or "local", and they never reach the dialog.
            case STATE_10_MIN_TO_10_PM:
                showMarqueeAlert(state, playTimeInfo, "server");
                return;
            case STATE_5_MIN_TO_10_PM:
                imgResId = ResourceLookup.getDrawableId(context, "anti_time_limit_icon");
                title = getLocalizedString(resources, "anti_addiction_night_late");
                // Uses the "_new" night template, which takes only the minute count, whereas the
                // night banners also show the night window.
                content = String.format(Locale.getDefault(),
                        getLocalizedString(resources, "anti_addiction_daily_time_left_new"), 5);

                buttonText = getLocalizedString(resources, "anti_addiction_play_again_for_a_while");

                antiType = "server";
                remainTime = 5;

                clickType = 1;

                trackEvent = "view_show_5_min_forbidden_dialog";
                break;
            // Fixed strings replace the image, title and content, so no minute count appears in
            // this dialog.
            case STATE_CAN_NOT_PLAY:
                imgResId = ResourceLookup.getDrawableId(context, "anti_addiction_tree");
                title = getLocalizedString(resources, "anti_addiction_grown_healthy");
                content = getLocalizedString(resources, "anti_addiction_cannot_play_new");
                clickType = 2;
                antiType = "normal";

                trackEvent = "view_dialog_forbidden_dialog";
                break;
            case STATE_20_MIN_TO_10_PM:
                showMarqueeAlert(state, playTimeInfo, "server");
                return;
            // Runs only while a game is in the foreground and a checker was supplied; the check happens
            // on a background executor because isVisitor may block.
            case STATE_VISITOR_NO_TIME_LEFT:
                if (!TextUtils.isEmpty(SdkFacade.getCurrentPackageName()) && visitorChecker != null) {
                    ExecutorHolder.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (PatchHook.invokeHook(new Object[0], this, null, false, 360, new Class[0],
                                    void.class).handled) {
                                return;
                            }
                            // A visitor only has the state source cleared; a non-visitor has
                            // its activities finished and then the process is killed.
                            if (visitorChecker.isVisitor()) {
                                AntiStateManager.getInstance().setStateSource(null);
                            } else {
                                SdkFacade.clearActivities();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }
                    });
                }
                // Returns in every path, so this state never shows a dialog or reports an event.
                return;
            // Foreground and background changes produce no prompt.
            case STATE_APP_FOREGROUND:
                return;
            case STATE_APP_BACKGROUND:
                return;
            case STATE_20_MIN_LEFT:
                showMarqueeAlert(state, playTimeInfo, "local");
                return;
            case STATE_10_MIN_LEFT:
                showMarqueeAlert(state, playTimeInfo, "local");
                return;
            // Any other state ends here without a prompt.
            default:
                g_2.g("ignore");
                return;
        }

        // A visitor flag of 1 is passed as the visitor argument. remainTime stays 0 except in the
        // two 5-minute states, where it is 5.
        AntiManager.getInstance().showDialog(packageName, imgResId, title, content, buttonText, clickType,
                playTimeInfo.getVisitorFlag() == 1, antiType, remainTime);

        // The event name is the one set by the case that reached this point, and fuid is the user
        // id as text.
        StatsReporter.reportClick(new PageEvent.PageEventBuilder().setCurPageName("view_show_anti_dialog")
                .setCurPageEventName(trackEvent).setFuid(playTimeInfo.getUserId() + "").build());
    }
}
