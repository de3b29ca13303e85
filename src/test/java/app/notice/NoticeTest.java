/*
 * Covers back-key handling in BaseNoticeView, the notice settings file and resource lookup by
 * name, all under Robolectric. The Notice subclass pins the notice config to this test's own a_2
 * instance and landscape to true, and it records its close hook into calls. Listener entries such
 * as "report true true" therefore encode whether the config passed on was that same instance and
 * what the landscape flag was. The settings tests null the static instance before each init, so
 * every reload rereads the file from disk.
 */
package app.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;

import com.cocos.demo.R;
import com.xiaomi.gamecenter.sdk.protocol.result.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.dialog.NoticeDialog;
import app.notice2.NoticeSettings;
import app.notice2.ResourceLookup;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final a_2 config = new a_2();
    private final List<String> calls = new ArrayList<>();

    private class Notice extends BaseNoticeView {
        Notice(Context context) {
            super(context);
        }

        public a_2 getNoticeConfig() { return config; }
        public boolean isLandscape() { return true; }
        public void onNoticeClosed() { calls.add("closed"); }
    }

    private Notice notice(Activity activity, boolean withCloseListener) {
        Notice notice = new Notice(activity);
        // The report listener is always set; the close listener is optional, so the second test
        // can show that reporting works without it.
        notice.setOnNoticeReportListener((c, landscape) -> calls.add("report " + (c == config) + " " + landscape));
        if (withCloseListener) {
            notice.setOnCloseListener((c, landscape) -> calls.add("close " + (c == config) + " " + landscape));
        }
        return notice;
    }

    @Test
    public void backReleaseReportsThenClosesNotice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NoticeDialog dialog = new NoticeDialog(activity);
        notice(activity, true).setNoticeDialog(dialog);
        // On a NoticeDialog a back release is consumed. It fires the report listener, then the
        // close listener, then onNoticeClosed, in that order.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(List.of("report true true", "close true true", "closed"), calls);
    }

    @Test
    public void onlyFirstBackReleaseCountsAndReportNeedsNoCloseListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = new AlertDialog.Builder(activity).create();
        notice(activity, false).setDialog(dialog);
        dialog.show();
        // A back press, a back release with repeat count 1 (last constructor argument) and a menu
        // release must all be ignored.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 1));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(calls.isEmpty());
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        // Only a fresh back release with repeat count 0 counts. Without a close listener only the
        // report is recorded, and onNoticeClosed is not reached either.
        assertEquals(List.of("report true true"), calls);
    }

    private static void reloadSettings(Context context) {
        // Clearing the singleton makes init build a new instance that reads the stored file
        // instead of reusing memory.
        NoticeSettings.instance = null;
        NoticeSettings.init(context);
    }

    @Test
    public void noticeSettingsKeptInTheirFile() {
        reloadSettings(context);
        NoticeSettings.getInstance().setNotice("a", "c", false);
        // A blank first key is not kept: after the reload it still reads as enabled.
        NoticeSettings.getInstance().setNotice("", "c", false);
        reloadSettings(context);
        assertFalse(NoticeSettings.getInstance().isNoticeEnabled("a", "c"));
        // Disabling is per key pair, so "a" with "x" stays enabled.
        assertTrue(NoticeSettings.getInstance().isNoticeEnabled("a", "x"));
        assertTrue(NoticeSettings.getInstance().isNoticeEnabled("", "c"));
        File file = new File(context.getFilesDir(), "noticetaskfile");
        long size = file.length();
        NoticeSettings.getInstance().setNotice("a", "c", true);
        // Re-enabling an existing entry leaves the file length unchanged, yet the reload below
        // still sees it enabled.
        assertEquals(size, file.length());
        reloadSettings(context);
        assertTrue(NoticeSettings.getInstance().isNoticeEnabled("a", "c"));
    }

    @Test
    public void corruptSettingsFileEnablesEverything() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), "noticetaskfile"))) {
            // A short file that cannot be parsed must not break init; every notice then reads as
            // enabled.
            out.write(new byte[]{0, 0, 0, 9, 1});
        }
        reloadSettings(context);
        assertTrue(NoticeSettings.getInstance().isNoticeEnabled("a", "c"));
    }

    @Test
    public void resourceLookupByNameAndType() {
        assertEquals(R.string.app_name, ResourceLookup.getStringId(context, "app_name"));
        // Lookups return 0 for an unknown name and for a name that exists only under another
        // resource type.
        assertEquals(0, ResourceLookup.getStringId(context, "no_such"));
        assertEquals(0, ResourceLookup.getLayoutId(context, "app_name"));
        assertEquals(R.layout.fragment_template, ResourceLookup.getLayoutId(context, "fragment_template"));
    }
}
