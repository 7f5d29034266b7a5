/*
 * Drives the ad SDK under Robolectric against the local stub.StubServer. Before each test the
 * server is started, an activity is set up, and the SDK is initialised, with setup waiting until
 * the poly config is saved in shared preferences. Each test creates an ad object for a slot,
 * records its listener callbacks as strings in events, and polls with until until the expected
 * callbacks and report beacons appear in the server's request log, then asserts on both. The later
 * tests call AdUtil directly to check source selection, report URL fields and the failure when a
 * slot has no config. Many tests slice the request log from a recorded size so they see only the
 * requests made after that point.
 */
package com.fenvezo.polyunion

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenvezo.polyunion.bean.AdSource
import com.fenvezo.polyunion.core.NativeBanner
import com.fenvezo.polyunion.listener.AdViewListener
import com.fenvezo.polyunion.listener.NativeAdsListener
import com.fenvezo.polyunion.listener.NativeBannerListener
import com.fenvezo.polyunion.listener.NativeInterstialAdListener
import com.fenvezo.polyunion.listener.NativeVideoAdListener
import com.fenvezo.polyunion.listener.RewardVideoListener
import com.fenvezo.polyunion.view.AdConfig
import com.fenvezo.polyunion.view.AdRequestConfig
import com.fenvezo.polyunion.view.AdUtil
import com.fenvezo.polyunion.view.AdView
import com.fenvezo.polyunion.view.DislikeDialog
import com.fenvezo.polyunion.view.InitSDKConfig
import com.fenvezo.polyunion.view.NativeAd
import com.fenvezo.polyunion.view.NativeAdsResponse
import com.fenvezo.polyunion.view.NativeInterstialAd
import com.fenvezo.polyunion.view.NativeVideoAd
import com.fenvezo.polyunion.view.NativeVideoResponse
import com.fenvezo.poly.NotificationService
import com.fenvezo.union.FenvezoReceiver
import com.ixvirex.mjpet.Launcher
import com.ixvirex.mjpet.Launcher.until
import com.qq.e.ads.nativ.NativeMediaADData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Each job as a host app runs it, with the poly config and the sources served by the stand-ins, then the rules beneath. */
@RunWith(RobolectricTestRunner::class)
class PolyUnionTest {
    /**
     * This is set in initSdk, so each test gets a fresh activity.
     */
    private lateinit var activity: Activity
    /**
     * Callbacks are logged in arrival order; several tests assert on the exact contents, so every
     * listener appends to this list.
     */
    private val events = mutableListOf<String>()

    /** The server got slot's report beacon for event (show, click, CLOSE, ADREQ, REQ, RES). */
    private fun reported(slot: String, event: String) = stub.StubServer.requests().any {
        // The trailing & after the slot keeps one slot from matching a longer one, so
        // slot=poly_native& does not match slot=poly_native_interstitial&. The event is matched
        // anywhere in the query.
        it["path"] == "/report" && it["query"]!!.contains("slot=$slot&") && it["query"]!!.contains(event)
    }

