package com.xiaomi.gamecenter.sdk.utils;

import java.nio.charset.StandardCharsets;

/** Replacement for the game-center SDK's pay signer: HMAC-SHA1 as lowercase hex, as j_2. */
public class SignUtils {
    public static String sign(String data, String key) throws Exception {
        return j_2.c(data.getBytes(StandardCharsets.UTF_8), key);
    }
}
