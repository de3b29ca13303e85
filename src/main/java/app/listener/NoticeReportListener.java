/*
 * Single-method reporting hook taking the same two values as CloseListener.onClose.
 */
package app.listener;

import com.xiaomi.gamecenter.sdk.protocol.result.a_2;

/**
 * Reports that a notice was closed.
 */
public interface NoticeReportListener {
    void reportClose(a_2 config, boolean landscape);
}
