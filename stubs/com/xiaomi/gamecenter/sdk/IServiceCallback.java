package com.xiaomi.gamecenter.sdk;

import android.os.IInterface;

/** Stand-in for the game-center service's callback binder interface. */
public interface IServiceCallback extends IInterface {
}
