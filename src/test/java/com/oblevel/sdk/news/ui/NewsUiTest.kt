/*
 * Drives the news screens through the real MainActivity under Robolectric. FeedPageTest's getters
 * resolve on every access the NewsFragment in the activity's container, its ViewPager's current
 * page, that page's RecyclerView2 and its SubNewsViewModel's list, so they follow tab switches,
 * refreshes and relaunches. Each NewsUiTest test starts the app, acts by clicks, synthetic touches
 * or the fragment's host calls, polls with until for the view or model state, then checks rows,
 * started activities and the requests StubServer recorded. tearDown undoes the provider, the city
 * property and the kept preferences, and find gives text lookup throughout.
 */
package com.oblevel.sdk.news.ui

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import com.google.gson.JsonParser
import com.ixvirex.mjpet.Launcher
import com.ixvirex.mjpet.Launcher.until
import com.ixvirex.mjpet.MainActivity
import com.oblevel.sdk.news.OblevelNewsSdk
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.FenvezoAdBean
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.provider.ClickActionProvider
import com.oblevel.sdk.news.ui.channel.EditChannelActivity
import com.oblevel.sdk.news.ui.city.ChooseCityActivity
import com.oblevel.sdk.news.utils.ConfigStore
import com.oblevel.sdk.news.utils.SdkConfig
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.view.recyclerview2.RecyclerView2
import org.junit.After
import org.junit.BeforeClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.FileReader

/** The feed in MainActivity, its current page, that page's list and news, with the stand-in server up. */
abstract class FeedPageTest {
    /**
     * Read through the getter so each test sees the application Robolectric created for it.
     */
    protected val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set by each test's launch; the getters below throw until it is.
     */
    protected lateinit var main: MainActivity
    /**
     * The cast fails if the container holds anything but a NewsFragment.
     */
    protected val feed get() = main.supportFragmentManager.findFragmentById(com.ixvirex.mjpet.R.id.container) as NewsFragment
    /**
     * The fragment the pager adapter's getItem returns for the current index.
     */
    protected val page get() = feed.adapter!!.getItem(feed.mViewPager.currentItem) as Fragment
    protected val list get() = page.view!!.findViewById<RecyclerView2>(R.id.sub_recyclerView)
    /**
     * Empty, not null, before the page's first load.
     */
    protected val news get() = ViewModelProviders.of(page).get(SubNewsViewModel::class.java).newsInfo.value?.list.orEmpty()
    /** The data file's news channels, as the stand-in server serves them, and the first one's news titles. */
    protected val channels get() = JsonParser().parse(FileReader("stubs/stub/server-data.json")).asJsonObject["tabs"].asJsonArray[0]
        .asJsonObject["channels"].asJsonArray.map { it.asJsonObject }
    /**
     * Re-parses the data file on each access; the first channel's titles in file order.
     */
    protected val titles get() = channels[0]["items"].asJsonArray.map { it.asJsonObject["title"].asString }

    /**
     * Inherited by the subclasses, so the server is up before the first test of each class.
     */
    companion object {
        /** The server is up before App.onCreate starts the SDKs' loads. */
        @BeforeClass @JvmStatic fun server() = stub.StubServer.start()
    }
}

