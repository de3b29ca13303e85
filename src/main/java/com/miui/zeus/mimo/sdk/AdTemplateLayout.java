/*
 * Abstract base for inflated ad template layouts. Once inflation finishes, it lets the subclass
 * bind its views and then rounds the app icon. It creates a VideoView on first request and places
 * it so it fills the image/video container. While measuring, it shrinks the brand text to the
 * width of its full text. When the screen orientation is set, it repositions the video tips
 * container.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;
import com.miui.zeus.mimo.sdk.view.MimoTemplateVideoTipsView;

public abstract class AdTemplateLayout extends EventRecordRelativeLayout implements NativeTemplateView {

    /**
     * Created once by getVideoView and returned on every later call.
     */
    private VideoView videoView;
    /**
     * Written by setScreenOrientation and read back through getOrientation; compared against
     * Configuration.ORIENTATION_LANDSCAPE.
     */
    public int orientation;

    public AdTemplateLayout(Context context) {
        super(context);
    }

    public AdTemplateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdTemplateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called from onFinishInflate before applyAppIconOutline, so a subclass must resolve its views
     * here, including the one returned by getAppIconView.
     */
    public abstract void initViews();

    @Override
    public int getAppIconRoundingRadius() {
        // 13.1 dp converted to pixels for the current display density; used as the icon's outline
        // corner radius.
        return AndroidUtils.dp2px(getContext(), 13.1f);
    }

    @Override
    public EventRecordRelativeLayout getAdContainer() {
        return this;
    }

    @Override
    public VideoView getVideoView() {
        if (videoView != null) {
            return videoView;
        }
        videoView = new VideoView(getContext());
        ViewGroup imageVideoContainer = getImageVideoContainer();
        if (imageVideoContainer != null) {
            // Clears whatever the container held before, so the video replaces the existing
            // content. If there is no container, the VideoView is still created and cached but
            // never attached.
            imageVideoContainer.removeAllViews();
            // The container receives FrameLayout params that fill it and center the video.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            imageVideoContainer.addView(videoView, lp);
        }
        return videoView;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        applyAppIconOutline();
    }

    /**
     * Outline providers and outline clipping exist only from API level 21.
     */
    @RequiresApi(api = 21)
    public void applyAppIconOutline() {
        View icon = getAppIconView();
        if (icon != null) {
            // Clipping to the outline makes the icon draw only inside the rounded shape built from
            // the radius above.
            icon.setOutlineProvider(new RoundOutlineProvider(getAppIconRoundingRadius()));
            icon.setClipToOutline(true);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first, so the brand view's measured width is available below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getSize(heightMeasureSpec);
        // A zero size gives no bound to compare against, so the brand adjustment is skipped.
        if (maxWidth <= 0 || maxHeight <= 0) {
            return;
        }
        // 当品牌栏存在时，根据品牌栏实际容纳情况重置宽度
        View brandContainer = getBrandContainerView();
        if (brandContainer != null) {
            TextView brandView = getBrandView();
            if (brandView != null) {
                // The tag is expected to hold the full brand text. A tag of any other type leaves
                // the brand view untouched.
                Object tag = brandView.getTag();
                if (tag instanceof String) {
                    String brandFull = (String)tag;
                    float maxBrandWidth = measureTextWidth(brandView, brandFull);
                    LinearLayout.LayoutParams brandParam = (LinearLayout.LayoutParams) brandView.getLayoutParams();
                    // If the full text is narrower than the space the view was given, the view is
                    // pinned to the text width and its weight is dropped so the LinearLayout stops
                    // stretching it. For example, 120 px of text in a 300 px slot gives width 120
                    // and weight 0. Wider text keeps the current params.
                    if (maxBrandWidth < brandView.getMeasuredWidth()) {
                        brandParam.width = (int) maxBrandWidth;
                        brandParam.weight = 0;
                    }
                    brandView.setLayoutParams(brandParam);
                }
            }
        }
    }

    /**
     * Returns the pixel width of the text drawn with the view's paint, or 0 when the view or its
     * paint is null.
     */
    private float measureTextWidth(TextView view, String text) {
        if (view == null)  {
            return 0;
        }
        Paint paint = view.getPaint();
                if (paint == null) {
                    return 0;
                }
        return paint.measureText(text);
    }

    @Override
    public void setScreenOrientation(int orientation) {
        this.orientation = orientation;

        MimoTemplateVideoTipsView videoTips = getVideoTipsView();
        if (videoTips != null) {
            View tipsContainer = videoTips.getContainerView();
            if (tipsContainer == null) {
                // The orientation has already been stored, so only the repositioning is skipped.
                return;
            }
            // The tips container must sit in a RelativeLayout, otherwise this cast throws.
            RelativeLayout.LayoutParams tipsParam = (RelativeLayout.LayoutParams) tipsContainer.getLayoutParams();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Multiplying before dividing keeps integer precision. A real screen width of 2340
                // px gives 960 px, and 2400 px gives 984 px.
                tipsParam.width = AndroidUtils.getRealScreenWidth(getContext()) * 960 / 2340;
            } else {
                tipsParam.removeRule(RelativeLayout.CENTER_IN_PARENT);
                tipsParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                tipsParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                // 容器左右留白
                tipsParam.width = AndroidUtils.getScreenWidth(getContext()) - AndroidUtils.dp2px(getContext(), 21.8f) * 2;
                tipsParam.bottomMargin = AndroidUtils.dp2px(getContext(), 60);
            }
            tipsContainer.setLayoutParams(tipsParam);
        }
    }

    public int getOrientation() {
        return orientation;
    }
}
