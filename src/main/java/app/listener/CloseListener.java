/*
 * Single-method callback whose second argument tells whether the screen was in landscape.
 */
package app.listener;

import com.xiaomi.gamecenter.sdk.protocol.result.a_2;

/**
 * Told when a notice is closed.
 */
public interface CloseListener {
    void onClose(a_2 config, boolean landscape);
}
