package com.oblevel.sdk.news

import android.os.Looper
import com.oblevel.sdk.location.AMapLocationProvider
import com.oblevel.sdk.news.provider.LocationStatus
import com.oblevel.sdk.news.ui.city.LocationBean
import com.oblevel.sdk.news.utils.CityLocator
import com.oblevel.sdk.news.utils.SdkAppViewModel
import com.oblevel.sdk.news.utils.SdkGlobals
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** requestLocation: CityLocator over AMapLocationProvider and the AMap stand-in. */
@RunWith(RobolectricTestRunner::class)
class CityLocatorTest {
    @Before fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        // What OblevelNewsSdk.init and setLocationProvider(AMapLocationProvider(app)) set.
        SdkGlobals.applicationContext = app
        SdkGlobals.appViewModel = SdkAppViewModel(app)
        SdkGlobals.locationProvider = AMapLocationProvider(app)
    }

    @After fun tearDown() {
        System.clearProperty("stub.amap.city")
    }

    @Test fun locatedCityLosesItsUnitIsPostedAndKept() {
        System.setProperty("stub.amap.city", "杭州市")
        CityLocator.requestCity(false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LocationBean("杭州", LocationStatus.SUCCESS), SdkGlobals.appViewModel.locationLiveData.value)
        assertEquals("杭州", CityLocator.getCity())
    }

    @Test fun noPositionFails() {
        CityLocator.requestCity(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(LocationStatus.FAILED, SdkGlobals.appViewModel.locationLiveData.value?.locationStatus)
    }
}
