package com.xiaomi.gamecenter.sdk.web.webview;

import android.content.Context;
import android.widget.ProgressBar;

/** Replacement for the game-center SDK's page progress bar: a horizontal bar up to 100. */
public class MiProgressView extends ProgressBar {
    public MiProgressView(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