    private val listener = object : AdViewListener {
        override fun onAdReady() { events += "ready" }
        override fun onAdFailed(reason: String) { events += "failed $reason" }
        override fun onAdClick(info: String) { events += "click" }
        override fun onAdSwitch() { events += "switch" }
        override fun onAdShow() { events += "show" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onSougouDismissed() { events += "sougou dismissed" }
    }

    /** Loads slot's native ads as the news feed does; the responses, or null after onAdFailed. */
    private fun nativeAds(slot: String): List<NativeAdsResponse>? {
        var result: List<NativeAdsResponse>? = null
        // Requests one ad of 320 by 180 dp.
        NativeAd(activity, AdRequestConfig.Builder().slotId(slot).widthDp(320).heightDp(180).requestCount(1).build())
            .setListener(object : NativeAdsListener {
                override fun onAdReady(responses: ArrayList<NativeAdsResponse>) { result = responses }
                override fun onAdFailed(reason: String) { events += "failed $reason" }
            })
        // Stops at the first ready or failed callback; a failure leaves result null.
        until { result != null || events.any { it.startsWith("failed") } }
        return result
    }

    @Before fun initSdk() {
        stub.StubServer.start()
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AdView.initSDK(activity, InitSDKConfig.Builder().AppId("fz100231").TTAppName("mjpet").TTAdLoadingPageTheme(0)
            .ShowSGNotifyDownLoadStatus(true).build())
        // These tests treat init as done once the config key is in the preferences, since loads
        // made before that would find no config.
        until { activity.getSharedPreferences("fenvezo_poly_config", 0).contains("fenvezo_poly_config_new") }
    }

    @Test fun initFetchesThePolyConfigForTheAppId() {
        assertTrue(stub.StubServer.requests().any { it["path"] == "/api/v1/adm/Appoptimal" && it["query"]!!.contains("appId=fz100231") })
    }

    @Test fun initWithoutAnAppIdFetchesThePolyConfigForTheManifests() {
        // A fresh install in a fresh process: nothing saved, no app id set, no fetch running.
        activity.getSharedPreferences("fenvezo_poly_config", 0).edit().clear().commit()
        // Sets three static fields by reflection to mimic a fresh process: no app id, preload
        // enabled, and no config fetch in flight.
        for ((type, field, value) in listOf(Triple("AppInfo", "appId", null), Triple("AdView", "preloadEnabled", true), Triple("PolyConfigLoader", "requesting", false))) {
            Class.forName("com.fenvezo.polyunion.view.$type").getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        }
        val from = stub.StubServer.requests().size
        AdView.initSDK(activity, InitSDKConfig.Builder().TTAppName("barhost").build())
        until { activity.getSharedPreferences("fenvezo_poly_config", 0).contains("fenvezo_poly_config_new") }
        // Exactly one config fetch goes out after this init, and it carries appId=fz100231 even
        // though the builder set no AppId.
        assertEquals(listOf("appId=fz100231&queryType=1&version=2"),
            stub.StubServer.requests().drop(from).filter { it["path"] == "/api/v1/adm/Appoptimal" }.map { it["query"] })
        // The config fetched this way is usable, because the "native" slot loads.
        assertTrue(nativeAds("native") != null)
    }

    @Test fun bannerShowsItsSourceRefreshesAndClosesByDislike() {
        val banner = AdView(activity, AdConfig.AD_TYPE_BANNER, "poly_banner")
        banner.setAdSize(320, 50)
        activity.setContentView(banner)
        banner.setListener(listener)
        // Waits for the show callback, the show beacon and the result beacon with ret=true.
        until { "show" in events && reported("poly_banner", "ev=show") && reported("poly_banner", "ev=RES&ret=true") }

        // The banner's first child is the clickable ad view.
        banner.getChildAt(0).performClick()
        until { "click" in events && reported("poly_banner", "ev=click") }

        // A forced refresh must show a second ad.
        banner.refreshBannerNow()
        until { events.count { it == "show" } == 2 }

        // A long press opens the dislike dialog.
        banner.getChildAt(0).performLongClick()
        val dislike = ShadowDialog.getLatestDialog() as DislikeDialog
        // Shown from the activity: its own window, which needs no overlay permission.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, dislike.window!!.attributes.type)
        val reasons = dislike.findViewById<ListView>(activity.resources.getIdentifier("fenvezo_poly_tt_dislike_listview", "id", activity.packageName))
        // The dislike list offers two reasons; choosing the first must close the banner, report
        // CLOSE and detach the banner from its parent.
        assertEquals(2, reasons.adapter.count)
        reasons.performItemClick(null, 0, 0)
        until { "dismissed" in events && reported("poly_banner", "ev=CLOSE") }
        assertNull(banner.parent)
    }

    @Test fun aMovedFenvezoBannerLoadsAgainAndAClosedOneNoMore() {
        val banner = AdView(activity, AdConfig.AD_TYPE_BANNER, "poly_fenvezo_banner")
        activity.setContentView(banner)
        banner.setListener(listener)
        // This slot's source reports its impression with its own beacon, ad=ad9&ev=imp, rather
        // than through /report.
        until { "show" in events && stub.StubServer.requests().any { it["query"] == "ad=ad9&ev=imp" } }
        // Moved to another container: past its refresh time it loads and shows again.
        val other = FrameLayout(activity)
        activity.setContentView(other)
        other.addView(banner)
        // Advances the main looper's clock 31 seconds, past the refresh time, with the banner in
        // its new container.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        until { "switch" in events && events.count { it == "show" } == 2 }
        // The close button is the last child, added after the ad view.
        until { banner.childCount > 1 }
        (banner.getChildAt(banner.childCount - 1) as ImageView).performClick()
        // The leading & makes the event match a separate query parameter.
        until { "dismissed" in events && reported("poly_fenvezo_banner", "&ev=CLOSE") }
        // Snapshots the events and the request count; nothing may change after the close.
        val seen = events.toList()
        val from = stub.StubServer.requests().size
        // Past its refresh time; a reload would go out at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        // A real sleep lets background threads run, then idle() drains whatever they posted to the
        // main looper.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(seen, events)
        // Not a single request may go out after the close.
        assertEquals(emptyList<String>(), stub.StubServer.requests().drop(from).map { it["path"] })
    }

    @Test fun interstitialShowsFullScreenOrAsPopupAndCloses() {
        val interstitial = AdView(activity, AdConfig.AD_TYPE_INTERSTITIAL, "poly_interstitial")
        interstitial.setListener(listener)
        until { "ready" in events }
        interstitial.showInterstialAd()
        until { "show" in events && reported("poly_interstitial", "ev=show") }
        interstitial.closeInterstialAd()
        until { "dismissed" in events && reported("poly_interstitial", "ev=CLOSE") }

        // asked for before it is ready, the popup shows once it is
        val popup = AdView(activity, AdConfig.AD_TYPE_INTERSTITIAL, "poly_interstitial")
        popup.setListener(listener)
        // Asked to show before the ad is ready, so the test expects the popup once the ad loads,
        // as the second show.
        popup.showInterstialAdByPopup()
        until { events.count { it == "show" } == 2 && ShadowDialog.getLatestDialog().isShowing }
    }

    @Test fun rewardVideoCompletesWithItsReward() {
        val reward = AdView(activity, AdConfig.AD_TYPE_REWARDVIDEO, "poly_reward")
        reward.setRewardVideoListener(object : RewardVideoListener {
            override fun onAdReady() { events += "ready" }
            override fun onVideoCached() { events += "cached" }
            override fun onAdShow() { events += "show" }
            override fun onAdClick() { events += "click" }
            override fun onAdFailed(reason: String) { events += "failed $reason" }
            override fun onVideoComplete() { events += "complete" }
            override fun onAdReward() { events += "reward" }
            override fun onAdClose() { events += "close" }
        })
        // Polls the ready flag rather than waiting for a callback.
        until { reward.isRewardVideoOk }
        reward.showRewardVideoAd()
        until { events.containsAll(listOf("show", "complete", "reward")) && reported("poly_reward", "ev=show") }
        // Dismissing the video's dialog is what must produce the close callback.
        ShadowDialog.getLatestDialog().dismiss()
        until { "close" in events }
    }

    @Test fun splashShowsOverTheOtaBackImageAndDismisses() {
        // the union SDK's OTA refresh fetches the server's config and the launched package's back image
        activity.sendBroadcast(Intent(FenvezoReceiver.NOTIFICATION_REFRESH_CONFIG))
        shadowOf(Looper.getMainLooper()).idle()
        Robolectric.buildService(NotificationService::class.java, shadowOf(activity.application).nextStartedService).create().startCommand(0, 1)
        // Waits until the second part of the pair returned for the launched package has a non-zero
        // length.
        until { (com.fenvezo.union.AdView.getOTAbackImg(activity, activity.packageName).second?.length() ?: 0) > 0 }
        val container = RelativeLayout(activity)
        activity.setContentView(container)
        val splash = AdView(activity, AdConfig.AD_TYPE_SPLASH, "poly_splash", activity.packageName)
        splash.setAdContainer(container)
        splash.setListener(listener)
        until { events.containsAll(listOf("ready", "show")) }
        // Child 0 is the back image, child 1 wraps the union SDK's view, and the last child is the
        // skip TextView.
        assertTrue((container.getChildAt(0) as ImageView).drawable != null)
        assertTrue((container.getChildAt(1) as ViewGroup).getChildAt(0) is com.fenvezo.union.AdView)
        // Skipped: dismissed once, and the fenvezo view's own timer with it.
        (container.getChildAt(container.childCount - 1) as TextView).performClick()
        until { "dismissed" in events && reported("poly_splash", "ev=CLOSE") }
        // Six more seconds let the union view's own timer fire if it were still running; dismissed
        // must still appear only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(1, events.count { it == "dismissed" })
    }

    @Test fun nativeAdsRenderAndReportImpressionClickDislikeAndClose() {
        // the slot's fenvezo source has no ads, so its Toutiao express source serves them
        val ad = nativeAds("poly_native")!!.single()
        assertEquals(AdSource.TOUTIAO, ad.adSource)
        ad.setNativeActionListener(object : NativeAdsResponse.NativeActionListener {
            override fun onAdClick() { events += "click" }
            override fun onAdClose(msg: String?) { events += "close $msg" }
            override fun onAdShow() { events += "show" }
            override fun onError(msg: String?) { events += "error $msg" }
            override fun onExpressRenderTimeout() { events += "timeout" }
            override fun onExpressRenderSuccess(adView: View?, width: Float, height: Float) { events += "rendered" }
            override fun onExpressRenderFail(msg: String?) { events += "render failed" }
        })
        // Rendering starts before the view is added; its callbacks arrive asynchronously.
        ad.render()
        val container = FrameLayout(activity)
        activity.setContentView(container)
        container.addView(ad.expressAdView)
        ad.registerNativeClickableView(container)
        ad.setTTDefaultDislikeDialog()
        // The show beacon must name the serving source and ret=true.
        until { events.containsAll(listOf("rendered", "show")) && reported("poly_native", "src=887100003&ret=true&ev=show") }
        ad.expressAdView.performClick()
        until { "click" in events && reported("poly_native", "ev=click") }
        ad.expressAdView.performLongClick()
        // The default dislike dialog's choice arrives as a close whose message is the reason text.
        until { "close Not interested" in events && reported("poly_native", "ev=CLOSE") }
    }

    @Test fun nativeVideoComesFromItsSource() {
        var videos: List<NativeVideoResponse>? = null
        val video = NativeVideoAd(activity, "poly_video")
        video.setRequestSize(640, 360)
        val videoListener = object : NativeVideoAdListener {
            override fun onAdReady(responses: ArrayList<NativeVideoResponse>) {
                videos = responses
                responses[0].setResponseListener(object : NativeVideoResponse.VideoListener {
                    override fun onVideoLoaded() { events += "loaded" }
                    override fun onError(message: String) { events += "error" }
                    override fun onAdClick() { events += "click" }
                    override fun onAdShow() { events += "show" }
                })
            }
            override fun onAdFailed(reason: String) { events += "failed $reason" }
        }
        video.setListener(videoListener)
        until { "loaded" in events && reported("poly_video", "ev=ADREQ") }
        // The response must report sdkType 34.
        assertEquals(34, videos!!.single().sdkType)
        // The host shows it and hands its exposure and click to GDT's ad.
        val gdtAd = videos!!.single().realSDKResponse as NativeMediaADData
        val shown = View(activity)
        gdtAd.onExposured(shown)
        gdtAd.onClicked(shown)
        until { events.containsAll(listOf("show", "click")) && reported("poly_video", "ev=show") && reported("poly_video", "ev=click") }

        // Its screen closed while the source's check is out: no loader starts once the answer comes.
        val checks = { stub.StubServer.requests().count { it["path"] == "/sdkcheck.shtml" } }
        // Counts check requests before the second loader starts, so its own check can be told
        // apart.
        val checked = checks()
        val gone = NativeVideoAd(activity, "poly_video")
        gone.setRequestSize(640, 360)
        gone.setListener(videoListener)
        // Destroyed at once, while its source check is still out.
        gone.onDestroy()
        val loaded = videos
        // Waits until that check has gone out, then gives any answer time to arrive.
        until { checks() > checked }
        Launcher.settle(500)
        // Still the same list instance, so the destroyed loader never delivered onAdReady.
        assertTrue(videos === loaded)
    }

    @Test fun nativeInterstitialShowsThroughAdManagerAndCloses() {
        val interstitial = NativeInterstialAd(activity, AdRequestConfig.Builder().slotId("poly_native_interstitial").build())
        interstitial.setListener(object : NativeInterstialAdListener {
            override fun onAdReady() { events += "ready" }
            override fun onAdFailed(reason: String) { events += "failed $reason" }
            override fun onError(message: String) { events += "error $message" }
            override fun onAdClick(info: String) { events += "click" }
            override fun onAdShow() { events += "show" }
            override fun onAdDismissed() { events += "dismissed" }
        })
        until { interstitial.isAdReady }
        interstitial.showAd()
        // Captured right after showAd so it can later be checked as no longer showing.
        val shown = ShadowDialog.getLatestDialog()
        until { "show" in events && reported("poly_native_interstitial", "ev=show") }
        (shown.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        until { "click" in events && reported("poly_native_interstitial", "ev=click") }
        interstitial.closeAd()
        until { "dismissed" in events && reported("poly_native_interstitial", "ev=CLOSE") }
        assertTrue(!shown.isShowing)

        // Its screen closed while the ad's images come in: it never becomes ready.
        val images = { stub.StubServer.requests().count { it["path"]!!.startsWith("/img/baidu_7100001_") } }
        // Records the image request count so this ad's two image fetches can be awaited.
        val fetched = images()
        val gone = NativeInterstialAd(activity, AdRequestConfig.Builder().slotId("poly_native_interstitial").build())
        gone.setListener(object : NativeInterstialAdListener {
            override fun onAdReady() { events += "ready again" }
            override fun onAdFailed(reason: String) {}
            override fun onError(message: String) {}
            override fun onAdClick(info: String) {}
            override fun onAdShow() {}
            override fun onAdDismissed() {}
        })
        // Destroyed before its images arrive.
        gone.onDestroyAd()
        // Waits for exactly two more image requests, then gives the loader time to finish.
        until { images() == fetched + 2 }
        Launcher.settle(500)
        assertTrue(!gone.isAdReady && "ready again" !in events)
    }

    @Test fun nativeBannerShowsItsAdAndRefreshes() {
        val banner = NativeBanner(activity, AdRequestConfig.Builder().slotId("poly_native_banner").widthDp(320).heightDp(50).build())
        banner.setListener(object : NativeBannerListener {
            override fun onAdShow() { events += "show" }
            override fun onAdFailed(reason: String) { events += "failed $reason" }
            override fun onAdDismissed() { events += "dismissed" }
            override fun onAdClick() { events += "click" }
        })
        activity.setContentView(banner.bannerTotalView)
        // Robolectric leaves the window's visibility GONE; the system reports it visible
        activity.window.decorView.dispatchWindowVisibilityChanged(View.VISIBLE)
        until(step = 200) { "show" in events && reported("poly_native_banner", "ev=show") }
        // The refresh must produce a second show.
        until(step = 1000) { events.count { it == "show" } == 2 }
    }

    @Test fun aSecondRequestAfterTheFirstOnesTimeoutLoadsAgain() {
        var ready = 0
        val native = NativeAd(activity, AdRequestConfig.Builder().slotId("native").requestCount(1).build())
        val nativeListener = object : NativeAdsListener {
            override fun onAdReady(responses: ArrayList<NativeAdsResponse>) { ready++ }
            override fun onAdFailed(reason: String) { events += "failed $reason" }
        }
        native.setListener(nativeListener)
        val interstitial = AdView(activity, AdConfig.AD_TYPE_INTERSTITIAL, "poly_interstitial")
        interstitial.setListener(listener)
        until { ready == 1 && "ready" in events }
        // Both requests' timeouts run out; each is asked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        // Setting each listener again issues the second request.
        native.setListener(nativeListener)
        interstitial.setListener(listener)
        until { ready == 2 && events.count { it == "ready" } == 2 }
        // Exactly two ready callbacks from the interstitial and no failure in between.
        assertEquals(listOf("ready", "ready"), events)
    }

    // ---- the rules beneath

    @Test fun sourceSelectionSkipsTriedSources() {
        // With poly_unfilled already tried, selection picks the next source for the slot, carrying
        // criteria 7 through.
        val next = AdUtil.selectAdSource(activity, "poly_native", 4, arrayListOf("poly_unfilled"), 7, "sid")!!
        assertEquals("887100003", next.posId)
        assertEquals("toutiao", next.platform)
        assertEquals(57, next.sourceId)
        assertEquals(7, next.criteriaId)
        // Once both sources have been tried, nothing is left and the result is null.
        assertNull(AdUtil.selectAdSource(activity, "poly_native", 4, arrayListOf("poly_unfilled", "887100003"), 7, "sid"))
    }

    @Test fun reportUrlMacrosAreFilled() {
        // A fixed ANDROID_ID makes the encoded aid in the report predictable.
        Settings.Secure.putString(activity.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        AdUtil.selectAdSource(activity, "poly_interstitial", 4, arrayListOf(), 5, "sid")!!.reportClick(activity, "com.host.app", true)
        val params = com.fenvezo.union.AdView.getOtherDspReqparams(activity, "poly_interstitial", "com.host.app")
        val aid = com.fenvezo.union.util.IdEncoder.encode("a1b2c3")
        // The whole query must match: empty imei, errorcode -1, and the criteria and search id
        // passed to the selection.
        assertTrue(stub.StubServer.requests().any { it["query"] == "slot=poly_interstitial&pkg=com.host.app&params=$params&aid=$aid" +
            "&imei=&src=8020001&ret=true&ev=click&errorcode=-1&criteriaId=5&sdksearchid=sid&sdk_ver=3.3.4" })
    }

    @Test fun aFailedSdkCheckMovesToTheNextSource() {
        // The ads still come from the slot's own source after the failed check moved on to the
        // next source.
        val ads = nativeAds("poly_checked")!!
        assertEquals(AdSource.FENVEZO, ads[0].adSource)
        assertTrue(stub.StubServer.requests().any { it["path"] == "/sdkcheck.shtml" && it["query"]!!.contains("slotId=poly_checked") })
        // The report's route lists the failed source and then the successful one.
        until { reported("poly_checked", "route=[e8d3b2a1_7100002_error_code:%201(FenveZo)]__[fz100231_news_feed_success(FenveZo)]") }
    }

    @Test fun withoutConfigALoadFails() {
        // A slot missing from the config must fail with exactly one "No Config" failure.
        assertNull(nativeAds("poly_absent"))
        assertEquals(listOf("failed No Config"), events)
        AdView(activity, AdConfig.AD_TYPE_INTERSTITIAL, "poly_absent").setListener(listener)
        // The AdView path must fail the same way, as the second event.
        until { events.size == 2 }
        assertEquals("failed No Config", events[1])
    }
}
