/*
 * Keeps decoded images in two tiers: an in-memory LRU of Bitmaps sized to a tenth of the heap, and
 * PNG files in an Image_Cache folder under the app's files directory, both keyed by the URL-safe
 * Base64 of the caller's key. initCache must run first. It builds the memory cache, opens or
 * creates the directory and reloads the journal, whose "name & millis" lines fill diskIndex, the
 * map that decides whether a file counts as cached. put writes to memory and optionally to disk,
 * and get checks memory before disk; each disk write that completes without IOException and each
 * disk read appends a fresh timestamp to the journal. When the directory passes 1 MB at load time,
 * trimDiskCache deletes unindexed files and the older half of the indexed ones. Each method except
 * the constructor first offers its call to PatchHook and, when that reports handled, returns the
 * hook's result instead of running its own body.
 */
package app.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LruCache;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

import com.xiaomi.gamecenter.sdk.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
 * 图片缓存类【单例模式】
 * <br/> 具体使用方式：</br>
 * <p>
 * ImageDiskCache imageDiskCache = ImageDiskCache.getInstance()</p>
 * <p/>
 * 提供两级缓存机制：一级缓存为基于内存的LRU缓存，二级缓存在磁盘中；
 * <br/>LRU缓存中保存Bitmap的引用，磁盘缓存中以一定命名规则保存图片。
 * <br/>磁盘缓存限定为1MB，当缓存目录大小超过1MB时启动trimDiskCache()函数清理老旧缓存。
 * <br/>journal中每行的结构如下：文件名 & 时间戳<br/>
 * 用于记录文件以及最近写入或读取的时间，供trimDiskCache()函数使用。</p>
 * <p/>
 *
 */
public class ImageDiskCache {

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile ImageDiskCache instance = null; // ImageDiskCache实例

    // 用于记录每个缓存文件的时间片信息
    private Map<String, String> diskIndex;

    // 内存缓存
    private LruCache memoryCache;

    /**
     * When false, put skips the memory tier and isInMemory reports false, so lookups go straight
     * to diskIndex.
     */
    private boolean memoryEnabled = true; // 是否开启内存缓存
    /**
     * Stays null until initDiskCache resolves a root path, and is reset to null when mkdirs fails;
     * readDisk returns null while it is null.
     */
    private File cacheDir = null; // 磁盘缓存文件根目录
    /**
     * Set by loadJournal, or lazily by appendJournal; appendJournal only appends when this file
     * already exists.
     */
    private File journalFile = null; // index文件，用于记录缓存文件的修改时间戳

