/*
 * Runnable that turns one image URL into a Bitmap. run tries the disk cache when useCache is on,
 * falls back to fetch, writes new downloads back and posts the outcome to the Handler from
 * setHandler. fetch reads the whole body into memory, decodes only the bounds, picks a
 * power-of-two sample size for the requested size and decodes again. Without a Handler the result
 * is dropped.
 */
package app.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

import util.StreamUtils;

/**
 * 图片加载任务：先查缓存，再经 HTTP 拉取并按目标尺寸解码，结果写入缓存后发给 Handler。
 * 成功发送 what 1（obj 为 Bitmap），失败发送 what 2；arg1 均为 requestId。
 */
public class ImageLoadTask implements Runnable {
    private static final int TIMEOUT = 10000;

    private final String url;
    private final int reqWidth;
    private final int reqHeight;
    private final int requestId;
    private boolean useCache;
    private Handler handler;

    public ImageLoadTask(String url, int reqWidth, int reqHeight, int requestId, DisplayOptions options, boolean useCache) {
        this.url = url;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.requestId = requestId;
        this.useCache = useCache;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns this so it chains after the constructor; it has to come before run to take effect.
     */
    public ImageLoadTask noCache() {
        useCache = false;
        return this;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        try {
            // The cache is read only when queryCacheState gives 1; any other state goes straight
            // to the network.
            if (useCache && ImageDiskCache.getInstance().queryCacheState(url) == 1) {
                bitmap = ImageDiskCache.getInstance().get(url);
            }
            // A null from the cache also falls through to a download.
            if (bitmap == null) {
                bitmap = fetch();
                if (bitmap != null && useCache) {
                    ImageDiskCache.getInstance().put(url, bitmap, true);
                }
            }
        } catch (Exception e) {
            // Any failure, cache or network, ends as the failure message rather than an exception
            // on the worker.
            bitmap = null;
        }
        if (handler != null) {
            // requestId goes in arg1 so the receiver can match the answer to its request.
            handler.sendMessage(bitmap != null ? handler.obtainMessage(1, requestId, 0, bitmap)
                    : handler.obtainMessage(2, requestId, 0));
        }
    }

    private Bitmap fetch() throws Exception {
        // A null or empty URL gives null, reported as a failure, without opening a connection.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        try {
            // Any status other than 200 gives null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            byte[] data = StreamUtils.readBytes(connection.getInputStream());
            if (data == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode only fills outWidth and outHeight, so no pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sampleSize = 1;
            // A zero or negative size in either direction keeps sampleSize 1, the full image.
            if (reqWidth > 0 && reqHeight > 0) {
                // Doubles while both halved sides stay at least the request; for a 2000x1000 image
                // and a 400x300 request, 2 fits (1000x500) but 4 gives a height of 250, below 300,
                // so sampleSize stays 2.
                while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
                    sampleSize *= 2;
                }
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } finally {
            // Runs on every path, including the early returns of null.
            connection.disconnect();
        }
    }
}
