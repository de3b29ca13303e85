/*
 * Base container for ad layouts. After inflation it binds child views and clips the app icon to a
 * rounded outline. While measuring, it narrows the brand text view to the width of its text. When
 * the orientation changes, it switches the video background between wrap and match sizing.
 * Subclasses supply the child views through bindViews and the LayoutView getters. onFinishInflate
 * calls bindViews before applyIconRounding, so the getters must already return bound views at that
 * point. onMeasure reads the brand text from the brand view's tag, not from its displayed text.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.miui.zeus.mimo.sdk.view.EventRecordRelativeLayout;

/**
 * 广告布局容器抽象基类.
 *
 * <p>负责品牌文字宽度收缩、App Icon 圆角裁剪以及按屏幕方向调整视频背景视图尺寸。
 */
public abstract class AdLayoutBase extends EventRecordRelativeLayout implements LayoutView {
    /** 当前屏幕方向 */
    public int screenOrientation;

    public AdLayoutBase(Context context) {
        super(context);
    }

    public AdLayoutBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdLayoutBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 绑定布局中的子视图引用，由 {@link #onFinishInflate()} 调用.
     */
    public abstract void bindViews();

    /**
     * 测量文字在 TextView 画笔下的像素宽度.
     *
     * @param tv   待测量的 TextView
     * @param text 待测量的文字内容
     * @return 文字测量后的像素宽度，TextView 或画笔为 null 时返回 0
     */
    private float measureTextWidth(TextView tv, String text) {
        if (tv == null) {
            return 0;
        }

        final Paint textPaint = tv.getPaint();
        // Returning 0 here makes onMeasure set the brand view's width to zero whenever its
        // measured width is positive.
        if (textPaint == null) {
            return 0;
        }

        return textPaint.measureText(text);
    }

    /**
     * 自定义测量：品牌文字实际宽度小于控件测量宽度时，将控件宽度收缩为文字宽度.
     *
     * @param widthMeasureSpec  宽度 MeasureSpec
     * @param heightMeasureSpec 高度 MeasureSpec
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent pass must run first so that the brand view's getMeasuredWidth holds the width
        // its weight produced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.getBrandContainerView() == null) {
            return;
        }

        final TextView tv = this.getBrandView();
        if (tv == null) {
            return;
        }

        // Only a String tag counts as the brand text; a missing or non-String tag leaves the
        // layout params untouched.
        final Object tag = tv.getTag();
        if (!(tag instanceof String)) {
            return;
        }

        final String brandText = (String) tag;
        final float calculatedWidth = measureTextWidth(tv, brandText);
        // The cast requires the brand view to sit in a LinearLayout; any other params type throws
        // ClassCastException here.
        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv.getLayoutParams();
        // For example, text measuring 80.6 px in a view measured at 200 px sets the width to 80,
        // truncated, and clears the weight so it cannot stretch the view again; text of 250 px
        // keeps the params unchanged.
        if (calculatedWidth < tv.getMeasuredWidth()) {
            // 文字宽度小于控件宽度时收缩到文字宽度并取消 weight
            layoutParams.width = (int) calculatedWidth;
            layoutParams.weight = 0;
        }
        // The params are set back even when unchanged, which requests another layout.
        tv.setLayoutParams(layoutParams);
    }

    /**
     * 获取当前屏幕方向.
     *
     * @return 由 {@link #setScreenOrientation(int)} 设置的屏幕方向
     */
    @Override
    public int getOrientation() {
        return this.screenOrientation;
    }

    /**
     * 默认返回 null.
     *
     * @return null
     */
    @Override
    public View getRecyclerMatchView() {
        return null;
    }

    /**
     * 获取根节点自身.
     *
     * @return EventRecordRelativeLayout 自身实例
     */
    @Override
    public EventRecordRelativeLayout getRootView() {
        return this;
    }

    /**
     * XML 解析完成后绑定所有子视图并应用图标圆角.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // bindViews must come first so that getAppIconView can return the bound icon.
        this.bindViews();
        this.applyIconRounding();
    }

    /**
     * 应用 App Icon 圆角裁剪（仅 API 21+ 生效）.
     *
     * <p>通过 {@link android.view.ViewOutlineProvider} 方式实现圆角裁剪。
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void applyIconRounding() {
        final View icon = this.getAppIconView();
        if (icon != null) {
            // The radius comes from getAppIconRoundingRadius, so a subclass override changes the
            // corner size.
            icon.setOutlineProvider(new RoundOutlineProvider(this.getAppIconRoundingRadius()));
            icon.setClipToOutline(true);
        }
    }

    /**
     * 默认 App Icon 圆角半径（15.3dp 换算的像素值），子类可重写.
     *
     * @return 圆角半径像素值
     */
    @Override
    public int getAppIconRoundingRadius() {
        // At a density of 2.0 this is about 30 px; the exact rounding is decided by
        // AndroidUtils.dp2px.
        return AndroidUtils.dp2px(getContext(), 15.3f);
    }

    /**
     * 设置屏幕方向，存入 {@link #screenOrientation} 并调整视频背景视图尺寸.
     */
    @Override
    public void setScreenOrientation(int orientation) {
        this.screenOrientation = orientation;
        View videoContainer = this.getVideoBackgroundView();
        if (videoContainer != null) {
            ViewGroup.LayoutParams layoutParams = videoContainer.getLayoutParams();
            // Landscape gives the video background full height and content width; any other value,
            // including portrait or undefined, gives full width and content height.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            // Setting the params back applies the new size; changing the fields alone would not
            // request a layout.
            videoContainer.setLayoutParams(layoutParams);
        }
    }
}
