/*
 * Shows one channel's feed in a pull-to-refresh list, driven by the fragment-scoped
 * SubNewsViewModel through its newsInfo and loadStatus LiveData. Arguments read in onCreate (tab,
 * type, city) seed the view model in onCreateView before any observer is attached. Loads start
 * from the pull gesture, from becoming visible, from the list's load-more footer and, for a local
 * channel without a fixed city, from location updates. Until such a channel has a city, loading is
 * blocked and a hint plus a choose-city header row are shown. Ad items get resume and destroy
 * calls tied to the fragment lifecycle and are stripped from the view model on destroy.
 */
package com.oblevel.sdk.news.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.AdBean
import com.oblevel.sdk.news.data.bean.BaseBean
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.provider.LocationStatus
import com.oblevel.sdk.news.ui.city.ChooseCityActivity
import com.oblevel.sdk.news.utils.CityLocator
import com.oblevel.sdk.news.utils.NewsAnalyticsReporter
import com.oblevel.sdk.news.utils.SdkConfig
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.view.GridSpacingDecoration
import com.oblevel.sdk.news.view.HintView
import com.oblevel.sdk.news.view.SwipeRefreshLayout
import com.oblevel.sdk.news.view.recyclerview2.LoadStatus
import com.oblevel.sdk.news.view.recyclerview2.RecyclerView2
import com.oblevel.sdk.utils.LogUtil

/**
 * Implements OnGlobalLayoutListener so the fragment can register itself on the recycler's view
 * tree observer and later remove itself by the same reference.
 */
class CommonSubNewsFragment : SubNewsFragment(), ViewTreeObserver.OnGlobalLayoutListener {

    private lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    private lateinit var mRecyclerView: RecyclerView2
    private lateinit var mHintView: HintView
    private lateinit var mLayoutManager: LinearLayoutManager
    /**
     * Created only once, in onCreateView, and then reused when the view is recreated, so it
     * outlives any single view.
     */
    private var adapter: NewsAdapter? = null
    /**
     * Falls back to "news" when the argument is missing. It is passed to analytics, to the channel
     * config and to the click provider.
     */
    private lateinit var mType: String
    /**
     * A non-blank value marks a fixed city. Then no location observer is attached and no
     * choose-city header is added.
     */
    private var city: String? = null
    private var tabBean: TabBean? = null

    /**
     * Scoped to this fragment, so the loaded list, tab and city survive destruction of the view.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(SubNewsViewModel::class.java) }

    override fun getTab() = tabBean

    override fun release() {
    }

    override fun scrollTo(isSmooth: Boolean) {
        // A local channel with neither a located nor a given city has nothing to load, so
        // scrolling is skipped.
        if (viewModel.city.isNullOrEmpty()) {
            val tab = viewModel.tab
            if (tab?.isLocalChannel == true) {
                if (city.isNullOrBlank()) {
                    return
                }
            }
        }
        if (isSmooth) {
            mRecyclerView.smoothScrollToPosition(0)
        } else {
            mRecyclerView.scrollToPosition(0)
        }
    }

    /**
     * Does nothing unless the fragment is visible and attached. Without forceRefresh it loads only
     * when nothing is loaded yet, so switching back to a tab keeps its list. Load-more passes
     * false to loadNews, while this path passes true.
     */
    private fun refreshData(forceRefresh: Boolean) {
        if (!userVisibleHint) return
        if (activity != null) {
            if (forceRefresh || viewModel.newsInfo.value?.list.isNullOrEmpty()) {
                if (viewModel.city.isNullOrBlank()) {
                    val tab = viewModel.tab
                    if (tab?.isLocalChannel == true) {
                        if (city.isNullOrBlank()) {
                            return
                        }
                    }
                }
                // The spinner is cleared by setRefreshState in the loadStatus observer once the
                // load reports back.
                mSwipeRefreshLayout.isRefreshing = true
                viewModel.loadNews(activity!!,true)
            }
        }
    }

    override fun isAtTop(): Boolean {
        // Returns true when the list cannot scroll further up, which is the case at its first
        // item.
        return !mRecyclerView.canScrollVertically(-1)
    }

    override fun refresh() {
        if (viewModel.city.isNullOrEmpty()) {
            val tab = viewModel.tab
            if (tab?.isLocalChannel == true) {
                if (city.isNullOrBlank()) {
                    return
                }
            }
        }
        // Jumps to the top first, then forces a reload even when items are already shown.
        mRecyclerView.smoothScrollToPosition(0)
        refreshData(true)
    }

