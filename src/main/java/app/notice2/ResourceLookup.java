/*
 * Resolves resource IDs by name at runtime within the context's own package, with one method for
 * each resource type: layout, string, drawable, style, id and dimen. Each method first offers its
 * context and name to PatchHook.invokeHook. When the hook reports handled, its result is returned
 * as the ID. Otherwise the method asks Resources.getIdentifier with the type name and
 * context.getPackageName(), which makes the lookup slower than a compiled R reference.
 */
package app.notice2;

import android.content.Context;

import app.hotfix.InvokeResult;
import app.hotfix.PatchHook;

public abstract class ResourceLookup {
    public static int getLayoutId(Context context, String name) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{context, name}, null, null, true, 1640,
                new Class[]{Context.class, String.class}, int.class);
        if (hookResult.handled) {
            // The result is cast to Integer and unboxed, so a handled hook must supply a non-null
            // Integer.
            return (Integer) hookResult.result;
        }
        // getIdentifier returns 0 when no layout of that name exists, so callers should check for
        // 0 before inflating.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{context, name}, null, null, true, 1641,
                new Class[]{Context.class, String.class}, int.class);
        if (hookResult.handled) {
            return (Integer) hookResult.result;
        }
        // A name such as app_name here resolves to the same ID as the string entry app_name; 0
        // means no match.
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{context, name}, null, null, true, 1642,
                new Class[]{Context.class, String.class}, int.class);
        if (hookResult.handled) {
            return (Integer) hookResult.result;
        }
        // Only drawables in this package are searched; a name used only by another package returns
        // 0.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{context, name}, null, null, true, 1643,
                new Class[]{Context.class, String.class}, int.class);
        if (hookResult.handled) {
            return (Integer) hookResult.result;
        }
        // The type is style, so theme names are looked up here too.
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{context, name}, null, null, true, 1644,
                new Class[]{Context.class, String.class}, int.class);
        if (hookResult.handled) {
            return (Integer) hookResult.result;
        }
        // Finds IDs declared with @+id, as used by findViewById; 0 means no such ID.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getDimenId(Context context, String name) {
        InvokeResult hookResult = PatchHook.invokeHook(new Object[]{context, name}, null, null, true, 1647,
                new Class[]{Context.class, String.class}, int.class);
        if (hookResult.handled) {
            return (Integer) hookResult.result;
        }
        // Returns the dimen ID, not a size; the caller still reads the pixel value from Resources.
        return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
    }
}
