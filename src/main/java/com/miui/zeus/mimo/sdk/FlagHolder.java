/*
 * Wraps one mutable boolean so callers can share and change it through a reference.
 */
package com.miui.zeus.mimo.sdk;

public final class FlagHolder {
    public boolean enabled;
}
