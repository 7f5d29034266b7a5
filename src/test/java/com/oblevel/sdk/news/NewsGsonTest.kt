/*
 * Checks SdkGlobals.gson: enums are written and read as their wire values, the list response's
 * items and ads become beans through BaiduResponse.toNewsBean, and empty or incomplete responses
 * behave as its adapters define.
 */
package com.oblevel.sdk.news

import com.google.gson.JsonParseException
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.data.model.baidu.BaiduRequest
import com.oblevel.sdk.news.data.model.baidu.BaiduResponse
import com.oblevel.sdk.news.data.model.oblevel.Action
import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsResponse
import com.oblevel.sdk.news.data.model.oblevel.OblevelResponse
import com.oblevel.sdk.news.utils.SdkGlobals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The SDK's Gson (SdkGlobals.gson) and its adapters, as the requests and the Baidu list use them. */
class NewsGsonTest {
    private val gson = SdkGlobals.gson

    @Test fun enumsTravelAsTheirValues() {
        // Each enum is written as its value: NATIVE_AD becomes the string "normal", and
        // SMALL_VIDEO becomes the bare number 6, not its constant name.
        assertEquals("\"normal\"", gson.toJson(OblevelAdActionRequest.Type.NATIVE_AD))
        assertEquals(Action.APPLY, gson.fromJson("\"apply\"", Action::class.java))
        assertEquals("6", gson.toJson(BaiduRequest.ContentType.SMALL_VIDEO))
        assertEquals(BaiduRequest.ContentType.SMALL_VIDEO, gson.fromJson("6", BaiduRequest.ContentType::class.java))
    }

    @Test fun baiduItemsAndAdsBecomeBeans() {
        val item1 = """{"id":"n1","title":"T1","images":["a","b","c"],"source":{"name":"Src"},"detailUrl":"https://d/1?x=1","playCounts":3,"duration":0}"""
        // A plain string source is kept as it is, and with one empty vertical image object and no
        // image list the item displays as SMALL.
        val item2 = """{"id":"n2","title":"T2","source":"S2","verticalImage":{},"detailUrl":"https://d/2","duration":5}"""
        // Here the source is a number and comes first, so the reader must skip it and still read
        // the fields that follow.
        val item3 = """{"source":0,"id":"n3","title":"T3","detailUrl":"https://d/3","duration":0}"""
        val json = """{"baseResponse":{"code":200,"msg":"ok"},
            "ads":[{"searchKey":"k1","imageSrc":"i.png","imageSrcList":[],"title":"Ad","appname":"App","description":"d","clickUrl":"https://c","adId":"a1"}],
            "items":[{"type":"news","data":${gson.toJson(item1)}},{"type":"news","data":${gson.toJson(item2)}},{"type":"news","data":${gson.toJson(item3)}}]}"""
        val response = gson.fromJson(json, BaiduResponse::class.java)

        // Item ids come back prefixed with "baidu-".
        val (n1, n2, n3) = BaiduResponse.toNewsBean(response.items, TabBean.ChannelType.NEWS, "tab", "sid")
        assertEquals(listOf("baidu-n1", "T1", "Src", BaseBean.DisplayType.THREE, "https://d/1", 3, false),
            listOf(n1.id, n1.title, n1.source, n1.displayType, n1.shareUrl, n1.playCount, n1.isAd))
        assertEquals(listOf("baidu-n2", "S2", BaseBean.DisplayType.SMALL, "https://d/2", 5),
            listOf(n2.id, n2.source, n2.displayType, n2.detailUrl, n2.duration))
        // A source that is neither text nor an object reads as blank, and the fields after it still read.
        assertEquals(listOf("baidu-n3", "T3", ""), listOf(n3.id, n3.title, n3.source))
        // An ad's id comes from its searchKey, its source from appname, and its images from
        // imageSrc when imageSrcList is empty; the resulting bean is marked as an ad.
        val ad = BaiduResponse.toNewsBean(response.ads, TabBean.ChannelType.NEWS, "tab", "sid").single()
        assertEquals(listOf("baidu-k1", "App", "https://c", listOf("i.png"), true),
            listOf(ad.id, ad.source, ad.detailUrl, ad.images, ad.isAd))
    }

    @Test fun emptyObjectIsNullAndAMissingRequiredFieldFails() {
        // An empty newsData object reads as null, not as an empty bean.
        assertNull(gson.fromJson("""{"msg":"m","code":0,"newsData":{}}""", OblevelNewsResponse::class.java).newsData)
        // A response with only a code, missing its other required field, makes the adapter throw
        // JsonParseException.
        val failure = runCatching { gson.fromJson("""{"code":0}""", OblevelResponse::class.java) }.exceptionOrNull()
        assertTrue(failure is JsonParseException)
    }
}
