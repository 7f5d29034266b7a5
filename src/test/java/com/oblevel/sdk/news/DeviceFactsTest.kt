package com.oblevel.sdk.news

import com.oblevel.sdk.msa.MasOaidProvider
import com.oblevel.sdk.news.data.model.baidu.BaiduRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelNewsListConfigRequest
import com.oblevel.sdk.news.data.model.oblevel.OblevelTokenRequest
import com.oblevel.sdk.news.ui.share.md5
import com.oblevel.sdk.news.utils.DeviceInfoUtils
import com.oblevel.sdk.news.utils.SdkAppViewModel
import com.oblevel.sdk.news.utils.SdkGlobals
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The OAID (MasOaidProvider over the MSA stand-in) and the apiKey reach the requests. */
@RunWith(RobolectricTestRunner::class)
class DeviceFactsTest {
    @Before fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // What OblevelNewsSdk.init(app, "app-1", "key-1") and setOaidProvider set.
        SdkGlobals.applicationContext = app
        SdkGlobals.appViewModel = SdkAppViewModel(app)
        SdkGlobals.appId = "app-1"
        SdkGlobals.serverUrl = "key-1"
        SdkGlobals.userId = null
        SdkGlobals.oaidProvider = MasOaidProvider(app)
    }

    @After fun tearDown() {
        System.clearProperty("stub.msa.oaid")
    }

    @Test fun oaidAndApiKeyReachTheRequests() {
        System.setProperty("stub.msa.oaid", "oaid-42")
        assertEquals("oaid-42", runBlocking { DeviceInfoUtils.getOaid() })

        val config = OblevelNewsListConfigRequest.generateRequest()
        assertEquals("oaid-42", config.device.oaid)
        assertEquals(("app-1" + config.device.toSignatureString() + "key-1").md5(), config.sign)
        val token = OblevelTokenRequest.generateRequest("baidu")
        assertEquals(("app-1" + token.device.toSignatureString() + "baidu" + "key-1").md5(), token.sign)
        val baidu = BaiduRequest.generateRequest("t", "sid", "1022", BaiduRequest.ContentType.NEWS, null, 1, 10, 0)
        assertEquals("oaid-42".md5(), baidu.data.device.udid.oaidMd5)
    }

    @Test fun withoutOaidTheRequestsCarryNone() {
        assertNull(runBlocking { DeviceInfoUtils.getOaid() })
        assertNull(OblevelNewsListConfigRequest.generateRequest().device.oaid)
    }
}
