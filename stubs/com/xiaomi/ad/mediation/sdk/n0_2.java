package com.xiaomi.ad.mediation.sdk;

/** Stand-in for the ad-mediation SDK's analytics warm-up: nothing to do here. */
public class n0_2 {
    public static void w() {
    }
}
