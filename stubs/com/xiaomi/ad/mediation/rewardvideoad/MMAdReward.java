package com.xiaomi.ad.mediation.rewardvideoad;

/** Stand-in for the ad-mediation SDK's reward value. */
public class MMAdReward {
    public final int count;

    public MMAdReward(int count) {
        this.count = count;
    }
}
