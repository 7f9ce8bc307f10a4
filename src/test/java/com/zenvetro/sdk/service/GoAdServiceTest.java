/*
 * Checks under Robolectric that a rewarded video request fails at once while its placement's ad is
 * not loaded, and pays out once it is. Ad loads and plays are posted to the main looper, so the
 * looper is idled between requests, and every outcome lands in order in one list.
 */
package com.zenvetro.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.zenvetro.TestBase;
import com.zenvetro.sdk.MainActivity;
import com.zenvetro.sdk.XCloudService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class GoAdServiceTest extends TestBase {

    @Test
    public void videoFailsUntilItsPlacementIsLoadedThenRewardsAndCapsCodeAtSlotSix() {
        Robolectric.buildActivity(MainActivity.class).create();
        List<String> got = new ArrayList<>();
        XCloudService video = new XCloudService() {
            @Override
            public void onSuccess(String info) {
                got.add("ok:" + info);
            }

            @Override
            public void onFail(String error) {
                got.add("fail:" + error);
            }
        };
        video.openVideo(2);
        // The failure is already in the list before any looper idle, so openVideo reports it
        // synchronously.
        assertEquals("fail:广告加载失败，请稍后再试", got.get(0));

        shadowOf(Looper.getMainLooper()).idle();
        // The SDK's one shared ad holds placement 2: asking for slot six loads its own placement.
        video.openVideo(9);
        // Code 9 lands at index 5, the sixth slot, so a code past six is capped there.
        RewardedVideoAd ad = ReflectionHelpers.<RewardedVideoAd[]>getField(GoAdService.goAdService, "mRewardedVideoAdArr")[5];
        assertEquals("YOUR_AD_UNIT_ID_6", ReflectionHelpers.getField(ad, "placementId"));
        shadowOf(Looper.getMainLooper()).idle();
        video.openVideo(9);
        // show() clears the loaded flag at once, while the reward callbacks stay queued until the
        // next idle.
        assertFalse(ad.isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("fail:广告加载失败，请稍后再试", "fail:广告加载失败，请稍后再试", "ok:广告播放完成，可发奖"), got);
    }
}
