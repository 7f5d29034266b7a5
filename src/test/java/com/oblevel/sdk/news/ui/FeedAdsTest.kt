package com.oblevel.sdk.news.ui

import android.arch.lifecycle.ViewModelProviders
import android.os.Looper
import android.os.Message
import android.view.View
import com.ixvirex.mjpet.Launcher
import com.ixvirex.mjpet.Launcher.until
import com.ixvirex.mjpet.MainActivity
import com.ixvirex.mjpet.R as AppR
import com.oblevel.sdk.news.OblevelNewsSdk
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.AdBean
import com.oblevel.sdk.news.data.bean.BytedanceAdExpressBean
import com.oblevel.sdk.news.data.bean.FenvezoAdBean
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.model.oblevel.ReportResult
import com.oblevel.sdk.news.provider.AnalyticsProvider
import com.oblevel.sdk.news.utils.SdkGlobals
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The feed's ads and its small-video channel from the app's start, as the data file configures them. */
@RunWith(RobolectricTestRunner::class)
class FeedAdsTest : FeedPageTest() {
    @After fun tearDown() {
        OblevelNewsSdk.setIsReview(false)
        SdkGlobals.analyticsProvider = null
        SdkGlobals.sharedPreferences.edit().clear().commit()
    }

    private fun startApp() {
        main = Launcher.launch() as MainActivity
        until { list.childCount > 0 }
    }

