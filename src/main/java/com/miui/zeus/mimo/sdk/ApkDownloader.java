/*
 * Downloads an APK through the system DownloadManager and reports its progress to one
 * DownloadCallback. start first looks for a file already saved under the same URL-derived name and
 * reports it as finished at once. Otherwise it queues a request and registers a DownloadObserver.
 * The observer runs on the main thread, queries the row for the download id on each change, and
 * turns the status into started, progress, paused, finished or failed callbacks. The downloader
 * and its observer share downloadId, downloading, filePath and lastStatus.
 */
package com.miui.zeus.mimo.sdk;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.utils.android.AndroidUtils;

import mimo_1011.strings.codec.StringDecryptor;

@SuppressLint("Range")
public class ApkDownloader implements DownloadListener {
    private static final String TAG = StringDecryptor.decrypt(new byte[]{}, "");
    public static final int MAX_PROGRESS = 8;
    private Context context;
    private DownloadManager downloadManager;
    /**
     * Full path of the finished APK, which openFile reads. tryExistingFile sets it when a saved
     * copy exists, and the observer sets it when the download succeeds.
     */
    public String filePath;
    /**
     * Id that DownloadManager.enqueue returns. Zero means there is nothing for cancel to remove,
     * and the observer resets it to zero on success.
     */
    private long downloadId;
    private DownloadCallback listener;
    private Handler handler;
    /**
     * Last DownloadManager status the observer read. It starts at 1, the value of STATUS_PENDING.
     */
    public int lastStatus = 1;
    /**
     * True from the first running status until success or failure. A running status reports a
     * start while this is false and progress once it is true.
     */
    public boolean downloading;

