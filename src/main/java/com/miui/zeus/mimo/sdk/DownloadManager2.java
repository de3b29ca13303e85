/*
 * Downloads URLs to local files on a pool of four worker threads, skips a URL already in progress,
 * and reports each outcome through the inherited listener methods. startDownload marks the URL in
 * a synchronized set and submits a DownloadTask. The task fetches the URL with the download
 * timeout, streams the body to the file path, removes the URL from the set, and then notifies
 * success or failure. Listener callbacks therefore run on a worker thread. Every failure path
 * reports ERROR_CANCELLED, and a copy exception is also filed as a diagnosis event.
 */
package com.miui.zeus.mimo.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.diagnosis.DiagnosisStep;
import com.miui.zeus.mimo.sdk.server.http.HttpRequest;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mimo_1011.strings.codec.StringDecryptor;

public class DownloadManager2 extends DownloadListenerHost {
    private static final String LOG_TAG = StringDecryptor.decrypt(new byte[]{}, "");
	/**
	 * Three times the shared base timeout; it is passed to the HTTP executor for each download.
	 */
	public static final int DOWNLOAD_TIMEOUT = Constants.BASE_TIMEOUT*3;

    // 使用线程池来管理线程
    private ExecutorService executor;
    
	// 使用Set记录正在下载的URL
    private Set<String> downloadingUrls = Collections.synchronizedSet(new HashSet<String>());
    
    // 应用上下文
    private Context appContext;
    

    /**
     * The fixed pool runs at most four downloads at once and queues the rest; only the application
     * context is kept, so a passed-in activity is not retained.
     */
    public DownloadManager2(Context context) {
        // 初始化线程池，设置线程数量
        executor = Executors.newFixedThreadPool(4);
        appContext = context.getApplicationContext();
    }

    public static String getLogTag() {
        return LOG_TAG;
    }

    /**
     * Lets the inner DownloadTask reach its owning manager's in-progress set.
     */
    public static Set getDownloadingUrls(DownloadManager2 downloadManager) {
        return downloadManager.downloadingUrls;
    }

    /**
     * 启动下载任务（异步执行）.
     *
     * <p>先检查 {@link #downloadingUrls} 防止重复下载，再提交 {@link DownloadTask}
     * 到线程池异步执行。
     *
     * @param src           下载地址
     * @param filePath      文件本地保存路径
     * @param request       下载请求信息
     */
    @Override
    public void startDownload(String src, String filePath, @NonNull DownloadRequest request) {
        // 检查是否正在下载中，或者文件路径为空
        if (downloadingUrls.contains(src) || TextUtils.isEmpty(filePath)) {
            // A URL already in progress, or an empty file path, is dropped without any listener
            // callback.
            return;
        }
        
        // 标记为正在下载
        downloadingUrls.add(src);
        
        // 提交到线程池执行
        executor.execute(new DownloadTask(src, filePath, request));
    }

    public class DownloadTask implements Runnable {
        private String src;
        private String filePath;
        @NonNull
        private DownloadRequest request;

        public DownloadTask(String src, String filePath, @NonNull DownloadRequest request) {
            this.src = src;
            this.filePath = filePath;
            this.request = request;
        }

        @Override
        public void run() {
            // 发送请求
            HttpExecutor httpExecutor = new HttpExecutor();
            // The request carries the upId from the download request.
            HttpRequest httpRequest = HttpRequest.create(src, request.getUpId(), true);
            HttpResponse response = httpExecutor.execute(httpRequest, DOWNLOAD_TIMEOUT);

            // A null or unsuccessful response goes to the failure branch.
            if (response != null && response.isSuccessful()) {
                InputStream inputStream = response.getInputStream();
                if (inputStream != null) {
                    FileOutputStream fos = null;
                    try {
                        // API 26 及以上使用NIO直接复制文件
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Files.copy(inputStream, Paths.get(filePath), 
                                    StandardCopyOption.REPLACE_EXISTING);
                        } else {
                            // 低版本Android使用传统IO操作
                            byte[] buf = new byte[8192];
                            int len;
                            fos = new FileOutputStream(filePath);
                            // Each read asks for at most 1024 bytes into the 8192-byte buffer, and
                            // only the len bytes actually read are written.
                            while ((len = inputStream.read(buf, 0, 1024)) != -1) {
                                fos.write(buf, 0, len);
                            }
                        }
                    } catch (Exception e) {
                        // On any copy error the task logs, notifies failure, files a diagnosis
                        // event and returns, so no success callback follows; the finally block
                        // still runs.
                        Logger.error(getLogTag(), StringDecryptor.decrypt(new byte[]{}, "") + e.getMessage() + StringDecryptor.decrypt(new byte[]{}, "") + src);
                        notifyDownloadFailed(src, DownloadListener2.ERROR_CANCELLED);
                        DiagnosisReporter.report(request.getUpId(), DiagnosisEvent.create(DiagnosisStep.KEY_EXCEPTION_WHEN_DOWNLOAD_TO_FILE, e));
                        return;
                    } finally {
                        // Closing here covers both outcomes; fos stays null on the Files.copy
                        // path.
                        IoUtils.closeQuietly(fos);
                        IoUtils.closeQuietly(inputStream);
                        
                        // 从正在下载列表中移除
                        if (getDownloadingUrls(DownloadManager2.this) != null && !getDownloadingUrls(DownloadManager2.this).isEmpty()) {
                            getDownloadingUrls(DownloadManager2.this).remove(src);
                        }
                    }
                }

                getDownloadingUrls(DownloadManager2.this).remove(src);
                notifyDownloadSuccess(src, request);
            } else {
                // The log depends on what is known: no response, a code only, or a code and a
                // message.
                if (response == null) {
                    Logger.error(getLogTag(), StringDecryptor.decrypt(new byte[]{}, ""));
                } else if (TextUtils.isEmpty(response.getMessage())) {
                    Logger.error(getLogTag(), StringDecryptor.decrypt(new byte[]{}, "") + response.getCode() + StringDecryptor.decrypt(new byte[]{}, "") + src);
                } else {
                    Logger.error(getLogTag(), StringDecryptor.decrypt(new byte[]{}, "") + response.getCode() + StringDecryptor.decrypt(new byte[]{}, "") + response.getMessage() + StringDecryptor.decrypt(new byte[]{}, "") + src);
                }

                // The URL is cleared before notifying, so a listener that retries the same URL
                // from its callback is not rejected as a duplicate.
                getDownloadingUrls(DownloadManager2.this).remove(src);
                notifyDownloadFailed(src, DownloadListener2.ERROR_CANCELLED);
            }
        }
    }
}
