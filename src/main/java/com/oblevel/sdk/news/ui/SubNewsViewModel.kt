/*
 * Loads one tab's news page by page on IO coroutines, filters and interleaves it with ads, and
 * publishes the results to observers through LiveData. loadNews marks loadStatus PROCESSING, then
 * asks one of two sources chosen by the tab's source ordinal, then merges the page with ads using
 * mergeNewsAndAds. It posts the joined list on the main thread and, at most once while adRequested
 * stays false, starts a NativeAdLoader. tab must be set before loadNews, and config, city,
 * pageIndex and the two synchronized lists are shared between the main thread and the IO work.
 */
package com.oblevel.sdk.news.ui

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import com.oblevel.sdk.news.data.bean.AdBean
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.BytedanceNewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.data.model.oblevel.ReportResult
import com.oblevel.sdk.news.utils.NewsAnalyticsReporter
import com.oblevel.sdk.news.utils.SdkConfig
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.utils.LogUtil
import java.util.Collections
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own coroutine scope: every launch runs on Dispatchers.IO under job, so cancelling
 * job in onCleared stops pending loads and any ad loader started here.
 */
class SubNewsViewModel : ViewModel(), CoroutineScope {

    /**
     * Must be set before loadNews, which returns without touching loadStatus while this is null.
     */
    var tab: TabBean? = null
    /**
     * When null, a page asks for 10 items with no ad slots subtracted, and mergeNewsAndAds returns
     * the news unchanged.
     */
    var config: SdkConfig.TabChannelConfig? = null
    var city: String? = null

    /**
     * Read and written from IO coroutines; loadNews starts the ad loader only while this is false
     * and sets it to true first.
     */
    @Volatile
    var adRequested = false

    val job: CompletableJob = Job()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    /**
     * A PROCESSING value here makes loadNews drop further calls until a result or failure status
     * is posted.
     */
    val loadStatus = MutableLiveData<LoadStatusInfo>()
    val newsInfo = MutableLiveData<NewsInfo>()
    /**
     * Read by loadNews only to derive the ad position offset; the synchronized wrapper guards
     * single calls, not iteration.
     */
    val loadedItems: MutableList<BaseBean> = Collections.synchronizedList(mutableListOf<BaseBean>())
    /**
     * Starts at 1, is passed only to the ordinal 1 source, and advances only after a non-empty
     * page.
     */
    var pageIndex = 1
    /**
     * On a refresh, the ads in the list about to be replaced are collected here.
     */
    val adCache: MutableList<AdBean> = Collections.synchronizedList(mutableListOf<AdBean>())

    // 新闻和广告的合并
    private fun mergeNewsAndAds(
        list: List<BaseBean>,
        adList: List<BaseBean>?
    ): Pair<List<BaseBean>, Int> {
        // Without a position list the news comes back as is, with 0 empty ad slots.
        val positions = config?.positionList ?: return Pair(list, 0)
        val mergedList = mutableListOf<BaseBean>()
        var newsPosition = 0
        var adPosition = 0
        var emptyAdSlotCount = 0
        // Slot codes: 0 takes the next news item, 1 takes the next ad if one is left, and 2 (or 1
        // with no ad left) only counts an empty ad slot. The list must be non-empty. News after
        // the last 0 slot is not included. Example: positions [0,1,0,2,0], 3 news and 1 ad give
        // [n0,a0,n1,n2] with emptyAdSlotCount 1.
        for (position in positions.indices) {
            when (positions[position]) {
                0 -> {
                    mergedList.add(list[newsPosition])
                    newsPosition += 1
                    // Stops the scan once the news runs out, so a later 0 slot cannot index past
                    // the end.
                    if (newsPosition == list.size) {
                        break
                    }
                }

                1, 2 -> {
                    if (positions[position] == 1 && adList != null && adPosition < adList.size) {
                        mergedList.add(adList[adPosition])
                        adPosition += 1
                    } else {
                        emptyAdSlotCount += 1
                    }
                }
            }
        }
        // Ads that found no slot are appended, so none are dropped: positions [0,1,0] with 2 news
        // and 3 ads give [n0,a0,n1,a1,a2].
        if (adList != null && adPosition < adList.size) {
            mergedList.addAll(adList.subList(adPosition, adList.size))
        }
        return Pair(mergedList, emptyAdSlotCount)
    }