    /** The analytics events that the SDK reports from now on. */
    private fun events() = mutableListOf<String>().also { events ->
        OblevelNewsSdk.setAnalyticsProvider(object : AnalyticsProvider {
            override fun onEventObject(eventId: String, map: Map<String, Any?>, flag: Boolean) { synchronized(events) { events += eventId } }
        })
    }

    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)

    private fun adverActions(action: String, source: String, from: Int) = stub.StubServer.requests().drop(from)
        .count { it["path"] == "/api/adveraction" && it["body"]!!.contains("\"action\":\"$action\"") && it["body"]!!.contains("\"source\":\"$source\"") }

    @Test fun adsJoinTheListsFromTheirSourceReportAndCanBeDisliked() {
        val events = events()
        val from = stub.StubServer.requests().size
        startApp()
        // 推荐 (toutiao news): a fenvezo ad in the third place, with its source's logo.
        until { news[2] is FenvezoAdBean && row(2) != null }
        val ad = row(2) as NewsAdapter.NewsViewHolder
        assertEquals((news[2] as FenvezoAdBean).title, ad.titleView.text.toString())
        assertEquals(View.VISIBLE, ad.adLogoView.visibility)
        ad.itemView.performClick()
        until { adverActions("show", "fenvezo", from) == 1 && adverActions("click", "fenvezo", from) == 1 }
        assertTrue(events.containsAll(listOf("oblevel_ads_request", "oblevel_ads_show", "oblevel_ads_click")))
        ad.closeView.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btn_commit).performClick()
        until { news.size > 2 && news.none { it is AdBean } }

        // 娱乐 (baidu news): a Bytedance express ad rendered into its row; a long press dislikes it.
        find(feed.mTabLayout!!, "娱乐")!!.performClick()
        until { feed.mViewPager.currentItem == 2 && news[1] is BytedanceAdExpressBean && row(1) != null }
        val express = (row(1) as NewsAdapter.ExpressAdViewHolder).container
        assertEquals(listOf("Bytedance AD"), Launcher.texts(express))
        until { adverActions("show", "toutiao", from) == 1 }
        express.getChildAt(0).performClick()
        until { adverActions("click", "toutiao", from) == 1 }
        express.getChildAt(0).performLongClick()
        until { news.size > 1 && news.none { it is AdBean } }
    }

    /** The coroutines' main-thread blocks waiting in the main looper's queue, once there are [count] (15 s at most). */
    private fun mainBlocks(count: Int) {
        val queue = Looper.getMainLooper().queue
        val end = System.currentTimeMillis() + 15_000
        while (synchronized(queue) {
                generateSequence(ReflectionHelpers.getField<Message>(queue, "mMessages")) { ReflectionHelpers.getField<Message>(it, "next") }
                    .count { it.callback?.javaClass?.name == "kotlinx.coroutines.internal.DispatchedContinuation" } < count
            }) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $count main-thread blocks" }
            Thread.sleep(5)
        }
    }

    @Test fun aNextPageAndTheFetchedAdInOneLooperTurnAreBothKept() {
        // The ad loader is held as it reports its fetched ad, before it buffers and splices it.
        val parked = CountDownLatch(1)
        val gate = CountDownLatch(1)
        OblevelNewsSdk.setAnalyticsProvider(object : AnalyticsProvider {
            override fun onEventObject(eventId: String, map: Map<String, Any?>, flag: Boolean) {
                if (eventId == "oblevel_ads_request" && ReportResult.SUCCESS.value in map) parked.countDown().also { gate.await(15, TimeUnit.SECONDS) }
            }
        })
        main = Launcher.launch() as MainActivity
        until { parked.count == 0L }
        // The ad's splice waits on the main looper; then the footer's next page comes in behind it.
        gate.countDown()
        mainBlocks(1)
        ViewModelProviders.of(page).get(SubNewsViewModel::class.java).loadNews(main, false)
        mainBlocks(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(titles, news.filterIsInstance<NewsBean>().map { it.title })
        assertTrue(news[2] is FenvezoAdBean)
    }

    @Test fun reviewModeKeepsAdsOutOfTheLists() {
        OblevelNewsSdk.setIsReview(true)
        val events = events()
        val from = stub.StubServer.requests().size
        startApp()
        // The list's own report, then its rows: an ad load would have started by now.
        until { synchronized(events) { "oblevel_news_request" in events } && news.isNotEmpty() }
        assertTrue(news.none { it is AdBean } && "oblevel_ads_request" !in events)
        assertEquals(emptyList<String>(), stub.StubServer.requests().drop(from).map { it["path"] }
            .filter { it == "/api/adveraction" || it == "/ads.shtml" || it == "/sdkcriteriacheck.shtml" })
    }

    /** The DP ids that App starts DP with. */
    private val dpIds get() = listOf(AppR.string.dp_app_id, AppR.string.dp_secure_key, AppR.string.dp_partner, AppR.string.dp_app_log_id)
        .map { app.getString(it) }

    /** The small-video channel shown while DP could not start (started again without an app id); its hint. */
    private fun smallVideoWithoutDp(start: () -> Unit): View {
        val (_, key, partner, logId) = dpIds
        OblevelNewsSdk.initBytedanceDp("", key, partner, logId)
        until { SdkGlobals.appViewModel.dpInitStateLiveData.value == 0 }
        start()
        find(feed.mTabLayout!!, "小视频")!!.performClick()
        until { feed.mViewPager.currentItem == 4 && page.view != null }
        val hint = page.view!!.findViewById<View>(R.id.hint_view)
        until { Launcher.texts(hint) == listOf(app.getString(R.string.oblevel_network_error), app.getString(R.string.oblevel_refresh)) }
        return hint
    }

    @Test fun theSmallVideoChannelWaitsForDpAndShowsItsWidget() {
        val (dpAppId, key, partner, logId) = dpIds
        val hint = smallVideoWithoutDp { startApp() }
        // The host starts DP again with its ids, then the user retries.
        OblevelNewsSdk.initBytedanceDp(dpAppId, key, partner, logId)
        find(hint, app.getString(R.string.oblevel_refresh))!!.performClick()
        until { page.childFragmentManager.findFragmentById(R.id.container)?.view?.isShown == true }
        val widget = page.childFragmentManager.findFragmentById(R.id.container)!!.view!!
        assertEquals(View.GONE, hint.visibility)
        assertEquals(listOf("Bytedance DP grid ads 945100002, 945100003, page 1"), Launcher.texts(widget))
        feed.refreshData()
        assertEquals(listOf("Bytedance DP grid ads 945100002, 945100003, page 2"), Launcher.texts(widget))
    }

    @Test fun aWidgetLoadThatFailsAfterTheAppLeftTheScreenIsDropped() {
        lateinit var screen: ActivityController<MainActivity>
        smallVideoWithoutDp { screen = Robolectric.buildActivity(MainActivity::class.java).setup(); main = screen.get(); until { list.childCount > 0 } }
        val crashes = mutableListOf<Throwable>()
        val system = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(crashes) { crashes += e } }
        try {
            // DP comes up and the widget's load is due in 500 ms, but the user has left: its transaction can't commit.
            val (dpAppId, key, partner, logId) = dpIds
            OblevelNewsSdk.initBytedanceDp(dpAppId, key, partner, logId)
            until { SdkGlobals.appViewModel.dpInitStateLiveData.value == 1 }
            screen.pause().stop()
            Launcher.settle(1500)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(system)
        }
        assertEquals(emptyList<Throwable>(), crashes)
    }
}
