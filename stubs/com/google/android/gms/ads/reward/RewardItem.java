/** Stand-in for AdMob's reward item (not reachable here). */
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