    public ApkDownloader(Context context) {
        // Keeps the application context, which outlives any Activity passed in and is also used
        // later to unregister the observer.
        this.context = context.getApplicationContext();
        this.downloadManager = (DownloadManager) this.context.getSystemService(StringDecryptor.decrypt(new byte[]{}, ""));
        this.downloading = false;
        // The observer is built with this main-looper handler, so its queries and every listener
        // callback run on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public void start(String url, String name) {
        // A missing download directory and an empty URL both fail at once with code -100, the same
        // code an in-flight failure uses.
        if (DownloadPathUtils.getDownloadDir(this.context) == null || TextUtils.isEmpty(url)) {
            if (this.listener != null) {
                this.listener.onDownloadFailed(this, -100);
            }
            return;
        }
        // A file saved earlier for the same URL is reported without a second download.
        if (!tryExistingFile(url)) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(TextUtils.isEmpty(name) ? String.valueOf(System.currentTimeMillis()) : name);
            // 0 is DownloadManager.Request.VISIBILITY_VISIBLE, so the system shows a notification
            // while the download runs.
            request.setNotificationVisibility(0);
            // The file name is built from the URL the same way tryExistingFile builds it, so a
            // later start with the same URL finds this file.
            request.setDestinationInExternalFilesDir(this.context, StringDecryptor.decrypt(new byte[]{}, ""), FileNameUtils.getFileName(url) + StringDecryptor.decrypt(new byte[]{}, ""));
            this.downloadId = this.downloadManager.enqueue(request);
            // Every start that queues a download registers a new observer. Descendant
            // notifications are on, so changes to individual download rows reach onChange.
            this.context.getContentResolver().registerContentObserver(Uri.parse(StringDecryptor.decrypt(new byte[]{}, "")), true, new DownloadObserver(this.downloadId, FileNameUtils.getFileName(url) + StringDecryptor.decrypt(new byte[]{}, "")));
        }
    }

    @Override
    public void cancel() {
        // Zero means no download is queued or the last one already finished.
        if (this.downloadId != 0) {
            this.downloadManager.remove(this.downloadId);
        }
    }

    public void openFile() {
        // Does nothing until a download has finished or an existing file was found.
        if (FileUtils.exists(this.filePath)) {
            AndroidUtils.installApk(this.context, this.filePath);
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    /**
     * Checks for the URL's file under the download directory. If it is there, sets filePath and
     * calls onDownloadFinished synchronously on the caller's thread, with no started or progress
     * callbacks before it.
     */
    private boolean tryExistingFile(String url) {
        String fileName = FileNameUtils.getFileName(url) + StringDecryptor.decrypt(new byte[]{}, "");
        String rootDir = DownloadPathUtils.getDownloadDir(this.context);
        if (rootDir != null) {
            String path = rootDir + StringDecryptor.decrypt(new byte[]{}, "") + fileName;
            if (FileUtils.exists(path)) {
                this.filePath = path;
                notifyFinished(path);
                return true;
            }
        }
        return false;
    }

    private void notifyProgress(int progress) {
        if (this.listener != null) {
            this.listener.onDownloadProgress(this, progress);
        }
    }

    private void notifyStarted() {
        if (this.listener != null) {
            this.listener.onDownloadStarted(this);
        }
    }

    private void notifyPaused() {
        if (this.listener != null) {
            this.listener.onDownloadPaused(this);
        }
    }

    private void notifyFinished(String path) {
        if (this.listener != null) {
            this.listener.onDownloadFinished(this, path);
        }
    }

    private void notifyFailedInternal() {
        // Logs first, then reports the same -100 code that start uses for bad input.
        Logger.error(TAG, StringDecryptor.decrypt(new byte[]{}, ""));
        if (this.listener != null) {
            this.listener.onDownloadFailed(this, -100);
        }
    }

    public void setListener(DownloadCallback listener) {
        this.listener = listener;
    }

    /**
     * Watches the download that one start call queued. It holds its own copy of that id and only
     * the relative file name, which is joined to the download directory on success.
     */
    public class DownloadObserver extends ContentObserver {
        private long downloadId;
        private String filePath;

        public DownloadObserver(long id, String filePath) {
            super(ApkDownloader.this.handler);
            this.downloadId = id;
            this.filePath = filePath;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // Each change notification triggers a fresh query. Repeated notifications can
            // therefore repeat paused or progress callbacks.
            queryStatus();
        }

        private void queryStatus() {
            Cursor c = null;
            try {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(new long[]{this.downloadId});
                c = ApkDownloader.this.downloadManager.query(query);
                // A missing row sends no callback and leaves lastStatus unchanged.
                if (c != null && c.moveToFirst()) {
                    long downloadedSize = c.getLong(c.getColumnIndex(StringDecryptor.decrypt(new byte[]{}, "")));
                    long totalSize = c.getLong(c.getColumnIndex(StringDecryptor.decrypt(new byte[]{}, "")));
                    int status = c.getInt(c.getColumnIndex(StringDecryptor.decrypt(new byte[]{}, "")));
                    Logger.debug(TAG, StringDecryptor.decrypt(new byte[]{}, ""), Integer.valueOf(status));
                    // The cases are DownloadManager statuses: 2 running, 4 paused, 8 successful,
                    // 16 failed. Other statuses are only recorded in lastStatus.
                    switch (status) {
                        case 2:
                            Logger.debug(TAG, StringDecryptor.decrypt(new byte[]{}, ""));
                            // The first running status only reports the start. Progress begins
                            // with the next notification.
                            if (!ApkDownloader.this.downloading) {
                                ApkDownloader.this.downloading = true;
                                ApkDownloader.this.notifyStarted();
                                break;
                            } else {
                                Logger.debug(TAG, StringDecryptor.decrypt(new byte[]{}, ""), Long.valueOf(downloadedSize), StringDecryptor.decrypt(new byte[]{}, ""), Long.valueOf(totalSize));
                                // Skips progress while the total size is unknown or zero. Example:
                                // 512 of 2048 bytes gives 100*512/2048 = 25.
                                if (totalSize > 0) {
                                    ApkDownloader.this.notifyProgress((int) ((100 * downloadedSize) / totalSize));
                                    break;
                                }
                            }
                            break;
                        case 4:
                            ApkDownloader.this.notifyPaused();
                            break;
                        case 8:
                            // Clearing downloadId keeps a later cancel from removing the finished
                            // download.
                            ApkDownloader.this.downloading = false;
                            ApkDownloader.this.downloadId = 0;
                            Logger.info(TAG, StringDecryptor.decrypt(new byte[]{}, ""));
                            String rootDir = DownloadPathUtils.getDownloadDir(ApkDownloader.this.context);
                            if (rootDir != null) {
                                // Joins the download directory with the stored file name. This is
                                // the same path tryExistingFile checks.
                                ApkDownloader.this.filePath = rootDir + StringDecryptor.decrypt(new byte[]{}, "") + this.filePath;
                                ApkDownloader.this.notifyFinished(ApkDownloader.this.filePath);
                            }
                            // Unregistering after the terminal status stops any further callbacks
                            // for this download.
                            ApkDownloader.this.context.getContentResolver().unregisterContentObserver(this);
                            break;
                        case 16:
                            // Clears the running flag so a new start begins with a started
                            // callback again.
                            ApkDownloader.this.downloading = false;
                            this.downloadId = 0;
                            ApkDownloader.this.notifyFailedInternal();
                            ApkDownloader.this.context.getContentResolver().unregisterContentObserver(this);
                            break;
                    }
                    // Recorded after the switch, so listeners run while lastStatus still holds the
                    // previous status.
                    ApkDownloader.this.lastStatus = status;
                }
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception e) {
                        Logger.warn(TAG, StringDecryptor.decrypt(new byte[]{}, ""), e);
                    }
                }
            } catch (Exception e) {
                // Query or column errors are logged and swallowed, so the listener hears nothing
                // for this change.
                Logger.warn(TAG, StringDecryptor.decrypt(new byte[]{}, ""), e);
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception closeException) {
                        Logger.warn(TAG, StringDecryptor.decrypt(new byte[]{}, ""), closeException);
                    }
                }
            } catch (Throwable th) {
                // Non-Exception throwables close the cursor and are rethrown.
                if (c != null) {
                    try {
                        c.close();
                    } catch (Exception closeException) {
                        Logger.warn(TAG, StringDecryptor.decrypt(new byte[]{}, ""), closeException);
                    }
                }
                throw th;
            }
        }
    }
}
