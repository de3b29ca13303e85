package com.xiaomi.gamecenter.sdk.protocol.result;

/** Stand-in for the notice configuration object the notice listeners receive. */
public class a_2 {
}