    /**
     * The lock makes the PROCESSING check and the status change one step for concurrent callers.
     */
    @Synchronized
    fun loadNews(activity: Activity, isInit: Boolean) {
        LogUtil.i("isInti:$isInit;mLoadStatus:${loadStatus.value}")
        // An overlapping call is dropped, not queued.
        if (loadStatus.value?.status == LoadState.PROCESSING) {
            return
        }
        val currentTab = tab ?: return
        // Set at once (callers are on the main thread), so a call right after this one sees it.
        loadStatus.value = LoadStatusInfo(LoadState.PROCESSING, 0, true)
        launch {
            try {
                // Example: perCount 10 with 2 native and 1 self ad locations leaves newsCount 7.
                val totalCount = config?.perCount ?: 10
                val nativeAdCount = config?.nativeAdConfig?.location?.size ?: 0
                val selfAdCount = config?.selfAdConfig?.location?.size ?: 0
                val newsCount = totalCount - nativeAdCount - selfAdCount
                // Sent before the fetch with a null result; later reports carry FAIL or SUCCESS.
                NewsAnalyticsReporter.instance.reportNewsRequest(
                    currentTab.newsSource,
                    newsCount,
                    selfAdCount,
                    currentTab.title,
                    null
                )
                // Ordinals 0 and 1 pick the two loaders; any other ordinal gives null and takes
                // the failure path.
                val newsPair = when (currentTab.newsSource.ordinal) {
                    0 -> withContext(Dispatchers.IO) {
                        loadBytedanceChannelList(
                            currentTab.channel,
                            currentTab.channelType,
                            currentTab.title,
                            city ?: ""
                        )
                    }

                    1 -> withContext(Dispatchers.IO) {
                        loadBaiduChannelList(
                            currentTab.channel,
                            currentTab.channelType,
                            currentTab.title,
                            city ?: "",
                            pageIndex,
                            newsCount,
                            selfAdCount
                        )
                    }

                    else -> null
                }
                if (newsPair == null) {
                    NewsAnalyticsReporter.instance.reportNewsRequest(
                        currentTab.newsSource,
                        0,
                        0,
                        currentTab.title,
                        ReportResult.FAIL
                    )
                    // hasMore stays true on failure, so the list can retry.
                    loadStatus.postValue(
                        LoadStatusInfo(
                            if (isInit)
                                LoadState.REFRESH_FAILED else LoadState.LOAD_MORE_FAILED,
                            0,
                            true
                        )
                    )
                    return@launch
                }
                // 剔除标题为“精彩小视频”的头条条目
                val list = newsPair.first.filter {
                    !(it is BytedanceNewsBean && it.title == "精彩小视频")
                }
                val nativeAdList = newsPair.second
                val hasMore = newsPair.third
                // An empty page after filtering fails a refresh but ends paging on load more.
                if (list.isEmpty()) {
                    NewsAnalyticsReporter.instance.reportNewsRequest(
                        currentTab.newsSource,
                        0,
                        0,
                        currentTab.title,
                        ReportResult.FAIL
                    )
                    if (isInit) {
                        // Reposts the current list with startPosition 0 so a refresh observer
                        // still gets an answer.
                        newsInfo.postValue(NewsInfo(newsInfo.value?.list ?: emptyList(), 0))
                    }
                    loadStatus.postValue(
                        LoadStatusInfo(
                            if (isInit)
                                LoadState.REFRESH_FAILED else LoadState.LOAD_MORE_NO_MORE,
                            0,
                            true
                        )
                    )
                    return@launch
                }
                // Advanced only here, so failed or empty pages are asked for again with the same
                // index.
                pageIndex += 1
                NewsAnalyticsReporter.instance.reportNewsRequest(
                    currentTab.newsSource,
                    list.size,
                    nativeAdList?.size,
                    currentTab.title,
                    ReportResult.SUCCESS
                )
                // 广告位合并至新闻列表
                val mergedPair = mergeNewsAndAds(list, nativeAdList)
                val newsMergedList = mutableListOf<BaseBean>().apply {
                    addAll(mergedPair.first)
                }
                // Counts only the new page's items, taken before the old list is prepended; it
                // becomes LoadStatusInfo.size.
                val startPos = newsMergedList.size
                // 前置广告的偏移量
                val addPositionOffset = mergedPair.second - loadedItems.size
                // The list is joined to the current one and published on the main thread, so the
                // ad loader started below and the next load read this list, not an older one.
                withContext(Dispatchers.Main) {
                    // Load more prepends the shown list and reports its length as startPosition:
                    // 20 shown plus an 8 item page gives 28 items, startPosition 20. A refresh
                    // keeps the old ads in adCache and uses startPosition 0.
                    val notifyCount = if (!isInit) {
                        val currentList = newsInfo.value?.list ?: emptyList()
                        newsMergedList.addAll(0, currentList)
                        currentList.size
                    } else {
                        newsInfo.value?.list?.forEach {
                            if (it is AdBean) {
                                synchronized(adCache) {
                                    adCache.add(it)
                                }
                            }
                        }
                        0
                    }
                    newsInfo.value = NewsInfo(newsMergedList, notifyCount)
                    loadStatus.value = LoadStatusInfo(
                        if (isInit) LoadState.REFRESH_SUCCESS else LoadState.LOAD_MORE_SUCCESS,
                        startPos,
                        hasMore
                    )
                }
                // False once onCleared has cancelled job, so no ad loader starts for a cleared
                // model.
                if (isActive) {
                    if (!SdkGlobals.isReview && !adRequested) {
                        // Set before the launch, so a later load reaching this point does not
                        // start a second loader.
                        adRequested = true
                        val newsTab = tab
                        if (newsTab != null) {
                            // Launched on the view model's scope rather than inside this load, so
                            // it outlives the finished load but still ends with job.
                            this@SubNewsViewModel.launch {
                                NativeAdLoader(
                                    this@SubNewsViewModel,
                                    newsTab,
                                    addPositionOffset,
                                    currentTab.title,
                                    activity
                                ).load()
                            }
                        } else {
                            // Cleared so that a later load, once tab is set, can try again.
                            adRequested = false
                        }
                    }
                }
            } catch (e: Throwable) {
                // Any throwable, cancellation included, ends with a failed status and hasMore
                // true.
                loadStatus.postValue(
                    LoadStatusInfo(
                        if (isInit)
                            LoadState.REFRESH_FAILED else LoadState.LOAD_MORE_FAILED,
                        0,
                        true
                    )
                )
            }
        }
    }

