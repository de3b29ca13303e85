package com.xiaomi.gamecenter.sdk.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.xiaomi.gamecenter.sdk.l_2;

import java.util.ArrayList;
import java.util.List;

import app.verify.VerifyHelper;
import verify.VerifyListener;
import verify.VerifyWebFragment;

/** Replacement for the game-center SDK's verify screen: hosts VerifyWebFragment and hands its outcome to the kept callbacks. */
public class MiVerifyActivity extends Activity implements VerifyListener {
    private VerifyWebFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            fragment = new VerifyWebFragment();
            fragment.setArguments(getIntent().getBundleExtra("_bundle_info"));
            fragment.setListener(this);
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment, "VerifyWebView").commit();
        } else {
            fragment = (VerifyWebFragment) getFragmentManager().findFragmentByTag("VerifyWebView");
            fragment.setListener(this);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (fragment.isAdded() && fragment.getKeyListener().onKey(fragment.getView(), event.getKeyCode(), event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onVerifyFinish() {
        for (l_2 callback : callbacks()) {
            callback.onSuccess();
        }
        done();
    }

    @Override
    public void onVerifyCancel() {
        for (l_2 callback : callbacks()) {
            callback.b();
        }
        done();
    }

    private static List<l_2> callbacks() {
        return new ArrayList<l_2>(VerifyHelper.getCallbacks());
    }

    private void done() {
        VerifyHelper.clearCallbacks();
        finish();
    }
}
