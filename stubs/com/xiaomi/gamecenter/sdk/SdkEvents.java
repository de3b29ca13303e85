package com.xiaomi.gamecenter.sdk;

/** Stand-in for the game-center SDK's event source holder. */
public class SdkEvents {
    public static final SdkEvents event = new SdkEvents();

    public String getSource() {
        return "mioauthjar";
    }
}
