/*
 * Resolves a file under a named subdirectory of the app's private files directory, creating that
 * subdirectory first when it is absent.
 */
package app.common;

import android.content.Context;

import java.io.File;

public abstract class FileUtils {
    public static File getFile(Context ctx, String dir, String name) {
        File d = new File(ctx.getFilesDir(), dir);
        if (!d.exists()) {
            d.mkdirs();
        }
        return new File(d.getAbsolutePath(), name);
    }
}
