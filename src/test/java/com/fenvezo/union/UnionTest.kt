package com.fenvezo.union

import android.app.DownloadManager
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.fenvezo.poly.NotificationService
import com.fenvezo.union.core.ClickInfo
import com.fenvezo.union.core.NativeAdResponse
import com.fenvezo.union.util.AdHttpUtils
import com.fenvezo.union.util.SharedPrefsUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UnionTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Runs the main looper until done() or 15 s. */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test fun recordedDownloadIsInstalledByTheReceiver() {
        val ad = JSONObject().put("app_ad", true).put("title", "ad1").put("download_url", "https://ads.fenvezo.com.cn/apk/ad1.apk")
        AdHttpUtils.handleAdClick(app, ad, ClickInfo(0, 0, 0, 0, 0, 0, 0, 0), "")
        val id = SharedPrefsUtils.getJsonArray(app, "DOWNLIST").getJSONObject(0).getLong("id")
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        shadowOf(downloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL)

        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        shadowOf(Looper.getMainLooper()).idle()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(AdHttpUtils.getDownloadedFile(app, id).path, install.data!!.path)

        // a download that is not ours is left alone
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 100))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test fun notificationCommandShowsTheNotification() {
        app.sendBroadcast(Intent(FenvezoReceiver.NOTIFICATION_CREATE_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        val command = shadowOf(app).nextStartedService
        assertEquals(FenvezoReceiver.CMD_CREATE_NOTIFICATION, command.getStringExtra("action"))

        Robolectric.buildService(NotificationService::class.java, command).create().startCommand(0, 1)
        val shown = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, shown.size)
        assertEquals(app.applicationInfo.loadLabel(app.packageManager), shadowOf(shown[0]).contentTitle)
    }

    @Test fun failedRequestIsReported() {
        var bannerFailure: String? = null
        val banner = AdView(app, AdSize.Banner, "no-such-slot", "")
        banner.setListener(object : AdViewListener {
            override fun onAdReady() {}
            override fun onAdShow() {}
            override fun onAdClick(message: String) {}
            override fun onAdFailed(reason: String) { bannerFailure = reason }
            override fun onAdDismissed() {}
            override fun onAdSwitch() {}
            override fun onPlayCompleted() {}
            override fun onAdSkip() {}
        })
        var nativeFailure: String? = null
        NativeAds(app, "no-such-slot", 1).setListener(object : NativeAdsListener {
            override fun onAdReady(responses: ArrayList<NativeAdResponse>) {}
            override fun onAdFailed(reason: String) { nativeFailure = reason }
        })
        until { bannerFailure != null && nativeFailure != null }
        assertNotNull(bannerFailure)
        assertNotNull(nativeFailure)
        assertEquals(0, banner.childCount)
    }

    @Test fun dspReqparamsAreNeverNull() {
        assertNotNull(AdView.getOtherDspReqparams(app, null, null))
        assertTrue(AdView.getOtherDspReqparams(app, "s 1", "p").contains("slotid=s+1&pkg=p"))
    }

    @Test fun otaBackImageHasADailyLimit() {
        val list = """[{"appPkg":"a","launchType":1,"slotType":1,"backImg":"https://ads.fenvezo.com.cn/img/back.png","dayLimit":2},
            {"appPkg":"b","launchType":1,"slotType":1}]"""
        SharedPrefsUtils.putString(app, "OTA_CONFIG", """{"result":{"config":{"otaLaunchList":$list}}}""")
        assertTrue(AdView.getOTAbackImg(app, "a").first)
        assertFalse(AdView.getOTAbackImg(app, "b").first)

        assertTrue(AdView.canShowOTAsplash(app, "a"))
        assertTrue(AdView.canShowOTAsplash(app, "a"))
        assertFalse(AdView.canShowOTAsplash(app, "a"))
        assertTrue(AdView.canShowOTAsplash(app, "b"))
        // shows of another day do not count
        SharedPrefsUtils.putString(app, "OTA_SHOWN_a", "20000101:9")
        assertTrue(AdView.canShowOTAsplash(app, "a"))
    }
}
