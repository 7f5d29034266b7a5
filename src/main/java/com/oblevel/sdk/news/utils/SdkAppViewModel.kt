package com.oblevel.sdk.news.utils

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.oblevel.sdk.news.ui.city.LocationBean

/**
 * The SDK's app-wide state, made by OblevelNewsSdk.init: the loaded config, the city, and the
 * Bytedance DP init state (2 initialising, 1 ready, 0 failed).
 */
class SdkAppViewModel(application: Application) : AndroidViewModel(application) {
    val sdkConfig = MutableLiveData<SdkConfig>()
    val locationLiveData = MutableLiveData<LocationBean>()
    val dpInitStateLiveData = MutableLiveData<Int>()
}
