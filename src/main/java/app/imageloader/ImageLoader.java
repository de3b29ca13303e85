/*
 * Hands out ImageRequest objects and carries out the load tasks they submit. The first loadImage
 * call runs initialize, which sets up the id counter, the maps, the executor and a Handler bound
 * to the calling thread's Looper, then posts ImageDiskCache.initCache to that handler. Until the
 * cache reports back with what 0 or -1, submitted tasks wait in pendingTasks; after that they go
 * straight to the executor, marked noCache if the cache never became ready. Results arrive on the
 * same handler: what 1 with a Bitmap shows the image, other codes show the placeholder, and then
 * the request and its ImageView binding are removed. urlIndex keeps one live request per
 * ImageView, and binding a newer request clears the view from the older one.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.os.Handler;
import android.os.Message;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;
import app.model2.ImageModel;

import com.xiaomi.gamecenter.sdk.log.Logger;
import com.xiaomi.gamecenter.sdk.utils.ExecutorUtils;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 图片加载器类，提供图片加载的对外接口，该类的使用者不必直接接触ImageDiskCache中缓存相关的调用方法，
 * 而是通过loadImage()和loadImageRequest()方法进行加载，这两个方法将返回一个ImageRequest对象，用于功能的链式调用。
 * ImageRequest的链式调用说明：调用into(ImageView)指定要加载图片到哪个控件 -> 调用setPlaceholderResId()方法设置默认图片(可选) ->
 * 调用load() 方法执行图片加载操作(必须) <br>
 * 单例模式，具体用法如下:<br>
 * ImageLoader.getInstance().loadImage(context, url).into(imageView).load();<br>
 * 或者：<br>
 * ImageLoader.getInstance().loadImageRequest(context,imageModel).into(imageView).load();<br>
 */
public class ImageLoader implements ImageCallback {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed loader.
     */
    private volatile static ImageLoader instance = null;

    /**
     * Set at the start of initialize; loadImage calls initialize only while this is false.
     */
    private volatile boolean initialized = false;// 是否初始化完毕
    /**
     * Volatile because the handler thread sets it and submitTask reads it on the caller's thread.
     */
    private volatile boolean workerReady = false; //工作是否就绪，若未就绪，则将提交的任务加载到pendingTasks中，等待ready后处理
    /**
     * Stays false when the cache reports -1, and tasks submitted from then on are marked noCache.
     */
    private boolean cacheReady = false; // 缓存是否就绪
    /**
     * Copied into each new request; -1 means showPlaceholder leaves the view unchanged.
     */
    private int placeholderResId = -1; // 默认的图片

    /**
     * Keyed by the view object itself, so the same view reused for another load finds and detaches
     * its earlier request.
     */
    private ConcurrentHashMap<ImageView, Integer> urlIndex; // ImageView到请求ID的索引，用于判断某个控件是否已绑定请求
    private ConcurrentHashMap<Integer, ImageRequest> requests; // 全部的图片加载请求
    private AtomicInteger requestIdCounter; // RequestId的计数器
    /**
     * Created lazily by the first task submitted before the worker is ready; holds ImageLoadTask
     * objects.
     */
    private LinkedList pendingTasks; // 用于临时保存在工作线程就绪(队列可用)之前已经提交的任务
    private ExecutorService executor; // 用于提交ImageLoadTask的线程池

