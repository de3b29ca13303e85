package com.xiaomi.onetrack;

/** Stand-in for the tracking SDK's exception: thrown when the OAID is read on the main thread. */
public class OnMainThreadException extends Exception {
    public OnMainThreadException() {
        super("OAID must not be read on the main thread");
    }
}
