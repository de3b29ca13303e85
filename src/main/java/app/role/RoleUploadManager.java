/*
 * Uploads a game role on a dedicated background thread. One shared instance owns a HandlerThread
 * and a RoleHandler bound to its looper. uploadRole stores the role in a static field and posts a
 * message that carries the AppInfo2 in its Bundle. The handler thread then calls
 * MessageFactory.uploadGameRole and reports a statistics event chosen by the return code. Because
 * the role lives in one shared static field, a second uploadRole made before the first message is
 * handled overwrites it. Both messages then upload the later role.
 */
package app.role;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.xiaomi.gamecenter.sdk.SdkEvents;
import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.log.StatisticsLogger;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

import app.model2.AppInfo2;
import app.model2.RoleInfo;
import app.request.MessageFactory;
import app.track.SdkEvent;
import app.track.StatsReporter;

public class RoleUploadManager {

    private final String TAG = "RoleUploadManager";
    private final int MSG_ROLE_UPLOAD = 1;
    private final String ENTRY_KEY = "AppEntry";

    private final Handler handler;
    private boolean enabled = true;

    /**
     * Each construction starts a thread that runs until its looper quits, and the holder below
     * creates exactly one instance.
     */
    private RoleUploadManager() {
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new RoleHandler(handlerThread.getLooper());
    }

    /**
     * INSTANCE is built when SingletonHolder is first initialized, which is the first unhandled
     * getInstance call. JVM class initialization makes that creation happen once, even across
     * threads.
     */
    public abstract static class SingletonHolder {

        private static final RoleUploadManager INSTANCE = new RoleUploadManager();

    }

    public static RoleUploadManager getInstance() {
        // The static hook gets a null target. When handled, its result replaces the holder's
        // instance.
        InvokeResult hookResult = PatchHook.invokeHook(new Object[0], null, null, true, 1056, new Class[0], RoleUploadManager.class);
        if (hookResult.handled) {
            return (RoleUploadManager) hookResult.result;
        }
        return SingletonHolder.INSTANCE;
    }

    public void reset() {
        enabled = true;
    }

    /**
     * Written on the caller's thread and read on the handler thread. It is never cleared after an
     * upload.
     */
    private static RoleInfo pendingRole;

    /**
     * Hands a role to the upload thread; the AppInfo2 travels in the message under ENTRY_KEY.
     */
    public void uploadRole(RoleInfo roleInfo, AppInfo2 appInfo) {
        // Set before sendMessage, so the handler sees this role when it processes the message.
        pendingRole = roleInfo;
        Message msg = handler.obtainMessage(MSG_ROLE_UPLOAD);
        Bundle bundle = new Bundle();
        // putParcelable requires AppInfo2 to be Parcelable.
        bundle.putParcelable(ENTRY_KEY, appInfo);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * A non-static inner class, so it reads the outer instance's TAG, MSG_ROLE_UPLOAD and
     * ENTRY_KEY.
     */
    public class RoleHandler extends Handler {

        public RoleHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            // Overriding dispatchMessage lets the hook and the upload case run before normal
            // dispatch. Any other what value goes to super.dispatchMessage.
            InvokeResult hookResult = PatchHook.invokeHook(new Object[]{msg}, this, null, false, 1058, new Class[]{Message.class}, Void.TYPE);
            if (hookResult.handled) {
                return;
            }
            if (msg.what == MSG_ROLE_UPLOAD) {
                Logger.info(TAG, "Role_upload_start");
                if (null != msg.getData()) {
                    if (msg.getData().containsKey(ENTRY_KEY)) {
                        AppInfo2 appInfo = msg.getData().getParcelable(ENTRY_KEY);
                        // Sends only when the bundle holds a non-null AppInfo2 and the static
                        // pendingRole is set. Otherwise nothing is sent, but the end log and the
                        // "role" report below still run.
                        if (appInfo != null && pendingRole != null) {
                            StatsReporter.reportEvent(new SdkEvent.SdkEventBuilder().setNum(2325).build());
                            Logger.info(TAG, "RoleHandler_uploadRole_by_local_begin");
                            // A blocking call on the handler thread. Queued uploads are processed
                            // one at a time, in the order they were posted.
                            int ret = MessageFactory.uploadGameRole(pendingRole, appInfo);
                            Logger.info(TAG, "RoleHandler_uploadRole_by_local_end_ret:" + ret);
                            if (ret == 200) {
                                Logger.info(TAG, "RoleHandler_uploadRole_by_local_success_return_to_CP");
                                StatsReporter.reportEvent(new SdkEvent.SdkEventBuilder().setNum(2328).build());
                            } else {
                                Logger.info(TAG, "RoleHandler_uploadRole_by_local_fail_return_to_CP" +
                                        "_retCode=" + ret);
                                // Any non-200 code reports 2329 with the code as machine id; for
                                // example, ret 500 reports machineId "500". For ret 0, the builder
                                // is replaced by a plain 2340 event with no machine id.
                                SdkEvent.SdkEventBuilder builder = new SdkEvent.SdkEventBuilder()
                                        .setNum(2329).setMachineId(String.valueOf(ret));
                                if (ret == 0) {
                                    builder = new SdkEvent.SdkEventBuilder()
                                            .setNum(2340);
                                }
                                StatsReporter.reportEvent(builder.build());
                            }
                        }
                    }
                }
                Logger.info(TAG, "RoleHandler_MSG_ROLO_UPLOAD_end");
                // Runs for every MSG_ROLE_UPLOAD message, whether or not an upload was attempted.
                StatisticsLogger.getInstance().report(SdkEvents.event.getSource(), "role");
            } else {
                super.dispatchMessage(msg);
            }
        }
    }

}
