package com.miui.zeus.mimo.sdk;

/**
 * 事件上报的附加信息.
 */
public class TrackExtra {
}
