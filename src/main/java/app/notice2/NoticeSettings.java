/*
 * Keeps per-app, per-category notification on/off flags and persists them to a private binary
 * file. init creates the single instance, and its constructor loads the file into a static entry
 * list. setNotice updates or appends an entry and then rewrites the whole file, while
 * isNoticeEnabled only reads the list. Every method, including the entry's read and write, first
 * offers its arguments to PatchHook.invokeHook and returns at once when the hook reports handled,
 * returning the hook's result where the method has one.
 */
package app.notice2;

import android.content.Context;
import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public class NoticeSettings {
    /**
     * Stays null until init runs, so getInstance returns null before then.
     */
    public static NoticeSettings instance = null;

    private Context context;
    /**
     * Static, so the list is shared by every instance; load replaces it only after a complete
     * read.
     */
    private static ArrayList<NoticeEntry> entries = new ArrayList<>();


    private NoticeSettings(Context context) {
        this.context = context;
        load();
    }

    public static NoticeSettings getInstance() {
        return instance;
    }

    public static void init(Context ctx) {
        if (PatchHook.invokeHook(new Object[]{ctx}, null, null, true, 1633, new Class[]{Context.class},
                void.class).handled) {
            return;
        }
        // Only the first call creates the instance; later calls, even with another context, change
        // nothing.
        if (instance == null) {
            instance = new NoticeSettings(ctx);
        }
    }

    private void load() {
        if (PatchHook.invokeHook(new Object[0], this, null, false, 1636, new Class[0], void.class).handled) {
            return;
        }
        // Reading into a temporary list keeps a half-read file from becoming the live list.
        ArrayList<NoticeEntry> temp = new ArrayList<>();
        try {
            File f = new File(context.getFilesDir(), "noticetaskfile");
            FileInputStream fi = new FileInputStream(f);
            DataInputStream di = new DataInputStream(fi);
            // File layout: an int count, then for each entry app UTF, category UTF, boolean.
            // writeTo and readFrom must keep this order.
            int count = di.readInt();
            // A corrupt count or truncated data throws, and the catch below handles it.
            for (int i = 0; i < count; i++) {
                NoticeEntry nt = new NoticeEntry();
                nt.readFrom(di);
                temp.add(nt);
            }
            di.close();
            fi.close();
            entries = temp;
        } catch (Exception e) {
            // Any failure, including a missing file on first run, leaves an empty list, which
            // makes every lookup fall back to enabled.
            entries.clear();
        }
    }

    private void save() {
        if (PatchHook.invokeHook(new Object[0], this, null, false, 1637, new Class[0], void.class).handled) {
            return;
        }
        try {
            File f = new File(context.getFilesDir(), "noticetaskfile");
            // Opening the stream truncates the file, so each save rewrites every entry.
            FileOutputStream fo = new FileOutputStream(f);
            DataOutputStream di = new DataOutputStream(fo);
            di.writeInt(entries.size());
            for (Iterator<NoticeEntry> i = entries.iterator(); i.hasNext(); ) {
                NoticeEntry nt = i.next();
                nt.writeTo(di);
            }
            di.close();
            fo.close();
        } catch (Exception e) {
            // Write failures are only printed; the in-memory list keeps the change, so later reads
            // still see it.
            e.printStackTrace();
        }
    }

    public void setNotice(String app, String category, boolean enabled) {
        // The boolean is handed to the hook as a Byte of 1 or 0, while the declared parameter type
        // stays boolean.class.
        if (PatchHook.invokeHook(new Object[]{app, category, new Byte(enabled ? (byte) 1 : (byte) 0)}, this, null,
                false, 1634, new Class[]{String.class, String.class, boolean.class}, void.class).handled) {
            return;
        }
        // A null or empty app or category is ignored, so entries added here always have non-null
        // keys for the equals calls below.
        if (TextUtils.isEmpty(app) || TextUtils.isEmpty(category)) {
            return;
        }
        for (Iterator<NoticeEntry> i = entries.iterator(); i.hasNext(); ) {
            NoticeEntry nt = i.next();
            // Matching is exact and case-sensitive on both fields, and only the first match is
            // updated.
            if (nt.app.equals(app) && nt.category.equals(category)) {
                nt.enabled = enabled;
                save();
                return;
            }
        }

        // With no match, a new entry is appended, and the save below writes it with all the
        // others.
        NoticeEntry entry = new NoticeEntry();
        entry.app = app;
        entry.category = category;
        entry.enabled = enabled;
        entries.add(entry);

        // update local data
        try {
            save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isNoticeEnabled(String app, String category) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{app, category}, this, null, false, 1635,
                new Class[]{String.class, String.class}, boolean.class);
        if (hookResult.handled) {
            return (Boolean) hookResult.result;
        }
        if (entries.size() > 0) {
            for (Iterator<NoticeEntry> i = entries.iterator(); i.hasNext(); ) {
                NoticeEntry nt = i.next();
                if (nt.app.equals(app) && nt.category.equals(category)) {
                    return nt.enabled;
                }
            }
        }

        // A pair that was never set counts as enabled.
        return true;
    }

    /**
     * A non-static inner class, so each entry keeps a reference to its enclosing NoticeSettings.
     */
    public class NoticeEntry {
        String app;
        String category;
        boolean enabled;

        void writeTo(DataOutputStream dos) throws IOException {
            if (PatchHook.invokeHook(new Object[]{dos}, this, null, false, 1638, new Class[]{DataOutputStream.class},
                    void.class).handled) {
                return;
            }
            // writeUTF throws when a string encodes to more than 65535 bytes; save then only
            // prints the error.
            dos.writeUTF(app);
            dos.writeUTF(category);
            dos.writeBoolean(enabled);
        }

        void readFrom(DataInputStream dis) throws IOException {
            if (PatchHook.invokeHook(new Object[]{dis}, this, null, false, 1639, new Class[]{DataInputStream.class},
                    void.class).handled) {
                return;
            }
            app = dis.readUTF();
            category = dis.readUTF();
            enabled = dis.readBoolean();
        }
    }
}
