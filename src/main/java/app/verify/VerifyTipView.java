/*
 * A dialog body inflated from the layout mio_dialog_verify_tip into this RelativeLayout, showing a
 * tip text with a verify button and a back button. Both buttons share the one listener passed to
 * the constructor, so that listener tells them apart by comparing the clicked view's id with
 * getVerifyBtnId and getOkBtnId. Layout and view ids are looked up by name through ResourceLookup.
 * The text setters keep the layout's defaults when given empty text, and every method may first be
 * taken over by PatchHook.
 */
package app.verify;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.notice2.ResourceLookup;

import app.hotfix.PatchHook;
import app.hotfix.InvokeResult;

public class VerifyTipView extends RelativeLayout {
    private Context context;
    private OnClickListener listener;
    private TextView verifyButton;
    private TextView okButton;
    private TextView tipText;

    public VerifyTipView(Context context, OnClickListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initViews();
    }

    /**
     * Runs from the constructor; the id getters and text setters rely on it having set the three
     * view fields.
     */
    private void initViews() {
        // an installed patch may take over this call
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[0], this, null, false, 2076, new Class[0], Void.TYPE);
        if (invokeResult.handled) return;
        // Passing this view as root attaches the inflated layout here, so the returned view is
        // this layout itself and findViewById searches its children.
        View view = LayoutInflater.from(this.getContext()).inflate(ResourceLookup.getLayoutId(this.getContext(),"mio_dialog_verify_tip"), this);
        verifyButton = (TextView)view.findViewById(ResourceLookup.getViewId(this.getContext(),"mio_dialog_verify_tips_verify"));
        verifyButton.setOnClickListener(listener);
        okButton = (TextView)view.findViewById(ResourceLookup.getViewId(this.getContext(),"mio_dialog_verify_tips_backBtn"));
        okButton.setOnClickListener(listener);
        tipText = (TextView)view.findViewById(ResourceLookup.getViewId(this.getContext(),"mio_dialog_verify_tips_tipsTextView"));
    }

    public int getOkBtnId() {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[0], this, null, false, 2080, new Class[0], Integer.TYPE);
        if (invokeResult.handled) return (Integer)invokeResult.result;
        return okButton.getId();
    }

    public int getVerifyBtnId() {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[0], this, null, false, 2079, new Class[0], Integer.TYPE);
        if (invokeResult.handled) return (Integer)invokeResult.result;
        return verifyButton.getId();
    }

    public void setOkBtnText(String text) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{text}, this, null, false, 2078, new Class[]{String.class}, Void.TYPE);
        if (invokeResult.handled) return;
        // Null or empty text is ignored, keeping whatever text the layout or an earlier call set.
        if (!TextUtils.isEmpty(text))
            okButton.setText(text);
    }

    public void setTipText(String text) {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[]{text}, this, null, false, 2077, new Class[]{String.class}, Void.TYPE);
        if (invokeResult.handled) return;
        if (!TextUtils.isEmpty(text))
            tipText.setText(text);
    }

}
