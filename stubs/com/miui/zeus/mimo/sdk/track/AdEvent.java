package com.miui.zeus.mimo.sdk.track;

/** Stand-in for the ad SDK's event type; no constant is named by the tree. */
public enum AdEvent {
}
