/*
 * Adds nothing to Dialog beyond the constructor that takes a context.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * Plain dialog that holds a notice view.
 */
public class NoticeDialog extends Dialog {
    public NoticeDialog(Context context) {
        super(context);
    }
}