    /**
     * Reports only while visible and attached, and only when the tab has a title.
     */
    private fun reportTabView() {
        if (!userVisibleHint) return
        if (activity != null) {
            viewModel.tab?.title?.let {
                NewsAnalyticsReporter.reportTabChange(mType, it)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // For local channels viewModel.city is the city the list is for. Seeding it from the
        // argument lets a fixed city load at once, without waiting for location.
        viewModel.city = city
        tabBean?.let {
            viewModel.tab = it
            viewModel.config = SdkConfig.createTabChannelConfig(mType, it)
        }
        val root = inflater.inflate(R.layout.oblevel_sdk_fragment_sub_news2, container, false)
        mSwipeRefreshLayout = root.findViewById(R.id.swipe_refresh_layout)
        mSwipeRefreshLayout.setOnRefreshListener {
            refreshData(true)
        }
        mRecyclerView = root.findViewById(R.id.sub_recyclerView)
        mHintView = root.findViewById(R.id.hint_view)
        // Small-video tabs use a two-span grid with spacing; all other channels use a plain
        // vertical list.
        if (viewModel.tab?.channelType == TabBean.ChannelType.SMALL_VIDEO) {
            mRecyclerView.addItemDecoration(GridSpacingDecoration(3))
        }
        mLayoutManager = if (viewModel.tab?.channelType == TabBean.ChannelType.SMALL_VIDEO) {
            GridLayoutManager(context, 2)
        } else {
            LinearLayoutManager(context)
        }
        mRecyclerView.layoutManager = mLayoutManager
        if (adapter == null) {
            val news = ArrayList<BaseBean>()
            adapter = NewsAdapter(context!!, this, news)
        }
        adapter?.listener = object : NewsAdapter.OnNewsItemActionListener {
            override fun onItemDislike(position: Int) {
                // Only the view model's list is changed. The adapter is redrawn when newsInfo
                // emits again.
                viewModel.removeNewsAt(position)
            }

            override fun onNewsClick(newsBean: NewsBean) {
                // With no click provider registered, the bean is opened in WebViewActivity.
                // NEW_TASK allows the start from a non-activity context.
                if (SdkGlobals.clickActionProvider == null) {
                    val intent = Intent(requireContext(), WebViewActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra("bean", newsBean)
                    startActivity(intent)
                } else {
                    SdkGlobals.clickActionProvider?.onItemClick(newsBean, mType, tabBean)
                }
            }

            override fun onChooseCityClick() {
                startActivity(Intent(activity, ChooseCityActivity::class.java))
            }
        }
        mRecyclerView.adapter = adapter
        // Each emission rebuilds the adapter's items from the full list. An empty or null list is
        // ignored, so the rows already shown stay.
        viewModel.newsInfo.observe(this, Observer { news ->
            news?.let {
                if (news.list.isNullOrEmpty()) return@Observer
                val list = news.list!!.toMutableList()
                if (viewModel.tab?.isLocalChannel == true && city.isNullOrBlank()) {
                    // A placeholder bean with display type CHOOSE_CITY is put in front, so the
                    // adapter draws the choose-city row as item 0.
                    list.add(0, BaseBean("", BaseBean.DisplayType.CHOOSE_CITY, TabBean.ChannelType.NEWS, "", emptyList()))
                }
                adapter?.items?.clear()
                adapter?.items?.addAll(list)
                // Shifts every notified position by the header row. Example: startPosition 10 and
                // 21 items including the header give notifyItemRangeInserted(11, 21 - 1 - 10 =
                // 10), which covers adapter positions 11 to 20.
                val headerCount = if (viewModel.tab?.isLocalChannel == true && city.isNullOrBlank()) {
                    1
                } else {
                    0
                }
                // When ads were added, each ad index is notified on its own instead of notifying a
                // range.
                if (news.isAddAd && news.addPositions.isNotEmpty()) {
                    for (index in news.addPositions) {
                        adapter?.notifyItemInserted(index + headerCount)
                    }
                } else {
                    // A startPosition of 0 means a fresh first page, so the whole list is redrawn.
                    if (news.startPosition == 0) {
                        adapter?.notifyDataSetChanged()
                    } else {
                        adapter?.notifyItemRangeInserted(news.startPosition + headerCount, list.size - headerCount - news.startPosition)
                    }
                }
            }
        })
        // Maps each load outcome onto the swipe layout's refresh state or the recycler's load-more
        // footer. Refresh with no more data and refresh failure differ only in the second flag.
        viewModel.loadStatus.observe(this, Observer { loadStatusInfo ->
            loadStatusInfo?.let {
                when (loadStatusInfo.status) {
                    SubNewsViewModel.LoadState.REFRESH_NO_MORE -> {
                        mSwipeRefreshLayout.setRefreshState(false, true, 0)
                    }
                    SubNewsViewModel.LoadState.REFRESH_FAILED -> {
                        mSwipeRefreshLayout.setRefreshState(false, false, 0)
                    }
                    SubNewsViewModel.LoadState.REFRESH_SUCCESS -> {
                        mSwipeRefreshLayout.setRefreshState(false, true, loadStatusInfo.size)
                        mRecyclerView.setLoadStatus(if (loadStatusInfo.hasMore) LoadStatus.STATUS_NORMAL else LoadStatus.STATUS_NO_MORE_DATA, false)
                    }
                    SubNewsViewModel.LoadState.LOAD_MORE_NO_MORE -> {
                        mRecyclerView.setLoadStatus(LoadStatus.STATUS_NO_MORE_DATA, false)
                    }
                    SubNewsViewModel.LoadState.LOAD_MORE_FAILED -> {
                        mRecyclerView.setLoadStatus(LoadStatus.STATUS_LOAD_FAILED, false)
                    }
                    SubNewsViewModel.LoadState.LOAD_MORE_SUCCESS -> {
                        mRecyclerView.setLoadStatus(if (loadStatusInfo.hasMore) LoadStatus.STATUS_NORMAL else LoadStatus.STATUS_NO_MORE_DATA, false)
                    }
                    else -> {}
                }
            }
        })
        // Location is observed only for a local channel without a fixed city.
        if (viewModel.tab?.isLocalChannel == true && city.isNullOrBlank()) {
            SdkGlobals.appViewModel.locationLiveData.observe(this, Observer {
                it?.let {
                    when (it.locationStatus) {
                        LocationStatus.INIT -> {
                            mHintView.show(R.string.oblevel_location_no_select, R.mipmap.oblevel_sdk_location_error, R.string.oblevel_select_city, View.OnClickListener {
                                startActivity(Intent(activity, ChooseCityActivity::class.java))
                            })
                        }
                        LocationStatus.POSITIONING -> {
                            // While location is still being found, the hint is shown only if no
                            // city is known yet.
                            if (it.city.isNullOrBlank()) {
                                mHintView.show(R.string.oblevel_location_start, R.mipmap.oblevel_sdk_location_error, null, null)
                            }
                        }
                        LocationStatus.SUCCESS -> {
                            LogUtil.i("city:$it")
                            // A blank city is ignored. A null city passes this check and is
                            // compared below.
                            if (it.city?.isBlank() == true) return@Observer
                            // Only a changed city clears the hint and forces a reload, so repeated
                            // emissions of the same city do not reload.
                            if (viewModel.city != it.city) {
                                mHintView.visibility = View.GONE
                                viewModel.city = it.city
                                refreshData(true)
                            }
                        }
                        LocationStatus.FAILED -> {
                            // On failure the city from CityLocator is used if one is known. No
                            // load starts here; the next refreshData call (visibility change or
                            // pull) uses it.
                            if (CityLocator.getCity().isNotBlank()) {
                                viewModel.city = CityLocator.getCity()
                                mHintView.visibility = View.GONE
                            } else {
                                mHintView.show(R.string.oblevel_location_no_select, R.mipmap.oblevel_sdk_location_error, R.string.oblevel_select_city, View.OnClickListener {
                                    startActivity(Intent(activity, ChooseCityActivity::class.java))
                                })
                            }
                        }
                        else -> {

                        }
                    }
                }
            })
        }
        // Load-more runs only while the fragment is visible and attached.
        mRecyclerView.setOnLoadStatusChangedListener { status ->
            if (status == LoadStatus.STATUS_LOADING_MORE) {
                if (!userVisibleHint) return@setOnLoadStatusChangedListener
                if (activity != null) {
                    viewModel.loadNews(activity!!,false)
                }
            }
        }
        // Paired with removal in onGlobalLayout and in onDestroyView.
        mRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(this)
        // Loads the first page only if the list is empty and the fragment is visible.
        refreshData(false)
        reportTabView()
        return root
    }

    /**
     * Each visibility change retries the lazy first load and reports the tab view again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        refreshData(false)
        reportTabView()
    }

    override fun onGlobalLayout() {
        // The position is -1 when no item is fully visible. With 0 items, -1 < 0 also holds, so
        // the listener is removed then too.
        val lastCompletelyVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition()
        if (lastCompletelyVisibleItemPosition < (adapter?.items?.size ?: 0)) {
            mRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tabBean = arguments?.getParcelable("tabBean")
        mType = arguments?.getString("type") ?: "news"
        city = arguments?.getString("city")
    }

    override fun onResume() {
        super.onResume()
        // Passes resume on to each ad currently held in the view model's list.
        viewModel.newsInfo.value?.list?.forEach {
            if (it is AdBean) {
                it.onResume()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The observers are bound to the fragment, not to its view. Removing them here keeps a
        // recreated view from adding a second set.
        viewModel.newsInfo.removeObservers(this)
        viewModel.loadStatus.removeObservers(this)
        SdkGlobals.appViewModel.locationLiveData.removeObservers(this)
        mRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ads are destroyed first, then filtered out and a copy is published, so the view model
        // keeps no destroyed ad in its list or in adCache.
        viewModel.newsInfo.value?.list?.forEach {
            if (it is AdBean) {
                it.onDestroy()
            }
        }
        //clear ad
        val list = viewModel.newsInfo.value?.list?.filter {
            it !is AdBean
        } ?: emptyList()
        viewModel.newsInfo.value = viewModel.newsInfo.value?.copy(list = list)
        viewModel.adCache.forEach {
            it.onDestroy()
        }
        viewModel.adCache.clear()
    }
}