    private Handler handler; // 用于处理ImageLoadTask请求的Handler
    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        // A handled hook result replaces the whole method, here and in every method below that
        // starts with PatchHook.invokeHook.
        InvokeResult result = PatchHook.invokeHook(new Object[0], null, null, true, 2005, new Class[0],
                ImageLoader.class);
        if (result.handled) {
            return (ImageLoader) result.result;
        }
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * ImageLoader的初始化工作
     */
    private void initialize(final Context context) {
        if (PatchHook.invokeHook(new Object[]{context}, this, null, false, 2006, new Class[]{Context.class},
                void.class).handled) {
            return;
        }
        initialized = true;
        if (requests == null) {
            requestIdCounter = new AtomicInteger();
            requests = new ConcurrentHashMap<>();
            requestIdCounter.getAndSet(0);
        }
        executor = ExecutorUtils.getExecutorService();
        urlIndex = new ConcurrentHashMap<>();
        /**
         * 初始化消息处理类
         */
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (PatchHook.invokeHook(new Object[]{msg}, this, null, false, 2011, new Class[]{Message.class},
                        void.class).handled) {
                    return;
                }
                // Load results carry the request id in arg1. Cache init messages come from
                // sendEmptyMessage with arg1 0, so they take effect only while request 0 is still
                // in requests.
                int id = msg.arg1;
                if (requests.containsKey(id)) {
                    switch (msg.what) {
                        case -1: // 缓存初始化失败
                        case 0: // 缓存初始化成功
                            if (msg.what == 0) {
                                cacheReady = true;
                            }
                            // 缓存线程准备好之后，需要处理之前添加到pendingTasks队列中的任务
                            workerReady = true;
                            if (pendingTasks != null) {
                                if (executor == null)
                                    executor = ExecutorUtils.getExecutorService();
                                for (ImageLoadTask tk : (LinkedList<ImageLoadTask>) pendingTasks) {
                                    if (!cacheReady)
                                        tk.noCache();
                                    executor.submit(tk);
                                }
                                // When tasks were pending, break keeps request 0. Otherwise
                                // control falls into default, which for codes 0 and -1 only
                                // removes request 0 and its view binding.
                                break;
                            }
                            // 没有待处理的任务时，只移除该请求
                        default:
                            // Any code other than 1 with a Bitmap, apart from 0 and -1, shows the
                            // placeholder.
                            if (msg.what == 1 && msg.obj != null && (msg.obj instanceof Bitmap)) {
                                requests.get(id).onBitmapLoaded((Bitmap) msg.obj);
                            } else if (msg.what != -1 && msg.what != 0) {
                                requests.get(id).showPlaceholder();
                            }
                            // The view binding is removed before the request, while its view can
                            // still be read.
                            if (requests.get(id).getImageView() != null) {
                                urlIndex.remove(requests.get(id).getImageView());
                            }
                            requests.remove(id);
                    }
                }
            }
        };

        // 初始化缓存
        Runnable initWorker = new Runnable() {
            @Override
            public void run() {
                if (PatchHook.invokeHook(new Object[0], this, null, false, 2012, new Class[0], void.class).handled) {
                    return;
                }
                ImageDiskCache.getInstance().initCache(context.getApplicationContext(), handler);
            }
        };
        // Posting runs initCache on this handler's thread after the current message, so loadImage
        // returns before the cache is ready and early tasks are queued in pendingTasks.
        handler.post(initWorker);
    }

    /**
     * 加载指定url的图片
     * @param context
     * @param url 图片链接
     * @return ImageRequest
     */
    public ImageRequest loadImage(Context context, String url) {
        InvokeResult result = PatchHook.invokeHook(new Object[]{context, url}, this, null, false, 2007,
                new Class[]{Context.class, String.class}, ImageRequest.class);
        if (result.handled) {
            return (ImageRequest) result.result;
        }
        if (!initialized) {
            initialize(context);
        }
        // The id is read and bumped in one step, so each request gets its own id; ids start at 0.
        ImageRequest request = new ImageRequest(requestIdCounter.getAndIncrement(), url, this).
                setPlaceholderResId(placeholderResId);
        // The request stays in this map until the handler processes its result message.
        requests.put(request.getRequestId(), request);
        return request;
    }

    /**
     * 根据ImageModel中的url加载图片
     * @param context
     * @param imageModel
     * @return
     */
    public ImageRequest loadImageRequest(Context context, ImageModel imageModel) {
        InvokeResult result = PatchHook.invokeHook(new Object[]{context, imageModel}, this, null, false, 2008,
                new Class[]{Context.class, ImageModel.class}, ImageRequest.class);
        if (result.handled) {
            return (ImageRequest) result.result;
        }
        // Only the model's url is used.
        return loadImage(context, imageModel.getUrl());
    }

    /**
     * 绑定加载Request
     */
    @Override
    public void bindRequest(int requestId) {
        if (PatchHook.invokeHook(new Object[]{new Integer(requestId)}, this, null, false, 2009,
                new Class[]{int.class}, void.class).handled) {
            return;
        }
        // urlIndex is null until the first loadImage call runs initialize.
        if (urlIndex == null) {
            Logger.error("MiGameImgLoader", "ImgList is null!");
            return;
        }
        // If the view is already bound to an older request, that request loses its view, so its
        // late result or placeholder is not drawn into it; the index then points to the newest id.
        if (urlIndex.containsKey(requests.get(requestId).getImageView())) {
            requests.get(urlIndex.get(requests.get(requestId).getImageView())).clearView();
        }
        urlIndex.put(requests.get(requestId).getImageView(), requestId);
    }

    /**
     * 提交图片加载任务
     * @param task
     */
    @Override
    public void submitTask(ImageLoadTask task) {
        if (PatchHook.invokeHook(new Object[]{task}, this, null, false, 2010, new Class[]{ImageLoadTask.class},
                void.class).handled) {
            return;
        }
        if (task == null)
            return;
        // The task needs the handler to send its result back to handleMessage.
        task.setHandler(handler);
        if (workerReady) {
            if (executor == null)
                executor = ExecutorUtils.getExecutorService();
            if (!cacheReady)
                task.noCache();
            executor.submit(task); //向线程池中交出task
        } else {
            // 工作线程未就绪，暂存任务
            if (pendingTasks == null)
                pendingTasks = new LinkedList();
            pendingTasks.add(task);
        }
    }

}
