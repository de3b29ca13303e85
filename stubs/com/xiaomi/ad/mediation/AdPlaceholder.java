package com.xiaomi.ad.mediation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/** Part of the ad-mediation stand-in: the plain placeholder every stand-in ad shows in place of real ad content. */
public class AdPlaceholder {
    public static TextView create(Context context, String word, int color) {
        TextView view = new TextView(context);
        view.setText(word);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 12, 24, 12);
        return view;
    }

    /** Covers the activity with a placeholder for the length of a short "video", then removes it and runs onEnd. */
    public static void showFullScreen(Activity activity, String word, int color, Runnable onEnd) {
        final TextView view = create(activity, word, color);
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ((ViewGroup) view.getParent()).removeView(view);
            onEnd.run();
        }, 1000);
    }
}
