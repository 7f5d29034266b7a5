/*
 * Fetches native ads for one news tab and splices them into the tab's published news list. load()
 * first returns early when the process has many open file descriptors, when the tab is a
 * small-video channel, or when no config or slot is set. Otherwise it requests nativeAdCount ads
 * from the configured source on the IO dispatcher, reports the request before and after loading,
 * and buffers the results in the view model's shared loadedItems. It then switches to the main
 * thread, places buffered ads at the slots chosen by the config's positionList, and posts a new
 * NewsInfo. Every exit path, including a thrown error, clears viewModel.adRequested.
 */
package com.oblevel.sdk.news.ui

import android.app.Activity
import android.os.Process
import com.oblevel.sdk.news.data.FenvezoNewsAds
import com.oblevel.sdk.news.data.bean.AdBean
import com.oblevel.sdk.news.data.bean.FenvezoAdBaseBean
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.data.model.oblevel.ReportResult
import com.oblevel.sdk.news.data.model.oblevel.OblevelAdActionRequest
import com.oblevel.sdk.news.utils.NewsAnalyticsReporter
import com.oblevel.sdk.utils.LogUtil
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NativeAdLoader(
    private val viewModel: SubNewsViewModel,
    private val tab: TabBean,
    private val nativeAdCount: Int,
    private val city: String,
    private val activity: Activity,
) {
    suspend fun load() {

        // Number of file descriptors currently open by this process
        val fdCount = try {
            // Each entry in /proc/<pid>/fd is one open descriptor; a null listing or an exception
            // both count as 0, so loading goes on.
            File("/proc/${Process.myPid()}/fd").listFiles()?.size ?: 0
        } catch (e: Throwable) {
            0
        }
        try {
            LogUtil.i("fdCount:$fdCount")
            // Above 750 open descriptors the load is skipped; adRequested is cleared here, as on
            // every other exit, so a later call can request again.
            if (fdCount > 750) {
                viewModel.adRequested = false
                return
            }
            val nativeAdConfig = viewModel.config?.nativeAdConfig
            LogUtil.i("nativeAdConfig:$nativeAdConfig")
            if (tab.channelType == TabBean.ChannelType.SMALL_VIDEO) {
                viewModel.adRequested = false
                return
            }
            if (nativeAdConfig == null) {
                viewModel.adRequested = false
                return
            }
            // run clears the flag and yields Unit, so a missing slot both resets adRequested and
            // returns from load.
            val slot = nativeAdConfig.extend?.slot ?: return run { viewModel.adRequested = false }
            LogUtil.i("getAdList:nativeAdCount:$nativeAdCount")
            // With a zero or negative count nothing is fetched, but ads already buffered in
            // loadedItems are still spliced in below.
            if (nativeAdCount > 0) {
                val adver = OblevelAdActionRequest.Adver(
                    nativeAdCount, null,
                    slot,
                    nativeAdConfig.source,
                    null,
                    null,
                    OblevelAdActionRequest.Type.NATIVE_AD
                )
                // This first report carries the requested count and a null result; the second,
                // after loading, carries the delivered count and SUCCESS or FAIL.
                NewsAnalyticsReporter.instance.reportAdRequest(
                    adver,
                    city,
                    null
                )
                // A source other than the two known values yields an empty list, which is then
                // reported as FAIL.
                val adList = when (nativeAdConfig.source) {
                    AdBean.AdSource.FENVEZO.value -> {
                        withContext(Dispatchers.IO) {
                            FenvezoNewsAds.loadFenvezoBeans(
                                activity,
                                slot,
                                nativeAdCount,
                                tab.channelType,
                                tab.title
                            )
                        }

                    }
                    AdBean.AdSource.BYTEDANCE.value -> {
                        withContext(Dispatchers.IO) {
                            loadBytedanceAds(
                                activity,
                                slot,
                                nativeAdCount,
                                tab.channelType,
                                tab.title
                            )
                        }
                    }
                    else -> emptyList<BaseBean>()
                }
                LogUtil.i("adList.size:${adList.size}")
                var actualAdver: String? = null
                if (adList.isNotEmpty()) {
                    // Only the first ad is inspected, and only an FenvezoAdBaseBean gives an actual
                    // source name.
                    val adBean = adList[0]
                    if (adBean is FenvezoAdBaseBean) {
                        actualAdver = adBean.nativeAdsResponse.adSource.name
                    }
                }
                val result =
                    if (adList.isNotEmpty()) ReportResult.SUCCESS else ReportResult.FAIL
                val reportAdver = OblevelAdActionRequest.Adver(
                    adList.size, null,
                    slot,
                    nativeAdConfig.source,
                    actualAdver,
                    null,
                    OblevelAdActionRequest.Type.NATIVE_AD
                )
                NewsAnalyticsReporter.instance.reportAdRequest(
                    reportAdver,
                    city,
                    result
                )
                // loadedItems is shared across loads, so it is locked here and again when placed
                // ads are removed; ads this call does not place stay buffered for the next call.
                synchronized(viewModel.loadedItems) {
                    viewModel.loadedItems.addAll(adList)
                }
            }


            // Without a non-empty published list there is nothing to splice into, and the fetched
            // ads remain in loadedItems.
            val list = viewModel.newsInfo.value?.list
            if (list.isNullOrEmpty()) {
                viewModel.adRequested = false
                return
            }

            // The buffered ads are spliced in on the main thread, where each load publishes its
            // list, so the list read here is the one shown and no other load's list is lost.
            withContext(Dispatchers.Main) { with(viewModel) {
                if (loadedItems.size <= 0) {
                    adRequested = false
                    return@withContext
                }
                var startPosition: Int = 0
                var firstAdPosition = -1
                val tempList = mutableListOf<BaseBean>()


                val currentInfo = viewModel.newsInfo.value
                startPosition = currentInfo?.startPosition ?: 0
                // tempList is a copy, so the shown list is not changed until the new NewsInfo is
                // posted.
                tempList += currentInfo?.list ?: emptyList<BaseBean>()

                val adPositions = mutableListOf<Int>()

                val adPositionList = config?.positionList
                if (adPositionList != null) {
                    val addedAds = mutableListOf<BaseBean>()
                    var nextAdIndex = 0
                    var realIndex = 0
                    // 1: insert an ad only in front of a regular news item, 2: insert an ad unconditionally
                    LOOP@ for ((index, item) in adPositionList.withIndex()) {

                        // Positions count in the growing list: with startPosition 10 and
                        // positionList [2, 1], an ad goes to 10, then the item pushed to 11 is
                        // checked and, if it is a regular news item, a second ad goes to 11.
                        val adPosition = startPosition + index
                        if (adPosition >= tempList.size) {
                            break@LOOP
                        }
                        if (nextAdIndex >= loadedItems.size) {
                            break@LOOP
                        }
                        // Values other than 1 and 2 place no ad, and that slot keeps its existing
                        // item.
                        when (item) {
                            1 -> {
                                // realIndex advances on every iteration, so it equals index and
                                // this reads the item now at adPosition, the one the ad would be
                                // placed in front of.
                                val normalNewsItem = tempList[startPosition + realIndex]
                                if (normalNewsItem is NewsBean && !normalNewsItem.isAd) {
                                    val ad = loadedItems[nextAdIndex]
                                    tempList.add(adPosition, ad)
                                    nextAdIndex++

                                    if (firstAdPosition == -1) {
                                        // The first inserted position is posted as the start
                                        // position; it is posted as 0 when nothing was inserted.
                                        firstAdPosition = adPosition
                                    }
                                    adPositions += adPosition
                                    addedAds += ad
                                }

                            }
                            2 -> {
                                val ad = loadedItems[nextAdIndex]
                                tempList.add(adPosition, ad)
                                nextAdIndex++

                                if (firstAdPosition == -1) {
                                    firstAdPosition = adPosition
                                }
                                adPositions += adPosition
                                addedAds += ad
                            }
                        }
                        realIndex++
                    }


                    // Only the ads actually placed leave the buffer; removeAll matches them by
                    // equality.
                    val addedItems = addedAds.toList()
                    synchronized(loadedItems) {
                        loadedItems.removeAll(addedItems)
                    }

                } else {
                    adRequested = false
                    return@withContext
                }
                // The posted info holds the full list, the first inserted position (0 if none), a
                // true flag and the inserted positions.
                newsInfo.value = SubNewsViewModel.NewsInfo(
                    tempList,
                    if (firstAdPosition == -1) 0 else firstAdPosition,
                    true,
                    adPositions,
                )
                adRequested = false
            } }

        } catch (e: Throwable) {
            // Any throwable from loading, reporting or splicing only clears the flag; it is
            // neither rethrown nor logged.
            viewModel.adRequested = false
        }
    }
}
