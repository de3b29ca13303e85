/*
 * Routes each ad tracking event to one or both tracking strategies, chosen by the ad's tracking
 * strategy type. Each dispatch is tagged with a fresh random event id. The three convenience track
 * methods all funnel into trackWithExtraAndCallback, which hands the same event, ad info, extra,
 * callback and id to every selected strategy. Strategy instances are created on first use and
 * cached by name.
 */
package com.miui.zeus.mimo.sdk;

import android.text.TextUtils;

import com.miui.zeus.mimo.sdk.server.api.BaseAdInfo;
import com.miui.zeus.mimo.sdk.track.AdEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import mimo_1011.strings.codec.StringDecryptor;

public class AdTrackerDispatcher {
    /**
     * Keyed by strategy name; a concurrent map lets track calls on several threads read and fill
     * the cache.
     */
    private final Map<String, AdEventCallback> trackers = new ConcurrentHashMap<>();
    public static final String STRATEGY_DEFAULT = StringDecryptor.decrypt(new byte[]{}, "");
    public static final String STRATEGY_SECONDARY = StringDecryptor.decrypt(new byte[]{}, "");

    public void track(AdEvent event, BaseAdInfo baseAdInfo) {
        trackWithExtraAndCallback(event, baseAdInfo, null, null);
    }

    public void trackWithExtra(AdEvent event, BaseAdInfo baseAdInfo, TrackExtra trackExtra) {
        trackWithExtraAndCallback(event, baseAdInfo, trackExtra, null);
    }

    public void trackWithCallback(AdEvent event, BaseAdInfo baseAdInfo, TrackCallback callback) {
        trackWithExtraAndCallback(event, baseAdInfo, null, callback);
    }

    public void trackWithExtraAndCallback(AdEvent event, BaseAdInfo baseAdInfo, TrackExtra trackExtra, TrackCallback callback) {
        // One id per call, shared by every strategy that receives this event.
        String eventId = UUID.randomUUID().toString();

        for (AdEventCallback strategy : getStrategies(baseAdInfo)) {
            strategy.onAdEvent(event, baseAdInfo, trackExtra, callback, eventId);
        }
    }

    private List<AdEventCallback> getStrategies(BaseAdInfo baseAdInfo) {
        List<AdEventCallback> l = new ArrayList<>();
        // A null ad info counts as type 0.
        final int strategyType = baseAdInfo != null ? baseAdInfo.getTrackingStrategyType() : 0;

        if (strategyType == 0) {
            l.add(getTracker(STRATEGY_DEFAULT));
        } else if (strategyType == 1) {
            l.add(getTracker(STRATEGY_SECONDARY));
        } else {
            l.add(getTracker(STRATEGY_DEFAULT));
            l.add(getTracker(STRATEGY_SECONDARY));
        }

        return l;
    }
    
    private AdEventCallback getTracker(String name) {
        AdEventCallback tracker = trackers.get(name);
        if (tracker == null) {
            // A name equal to STRATEGY_SECONDARY gets the ReportTracker singleton; any other name
            // gets a new FallbackTracker, which is then cached.
            if (TextUtils.equals(name, STRATEGY_SECONDARY)) {
                tracker = ReportTracker.getInstance();
            } else {
                tracker = new FallbackTracker();
            }

            trackers.put(name, tracker);
        }
        return tracker;
    }
}
