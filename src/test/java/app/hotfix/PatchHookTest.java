/*
 * Checks how PatchHook.invokeHook routes a call to a HookCallback. It builds a key from the static
 * flag and the method index, as in ::false:7, and asks tryInvoke with that key. It calls invoke
 * only when tryInvoke accepts, and reports the outcome in an InvokeResult through handled and
 * result. For instance calls the receiver is added to the arguments; a missing, disabled or
 * throwing hook counts as not handled.
 */
package app.hotfix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PatchHookTest {
    /** Accepts one key and records what each side was given. */
    private static class Patch implements HookCallback {
        /**
         * The only key this patch accepts, written as ::<isStatic>:<index>.
         */
        final String accepted;
        /**
         * Every args array passed to tryInvoke, so a test can tell whether the callback was asked
         * at all.
         */
        final List<Object[]> tried = new ArrayList<>();
        Object[] invokedWith;

        Patch(String accepted) {
            this.accepted = accepted;
        }

        @Override
        public boolean tryInvoke(String key, Object[] args) {
            tried.add(args);
            return accepted.equals(key);
        }

        @Override
        public Object invoke(String key, Object[] args) {
            invokedWith = args;
            return "x";
        }
    }

    /**
     * The arguments, parameter types and return type are always the same; only the callback,
     * receiver, static flag and index change.
     */
    private static InvokeResult call(HookCallback cb, Object self, boolean isStatic, int index) {
        return PatchHook.invokeHook(new Object[]{"a", 1}, self, cb, isStatic, index, new Class[]{String.class, Integer.TYPE}, String.class);
    }

    @Test
    public void registeredCallbackHandlesItsKeyAndNullCallbackDoesNot() {
        Object self = new Object();
        Patch patch = new Patch("::false:7");
        InvokeResult result = call(patch, self, false, 7);
        assertTrue(result.handled);
        assertEquals("x", result.result);
        // For an instance call the receiver is added after the original arguments.
        assertArrayEquals(new Object[]{"a", 1, self}, patch.invokedWith);

        InvokeResult none = call(null, self, false, 7);
        assertFalse(none.handled);
        assertNull(none.result);
        // Index 8 makes the key ::false:8, which this patch rejects.
        assertFalse(call(patch, self, false, 8).handled);
    }

    @Test
    public void staticCallKeyHasNoSelf() {
        Patch patch = new Patch("::true:3");
        assertTrue(call(patch, null, true, 3).handled);
        // A static call passes only the original arguments.
        assertArrayEquals(new Object[]{"a", 1}, patch.invokedWith);
    }

    @Test
    public void disabledHookNeverAsksTheCallback() {
        Patch patch = new Patch("::false:7");
        PatchHook.setDisabled(true);
        try {
            assertFalse(call(patch, this, false, 7).handled);
            assertTrue(patch.tried.isEmpty());
        } finally {
            // setDisabled is called on the class, so the flag would carry into other tests unless
            // it is reset here.
            PatchHook.setDisabled(false);
        }
    }

    @Test
    public void throwingTryInvokeIsNotHandled() {
        HookCallback broken = new HookCallback() {
            @Override
            public boolean tryInvoke(String key, Object[] args) {
                throw new IllegalStateException("broken patch");
            }

            @Override
            public Object invoke(String key, Object[] args) {
                return "never";
            }
        };
        // An exception from tryInvoke is caught and reported as not handled, with a null result.
        InvokeResult result = call(broken, this, false, 7);
        assertFalse(result.handled);
        assertNull(result.result);
    }
}
