/*
 * A dialog body inflated from the layout mio_dialog_verify_visitor into this RelativeLayout,
 * offering a verify button and a visitor button. Both buttons report to the one listener given to
 * the constructor. That listener tells them apart by comparing the clicked view's id with
 * getVerifyBtnId or getVisitorBtnId. Ids are looked up by name through ResourceLookup, and each
 * method may first be taken over by PatchHook.
 */
package app.verify;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.notice2.ResourceLookup;

import app.hotfix.PatchHook;
import app.hotfix.InvokeResult;

public class VisitorView extends RelativeLayout {
    private OnClickListener listener;
    private TextView verifyButton;
    private TextView visitorButton;

    public VisitorView(Context context, OnClickListener listener) {
        super(context);
        this.listener = listener;
        initViews();
    }

    /**
     * Called from the constructor; both id getters rely on it having set the two button fields.
     */
    private void initViews() {
        // an installed patch may take over this call
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[0], this, null, false, 2081, new Class[0], Void.TYPE);
        if (invokeResult.handled) return;
        // With this view as root, the layout is attached here and the returned view is this layout
        // itself.
        View view = LayoutInflater.from(this.getContext()).inflate(ResourceLookup.getLayoutId(this.getContext(),"mio_dialog_verify_visitor"), this);
        verifyButton = (TextView)view.findViewById(ResourceLookup.getViewId(this.getContext(),"mio_dialog_verify_visitor_verify"));
        verifyButton.setOnClickListener(listener);
        visitorButton = (TextView)view.findViewById(ResourceLookup.getViewId(this.getContext(),"mio_dialog_verify_visitor_visitor"));
        visitorButton.setOnClickListener(listener);
    }

    public int getVerifyBtnId() {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[0], this, null, false, 2082, new Class[0], Integer.TYPE);
        if (invokeResult.handled) return (Integer)invokeResult.result;
        return verifyButton.getId();
    }

    public int getVisitorBtnId() {
        InvokeResult invokeResult = PatchHook.invokeHook(new Object[0], this, null, false, 2083, new Class[0], Integer.TYPE);
        if (invokeResult.handled) return (Integer)invokeResult.result;
        return visitorButton.getId();
    }

}
