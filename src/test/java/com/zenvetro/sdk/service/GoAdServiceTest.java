package com.zenvetro.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
    public void videoFailsUntilLoadedThenRewardsAndCapsCodeAtSlotSix() {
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
        assertEquals("fail:广告加载失败，请稍后再试", got.get(0));

        shadowOf(Looper.getMainLooper()).idle();
        video.openVideo(9);
        RewardedVideoAd[] ads = ReflectionHelpers.getField(GoAdService.goAdService, "mRewardedVideoAdArr");
        assertFalse(ads[5].isLoaded());
        assertTrue(ads[4].isLoaded());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("fail:广告加载失败，请稍后再试", "ok:广告播放完成，可发奖"), got);
    }
}