/** The news screens as a user reaches them from the app's start, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class NewsUiTest : FeedPageTest() {
    /**
     * Only news and choose-city holders, ordered by adapter position rather than child order; ads
     * and the footer are left out.
     */
    private val rows get() = (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
        .filter { it is NewsAdapter.NewsViewHolder || it is NewsAdapter.ChooseCityViewHolder }.sortedBy { it.adapterPosition }
    /**
     * The last adapter item; the !! throws unless that row is laid out.
     */
    private val footer get() = list.findViewHolderForAdapterPosition(list.adapter!!.itemCount - 1)!!.itemView as TextView

    /** The app as the system starts it: App has set the SDKs going (config, location), then the launcher. */
    private fun startApp() {
        main = Launcher.launch() as MainActivity
        until { rows.isNotEmpty() }
        // Drops toasts from the start, so later waits on the latest toast see only new ones.
        ShadowToast.reset()
    }

    @After fun tearDown() {
        SdkGlobals.clickActionProvider = null
        System.clearProperty("stub.amap.city")
        // The SDK keeps one preferences object for the JVM: the next App starts with no city or token.
        SdkGlobals.sharedPreferences.edit().clear().commit()
    }

    private fun tabs() = Launcher.texts(feed.mTabLayout!!)

    private fun touch(view: View, action: Int, x: Float, y: Float) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))

    /**
     * Pops the next intent the activity started, checks its target class and builds the activity
     * from that same intent through setup.
     */
    private fun <T : Activity> next(type: Class<T>, from: Activity = main): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // Idling runs what its start posted to the main looper.
        return Robolectric.buildActivity(type, intent).setup().also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun rowAt(position: Int): RecyclerView.ViewHolder {
        // A holder exists only once its row is laid out, so the list scrolls there first.
        list.scrollToPosition(position)
        until { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!
    }

    /**
     * Substring match on the path, unlike NewsSdkTest's exact match.
     */
    private fun requests(path: String) = stub.StubServer.requests().filter { it["path"]!!.contains(path) }

    @Test fun feedShowsTheDataFileChannelsEachInItsRowStyle() {
        startApp()
        // Tab titles equal the file's channel names, in order.
        assertEquals(channels.map { it["name"].asString }, tabs())
        // The channel's ad (FeedAdsTest) comes in after the news.
        until { news.any { it !is NewsBean } }
        // Each row shows its item's publish date, a past year's as the whole date.
        val dates = channels.flatMap { it["items"].asJsonArray.map { item -> item.asJsonObject } }
            .associate { it["title"].asString to it["time"].asString.substring(0, 10).split("-").let { (y, m, d) -> "${y}年${m}月${d}日" } }
        for (i in news.indices) {
            val item = news[i] as? NewsBean ?: continue
            val row = rowAt(i)
            // The first matching branch wins: three or more images make a three-image row even for
            // a video, a video otherwise gets the big row, and no images the no-image row.
            assertEquals(when {
                item.images.size >= 3 -> NewsAdapter.ThreeImageViewHolder::class.java
                item.isVideo -> NewsAdapter.BigViewHolder::class.java
                item.images.isEmpty() -> NewsAdapter.NoImageViewHolder::class.java
                else -> NewsAdapter.SmallViewHolder::class.java
            }, row.javaClass)
            if (row is NewsAdapter.ImageViewHolder) assertEquals(dates[item.title], row.timeView.text.toString())
            if (row is NewsAdapter.BigViewHolder) assertEquals(View.VISIBLE, row.playIconView.visibility)
        }

        find(feed.mTabLayout!!, "视频")!!.performClick()
        // Index 3 is the video tab's page; the wait needs its rows bound.
        until { feed.mViewPager.currentItem == 3 && rows.isNotEmpty() }
        assertEquals("00:45", (rows[0] as NewsAdapter.VideoViewHolder).playTimeView.text.toString())
        assertEquals(dates[(news[0] as NewsBean).title], (rows[0] as NewsAdapter.VideoViewHolder).timeView.text.toString())
        assertTrue(find(feed.mTabLayout!!, "视频")!!.isSelected)
        // The channel has no native ad config: its ad loader ends, leaving later loads free to ask.
        until("the ad loader's end") { !ViewModelProviders.of(page).get(SubNewsViewModel::class.java).adRequested }
    }

    @Test fun aRefreshShowsItsPageWithTheAdAndTheFooterFollowsItsHasMore() {
        startApp()
        // Titles of news rows only, skipping the ad.
        val shown = { news.filterIsInstance<NewsBean>().map { it.title } }
        // The first page (four of six, more to come) with the channel's ad at the third place.
        until { news.getOrNull(2) is FenvezoAdBean }
        val swipe = page.view!!.findViewById<View>(R.id.swipe_refresh_layout)
        touch(swipe, MotionEvent.ACTION_DOWN, 100f, 50f)
        // A downward drag from y 50 to 900 in 100-pixel steps pulls the refresh spinner out.
        for (y in 100..900 step 100) touch(swipe, MotionEvent.ACTION_MOVE, 100f, y.toFloat())
        touch(swipe, MotionEvent.ACTION_UP, 100f, 900f)
        // The spinner's animation starts the refresh as it ends; Robolectric ends it without telling the view.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke((swipe as ViewGroup).getChildAt(1))
        until { ShadowToast.getTextOfLatestToast() != null }
        // The refresh-count string is rendered with 0 and each "0" in it becomes [1-9]\d*, so the
        // toast must show a positive count.
        assertTrue(Regex(app.getString(R.string.oblevel_refresh_count, 0).replace("0", "[1-9]\\d*")).matches(ShadowToast.getTextOfLatestToast()))
        // The last page: nothing more to ask for.
        assertEquals(titles.subList(4, 6), shown())
        assertEquals(app.getString(R.string.oblevel_no_more), footer.text)

        // The feed starts again, with more to come.
        ShadowToast.reset()
        // refreshData starts again from the first page.
        feed.refreshData()
        until { ShadowToast.getTextOfLatestToast() != null && news.getOrNull(2) is FenvezoAdBean }
        assertEquals(titles.subList(0, 4), shown())
        // Each poll scrolls to the end, keeping the footer laid out, until its text is no-more.
        until { list.scrollToPosition(list.adapter!!.itemCount - 1); footer.text == app.getString(R.string.oblevel_no_more) }
        // Both pages appended: all the file's titles, in order.
        assertEquals(titles, shown())
    }

    @Test fun aTappedRowOpensItsArticleAndClosingItReportsTheStay() {
        startApp()
        rows[0].itemView.performClick()
        val article = next(WebViewActivity::class.java)
        val url = (news[0] as NewsBean).detailUrl
        // The activity's bean, its WebView's loaded URL and the row's bean share one detail URL.
        assertEquals(url, article.get().newsBean!!.detailUrl)
        assertEquals(url, shadowOf(article.get().findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, article.get().findViewById<WebView>(R.id.web_view).settings.mixedContentMode)
        assertTrue(article.get().toolbar.menu.findItem(R.id.share).isVisible)

        // Counts newsaction requests whose body mentions "read".
        val read = { requests("newsaction").count { it["body"]!!.contains("\"read\"") } }
        val reads = read()
        val toolbar = article.get().toolbar
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertTrue(article.get().isFinishing)
        // Robolectric doesn't run the lifecycle on finish(), so the test drives it; the read
        // report is awaited after destroy.
        article.pause().stop().destroy()
        until { read() > reads }

        var clicked: NewsBean? = null
        SdkGlobals.clickActionProvider = object : ClickActionProvider {
            // A click provider takes the tap: the bean reaches it and no activity starts.
            override fun onItemClick(newsBean: NewsBean, type: String, tabBean: TabBean?) { clicked = newsBean }
        }
        rows[1].itemView.performClick()
        assertEquals(news[1], clicked)
        assertEquals(null, shadowOf(main).nextStartedActivity)

        // Opened without an item (so no page): back closes it.
        val empty = Robolectric.buildActivity(WebViewActivity::class.java, Intent(app, WebViewActivity::class.java)).setup().get()
        empty.onBackPressed()
        assertTrue(empty.isFinishing)
    }

    @Test fun aListLoadsOnceItHasItsTabAndOneLoadAtATime() {
        startApp()
        // A model outside any fragment; its first load, before the tab is set, must add no stream
        // request, as from is read after it.
        val model = SubNewsViewModel()
        model.loadNews(main, true)
        model.tab = feed.adapter!!.tabs[0]
        val from = requests("stream").size
        // Two calls in a row, as a quick double scroll makes them: one load.
        model.loadNews(main, true)
        // The second call comes while the first load runs and must not start another.
        model.loadNews(main, true)
        until { model.loadStatus.value?.status == SubNewsViewModel.LoadState.REFRESH_SUCCESS }
        Launcher.settle(300)
        assertEquals(1, requests("stream").size - from)
    }

    private fun openArticle() = rows[0].itemView.performClick().let { next(WebViewActivity::class.java).get() }

    @Test fun shareUsesTheSystemSheetOrTheShareDialog() {
        startApp()
        // App set the share ids; without them the system's share sheet is used.
        val ids = SdkGlobals.shareConfig!!
        SdkGlobals.shareConfig = null
        var article = openArticle()
        article.toolbar.menu.performIdentifierAction(R.id.share, 0)
        val send = shadowOf(article).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, send.action)
        // Its text is the title, a space, then the share URL.
        assertEquals("${article.newsBean!!.title} ${article.newsBean!!.shareUrl}", send.getStringExtra(Intent.EXTRA_TEXT))

        SdkGlobals.shareConfig = ids
        // Registers one installed package; of the dialog's targets, the first then toasts that its
        // app is missing and the third reports success.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        article = openArticle()
        article.toolbar.menu.performIdentifierAction(R.id.share, 0)
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        // Waits for the four targets to be laid out in this order.
        until { Launcher.texts(dialog.findViewById(R.id.share_app)) == listOf("微信", "朋友圈", "QQ", "QQ空间") }
        (find(dialog, "微信")!!.parent as View).performClick()
        assertEquals(app.getString(R.string.oblevel_wx_not_installed), ShadowToast.getTextOfLatestToast())
        (find(dialog, "QQ")!!.parent as View).performClick()
        until { ShadowToast.getTextOfLatestToast() == "分享成功" }
    }

    @Test fun aDislikedRowIsRemovedAndReported() {
        startApp()
        // The row under the channel's ad, which came in after the rows were shown.
        until { news.getOrNull(2) is FenvezoAdBean }
        // The row right after the ad at index 2.
        val disliked = news[3]
        rowAt(3).itemView.findViewById<View>(R.id.close_item).performClick()
        val popup = shadowOf(app).latestPopupWindow.contentView
        // Picks the first dislike reason, then confirms.
        popup.findViewById<RecyclerView>(R.id.label_list).getChildAt(0).performClick()
        find(popup, app.getString(R.string.oblevel_ok))!!.performClick()
        until { news.none { it == disliked } && news.isNotEmpty() }
        // The ad keeps index 2 after the row under it goes.
        assertTrue(news[2] is FenvezoAdBean)
        assertEquals(app.getString(R.string.oblevel_dislike_msg), ShadowToast.getTextOfLatestToast())
        // The dislike is reported through a batch request.
        until { requests("batch").any { it["body"]!!.contains("dislike") } }

        // A row that a refresh took away while its popup was open: the dislike removes nothing.
        rowAt(3).itemView.findViewById<View>(R.id.close_item).performClick()
        // The popup kept open across the refresh.
        val stale = shadowOf(app).latestPopupWindow.contentView
        ShadowToast.reset()
        feed.refreshData()
        // The refreshed page holds two rows, so the row the popup belongs to is gone.
        until { ShadowToast.getTextOfLatestToast() != null && news.size == 2 }
        stale.findViewById<RecyclerView>(R.id.label_list).getChildAt(0).performClick()
        find(stale, app.getString(R.string.oblevel_ok))!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming the stale popup leaves both rows.
        assertEquals(2, news.size)
    }

    @Test fun aPickedCityIsKeptAndTheLocalChannelLoadsIt() {
        startApp()
        find(feed.mTabLayout!!, "本地")!!.performClick()
        // The hint's button without a city, the list's first row with one.
        until { feed.mViewPager.currentItem == 1 && find(page.view!!, app.getString(R.string.oblevel_select_city))!!.isShown }
        find(page.view!!, app.getString(R.string.oblevel_select_city))!!.performClick()
        // Permission and city are set before the chooser starts, so its located row can show 杭州.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        System.setProperty("stub.amap.city", "杭州市")
        val chooser = next(ChooseCityActivity::class.java)
        val cities = chooser.get().findViewById<RecyclerView>(R.id.city_recycler_view)
        until { (cities.getChildAt(0) as ViewGroup).let { Launcher.texts(it) } == listOf("杭州") }

        val sideBar = chooser.get().findViewById<View>(R.id.side_bar)
        // Height × 13.5 / 23 is the middle of the 14th of 23 equal slots down the side bar;
        // pressing and releasing there must bring 南京 into view.
        touch(sideBar, MotionEvent.ACTION_DOWN, 5f, sideBar.height * 13.5f / 23)
        touch(sideBar, MotionEvent.ACTION_UP, 5f, sideBar.height * 13.5f / 23)
        until { find(cities, "南京") != null }
        (find(cities, "南京")!!.parent as View).performClick()
        assertTrue(chooser.get().isFinishing)
        chooser.pause().stop().destroy()
        // The local tab's title becomes the picked city.
        until { rows.isNotEmpty() && tabs()[1] == "南京" }
        assertTrue(rows[0] is NewsAdapter.ChooseCityViewHolder)
        assertTrue(requests("stream").any { it["body"]!!.contains("city=%E5%8D%97%E4%BA%AC") })
    }

    @Test fun reorderedChannelsAreKeptAndTheTabsFollow() {
        startApp()
        main.findViewById<View>(R.id.edit_channel).performClick()
        val editor = next(EditChannelActivity::class.java).get()
        val grid = editor.findViewById<RecyclerView>(R.id.recycler_view)
        // Drags the item at position 2 over position 1.
        val moved = grid.findViewHolderForAdapterPosition(2)!!
        val to = grid.findViewHolderForAdapterPosition(1)!!.itemView
        val x = moved.itemView.left + moved.itemView.width / 2f
        val y = moved.itemView.top + moved.itemView.height / 2f
        touch(grid, MotionEvent.ACTION_DOWN, x, y)
        (grid.getItemDecorationAt(0) as ItemTouchHelper).startDrag(moved)
        // Moves left by 0.6, then 1.2 of the target's width, past its centre, so the two items
        // swap.
        for (dx in listOf(0.6f, 1.2f)) touch(grid, MotionEvent.ACTION_MOVE, x - to.width * dx, y)
        touch(grid, MotionEvent.ACTION_UP, x - to.width * 1.2f, y)
        // The commit button turns selected once the order has changed.
        until { editor.findViewById<View>(R.id.change_commit).isSelected }
        editor.findViewById<View>(R.id.change_commit).performClick()
        assertTrue(editor.isFinishing)
        // Positions 1 and 2, 本地 and 娱乐, have swapped.
        val order = listOf("推荐", "娱乐", "本地", "视频", "小视频")
        until { tabs() == order }
        val saved = SdkGlobals.gson.fromJson(ConfigStore.loadConfig(app), SdkConfig.AppChannelConfig::class.java)
        assertEquals(order, saved.channelConfigMap!!["news"]!!.list.map { it.title })
        // The manual flag lets ConfigStore's merge keep this order on later loads.
        assertTrue(saved.channelConfigMap!!["news"]!!.manual)
    }

    @Test fun theHostsCallsActOnTheCurrentPage() {
        startApp()
        var inits = 0
        feed.setInitCallback { inits++ }
        OblevelNewsSdk.requestSdkConfig()
        // A config reload runs the callback once.
        until { inits == 1 }
        assertTrue(feed.isScrollTop())
        list.scrollBy(0, 300)
        assertFalse(feed.isScrollTop())
        feed.scrollToTop()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(feed.isScrollTop())
        feed.refreshData()
        // A refresh of the current page ends with a toast.
        until { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test fun aFailedConfigShowsTheNetworkHintWhoseRetryAsksAgain() {
        // A host whose app id the server doesn't know, once App's own config load is done.
        until { SdkGlobals.appViewModel.sdkConfig.value?.configStatus == SdkConfig.ConfigStatus.SUCCESS }
        OblevelNewsSdk.init(app, "unknown-app", app.getString(com.ixvirex.mjpet.R.string.news_api_key),
            app.getString(com.ixvirex.mjpet.R.string.news_channel))
        OblevelNewsSdk.requestSdkConfig()
        // Launched only after the failing config request, so the feed starts with the error hint.
        main = Launcher.launch() as MainActivity
        val error = listOf(app.getString(R.string.oblevel_network_error), app.getString(R.string.oblevel_refresh))
        until { Launcher.texts(feed.mHintView) == error }
        // Counted before the retry; the retry must add a request and end on the same error hint.
        val asked = requests("newslistconfig").size
        find(feed.mHintView, app.getString(R.string.oblevel_refresh))!!.performClick()
        until { requests("newslistconfig").size > asked && Launcher.texts(feed.mHintView) == error }
    }
}

/**
 * Depth-first search for a TextView whose text equals the given string exactly, children in index
 * order; the lazy sequence stops at the first hit, and null means none.
 */
internal fun find(root: View, text: String): View? = when {
    root is TextView && root.text.toString() == text -> root
    root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), text) }.firstOrNull()
    else -> null
}
