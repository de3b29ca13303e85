/*
 * Routes an intercepted method call to a HookCallback. invokeHook first asks tryHook whether the
 * callback accepts the call, and only then calls invoke to run it and store the outcome in an
 * InvokeResult. Both paths name the target with a key built from the static flag and the target
 * index. They pass the original arguments, with the receiver appended for instance calls. A global
 * disabled switch and a set of disabled index strings make tryHook decline before any callback is
 * asked.
 */
package app.hotfix;

import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class PatchHook {
    private static CopyOnWriteArrayList callbacks = new CopyOnWriteArrayList();
    /**
     * Holds a per-thread value that is handed to the tracer and cleared when invoke is called
     * without a callback.
     */
    private static ThreadLocal localState = new ThreadLocal();
    private static boolean disabled = false;
    /**
     * Holds target indexes as strings, because tryHook looks up String.valueOf(targetIndex).
     */
    private static final Set disabledKeys = new HashSet();

    public static Object invoke(Object[] invocation, Object self, HookCallback callback, boolean isStatic, int targetIndex, Class[] paramTypes, Class clzz) {
        if (callback == null) {
            tracing.Tracer.record(localState.get());
            localState.remove();
            return null;
        }

        // For an instance call with targetIndex 7, the key is "::false:7"; for a static call it is
        // "::true:7".
        String key = buildKey(isStatic, targetIndex);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        traceExecute("patch execute ,other extension will be ignore ");
        Object result = callback.invoke(key, buildArgs(invocation, self, isStatic));
        return result;
    }

    private static String buildKey(boolean isStatic, int targetIndex) {
        String key = "";
        try {
            key = "::" + isStatic + ":" + targetIndex;
        } catch (Exception ex) {
        }
        return key;
    }

    private static Object[] buildArgs(Object[] invocation, Object self, boolean isStatic) {
        // A null argument array is passed on as null, not as an empty array.
        if (invocation == null) {
            return null;
        }
        int initArgs = invocation.length;
        // Instance calls get one extra slot: with invocation {a, b} and isStatic false, the result
        // is {a, b, self}. Static calls copy the arguments unchanged.
        Object[] finalArgs = isStatic ? new Object[initArgs] : new Object[initArgs + 1];

        int index;
        for (index = 0; index < initArgs; ++index) {
            finalArgs[index] = invocation[index];
        }

        // After the loop, index equals initArgs, which is exactly the extra slot reserved for the
        // receiver.
        if (!isStatic) {
            finalArgs[index] = self;
        }
        return finalArgs;
    }

    private static boolean isDisabled(String className) {
        return disabledKeys.contains(className);
    }

    public static boolean tryHook(Object[] invocation, Object self, HookCallback callback, boolean isStatic, int targetIndex, Class[] paramTypes, Class clzz) {
        // The disabled checks come first, so a switched-off target never reaches any callback.
        if (disabled || isDisabled(String.valueOf(targetIndex))) {
            return false;
        } else if (callback == null) {
            if (callbacks != null && !callbacks.isEmpty()) {
                Iterator iterator = callbacks.iterator();
                if (iterator.hasNext()) {
                    tracing.Tracer.record(iterator.next());
                    new HookTask(invocation, self, isStatic, targetIndex, paramTypes, clzz);
                    // any registered callback ends in a NullPointerException
                    throw null;
                }

                return false;
            } else {
                return false;
            }
        } else {
            String md = buildKey(isStatic, targetIndex);
            if (TextUtils.isEmpty(md)) {
                return false;
            }
            Object[] args = buildArgs(invocation, self, isStatic);
            try {
                // Any throwable from the callback is treated as declining the call and yields
                // false.
                return callback.tryInvoke(md, args);
            } catch (Throwable throwable) {
                return false;
            }
        }
    }

    private static void traceExecute(String message) {
        if (callbacks == null) {
            return;
        }
        Iterator iterator = callbacks.iterator();
        if (iterator.hasNext()) {
            tracing.Tracer.record(iterator.next());
            // any registered callback ends in a NullPointerException
            throw null;
        }
    }

    public static InvokeResult invokeHook(Object[] invocation, Object self, HookCallback callback, boolean isStatic, int targetIndex, Class[] paramTypes, Class clzz) {
        InvokeResult invokeResult = new InvokeResult();
        // invoke runs only after tryHook returned true, so for the same key and arguments the
        // callback's tryInvoke is always asked before its invoke.
        if (tryHook(invocation, self, callback, isStatic, targetIndex, paramTypes, clzz)) {
            invokeResult.handled = true;
            Object result = invoke(invocation, self, callback, isStatic, targetIndex, paramTypes, clzz);
            invokeResult.result = result;
        }
        return invokeResult;
    }

    /**
     * Setting this to true makes tryHook, and so invokeHook, decline every call; invokeHook then
     * returns a result whose handled flag is false.
     */
    public static void setDisabled(boolean disabled) {
        PatchHook.disabled = disabled;
    }
}