    /**
     * 单例模式，获取ImageDiskCache实例
     *
     */
    public static ImageDiskCache getInstance() {
        InvokeResult result = PatchHook.invokeHook(new Object[0], null, null, true, 2013, new Class[0],
                ImageDiskCache.class);
        if (result.handled) {
            return (ImageDiskCache) result.result;
        }
        // The unsynchronized check skips the lock after the first creation, and the second check
        // inside the lock stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (ImageDiskCache.class) {
                if (instance == null) {
                    instance = new ImageDiskCache();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the cache.
     */
    private ImageDiskCache() {
    }

    /**
     * 缓存系统初始化工作
     *
     */
	void initCache(Context context, Handler handler) {
		if (PatchHook.invokeHook(new Object[]{context, handler}, this, null, false, 2014,
				new Class[]{Context.class, Handler.class}, void.class).handled) {
			return;
		}
		// Runs on the thread of whatever Looper handler is bound to, because ImageLoader posts
		// this call to that handler; its disk I/O therefore runs on that thread.
		Logger.info("MiGameImgLoader", "Cache start init");
		// Success (what 0) is reported even when initDiskCache could not set up the directory, so
		// a memory-only cache still counts as ready; -1 is sent only when the singleton has not
		// been created.
		if (instance != null) {
			initMemoryCache();
			initDiskCache(context);
			handler.sendEmptyMessage(0);
			Logger.info("MiGameImgLoader", "Cache init success");
		} else {
			Logger.error("MiGameImgLoader", "Cache init failed");
			handler.sendEmptyMessage(-1);
		}
	}

    /**
     * 往图片缓存中写入一张图片
     *
     * @param key  图片链接
     * @param image 图片bitmap
     * @param saveToDisk 是否加入磁盘缓存
     */
    void put(String key, Bitmap image, boolean saveToDisk) {
        if (PatchHook.invokeHook(new Object[]{key, image, new Byte(saveToDisk ? (byte) 1 : (byte) 0)}, this, null,
                false, 2017, new Class[]{String.class, Bitmap.class, boolean.class}, void.class).handled) {
            return;
        }
        // An empty key or a null bitmap is ignored without any error.
        if (TextUtils.isEmpty(key) || image == null)
            return;
        // Both tiers use the encoded key, so the file name on disk is this Base64 string; get and
        // queryCacheState encode the key the same way before looking it up.
        key = encodeKey(key);
        if (memoryEnabled) {
            putMemory(key, image);
        }
        // 若开启磁盘缓存，则在这里将图片写入磁盘缓存
        if (saveToDisk) {
            // Disk writes run on the caller's thread and also refresh the file's journal
            // timestamp.
            writeDisk(key, image);
        }
    }

    /**
     * 从缓存中读取一张图片
     * <br>读指定key的图片，先查内存后查磁盘</br>
     *
     */
    Bitmap get(String key) {
        InvokeResult result = PatchHook.invokeHook(new Object[]{key}, this, null, false, 2016,
                new Class[]{String.class}, Bitmap.class);
        if (result.handled) {
            return (Bitmap) result.result;
        }
        if (TextUtils.isEmpty(key))
            return null;
        key = encodeKey(key);
        // isInMemory already checks memoryEnabled. A memory miss falls back to diskIndex rather
        // than the file system, so a file removed outside this class still counts as present and
        // readDisk then returns the null from decoding. A disk hit is not copied back into memory.
        if (isInMemory(key) && memoryEnabled) {
            return getFromMemory(key);
        } else if (isOnDisk(key)) {
            return readDisk(key);
        }
        return null;
    }

    /**
     * Returns 1 when the encoded key is in either tier and -1 otherwise, including for an empty
     * key; it never decodes a file.
     */
    int queryCacheState(String key) {
        InvokeResult result = PatchHook.invokeHook(new Object[]{key}, this, null, false, 2015,
                new Class[]{String.class}, int.class);
        if (result.handled) {
            return (Integer) result.result;
        }
        if (TextUtils.isEmpty(key))
            return -1;
        key = encodeKey(key);
        if (isInMemory(key) || isOnDisk(key))
            return 1;
        return -1;
    }


    /**
     * 初始化内存缓存
     */
    private void initMemoryCache() {
        if (PatchHook.invokeHook(new Object[0], this, null, false, 2020, new Class[0], void.class).handled) {
            return;
        }
        // 计算可使用的最大内存
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        Logger.verbose("MiGameImgLoader");
        final int cacheSize = maxMemory / 10;
        memoryCache = new LruCache(cacheSize) {
            public int getBitmapSize(String key, Bitmap bitmap) {
                InvokeResult result = PatchHook.invokeHook(new Object[]{key, bitmap}, this, null, false, 2033,
                        new Class[]{String.class, Bitmap.class}, int.class);
                if (result.handled) {
                    return (Integer) result.result;
                }
                // Row bytes times height is the pixel memory, and dividing by 1024 gives KB to
                // match cacheSize. A 100x100 ARGB_8888 bitmap has 400 row bytes, so 400*100/1024 =
                // 39 KB; integer division counts a bitmap under 1 KB as 0.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }

            @Override
            public int sizeOf(Object key, Object value) {
                InvokeResult result = PatchHook.invokeHook(new Object[]{key, value}, this, null, false, 2034,
                        new Class[]{Object.class, Object.class}, int.class);
                if (result.handled) {
                    return (Integer) result.result;
                }
                // Keys are the encoded strings from putMemory and values are Bitmaps, so these
                // casts hold for everything put through this class.
                return getBitmapSize((String) key, (Bitmap) value);
            }
        };
    }

    /**
     * 初始化磁盘缓存
     */
    private void initDiskCache(Context context) {
        if (PatchHook.invokeHook(new Object[]{context}, this, null, false, 2021, new Class[]{Context.class},
                void.class).handled) {
            return;
        }
        // A null or empty path leaves cacheDir null, so the disk tier stays off while the memory
        // tier still works.
        String rootPath = getCacheRootPath(context);

        if (TextUtils.isEmpty(rootPath)) {
            Logger.error("MiGameImgLoader", "Cache file path null!!!");
            return;
        }
        cacheDir = new File(rootPath, "/Image_Cache");
        Logger.info("MiGameImgLoader", "Cache dir path:" + cacheDir.getPath());
        boolean result = true;
        // diskIndex is created only here, and appendJournal writes into it, so disk writes and
        // reads need initDiskCache to have run.
        if (diskIndex == null)
            diskIndex = new HashMap<>();
        // A new directory has no journal; loadJournal() creates it empty, and its index load and
        // size check only run when the directory already exists.
        if (!cacheDir.exists()) {
            result = cacheDir.mkdirs();
            if (result) loadJournal();
        } else {
            loadJournal(); // 读入journal索引文件
        }
        // After a failed mkdirs the directory is dropped and diskIndex stays empty, so every disk
        // lookup misses.
        if (!result) {
            cacheDir = null;
            Logger.error("MiGameImgLoader", "Cache file creation failed !!!");
        }
    }

    /**
     * 加入到内存缓存之中
     */
    private void putMemory(String key, Bitmap image) {
        if (PatchHook.invokeHook(new Object[]{key, image}, this, null, false, 2027,
                new Class[]{String.class, Bitmap.class}, void.class).handled) {
            return;
        }
        // memoryCache is null until initMemoryCache runs; the null-image check matters because
        // LruCache rejects null values.
        if (memoryCache != null && image != null) {
            memoryCache.put(key, image);
        }
    }

    /**
     * 得到缓存目录地址
     */
    private String getCacheRootPath(Context context) {
        InvokeResult result = PatchHook.invokeHook(new Object[]{context}, this, null, false, 2029,
                new Class[]{Context.class}, String.class);
        if (result.handled) {
            return (String) result.result;
        }
        File cacheRootDir;
        // The app's internal files directory, which needs no storage permission.
        cacheRootDir = context.getFilesDir();
        return cacheRootDir != null ? cacheRootDir.getPath() : null;
    }

    /**
     * 写入磁盘
     */
    private void writeDisk(String encodedKey, Bitmap image) {
        if (PatchHook.invokeHook(new Object[]{encodedKey, image}, this, null, false, 2028,
                new Class[]{String.class, Bitmap.class}, void.class).handled) {
            return;
        }
        // The file name is the encoded key, so one file exists per distinct key and a later put
        // overwrites it.
        File cacheFile = new File(cacheDir, encodedKey);
        FileOutputStream ostream = null;

        try {
            ostream = new FileOutputStream(cacheFile);
            // PNG is lossless, so the quality value 100 has no effect; the image is stored without
            // loss whatever its source format.
            image.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.flush();
            // The index and journal entry are made only after compress and flush finish without an
            // IOException.
            appendJournal(encodedKey);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file handle even when writing failed.
            try {
                if (ostream != null) {
                    ostream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从内存缓存中读取图片
     *
     * @param key
     * @return Bitmap
     */
    private Bitmap getFromMemory(String key) {
        InvokeResult result = PatchHook.invokeHook(new Object[]{key}, this, null, false, 2024,
                new Class[]{String.class}, Bitmap.class);
        if (result.handled) {
            return (Bitmap) result.result;
        }
        if (memoryCache == null) {
            return null;
        }
        Logger.info("MiGameImgLoader", "Load from memory");
        // LruCache.get also marks the entry as most recently used.
        return (Bitmap) memoryCache.get(key);
    }

    /**
     * 编码key, 去除回车
     */
    private String encodeKey(String key) {
        InvokeResult result = PatchHook.invokeHook(new Object[]{key}, this, null, false, 2030,
                new Class[]{String.class}, String.class);
        if (result.handled) {
            return (String) result.result;
        }
        // URL-safe Base64 uses '-' and '_' in place of '+' and '/', so the result is a valid file
        // name. Without NO_WRAP the encoder breaks lines every 76 characters and ends with a
        // newline; for example a 60-byte URL becomes 80 characters, split once, and both newlines
        // are removed here. getBytes uses the platform's default charset.
        return new String(Base64.encode(key.getBytes(), Base64.URL_SAFE)).replace("\n", "");
    }

    /**
     * 读入journal文件
     */
    private void loadJournal() {
        if (PatchHook.invokeHook(new Object[0], this, null, false, 2022, new Class[0], void.class).handled) {
            return;
        }
        // A missing journal is created empty and the method returns at once, so a fresh directory
        // skips the index load and the size check. If createNewFile throws, loading carries on.
        if (!(journalFile = new File(cacheDir, "journal")).exists()) { //记录目录中文件和时间戳的记录文件

            try {
                journalFile.createNewFile();
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Names currently in the directory; journal lines for files that no longer exist are
        // dropped below.
        ArrayList fileList = new ArrayList();
        for (String i : cacheDir.list()) {
            fileList.add(i);
        }
        if (journalFile.exists()) {
            BufferedReader reader = null;
            FileOutputStream fos = null;
            try {
                reader = new BufferedReader(new FileReader(journalFile));
                String infoLine;
                while ((infoLine = reader.readLine()) != null) {
                    // Each line is "name & millis"; a line without the separator, such as one cut
                    // short by a kill, is skipped.
                    String[] split = infoLine.split(" & ");
                    // A later line for the same name overwrites an earlier one, so the most recent
                    // timestamp wins.
                    if (split.length > 1 && fileList.contains(split[0])) {
                        diskIndex.put(split[0], split[1]);
                    }
                }
                fileList.clear();
                // Rewrites the journal from diskIndex, collapsing repeated appends to one line per
                // live file.
                fos = new FileOutputStream(journalFile);
                StringBuffer sb = new StringBuffer();
                for (Map.Entry<String, String> i : diskIndex.entrySet()) {
                    sb.append(i.getKey() + " & " + i.getValue() + "\n");
                }
                fos.write(sb.toString().getBytes());
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        //计算目录文件大小
        long size = 0;
        // The total includes the journal file itself.
        for (File i : cacheDir.listFiles()) {
            size += i.length();
        }
        Logger.info("MiGameImgLoader", "DiskCache size :" + size);
        // 1024 * 1024 = 1048576 bytes. Trimming runs after the journal has been rewritten, so the
        // journal can still list deleted files; the next load drops them because they are no
        // longer in the directory.
        if (size > 1024 * 1024) { //缓存目录超过1M时删除老旧缓存
            trimDiskCache();
        }

    }

    private void trimDiskCache() {
        if (PatchHook.invokeHook(new Object[0], this, null, false, 2032, new Class[0], void.class).handled) {
            return;
        }
        // Keyed by timestamp, so iteration runs from oldest to newest.
        TreeMap<Long, String> sortedIndex = new TreeMap<>(); //排序
        // Any file the index does not know, other than the journal, is deleted first.
        for (String file : cacheDir.list()) { //清理无用文件
            if (!"journal".equals(file) && !diskIndex.containsKey(file)) {
                new File(cacheDir, file).delete();
            }
        }
        for (Map.Entry<String, String> i : diskIndex.entrySet()) {
            sortedIndex.put(Long.parseLong(i.getValue()), i.getKey());
        }
        LinkedList<String> trimList = new LinkedList<>(); //记录要删除的缓存
        // Half the entries, rounded down: with 5 entries the 2 oldest go, and with 1 entry nothing
        // is deleted.
        int trimNumb = sortedIndex.size() / 2; //删除一半
        //sortedIndex按自然序（时间戳从小到大）排列，保存最近的一半缓存
        for (Iterator<Long> it = sortedIndex.keySet().iterator(); it.hasNext() && trimNumb > 0; ) {
            Long key = it.next();
            trimList.add(sortedIndex.get(key));
            trimNumb--;
        }
        sortedIndex.clear();
        for (String i : trimList) {
            File file = new File(cacheDir, i);
            Logger.info("MiGameImgLoader", "Delete cache:" + i);
            file.delete();
            // Removing the name from the index makes isOnDisk stop reporting the deleted file.
            diskIndex.remove(i);
        }
        trimList.clear();
    }

    /**
     * 从磁盘中读取图片
     *
     * @param key
     * @return Bitmap
     */
    public Bitmap readDisk(String key) {
        InvokeResult result = PatchHook.invokeHook(new Object[]{key}, this, null, false, 2026,
                new Class[]{String.class}, Bitmap.class);
        if (result.handled) {
            return (Bitmap) result.result;
        }
        if (cacheDir == null) {
            return null;
        }
        File file = new File(cacheDir, key);
        // decodeFile returns null for a missing or undecodable file, and that null is passed on to
        // the caller.
        Bitmap mBitmap = BitmapFactory.decodeFile(file.getPath());
        Logger.info("MiGameImgLoader", "Load from disk");
        // Reading refreshes the timestamp even when decoding failed; fresh timestamps keep
        // recently used files out of the older half that trimDiskCache deletes.
        appendJournal(key);
        return mBitmap;
    }

    /**
     * 是否在内存中有key对应的缓存
     *
     * @param key
     * @return boolean如果是在内存中有该key对应的缓存则返回true
     */
    private boolean isInMemory(String key) {
        InvokeResult result = PatchHook.invokeHook(new Object[]{key}, this, null, false, 2023,
                new Class[]{String.class}, boolean.class);
        if (result.handled) {
            return (Boolean) result.result;
        }
        // LruCache.get counts as an access, so this check also refreshes the entry's recency.
        return memoryEnabled && memoryCache != null && memoryCache.get(key) != null;
    }

    /**
     * 是否在磁盘中有key对应的缓存
     *
     * @param key
     * @return boolean如果是在磁盘中有该key对应的缓存则返回true
     */
    private boolean isOnDisk(String key) {
        InvokeResult result = PatchHook.invokeHook(new Object[]{key}, this, null, false, 2025,
                new Class[]{String.class}, boolean.class);
        if (result.handled) {
            return (Boolean) result.result;
        }
        // Presence is judged only by the index, which loadJournal limits to files that existed at
        // load time.
        return diskIndex != null && diskIndex.containsKey(key);
    }

    /**
     * 记录文件名及当前时间戳，并追加到journal文件中
     *
     * @param name
     */
    private void appendJournal(String name) {
        if (PatchHook.invokeHook(new Object[]{name}, this, null, false, 2031, new Class[]{String.class},
                void.class).handled) {
            return;
        }
        String time = String.valueOf(System.currentTimeMillis());
        // The index is updated before the journal check, so the entry is counted in memory even
        // when the journal cannot be written.
        diskIndex.put(name, time);

        FileOutputStream fos = null;
        try {
            if (journalFile == null) {
                journalFile = new File(cacheDir, "journal");
            }
            // The journal is never created here, only by loadJournal(); without it entries stay
            // in memory only.
            if (!journalFile.exists()) {
                return;
            }
            // Opens in append mode; loadJournal later compacts the repeated lines.
            fos = new FileOutputStream(journalFile, true);
            fos.write((name + " & " + time + "\n").getBytes());
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
