/*
 * Runs the SDK under Robolectric after the host app's start, with StubServer recording requests
 * and system properties giving the device's city and OAID, then checks what the SDK derived, saved
 * or sent. Expected values come from stubs/stub/server-data.json, so the file and the server's
 * answers must agree. Each test waits for the loaded config in appViewModel.sdkConfig, takes the
 * recorded-request count, acts, and reads only the requests after that count, as the log may hold
 * earlier tests' requests. Tests that reload the config wait for a new object, not just a SUCCESS
 * status.
 */
package com.oblevel.sdk.news

import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixvirex.mjpet.Launcher.until
import com.ixvirex.mjpet.R
import com.oblevel.sdk.news.data.NewsDataSource
import com.oblevel.sdk.news.data.NewsDataStore
import com.oblevel.sdk.news.data.bean.BaiduNewsBean
import com.oblevel.sdk.news.data.bean.BytedanceNewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsListConfigRequest
import com.oblevel.sdk.news.provider.AnalyticsProvider
import com.oblevel.sdk.news.provider.LocationStatus
import com.oblevel.sdk.news.ui.city.LocationBean
import com.oblevel.sdk.news.ui.share.ShareType
import com.oblevel.sdk.news.ui.share.md5
import com.oblevel.sdk.news.utils.CityLocator
import com.oblevel.sdk.news.utils.ConfigStore
import com.oblevel.sdk.news.utils.ResultCode
import com.oblevel.sdk.news.utils.SdkConfig
import com.oblevel.sdk.news.utils.SdkConfig.ConfigStatus
import com.oblevel.sdk.news.utils.SdkGlobals
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.StubServer
import java.io.File
import java.net.URLDecoder

