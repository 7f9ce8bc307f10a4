/*
 * Manages six rewarded-video slots, where slot i holds placement id i + 1. init creates every slot
 * and loads each in turn, which leaves loadedId at 6. openVideo shows a slot only when it is
 * loaded and was the last one loaded; otherwise it starts that load and reports failure straight
 * away. onRewarded reports success to the callback from the latest openVideo call, and the start
 * of playback reloads the same placement.
 */
package com.zenvetro.sdk.service;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.zenvetro.sdk.constant.Constant;
import com.zenvetro.sdk.constant.PlacementEnum;

/**
 * Holds six slots of the SDK's one shared rewarded ad, which keeps only the placement loaded last;
 * loadedId tells which. The slots share this one listener, so the callbacks cannot tell which
 * slot fired.
 */
public class GoAdService implements RewardedVideoAdListener {
    private static final String TAG = "SDK***GoAdService";
    /**
     * Replaced by each openVideo call, so only the latest caller receives onSuc.
     */
    private CallBack listener;


    private int flag;

    public static GoAdService goAdService;

    public static GoAdService getIns() {
        if (null == goAdService) {
            goAdService = new GoAdService();
        }
        return goAdService;
    }

    private GoAdService() {
    }


    private RewardedVideoAd[] mRewardedVideoAdArr = new RewardedVideoAd[6];


    /**
     * Placement requested by the latest openVideo call, reloaded once playback starts.
     */
    private int id;

    /**
     * Placement id of the latest load into the shared ad.
     */
    private int loadedId;

    public void init() {
        MobileAds.initialize(Constant.ctx);
        for (int i = 0; i < mRewardedVideoAdArr.length; i++) {
            RewardedVideoAd adInstance = MobileAds.getRewardedVideoAdInstance(Constant.ctx);
            adInstance.setRewardedVideoAdListener(this);
            mRewardedVideoAdArr[i] = adInstance;
            loadRewardedVideoAd(i + 1);
        }

    }

    /**
     * id must be from 1 to 6; slot id - 1 loads the placement for id, and loadedId records it.
     */
    private void loadRewardedVideoAd(int id) {
        loadedId = id;
        String placementId = PlacementEnum.getPlacementId(id);
        mRewardedVideoAdArr[id - 1].loadAd(placementId,
                new AdRequest.Builder().build());
    }

    public interface CallBack {
        void onSuc();

        void onFai(String message);
    }

    /**
     * Ids above six are capped, so 9 becomes 6; callers must pass at least 1, since no lower cap
     * exists.
     */
    public void openVideo(int id, CallBack callBack) {
        //id超出广告数量时取最后一个
        if (id > mRewardedVideoAdArr.length) {
            id = mRewardedVideoAdArr.length;
        }
        this.listener = callBack;
        this.id = id;
        RewardedVideoAd mRewardedVideoAd = mRewardedVideoAdArr[id - 1];
        // A null slot means init has not run: init creates and loads every slot, but this call
        // still fails.
        if (mRewardedVideoAd == null) {
            init();
            if (listener != null) {
                listener.onFai("广告加载失败，请稍后再试");
            }
            return;
        }
        // After init, loadedId is 6, so openVideo(2) starts a load of placement 2 and fails; a
        // later openVideo(2) shows it once it has loaded.
        if (mRewardedVideoAd.isLoaded() && loadedId == id) {
            mRewardedVideoAd.show();
        } else {
            // Starts a load of this placement and fails now; a later call may find the ad ready.
            loadRewardedVideoAd(id);
            if (listener != null) {
                listener.onFai("广告加载失败，请稍后再试");
            }
        }


    }


    @Override
    public void onRewarded(RewardItem rewardItem) {

        Log.d(TAG, "onRewarded! currency: " + rewardItem.getType() + "  amount: " +
                rewardItem.getAmount());
        // Goes to whichever callback the latest openVideo stored.
        if (listener != null) {
            listener.onSuc();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d(TAG, "onRewardedVideoAdLeftApplication: ");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d(TAG, "onRewardedVideoAdClosed: 广告关闭");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.w(TAG, "onRewardedVideoAdFailedToLoad: 广告加载失败=====" + errorCode);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d(TAG, "onRewardedVideoAdLoaded: 广告加载成功");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d(TAG, "onRewardedVideoAdOpened: 广告打开");
    }


    @Override
    public void onRewardedVideoStarted() {
        // Reloads the placement just started, so the next openVideo with the same id can find it
        // ready.
        Log.d(TAG, "onRewardedVideoStarted: 广告开始播放");
        //预加载下一个广告
        loadRewardedVideoAd(id);
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d(TAG, "onRewardedVideoCompleted: 广告播放成功");
    }

    public void onResume() {

    }

    public void onPause() {

    }

    /**
     * Destroys each slot that init filled; slots left null are skipped.
     */
    public void onDestroy() {

        for (int i = 0; i < mRewardedVideoAdArr.length; i++) {
            RewardedVideoAd mRewardedVideoAd = mRewardedVideoAdArr[i];
            if (mRewardedVideoAd != null) {
                mRewardedVideoAd.destroy(Constant.ctx);
            }
        }


    }
}
