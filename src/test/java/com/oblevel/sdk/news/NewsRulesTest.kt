/*
 * Checks pure rules without Android: the signature builders hash their inputs, the config Tab's
 * conversion sets the local flag and source from catId and source together, and
 * ConfigStore.unionList merges a saved order with the server's list.
 */
package com.oblevel.sdk.news

import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.data.model.bytedance.BytedanceAccessTokenRequest
import com.oblevel.sdk.news.data.model.bytedance.buildSignature
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsConfigResponse
import com.oblevel.sdk.news.utils.ConfigStore
import org.junit.Assert.assertEquals
import org.junit.Test
import java.security.MessageDigest

/** Toutiao's signatures, the config's tab rules and the merge with a saved manual channel order. */
class NewsRulesTest {
    /**
     * Lowercase hex, two digits per byte, of the SHA-1 digest.
     */
    private fun sha1(s: String) = MessageDigest.getInstance("SHA-1").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    @Test fun toutiaoSignsItsValuesSortedAsStrings() {
        // 45 sorts after "123" as a string, so the hashed text is "12345k", not the numeric order.
        assertEquals(sha1("12345k"), buildSignature(45, "123", "k"))
        // Same rule with four values: "123" < "45" < "k" < "u".
        assertEquals(sha1("12345ku"), BytedanceAccessTokenRequest.generateSignature("45", "123", "u", "k"))
    }

    private fun tab(catId: String, source: String, name: String = catId, fixed: Boolean = false) =
        OblevelNewsConfigResponse.Tab(catId, source, fixed, name, "news", 10, "normal").toTabBean()!!

    @Test fun eachSourceMarksItsOwnLocalChannel() {
        assertEquals(listOf(true, true, false, false),
            listOf(tab("news_local", "toutiao"), tab("6666", "baidu"), tab("6666", "toutiao"), tab("news_local", "baidu")).map { it.isLocalChannel })
        assertEquals(NewsBean.NewsSource.BAIDU, tab("6666", "baidu").newsSource)
    }

    @Test fun savedManualOrderIsKeptAndNewServerTabsAreAdded() {
        val local = listOf(tab("b", "toutiao", "B"), tab("a", "toutiao", "A"))
        val server = listOf(tab("a", "toutiao", "A"), tab("b", "toutiao", "B"), tab("c", "toutiao", "C"), tab("h", "toutiao", "H", fixed = true))
        val merged: List<TabBean> = with(ConfigStore) { local unionList server }
        // Fixed H leads, the saved B, A beats the server's A, B, and C, missing from the saved
        // list, is appended.
        assertEquals(listOf("H", "B", "A", "C"), merged.map { it.title })
    }
}
