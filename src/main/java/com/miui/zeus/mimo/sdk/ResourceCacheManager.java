/*
 * Coordinates resource downloads by URL and reports each outcome to registered CacheListeners. At
 * construction it installs its own callback on the downloader, and that callback clears the
 * pending entry and decides between ready and failed. Requests for a URL already in flight are
 * dropped, so callers learn the result only through listeners. resolvePath reads the local path
 * from the settings reader and, when asked, tries a restore through the MSA disk cache proxy
 * before reading again. removeCache runs on ThreadExecutors.executor.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.miui.zeus.mimo.sdk.server.cache.MsaDiskLruCacheProxyService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import mimo_1011.strings.codec.StringDecryptor;

public class ResourceCacheManager {
    public static final String TAG = StringDecryptor.decrypt(new byte[]{}, "");
    /**
     * A copy-on-write set ignores duplicate listeners, and each notify loop iterates a snapshot,
     * so listeners may add or remove themselves inside a callback.
     */
    private CopyOnWriteArraySet<CacheListener> listeners;
    /**
     * URLs with a download in flight. They are added in requestDownload and removed in both
     * callback branches.
     */
    private List<String> pendingUrls;

    public interface CacheListener {
        void onCacheReady(String url);

        void onCacheFailed(String url);
    }

    private DownloadListener2 downloadCallback = new DownloadListener2() {
        @Override
        public void onDownloadSuccess(String url, @NonNull DownloadRequest request) {
            // For disk-cache requests, a background removal of that URL's proxy cache entry is
            // scheduled before listeners are told.
            if (request.isUseDiskCache()) {
                removeCache(url);
            }
            // The pending entry is removed before notifying, so a listener that requests the same
            // URL again is not dropped as a duplicate.
            pendingUrls.remove(url);
            // A finished download counts as ready only if getBoolean(url, true) is true; otherwise
            // listeners get onCacheFailed.
            if (!cache.getBoolean(url, true)) {
                notifyFailed(url);
                return;
            }
            notifyReady(url);
        }

        @Override
        public void onDownloadFailed(String url, int error) {
            // Clearing the entry on failure lets a later requestDownload retry the URL.
            pendingUrls.remove(url);
            notifyFailed(url);
        }
    };

    private SettingsReader cache;
    private DownloadListenerHost downloader;

    public ResourceCacheManager(SettingsReader cache, DownloadListenerHost downloader) {
        this.cache = cache;
        this.downloader = downloader;
        this.pendingUrls = new ArrayList<>();
        this.listeners = new CopyOnWriteArraySet<>();
        // Without this registration, no download result would reach pendingUrls or the listeners.
        downloader.setListener(downloadCallback);
    }

    /**
     * Synchronized together with addListener and removeListener. Null entries are skipped,
     * although addListener never stores one.
     */
    private synchronized void notifyReady(String url) {
        Logger.log(TAG, StringDecryptor.decrypt(new byte[]{}, "") + url);
        Iterator<CacheListener> it = this.listeners.iterator();

        while (it.hasNext()) {
            CacheListener l = it.next();
            if (l != null) {
                l.onCacheReady(url);
            }
        }

    }

    private synchronized void notifyFailed(String url) {
        Logger.logArgs(TAG, StringDecryptor.decrypt(new byte[]{}, ""), url);
        Iterator<CacheListener> it = this.listeners.iterator();

        while (it.hasNext()) {
            CacheListener l = it.next();
            if (l != null) {
                l.onCacheFailed(url);
            }
        }

    }

    /**
     * Null listeners are ignored, and adding the same listener twice keeps one entry.
     */
    public synchronized void addListener(CacheListener l) {
        if (l != null) {
            this.listeners.add(l);
        }
    }

    public synchronized void removeListener(CacheListener l) {
        if (l != null) {
            this.listeners.remove(l);
        }
    }

    /**
     * An empty or null URL is ignored silently, and a URL already pending returns without any
     * callback of its own.
     */
    public void requestDownload(String url, @NonNull DownloadRequest request) {
        if (!TextUtils.isEmpty(url)) {
            if (this.pendingUrls.contains(url)) {
                return;
            }

            this.pendingUrls.add(url);
            Logger.logArgs(TAG, StringDecryptor.decrypt(new byte[]{}, ""), url);
            // Passes the URL, the value of getSecureString(url) (the same value getCachePath
            // returns) and the request.
            this.downloader.startDownload(url, this.cache.getSecureString(url), request);
        }
    }

    /**
     * Returns null for an empty URL. Otherwise it returns the encrypted-string lookup, which may
     * still be null after a failed or skipped restore.
     */
    public String resolvePath(String url, boolean mirror) {
        String localPath;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        localPath = this.cache.getEncryptedString(url);
        if (localPath != null) {
            Logger.trace(TAG, StringDecryptor.decrypt(new byte[]{}, ""));
            return localPath;
        }
        if (mirror) {
            try {
                // 本地未缓存，向msa请求下载
                int result = new MsaDiskLruCacheProxyService(SdkContext.getAppContext()).restoreCache(this.cache.getString(url));
                // A result of 0 is treated as a successful restore; any other code is only logged.
                if (result == 0) {
                    Logger.trace(TAG, StringDecryptor.decrypt(new byte[]{}, ""));
                    this.cache.getSecureString(url);
                    this.cache.getBoolean(url, true);
                } else {
                    Logger.trace(TAG, StringDecryptor.decrypt(new byte[]{}, "") + result);
                }
            } catch (Throwable t) {
                Logger.trace(TAG, StringDecryptor.decrypt(new byte[]{}, "") + t.getMessage());
            }
        }

        localPath = this.cache.getEncryptedString(url);
        return localPath;
    }

    public boolean isCacheReady(String url, boolean mirror) {
        // With no settings reader this returns false; otherwise mirror is passed as the default
        // for getBoolean.
        return this.cache != null ? this.cache.getBoolean(url, mirror) : false;
    }

    public void removeCache(String url) {
        // Returns at once; the outcome is only logged and never reported to listeners.
        ThreadExecutors.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    int result = new MsaDiskLruCacheProxyService(SdkContext.getAppContext()).removeCache(cache.getString(url));
                    if (result == 0) {
                        Logger.trace(TAG, StringDecryptor.decrypt(new byte[]{}, ""));
                    } else {
                        Logger.trace(TAG, StringDecryptor.decrypt(new byte[]{}, "") + result);
                    }
                } catch (Throwable t) {
                    Logger.trace(TAG, StringDecryptor.decrypt(new byte[]{}, "") + t.getMessage());
                }
            }
        });
    }

    public String getCachePath(String url) {
        // Returns null when there is no settings reader.
        return this.cache != null ? this.cache.getSecureString(url) : null;
    }
}
