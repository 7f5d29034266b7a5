package com.oblevel.sdk.news.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class DelayedRefresh(val owner: BytedanceDspSubNewsFragment.LoadStateObserver) {

    /**
     * Waits one millisecond, then always runs loadAd on the main thread, whatever dispatcher calls
     * run.
     */
    suspend fun run() {
        delay(1)
        withContext(Dispatchers.Main) {
            owner.fragment.loadAd()
        }
    }
}