    /**
     * An index at or past the end is ignored; otherwise a copy without the item is posted with
     * startPosition 0.
     */
    fun removeNewsAt(index: Int) {
        val newsList = newsInfo.value?.list ?: emptyList()
        val temp = newsList.toMutableList()
        if (temp.size > index) {
            temp.removeAt(index)
            newsInfo.postValue(NewsInfo(temp, 0))
        }
    }

    /**
     * Cancels every load and ad loader launched in this scope.
     */
    override fun onCleared() {
        super.onCleared()
        job.cancel()
    }

    enum class LoadState {
        PROCESSING,
        REFRESH_NO_MORE,
        REFRESH_FAILED,
        REFRESH_SUCCESS,
        LOAD_MORE_NO_MORE,
        LOAD_MORE_FAILED,
        LOAD_MORE_SUCCESS
    }

    /**
     * size carries the new page's item count on success and 0 on every failure or empty result.
     */
    data class LoadStatusInfo(val status: LoadState, val size: Int, val hasMore: Boolean)

    /**
     * loadNews leaves isAddAd and addPositions at their defaults.
     */
    data class NewsInfo(val list: List<BaseBean>,
                        val startPosition: Int,
                        val isAddAd: Boolean = false,
                        val addPositions: List<Int> = emptyList())
}
