/*
 * Stand-in for the Kuaishou ad SDK (com.kwad.sdk): its loader. Each load answers on the main thread
 * with scene.adNum plain ads, or onError when the scene's posId is 0 (blank).
 */
package com.kwad.sdk.export.i;

import com.kwad.sdk.protocol.model.AdScene;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.IntFunction;

import stub.StubAds;

/**
 * Builds every ad in memory and sends no request, unlike the Kuaishou SDK, which fetches its ads
 * from its ad server; a zero posId gives error code 1.
 */
public class IAdRequestManager {
    public interface NativeAdListener {
        void onError(int code, String msg);

        void onNativeAdLoad(List<KsNativeAd> ads);
    }

    public interface FeedAdListener {
        void onError(int code, String msg);

        void onFeedAdLoad(List<KsFeedAd> ads);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(List<KsRewardVideoAd> ads);
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
    }

    public void loadNativeAd(AdScene scene, NativeAdListener listener) {
        load(scene, listener::onError, i -> new KsNativeAd(scene.posId, i), listener::onNativeAdLoad);
    }

    public void loadFeedAd(AdScene scene, FeedAdListener listener) {
        load(scene, listener::onError, i -> new KsFeedAd(), listener::onFeedAdLoad);
    }

    public void loadRewardVideoAd(AdScene scene, RewardVideoAdListener listener) {
        load(scene, listener::onError, i -> new KsRewardVideoAd(), listener::onRewardVideoAdLoad);
    }

    public void loadFullScreenVideoAd(AdScene scene, FullScreenVideoAdListener listener) {
        load(scene, listener::onError, i -> new KsFullScreenVideoAd(), listener::onFullScreenVideoAdLoad);
    }

    private static <T> void load(AdScene scene, BiConsumer<Integer, String> onError, IntFunction<T> make, Consumer<List<T>> onLoad) {
        StubAds.post(() -> {
            if (scene.posId == 0) {
                onError.accept(1, "posId is blank");
                return;
            }
            List<T> ads = new ArrayList<>();
            for (int i = 1; i <= scene.adNum; i++) {
                ads.add(make.apply(i));
            }
            onLoad.accept(ads);
        });
    }
}
