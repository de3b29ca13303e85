/*
 * Base view for a notice shown inside an AlertDialog or a NoticeDialog, which ties the dialog's
 * back key to close reporting. Callers register the report and close listeners, then pass the
 * dialog to setDialog or setNoticeDialog, which installs a key listener on it. On a back key
 * release, that listener reads the subclass's notice config and orientation, reports the close,
 * notifies the close listener and then runs onNoticeClosed. Each setter and each key handler first
 * asks PatchHook whether a patch handles the call, and returns early if so.
 */
package app.notice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

import app.dialog.NoticeDialog;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

import app.listener.CloseListener;
import app.listener.NoticeReportListener;

import com.xiaomi.gamecenter.sdk.protocol.result.a_2;

/**
 * Subclasses supply the notice config and orientation that each close report and close callback
 * carries.
 */
public abstract class BaseNoticeView extends RelativeLayout {
    /**
     * setDialog stores this even when null, which drops the reference to an earlier dialog but
     * leaves that dialog's key listener in place.
     */
    protected AlertDialog dialog;
    protected NoticeDialog noticeDialog;
    /**
     * The key handler reads this field when the key arrives, so a listener set after the dialog
     * still receives the close.
     */
    public NoticeReportListener noticeReportListener;
    public CloseListener closeListener;

    public BaseNoticeView(Context context) {
        super(context);
    }

    /**
     * Called once per qualifying back key release, and the same result goes to both listeners.
     */
    public abstract a_2 getNoticeConfig();

    public abstract boolean isLandscape();

    public void setDialog(AlertDialog dialog) {
        // a hot patch may take over this method
        InvokeResult hook = PatchHook.invokeHook(new Object[]{dialog}, this, null, false, 1605,
                new Class[]{AlertDialog.class}, void.class);
        // When a patch handles the call, the field stays unchanged and no key listener is
        // installed.
        if (hook.handled) {
            return;
        }
        this.dialog = dialog;
        if (null != dialog) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The key code is boxed so it fits the Object array given to the hook, and the
                    // listener itself, not the view, is passed as the target.
                    Object[] objArr = {dialog, new Integer(keyCode), event};
                    InvokeResult hook = PatchHook.invokeHook(objArr, this, null, false, 1607,
                            new Class[]{DialogInterface.class, int.class, KeyEvent.class}, boolean.class);
                    if (hook.handled) {
                        // The patch's boolean decides whether the key event is consumed.
                        return ((Boolean) hook.result).booleanValue();
                    }
                    // only the first release of the back key closes the notice
                    if (keyCode != 4 || event.getAction() != 1 || event.getRepeatCount() != 0) {
                        // Returning false leaves other keys, key presses and repeats to the
                        // dialog's default handling.
                        return false;
                    }
                    // Fetched once, so the report and the close callback get the same config
                    // object.
                    a_2 noticeConfig = BaseNoticeView.this.getNoticeConfig();
                    if (BaseNoticeView.this.noticeReportListener != null) {
                        BaseNoticeView.this.noticeReportListener.reportClose(noticeConfig, BaseNoticeView.this.isLandscape());
                    }
                    if (BaseNoticeView.this.closeListener != null) {
                        BaseNoticeView.this.closeListener.onClose(noticeConfig, BaseNoticeView.this.isLandscape());
                        // Runs only when a close listener is set, so with just a report listener
                        // the subclass hook is skipped.
                        BaseNoticeView.this.onNoticeClosed();
                    }
                    // Consuming the release stops the dialog's own back handling from also acting
                    // on it, even when neither listener is set.
                    return true;
                }
            });
        }
    }

    public void setNoticeDialog(NoticeDialog noticeDialog) {
        // a hot patch may take over this method
        InvokeResult hook = PatchHook.invokeHook(new Object[]{noticeDialog}, this, null, false, 1606,
                new Class[]{NoticeDialog.class}, void.class);
        if (hook.handled) {
            return;
        }
        // Same flow as setDialog for the NoticeDialog field, with its own hook ids for the setter
        // and the key handler.
        this.noticeDialog = noticeDialog;
        if (null != noticeDialog) {
            noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    Object[] objArr = {dialog, new Integer(keyCode), event};
                    InvokeResult hook = PatchHook.invokeHook(objArr, this, null, false, 1608,
                            new Class[]{DialogInterface.class, int.class, KeyEvent.class}, boolean.class);
                    if (hook.handled) {
                        return ((Boolean) hook.result).booleanValue();
                    }
                    // only the first release of the back key closes the notice
                    if (keyCode != 4 || event.getAction() != 1 || event.getRepeatCount() != 0) {
                        return false;
                    }
                    a_2 noticeConfig = BaseNoticeView.this.getNoticeConfig();
                    if (BaseNoticeView.this.noticeReportListener != null) {
                        BaseNoticeView.this.noticeReportListener.reportClose(noticeConfig, BaseNoticeView.this.isLandscape());
                    }
                    if (BaseNoticeView.this.closeListener != null) {
                        BaseNoticeView.this.closeListener.onClose(noticeConfig, BaseNoticeView.this.isLandscape());
                        BaseNoticeView.this.onNoticeClosed();
                    }
                    return true;
                }
            });
        }
    }

    public void setOnNoticeReportListener(NoticeReportListener noticeReportListener) {
        this.noticeReportListener = noticeReportListener;
    }

    public void setOnCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Empty by default; subclasses override it to react after the close listener has run.
     */
    public void onNoticeClosed() {
    }
}
