/*
 * Drives the ad SDK end to end under Robolectric against StubServer, checking both the listener
 * callbacks an ad produces and the report requests the server receives. Each test calls serve
 * first and keeps the returned index, so served later shows only that test's requests, while
 * Events records callbacks by name in arrival order. until advances the main looper until a load
 * or report shows up, and idleFor moves the looper clock past the banner and splash timers. Other
 * tests cover the broadcast receiver, the notification service, download completion, OTA settings
 * kept in shared preferences and the DSP query builder.
 */
package com.fenvezo.union

import android.app.Activity
import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import com.fenvezo.poly.NotificationService
import com.fenvezo.union.core.NativeAdResponse
import com.fenvezo.union.util.AdHttpUtils
import com.fenvezo.union.util.SharedPrefsUtils
import com.ixvirex.mjpet.Launcher.until
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class UnionTest {
    /**
     * The application that every test shares; its shadow gives the activities and services that
     * the SDK started.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** The ad server's requests from index `since` on: their paths and queries. */
    private fun served(since: Int): List<String> {
        // Dropping the first `since` entries leaves only requests made after serve was called, and
        // each entry becomes "path?query", so path "/report" with query "ad=ad5&ev=imp" gives
        // "/report?ad=ad5&ev=imp".
        return stub.StubServer.requests().drop(since).map { it["path"] + "?" + it["query"] }
    }

    /** Starts the stand-in server; the index of its next request. */
    private fun serve(): Int {
        stub.StubServer.start()
        // Read right after start, this size is the index that the next request will take in the
        // log.
        return stub.StubServer.requests().size
    }

    /** An ad's callbacks by name, in the order they came. */
    private class Events : AdViewListener, RewardVideoListener, NativeVideoActionListener {
        /**
         * Synchronized, so callbacks made on other threads can add entries while the test thread
         * reads the list in until.
         */
        val seen: MutableList<String> = Collections.synchronizedList(ArrayList())
        override fun onAdReady() { seen.add("ready") }
        override fun onAdShow() { seen.add("show") }
        /**
         * Both click overloads record "click", so the expected lists are the same whichever
         * interface fires it.
         */
        override fun onAdClick(message: String) { seen.add("click") }
        override fun onAdFailed(reason: String) { seen.add("failed $reason") }
        override fun onAdDismissed() { seen.add("dismissed") }
        /**
         * "dismiss" is kept apart from "dismissed", so the reward test can tell its close callback
         * from the banner, splash and interstitial one.
         */
        override fun onAdDismiss() { seen.add("dismiss") }
        override fun onAdSwitch() { seen.add("switch") }
        override fun onPlayCompleted() { seen.add("completed") }
        override fun onAdSkip() { seen.add("skip") }
        override fun onVideoSourceFailed(reason: String) { seen.add("source failed $reason") }
        override fun onVideoSourceSuccess() { seen.add("source") }
        override fun onAdClick() { seen.add("click") }
        override fun onVideoError(reason: String) { seen.add("error $reason") }
        /**
         * Pause, ready-to-play and resume are not recorded, so the expected lists hold only start,
         * completion, source and error events.
         */
        override fun onVideoPlayPause() {}
        override fun onVideoPlayComplete() { seen.add("completed") }
        override fun onVideoReadyPlay() {}
        override fun onVideoResumePlay() {}
        override fun onVideoStartPlay() { seen.add("start") }
    }

    @Test fun nativeAdIsReportedAndItsClickOpensTheLandingPage() {
        val since = serve()
        var ads: ArrayList<NativeAdResponse>? = null
        // The device's OAID, the one the news SDK's tests give it (the news SDK keeps the first it gets).
        System.setProperty("stub.msa.oaid", "oaid-42")
        // An app without the phone-state permission: the device's ids that need it are left out, the rest goes.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setReadPhoneStatePermission(false)
        // The load starts when the ad is built; the result only arrives through the listener,
        // which until then polls for.
        NativeAds(app, "native", 1).setListener(object : NativeAdsListener {
            override fun onAdReady(responses: ArrayList<NativeAdResponse>) { ads = responses }
            override fun onAdFailed(reason: String) { fail(reason) }
        })
        until { ads != null }
        // Cleared once the load has finished, so later tests do not get this OAID.
        System.clearProperty("stub.msa.oaid")
        // The request carries the device's OAID, as the MSA SDK gives it.
        assertTrue(stub.StubServer.requests().drop(since).any { it["path"] == "/ads.shtml" && it["body"]!!.contains("{\"type\":11,\"id\":\"oaid-42\"}") })
        // single fails the test unless the slot returned exactly one ad.
        val ad = ads!!.single()
        assertEquals("https://ads.fenvezo.com.cn/img/ad5.png", ad.imgUrl)
        val view = View(app)
        ad.setAdImpression(view)
        ad.setAdClick(view)
        // The impression and click reports are sent asynchronously, so they are awaited before the
        // assertion below.
        until { served(since).containsAll(listOf("/report?ad=ad5&ev=imp", "/report?ad=ad5&ev=click")) }
        assertTrue(served(since).containsAll(listOf("/report?ad=ad5&ev=imp", "/report?ad=ad5&ev=click")))

        // The click started an activity; nextStartedActivity takes that intent, and building
        // AppActivity from it shows the landing page, with the WebView expected as child 1 of
        // adView.
        val landing = Robolectric.buildActivity(AppActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals("https://ads.fenvezo.com.cn/page/ad5.html", shadowOf(landing.adView.getChildAt(1) as WebView).lastLoadedUrl)
    }

    @Test fun nativeVideoAdIsDownloadedAndPlays() {
        val since = serve()
        val events = Events()
        var ad: NativeVideoResponse? = null
        val videoAd = NativeVideoAd(app, VideoLayoutType.Normal, "video")
        // With autoplay on, playback starts without a play call, so "start" follows the source
        // load without further input.
        videoAd.setAutoPlay(true)
        videoAd.setListener(object : NativeVideoAdListener {
            override fun onAdReady(responses: ArrayList<NativeVideoResponse>) {
                ad = responses.single()
                // The action listener is attached inside onAdReady, before the video source
                // finishes, which is why "source" is recorded before "start".
                ad!!.setNativeVideoActionListener(events)
            }
            override fun onAdFailed(reason: String) { fail(reason) }
        })
        // Both the start callback and its report are awaited, because they arrive independently.
        until { events.seen.contains("start") && "/report?ad=ad6&ev=start" in served(since) }
        assertEquals(listOf("source", "start"), events.seen)
        assertTrue("/report?ad=ad6&ev=start" in served(since))
        // The cached video is what the server serves for its URL.
        assertArrayEquals(AdHttpUtils.http(ad!!.videoUrl, null), File(ad!!.videoFilePath).readBytes())
    }

    @Test fun nativeBannerShowsSwitchesAndIsClicked() {
        serve()
        val events = Events()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val banner = AdView(activity, AdSize.NativeBanner, "native_banner")
        // A 30-second switch interval, which the 30-second idleFor below reaches.
        banner.setBannerInterval(30)
        banner.setListener(events)
        activity.setContentView(banner)
        // The first load gives "ready" and "show".
        until { events.seen.size == 2 }
        // Moving the looper clock on 30 s fires the switch, and the reload then adds "switch",
        // "ready" and "show", bringing the count to 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        until { events.seen.size == 5 }
        banner.getChildAt(0).performClick()
        assertEquals(listOf("ready", "show", "switch", "ready", "show", "click"), events.seen)
        banner.onDestroyAd()
    }

    @Test fun splashShowsThenIsDismissed() {
        serve()
        val events = Events()
        // Built on the application context and not attached to any view; the splash is still
        // expected to report ready and show.
        AdView(app, AdSize.SplashAd, "splash").setListener(events)
        until { events.seen.size == 2 }
        // Five seconds of looper time are expected to end the splash and add "dismissed".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertEquals(listOf("ready", "show", "dismissed"), events.seen)
    }

    @Test fun interstitialShowsInADialogOnceReady() {
        serve()
        val events = Events()
        val interstitial = AdView(Robolectric.buildActivity(Activity::class.java).setup().get(), AdSize.NativeInterstial, "interstitial")
        interstitial.setListener(events)
        // The first call finds no ad loaded yet, so it only starts the load and no dialog appears.
        interstitial.showNativeInterstialAd(109)
        until { events.seen.isNotEmpty() }
        assertNull(ShadowDialog.getLatestDialog())
        // Once the ad is ready, a second call shows it in a dialog.
        interstitial.showNativeInterstialAd(109)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        interstitial.closePopAds()
        // Idling delivers the close, so "dismissed" is recorded before the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("ready", "show", "dismissed"), events.seen)
    }

    @Test fun rewardVideoCompletesOrIsSkipped() {
        val since = serve()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        /** Loads a reward ad, shows it, plays it to the end if `complete`, then closes it. */
        fun play(complete: Boolean): List<String> {
            val events = Events()
            val reward = AdView(activity, AdSize.VideoAd, "video")
            reward.setRewardVideoListener(events)
            // showVideoAd is only called after isVideoAdOk reports that the video is ready.
            until { reward.isVideoAdOk }
            reward.showVideoAd()
            val dialog = ShadowDialog.getLatestDialog()
            // The video view is the first child of the first child of the dialog's content frame.
            val video = (dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(0)
            // Calling the shadow's completion listener with a null player makes playback appear to
            // end.
            if (complete) shadowOf(video as NativeVideoView).onCompletionListener.onCompletion(null)
            dialog.dismiss()
            shadowOf(Looper.getMainLooper()).idle()
            return events.seen
        }
        // A completed play ends with "completed" then "dismiss", while closing before the end
        // gives "skip" and neither of those.
        assertEquals(listOf("ready", "show", "completed", "dismiss"), play(true))
        assertEquals(listOf("ready", "show", "skip"), play(false))
        val played = "/report?ad=ad6&ev=play&duration=15&layout=1&play_time=15&auto_play=2&begin=0&end=15"
        // The completion and play reports are sent after the dialog closes, so they are awaited.
        until { served(since).containsAll(listOf("/report?ad=ad6&ev=complete", played)) }
        assertTrue(served(since).containsAll(listOf("/report?ad=ad6&ev=imp", "/report?ad=ad6&ev=start", "/report?ad=ad6&ev=complete", played)))
    }

    @Test fun otaConfigIsFetchedWithItsBackImage() {
        val since = serve()
        // The refresh broadcast goes to FenvezoReceiver, which starts NotificationService; idling
        // delivers it.
        app.sendBroadcast(Intent(FenvezoReceiver.NOTIFICATION_REFRESH_CONFIG))
        shadowOf(Looper.getMainLooper()).idle()
        // The intent that the receiver started is taken and run through create and startCommand,
        // which fetches the OTA config.
        Robolectric.buildService(NotificationService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // The second element of the pair is the back image file; it only exists once its download
        // finishes.
        until { AdView.getOTAbackImg(app, "com.ixvirex.mjpet").second?.exists() == true }
        assertTrue(AdView.getOTAbackImg(app, "com.ixvirex.mjpet").second!!.exists())
        // Matched by prefix because the android id at the end varies; the slotid is empty for this
        // request.
        assertTrue(served(since).any { it.startsWith("/otaconfig.shtml?appid=fz100231&slotid=&pkg=com.ixvirex.mjpet&androidid=") })
    }

    @Test fun recordedDownloadIsInstalledByTheReceiver() {
        // The data file's app ad, clicked as a host does: its APK is downloaded. The slot's three ads come in turn.
        serve()
        val ads = mutableListOf<NativeAdResponse>()
        // The slot's three ads are loaded one request at a time; iteration `loaded` waits until
        // the list grows past its index.
        repeat(3) { loaded ->
            NativeAds(app, "news_feed", 1).setListener(object : NativeAdsListener {
                override fun onAdReady(responses: ArrayList<NativeAdResponse>) { ads += responses }
                override fun onAdFailed(reason: String) { fail(reason) }
            })
            until { ads.size > loaded }
        }
        val view = View(app)
        // Only the one app ad is clicked, after its impression, so that the click starts an APK
        // download.
        ads.single { it.isAppAd }.apply { setAdImpression(view) }.setAdClick(view)
        // The click stores the DownloadManager id as the first entry of the "DOWNLIST" JSON array
        // in shared preferences.
        val id = SharedPrefsUtils.getJsonArray(app, "DOWNLIST").getJSONObject(0).getLong("id")
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        // Marking the request successful lets the receiver treat the download as finished.
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL)

        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install intent must point at the file that AdHttpUtils resolves for this id.
        assertEquals(AdHttpUtils.getDownloadedFile(app, id).path, install.data!!.path)

        // a download that is not ours is left alone
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 100))
        shadowOf(Looper.getMainLooper()).idle()
        // No activity is started for an id that is not in the list.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test fun notificationCommandShowsTheNotification() {
        // This test does not call serve, because creating a notification makes no request.
        app.sendBroadcast(Intent(FenvezoReceiver.NOTIFICATION_CREATE_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        // The receiver hands the work to a service, passing CMD_CREATE_NOTIFICATION in the
        // "action" extra.
        val command = shadowOf(app).nextStartedService
        assertEquals(FenvezoReceiver.CMD_CREATE_NOTIFICATION, command.getStringExtra("action"))

        Robolectric.buildService(NotificationService::class.java, command).create().startCommand(0, 1)
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, shown.size)
        // The notification's title is the app's label.
        assertEquals(app.applicationInfo.loadLabel(app.packageManager), shadowOf(shown[0]).contentTitle)
    }

    @Test fun failedRequestIsReported() {
        serve()
        val bannerEvents = Events()
        // An unknown slot, so the server answers with no ad.
        val banner = AdView(app, AdSize.Banner, "no-such-slot", "")
        banner.setListener(bannerEvents)
        var nativeFailure: String? = null
        NativeAds(app, "no-such-slot", 1).setListener(object : NativeAdsListener {
            override fun onAdReady(responses: ArrayList<NativeAdResponse>) {}
            override fun onAdFailed(reason: String) { nativeFailure = reason }
        })
        until { bannerEvents.seen.isNotEmpty() && nativeFailure != null }
        // The failure reason names the slot, and the banner reports nothing besides it.
        assertEquals(listOf("failed no ad for slot no-such-slot"), bannerEvents.seen)
        assertEquals("no ad for slot no-such-slot", nativeFailure)
        // A failed banner adds no child views.
        assertEquals(0, banner.childCount)
    }

    @Test fun dspReqparamsCarryTheSlotAndPackage() {
        // The slot id is form-encoded, so its space becomes "+".
        assertTrue(AdView.getOtherDspReqparams(app, "s 1", "p").contains("slotid=s+1&pkg=p"))
    }

    @Test fun otaBackImageHasADailyLimit() {
        // App "a" has a back image and a daily limit of 2, while "b" has neither.
        val list = """[{"appPkg":"a","launchType":1,"slotType":1,"backImg":"https://ads.fenvezo.com.cn/img/back.png","dayLimit":2},
            {"appPkg":"b","launchType":1,"slotType":1}]"""
        SharedPrefsUtils.putString(app, "OTA_CONFIG", """{"result":{"config":{"otaLaunchList":$list}}}""")
        // first is true only for an entry with a back image.
        assertTrue(AdView.getOTAbackImg(app, "a").first)
        assertFalse(AdView.getOTAbackImg(app, "b").first)

        // With dayLimit 2, the first two calls are allowed and the third is refused; "b" has no
        // limit and stays allowed.
        assertTrue(AdView.canShowOTAsplash(app, "a"))
        assertTrue(AdView.canShowOTAsplash(app, "a"))
        assertFalse(AdView.canShowOTAsplash(app, "a"))
        assertTrue(AdView.canShowOTAsplash(app, "b"))
        // shows of another day do not count
        SharedPrefsUtils.putString(app, "OTA_SHOWN_a", "20000101:9")
        assertTrue(AdView.canShowOTAsplash(app, "a"))
    }
}
