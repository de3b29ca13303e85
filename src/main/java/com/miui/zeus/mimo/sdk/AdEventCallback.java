/*
 * Declares the single callback through which an ad event is reported, together with its ad info,
 * tracking extras, monitor callback and click area.
 */
package com.miui.zeus.mimo.sdk;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.track.AdEvent;

public interface AdEventCallback {

    void onAdEvent(AdEvent event, BaseAdInfo adInfo, TrackExtra extra, TrackCallback monitorCallback, String clickArea);

}
