/*
 * Holds one image request's settings and its target view, and passes its calls on to the
 * ImageCallback that created it. into stores the view and asks the callback to bind this id; load
 * reads the view's size and submits an ImageLoadTask with the url, that size, the id and the cache
 * flag. Both skip the callback once it has been garbage-collected, because it is held only weakly.
 * Results come back through onBitmapLoaded and showPlaceholder, which change nothing once
 * clearView has detached the view.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

import com.xiaomi.gamecenter.sdk.log.Logger;

import fallback.FallbackHandler;

import java.lang.ref.WeakReference;

/**
 * ImageRequest类，该类提供了一系列实用的功能调用方法
 * <br>具体使用时需要先用into()函数来指定加载到哪一个控件，然后调用相关的设置方法来进行各种功能配置，最后调用load()函数来加载图片、</br>
 * <br>若没有调用into()函数来指定控件就调用了load()函数，将导致空指针异常（在load()中会引用imageView的属性）</br>
 * <br>new一个ImageRequest对象可能需要使用者调用 new ImageRequest(int,String,ImageCallback) </br>
 *
 */
public class ImageRequest {

    /**
     * -1 means no placeholder; showPlaceholder then leaves the view as it is.
     */
    private int placeholderResId = -1; // 默认图片，加载失败时显示
    /**
     * Read only when load builds the task, so noCache must be called before load.
     */
    private boolean cacheEnabled = true; // 是否开启缓存

    private String url; //图片链接
    /**
     * Weak, so a request does not keep its loader alive; once it is collected, into and load skip
     * the callback.
     */
    private WeakReference<ImageCallback> callbackRef; //回调接口
    private ImageView imageView; //目标ImageView
    private WeakReference fallbackRef;

    /**
     * Key of this request in the loader's requests map and the arg1 of its result messages.
     */
    private final int requestId; // 当前图片请求的ID

    public ImageRequest(final int requestId, final String url,
                        final ImageCallback callback) {
        this.url = url;
        callbackRef = new WeakReference<>(callback);
        this.requestId = requestId;
    }

    /**
     * 关闭缓存
     */
    public ImageRequest noCache() {
        cacheEnabled = false;
        return this;
    }

    /**
     * 设置默认图片加载资源
     *
     * @param resId 默认图片资源id
     */
    public ImageRequest setPlaceholderResId(int resId) {
        this.placeholderResId = resId;
        return this;
    }

    /**
     * 加载图片到指定的ImageView中
     * into()函数必须在load()函数之前调用
     */
    public ImageRequest into(ImageView return_imageview) {
        InvokeResult result = PatchHook.invokeHook(new Object[]{return_imageview}, this, null, false, 2036,
                new Class[]{ImageView.class}, ImageRequest.class);
        if (result.handled) {
            return (ImageRequest) result.result;
        }
        // A null view returns null instead of this, so a chained call on the result throws
        // NullPointerException.
        if (return_imageview == null)
            return null;
        imageView = return_imageview;
        if (callbackRef != null && callbackRef.get() != null) {
            // Binding goes through the loader, which detaches this view from any earlier request.
            callbackRef.get().bindRequest(getRequestId());
        }
        return this;
    }

    /**
     * 显示质量设置，目前不做任何处理
     */
    public ImageRequest setDisplayOptions(DisplayOptions options) {
        // The options are ignored.
        return this;
    }

    void onBitmapLoaded(Bitmap bitmap) {
        if (PatchHook.invokeHook(new Object[]{bitmap}, this, null, false, 2038, new Class[]{Bitmap.class},
                void.class).handled) {
            return;
        }
        Logger.debug("ImageLoader loadImg");
        if (fallbackRef != null && fallbackRef.get() != null) {
            FallbackHandler.handle(fallbackRef.get());
            throw null;
        }
        // A view cleared because a newer request took it over is not updated.
        if (imageView == null)
            return;
        imageView.setImageBitmap(bitmap);
        // postInvalidate asks for a redraw and may be called from any thread.
        imageView.postInvalidate();
    }

    /**
     * 加载图片 -- 调用此方法之前必须先调用into函数
     */
    public void load() {
        if (PatchHook.invokeHook(new Object[0], this, null, false, 2037, new Class[0], void.class).handled) {
            return;
        }
        if (callbackRef != null && callbackRef.get() != null) {
            // Width and height are 0 before layout, so the measured size is used instead; both can
            // still be 0 before the first measure pass.
            int targetWidth = imageView.getWidth();
            int targetHeight = imageView.getHeight();
            if (targetWidth <= 0) {
                targetWidth = imageView.getMeasuredWidth();
            }
            if (targetHeight <= 0) {
                targetHeight = imageView.getMeasuredHeight();
            }
            callbackRef.get().submitTask(new ImageLoadTask(url,
                    targetWidth, targetHeight, getRequestId(), null, cacheEnabled));
        }
    }

    int getRequestId() {
        return requestId;
    }

    /**
     * Called by the loader when a newer request binds the same view.
     */
    void clearView() {
        imageView = null;
    }

    void showPlaceholder() {
        if (PatchHook.invokeHook(new Object[0], this, null, false, 2039, new Class[0], void.class).handled) {
            return;
        }
        Logger.debug("ImageLoader loadDefaultImg");
        if (fallbackRef != null && fallbackRef.get() != null) {
            FallbackHandler.handle(fallbackRef.get());
            throw null;
        }
        if (imageView == null)
            return;
        if (placeholderResId != -1) {
            // The placeholder is set as the view's background, not as its image.
            imageView.setBackgroundResource(placeholderResId);
            imageView.invalidate();
        }
    }

    ImageView getImageView() {
        return imageView;
    }

}
