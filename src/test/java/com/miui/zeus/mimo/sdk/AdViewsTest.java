/*
 * Robolectric tests for AdLayoutBase, AdTemplateLayout and CenteredTextSpan. Layout and Template
 * subclass the two layouts and fill them through buildChildren with the same views: an icon, a
 * brand row whose single TextView starts at width 0 with weight 1, and a 10 by 10 video frame
 * holding one plain view. The fields below always point at the children of the most recently built
 * layout. The brand's tag carries the text the layouts measure.
 */
package com.miui.zeus.mimo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;
import com.miui.zeus.mimo.sdk.view.MimoTemplateVideoTipsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A measure spec of exactly 1000 px, used for both dimensions in most tests.
     */
    private static final int EXACTLY_1000 = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);

    /** Views shared by both layouts: an icon, a brand row with one weighted text, a video area. */
    private LinearLayout brandRow;
    private TextView brand;
    private View icon;
    private FrameLayout video;

    /**
     * Starting the brand at width 0 and weight 1 lets the tests tell whether measuring replaced
     * those values.
     */
    private void buildChildren(ViewGroup parent, Object brandTag) {
        icon = new View(app);
        brandRow = new LinearLayout(app);
        brand = new TextView(app);
        brand.setText("brand");
        brand.setTag(brandTag);
        brandRow.addView(brand, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        video = new FrameLayout(app);
        video.addView(new View(app));
        parent.addView(icon);
        parent.addView(brandRow, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(video, new RelativeLayout.LayoutParams(10, 10));
    }

    private class Layout extends AdLayoutBase {
        Layout(Object brandTag) {
            super(app);
            buildChildren(this, brandTag);
        }

        public void bindViews() {}
        public View getBrandContainerView() { return brandRow; }
        public TextView getBrandView() { return brand; }
        public View getAppIconView() { return icon; }
        public View getVideoBackgroundView() { return video; }
    }

    private class Template extends AdTemplateLayout {
        final MimoTemplateVideoTipsView tips = new MimoTemplateVideoTipsView(app);
        final boolean withContainer;

        Template(Object brandTag, boolean withContainer) {
            super(app);
            this.withContainer = withContainer;
            buildChildren(this, brandTag);
        }

        public void initViews() {}
        /**
         * Returning null when withContainer is false lets the test check that getVideoView still
         * gives a view without a container.
         */
        public ViewGroup getImageVideoContainer() { return withContainer ? video : null; }
        public View getAppIconView() { return icon; }
        public View getBrandContainerView() { return brandRow; }
        public TextView getBrandView() { return brand; }
        public MimoTemplateVideoTipsView getVideoTipsView() { return tips; }
    }

    @Test
    public void layoutBaseRoundsIconShrinksBrandAndSizesVideo() {
        Layout layout = new Layout("Hi");
        // onFinishInflate gives the icon a RoundOutlineProvider with clipping. Measuring then sets
        // the brand width to the truncated measured width of the tag text and drops its weight to
        // 0.
        layout.onFinishInflate();
        assertTrue(icon.getOutlineProvider() instanceof RoundOutlineProvider);
        assertTrue(icon.getClipToOutline());
        layout.measure(EXACTLY_1000, EXACTLY_1000);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) brand.getLayoutParams();
        assertEquals((int) brand.getPaint().measureText("Hi"), params.width);
        assertEquals(0f, params.weight, 0f);

        // Landscape makes the video frame wrap its width and fill its height; portrait makes it
        // fill the width.
        layout.setScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, layout.getOrientation());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, video.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
        layout.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
    }

    @Test
    public void brandIsUntouchedWhenTooWideNotAStringOrUnmeasured() {
        String wide = "a brand text far wider than the one pixel it is measured in";
        // A text wider than the 1 px row and a tag that is not a String both leave the weight at
        // 1; so does a template measured with an UNSPECIFIED width.
        for (Object tag : new Object[]{wide, 42}) {
            Layout layout = new Layout(tag);
            layout.measure(View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY), EXACTLY_1000);
            assertEquals(1f, ((LinearLayout.LayoutParams) brand.getLayoutParams()).weight, 0f);
        }
        Template template = new Template("Hi", true);
        template.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), EXACTLY_1000);
        assertEquals(1f, ((LinearLayout.LayoutParams) brand.getLayoutParams()).weight, 0f);
    }

    @Test
    public void templateMakesOneVideoViewAndPlacesTips() {
        Template template = new Template("Hi", true);
        template.onFinishInflate();
        assertTrue(icon.getOutlineProvider() instanceof RoundOutlineProvider);
        // getVideoView leaves its VideoView as the frame's only child, so the plain view from
        // buildChildren is gone, and it returns the same instance on later calls.
        VideoView videoView = template.getVideoView();
        assertEquals(1, video.getChildCount());
        assertSame(videoView, video.getChildAt(0));
        assertSame(videoView, template.getVideoView());

        template.measure(EXACTLY_1000, EXACTLY_1000);
        assertEquals(0f, ((LinearLayout.LayoutParams) brand.getLayoutParams()).weight, 0f);

        // The tips params are read once and checked after each orientation change, so
        // setScreenOrientation must change this same object. In landscape the width is the real
        // screen width scaled by 960/2340, for example 960 on a 2340 px screen.
        RelativeLayout.LayoutParams tips = (RelativeLayout.LayoutParams) template.tips.getContainerView().getLayoutParams();
        template.setScreenOrientation(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(AndroidUtils.getRealScreenWidth(app) * 960 / 2340, tips.width);
        template.setScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
        // Portrait drops centring, aligns to the bottom with a 60 dp margin and spans the screen
        // width less 21.8 dp on each side.
        assertEquals(0, tips.getRule(RelativeLayout.CENTER_IN_PARENT));
        assertEquals(RelativeLayout.TRUE, tips.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertEquals(AndroidUtils.getScreenWidth(app) - 2 * AndroidUtils.dp2px(app, 21.8f), tips.width);
        assertEquals(AndroidUtils.dp2px(app, 60), tips.bottomMargin);
        assertTrue(new Template("Hi", false).getVideoView() != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void centeredSpanMeasuresAtItsSizeAndCentresVertically() {
        // The native graphics mode gives real font measurement. Without a size the span measures
        // at the paint's 30 px, while CenteredTextSpan(20) measures as a 40 px paint, which is 20
        // times the density of 2.
        TextPaint paint = new TextPaint();
        paint.setTextSize(30);
        paint.density = 2f;
        assertEquals((int) paint.measureText("abc"), new CenteredTextSpan().getSize(paint, "abc", 0, 3, null));
        TextPaint big = new TextPaint(paint);
        big.setTextSize(40);
        assertEquals((int) big.measureText("abc"), new CenteredTextSpan(20).getSize(paint, "abc", 0, 3, null));

        float[] drawn = new float[2];
        // The canvas records the baseline y and the text size it is asked to draw with, instead of
        // drawing.
        Canvas canvas = new Canvas() {
            @Override
            public void drawText(CharSequence text, int start, int end, float x, float y, Paint p) {
                drawn[0] = y;
                drawn[1] = p.getTextSize();
            }
        };
        // With top 0, y 80 and bottom 100, the span draws at 40 px and places its baseline so that
        // the midpoint of ascent and descent lies within 1 px of 50, halfway between top and
        // bottom.
        new CenteredTextSpan(20).draw(canvas, "abc", 0, 3, 0, 0, 80, 100, paint);
        assertEquals(40f, drawn[1], 0f);
        Paint.FontMetricsInt metrics = big.getFontMetricsInt();
        float textMiddle = drawn[0] + (metrics.ascent + metrics.descent) / 2f;
        assertEquals(50f, textMiddle, 1f);
    }
}