/** The news SDK's jobs as App.onCreate starts them, against the stand-in server and the AMap and MSA stand-ins. */
@RunWith(RobolectricTestRunner::class)
class NewsSdkTest {
    companion object {
        /** The device's city and OAID, and the server, are there before App.onCreate runs. */
        @BeforeClass @JvmStatic fun device() {
            // Given with its unit; the location test expects the published city as "杭州", without
            // it.
            System.setProperty("stub.amap.city", "杭州市")
            System.setProperty("stub.msa.oaid", "oaid-42")
            // Started once for the class; clear() stops nothing, so it keeps serving across the
            // tests.
            StubServer.start()
        }

        @AfterClass @JvmStatic fun clear() {
            System.clearProperty("stub.amap.city")
            System.clearProperty("stub.msa.oaid")
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val gson = SdkGlobals.gson
    /**
     * A relative path, resolved against the test's working directory, and read again for each test
     * instance.
     */
    private val data = Gson().fromJson(File("stubs/stub/server-data.json").readText(), JsonObject::class.java)
    /**
     * single() requires exactly one tabs entry in the file; the channels are that entry's list.
     */
    private val channels = data["tabs"].asJsonArray.single().asJsonObject["channels"].asJsonArray.map { it.asJsonObject }
    private fun items(catId: String) = channels.first { it["catId"].asString == catId }["items"].asJsonArray.map { it.asJsonObject }
    private val JsonObject.title get() = this["title"].asString
    /**
     * A missing or non-true "ad" field makes the item news.
     */
    private val JsonObject.ad get() = this["ad"]?.asBoolean == true
    /**
     * A getter, so each read sees the LiveData's current value after reloads.
     */
    private val config get() = SdkGlobals.appViewModel.sdkConfig.value

    /** The config that App's start loads. */
    private fun loaded(): SdkConfig {
        until("the config") { config?.configStatus == ConfigStatus.SUCCESS }
        return config!!
    }

    /**
     * Recorded requests after the first from entries, keeping those whose path matches exactly.
     */
    private fun sent(path: String, from: Int) = StubServer.requests().drop(from).filter { it["path"] == path }
    /**
     * Parses a form body: splits on & and at the first =, URL-decoding only values; a field
     * without = maps to itself, and a repeated key keeps its last value.
     */
    private fun form(body: String?) = body!!.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
    private fun json(body: String?) = Gson().fromJson(body, JsonObject::class.java)

    @Test fun configHoldsTheServersChannelsIsSavedAndKeepsASavedManualOrder() {
        val loaded = loaded()
        // getValue throws if the config has no "news" channel group.
        val news = loaded.channelConfigMap!!.getValue("news")
        val names = channels.map { it["name"].asString }
        assertEquals(names, news.list.map { it.title })
        assertEquals(data["toutiao"].asJsonObject["partner"].asString, loaded.bytedanceNewsConfig!!.partner)
        assertEquals(true, loaded.baiduNewsConfig!!.redirect)
        // Reading ConfigStore back shows the loaded config was saved, in the server's order.
        val saved = gson.fromJson(ConfigStore.loadConfig(app), SdkConfig.AppChannelConfig::class.java)
        assertEquals(names, saved.channelConfigMap!!.getValue("news").list.map { it.title })

        // The user's own order (reversed) wins on the next load; the fixed channel stays first.
        ConfigStore.saveConfig(app, gson.toJson(SdkConfig.AppChannelConfig(mapOf("news" to news.copy(manual = true, list = news.list.reversed())))))
        OblevelNewsSdk.requestSdkConfig()
        // !== compares identity, so the still-current first config, also SUCCESS, doesn't end the
        // wait.
        until("the reload") { config !== loaded && config?.configStatus == ConfigStatus.SUCCESS }
        // With names F, A, B, C and F fixed, the saved C, B, A, F merges to F, C, B, A.
        assertEquals(names.take(1) + names.drop(1).reversed(), config!!.channelConfigMap!!.getValue("news").list.map { it.title })
    }

    @Test fun configRequestCarriesTheOaidChannelAndApiKeySignature() {
        loaded()
        // The newest config request in the log.
        val request = gson.fromJson(sent("/api/newslistconfig", 0).last()["body"], OblevelNewsListConfigRequest::class.java)
        assertEquals(listOf(app.getString(R.string.news_app_id), "oaid-42", app.getString(R.string.news_channel)),
            listOf(request.appid, request.device.oaid, request.device.channel))
        // sign is the MD5 of appid, then the device's signature string, then the API key,
        // concatenated.
        assertEquals((request.appid + request.device.toSignatureString() + app.getString(R.string.news_api_key)).md5(), request.sign)
    }

    @Test fun toutiaoListPagesWithAKeptTokenAndFetchesANewOneWhenRefused() {
        val toutiao = loaded().bytedanceNewsConfig!!
        // The config object is changed in place, so the next stream request carries a token the
        // server refuses.
        toutiao.accessToken = "tt-expired"
        val from = StubServer.requests().size
        val city = CityLocator.getCity()
        // Two calls in sequence, each blocking on the IO dispatcher; the second continues where
        // the first stopped.
        val pages = List(2) { runBlocking(Dispatchers.IO) { NewsDataSource.getList("__all__", TabBean.ChannelType.NEWS, "news", city) } }

        val size = data["pageSize"].asInt
        val items = items("__all__")
        // first is the result code and third the more-to-come flag: the file's channel fills more
        // than one page and no more than two.
        assertEquals(listOf(ResultCode.SUCCESS, true, ResultCode.SUCCESS, false), pages.flatMap { listOf(it.first, it.third) })
        assertEquals(listOf(items.take(size), items.drop(size)).map { page -> page.map { it.title } },
            pages.map { page -> page.second!!.map { (it as BytedanceNewsBean).title } })
        // One registration for both pages: the refused token causes a single fetch, which the
        // second page reuses.
        assertEquals(1, sent("/access_token/register/wap/v4/", from).size)
        val streams = sent("/data/stream/v3/", from).map { form(it["body"]) }
        // Three stream calls: the refused one, its retry, then page two; reading accessToken after
        // the calls shows the config holds the fetched token.
        assertEquals(listOf("tt-expired", toutiao.accessToken, toutiao.accessToken), streams.map { it["access_token"] })
        // The located city and the IP of the config answer's addr header go with the request.
        assertEquals(listOf("杭州", "127.0.0.1"), listOf(streams[2]["city"], streams[2]["ip"]))
    }

    @Test fun baiduListComesThroughTheRedirectOrDirectlyWithAFetchedToken() {
        val loaded = loaded()
        val from = StubServer.requests().size
        val city = CityLocator.getCity()
        fun page(index: Int) = runBlocking(Dispatchers.IO) { NewsDataStore.getList("1022", TabBean.ChannelType.NEWS, "news", city, index, 1, 1) }
        // Items flagged ad: true are expected apart from the news, in their own list.
        val (news, ads) = items("1022").partition { !it.ad }

        val redirected = listOf(page(1), page(2))
        // Each result's second is a pair of news and ads; the news of both pages together match
        // the file's, in order.
        assertEquals(news.map { it.title }, redirected.flatMap { it.second!!.first!! }.map { (it as BaiduNewsBean).title })
        // All the file's ads arrive with the first page, each with isAd set.
        assertEquals(ads.map { it.title to true }, redirected[0].second!!.second!!.map { it.title to it.isAd })
        val redirect = json(sent("/api/baidunews", from)[0]["body"])
        // The redirect body carries the city CityLocator returned and the device's OAID.
        assertEquals(listOf(city, "oaid-42"), listOf(redirect["city"].asString, redirect["device"].asJsonObject["oaid"].asString))

        // The config of a host app whose Baidu news the server sends straight to Baidu.
        OblevelNewsSdk.init(app, "mjpet-direct", app.getString(R.string.news_api_key), app.getString(R.string.news_channel))
        OblevelNewsSdk.requestSdkConfig()
        // The status alone wouldn't do, as the previous config was SUCCESS too.
        until("the direct config") { config !== loaded && config?.baiduNewsConfig?.redirect == false }
        // Direct mode's first page holds only the first news item.
        assertEquals(news.take(1).map { it.title }, page(1).second!!.first!!.map { it.title })
        shadowOf(Looper.getMainLooper()).idle()
        val direct = json(sent("/api/v2/data/list", from).single()["body"])
        // The token is fetched once, and the direct list request carries it as kept in the config.
        assertEquals(1, sent("/api/newstoken", from).size)
        assertEquals(config!!.baiduNewsConfig!!.token, direct["token"].asString)
        // The device id goes out as the MD5 of the OAID.
        assertEquals("oaid-42".md5(), direct["data"].asJsonObject["device"].asJsonObject["udid"].asJsonObject["oaidMd5"].asString)
    }

    @Test fun reportsReachTheServers() {
        val events = mutableListOf<String>()
        OblevelNewsSdk.setAnalyticsProvider(object : AnalyticsProvider {
            override fun onEventObject(eventId: String, map: Map<String, Any?>, flag: Boolean) {
                // The provider may be called off the test thread, so the list is guarded.
                synchronized(events) { events += eventId }
            }
        })
        loaded()
        val beans = List(2) { runBlocking(Dispatchers.IO) { NewsDataSource.getList("__all__", TabBean.ChannelType.NEWS, "news", "") } }
            .flatMap { it.second!! }.map { it as BytedanceNewsBean }
        // Taken after the loads, so only the reports below are counted.
        val from = StubServer.requests().size
        val bean = beans[0]
        bean.onClick()
        bean.onStay(3000)
        bean.onRead(80)
        bean.onShare(ShareType.WX)
        bean.onDislike(listOf(1))
        beans.forEach { it.onShow() }
        val paths = listOf("click", "stay", "read", "share").map { "/user/action/log/$it/v1/" } +
            listOf("/user/action/batch/v1/", "/api/adveraction")
        // Each per-action log, the batch and the ad report at least once, three newsaction
        // reports, and one show log per bean.
        until("the reports") { paths.all { sent(it, from).isNotEmpty() } && sent("/api/newsaction", from).size >= 3 &&
            sent("/user/action/log/show/v1/", from).size == beans.size }

        val toutiao = paths.take(4).map { form(sent(it, from).single()["body"]) }
        // All four per-action logs name the clicked bean by group_id.
        assertEquals(List(4) { bean.original.group_id.toString() }, toutiao.map { it["group_id"] })
        // stay_time and percent are the raw arguments as text; ShareType.WX is sent as platform
        // "weixin".
        assertEquals(listOf("3000", "80", "weixin"), listOf(toutiao[1]["stay_time"], toutiao[2]["percent"], toutiao[3]["platform"]))
        assertEquals("[\"2\"]", json(sent(paths[4], from).single()["body"])["actions"].asJsonArray[0].asJsonObject["filter_words"].toString())
        // Each bean's group_id appears in some show log, compared as sets, ignoring order.
        assertEquals(beans.map { it.original.group_id }.toSet(), sent("/user/action/log/show/v1/", from)
            .map { json(it["body"])["params"].asJsonArray[0].asJsonObject["group_id"].asLong }.toSet())

        val actions = sent("/api/newsaction", from).map { json(it["body"]) }.associateBy { it["action"].asString }
        assertEquals(listOf(bean.shareUrl, "toutiao", "news"), listOf("news", "source", "newsTab").map { actions.getValue("click")[it].asString })
        assertEquals(3, actions.getValue("read")["timeCost"].asInt)
        val shown = actions.getValue("show")["newsList"].asJsonArray.map { it.asString }
        // Five shown news URLs, the clicked bean's among them.
        assertTrue(shown.size == 5 && bean.shareUrl in shown)
        val ad = beans.single { it.isAd }
        val adver = json(sent("/api/adveraction", from).single()["body"])
        // The ad's own show goes to /api/adveraction with its id as tag.
        assertEquals(listOf("show", ad.id, "toutiao", "flow"),
            listOf(adver["action"].asString) + listOf("tag", "source", "type").map { adver["adver"].asJsonObject[it].asString })
        // Sorted, so the order in which threads reported doesn't matter: one ad show, one news
        // click and five news shows.
        assertEquals(listOf("oblevel_ads_show", "oblevel_news_click") + List(5) { "oblevel_news_show" }, events.sorted())
    }

    @Test fun locatedCityLosesItsUnitIsPostedAndKept() {
        // Clears any city kept by earlier tests, so the first publish comes from a new location
        // lookup.
        SdkGlobals.sharedPreferences.edit().clear().commit()
        val city = { SdkGlobals.appViewModel.locationLiveData.value }
        OblevelNewsSdk.requestLocation()
        until("the city") { city()?.locationStatus == LocationStatus.SUCCESS }
        // The unit is stripped: "杭州市" is published as "杭州".
        assertEquals(LocationBean("杭州", LocationStatus.SUCCESS), city())

        // No fix: FAILED, with the kept city; the next start publishes the kept city.
        System.clearProperty("stub.amap.city")
        CityLocator.requestCity(true)
        until("FAILED") { city()?.locationStatus == LocationStatus.FAILED }
        assertEquals("杭州", city()?.city)
        System.setProperty("stub.amap.city", "杭州市")
        OblevelNewsSdk.init(app, "mjpet", "key")
        until("the kept city") { city() == LocationBean("杭州", LocationStatus.SUCCESS) }
    }
}
