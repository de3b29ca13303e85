/*
 * Shows toasts chosen by message code, sent to the single static instance. init must run before
 * getInstance returns anything but null, and it must run on a thread with a Looper, because the
 * no-argument Handler constructor binds to the calling thread's looper. Codes 18 and 20 look up a
 * named string resource through the Context carried in msg.obj. Code 21 shows msg.obj itself as
 * text on the app context. Other codes are ignored.
 */
package toast;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.SdkContext;

import app.hotfix.PatchHook;
import app.notice2.ResourceLookup;

/**
 * 弹一下吐丝
 */
public class ToastHandler extends Handler {

    private static ToastHandler instance;
    private Context context;

    private ToastHandler(Context context) {
        this.context = context;
    }

    public static ToastHandler getInstance() {
        return instance;
    }

    public static void init(Context context) {
        if (PatchHook.invokeHook(new Object[]{context}, null, null, true, 2115, new Class[]{Context.class}, Void.TYPE).handled) {
            return;
        }
        instance = new ToastHandler(context);
    }

    @Override
    public void handleMessage(final Message msg) {
        if (PatchHook.invokeHook(new Object[]{msg}, this, null, false, 2116, new Class[]{Message.class}, Void.TYPE).handled) {
            return;
        }
        // The stored context is used only for this check; the toasts use msg.obj or the app
        // context instead.
        if (context == null) {
            return;
        }
        switch (msg.what) {
            case 18:
                if (msg.obj != null) {
                    // msg.obj must be a Context here or the cast throws. Code 18 passes the
                    // resource id straight to makeText, while code 20 first resolves it to a
                    // String.
                    Toast.makeText((Context) msg.obj, ResourceLookup.getStringId((Context) msg.obj, "no_url"), Toast.LENGTH_LONG).show();
                    return;
                }
                return;
            case 20:
                if (msg.obj != null) {
                    Toast.makeText((Context) msg.obj, ((Context) msg.obj).getString(ResourceLookup.getStringId((Context) msg.obj, "download_fail")), Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 21:
                if (msg.obj != null) {
                    // Code 21 expects msg.obj to be the message text itself, shown with the
                    // application context.
                    Toast.makeText(SdkContext.getAppContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
