/*
 * Shows one channel type as a tab strip over a pager of list pages, and builds the tabs when the
 * shared SDK configuration reports success. newInstance stores the type, a refresh-button switch
 * and a city, and onCreateView reads them back. The config observer shows a hint while loading or
 * after failure; on success it loads the channel list for mType, reorders the adapter's existing
 * page fragments to match, restores a saved tab and fires the init callback. Refresh, scroll, top
 * checks and the visibility hint go to the page at the pager's current position, and are skipped
 * while detached or tabless.
 */
package com.oblevel.sdk.news.ui

import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.provider.LocationStatus
import com.oblevel.sdk.news.ui.channel.EditChannelActivity
import com.oblevel.sdk.news.utils.SdkConfig
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.utils.getAppViewModel
import com.oblevel.sdk.news.view.FlycoTabLayout.SlidingTabLayout
import com.oblevel.sdk.news.view.HintView
import com.oblevel.sdk.utils.LogUtil

/**
 * 新闻tab和其下属的各新闻列表页
 */

class NewsFragment : Fragment() {
    lateinit var mHintView: HintView
    lateinit var mViewPager: ViewPager
    var mTabLayout: SlidingTabLayout? = null
    lateinit var mTopLayout: RelativeLayout
    lateinit var mRefreshButton: ImageView
    /**
     * Kept across view re-creation because onCreateView builds it only when null, so its page
     * fragments carry over.
     */
    var adapter: TabPagerAdapter? = null
    /**
     * Runs after every successful config emission, not just the first.
     */
    var mCallback: (() -> Unit)? = null
    var mType: String = "news"
    /**
     * Controls only whether the refresh button is shown.
     */
    var mSwitch: Boolean = false
    var mCity: String? = null

    /**
     * The casts assume the pager's adapter is a TabPagerAdapter and its pages are
     * SubNewsFragments; the empty-tabs return keeps getItem from being called before any channel
     * has loaded.
     */
    fun refreshData() {
        if (isAdded) {
            val adapter = mViewPager.adapter as TabPagerAdapter

            val tabs = adapter.tabs
            if (tabs.isNullOrEmpty()) {
                return
            }

            (adapter.getItem(mViewPager.currentItem) as SubNewsFragment).refresh()
        }
    }

    fun scrollToTop(smooth: Boolean = false) {
        if (isAdded) {
            val adapter = mViewPager.adapter as TabPagerAdapter

            val tabs = adapter.tabs
            if (tabs.isNullOrEmpty()) {
                return
            }

            (adapter.getItem(mViewPager.currentItem) as SubNewsFragment).scrollTo(smooth)
        }
    }

    /**
     * Reports true while detached or without tabs, so callers treat a missing page as already at
     * the top.
     */
    fun isScrollTop(): Boolean {
        if (isAdded) {
            val adapter = mViewPager.adapter as TabPagerAdapter

            val tabs = adapter.tabs
            if (tabs.isNullOrEmpty()) {
                return true
            }

            return (adapter.getItem(mViewPager.currentItem) as SubNewsFragment).isAtTop()
        } else {
            return true
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.oblevel_sdk_fragment_news, container, false)
        // Missing arguments fall back to "news" and false; the city may stay null.
        mType = arguments?.getString(ARGUMENT_TYPE) ?: "news"
        mSwitch = arguments?.getBoolean(ARGUMENT_SWITCH) ?: false
        mCity = arguments?.getString(ARGUMENT_CITY)
        mHintView = view.findViewById(R.id.hint_view)
        mViewPager = view.findViewById(R.id.view_pager)
        mTabLayout = view.findViewById(R.id.tab_layout)
        mTopLayout = view.findViewById(R.id.top)
        mRefreshButton = view.findViewById(R.id.refresh_init)
        mRefreshButton.visibility = if (mSwitch) View.VISIBLE else View.GONE
        mRefreshButton.setOnClickListener { refreshData() }
        if (adapter == null) {
            adapter = TabPagerAdapter(
                    childFragmentManager,
                    emptyList<TabBean>(),
                    mType, mCity
            )
        }
        mViewPager.adapter = adapter
        // Keeps one page on each side of the current page alive.
        mViewPager.offscreenPageLimit = 1
        mTabLayout?.setViewPager(mViewPager)
        mTabLayout?.setNeedNullTabNumber(1)
        // -1 means no tab was saved; the position is applied once, when the channel list arrives.
        var currentTab = savedInstanceState?.getInt("currentTab", -1) ?: -1
        SdkGlobals.instance.getAppViewModel().sdkConfig.observe(this, Observer {
            val configStatus = it?.configStatus
            LogUtil.e("getConfigStatus:" + configStatus)
            if (configStatus == SdkConfig.ConfigStatus.PROCESSING) {
                mHintView.show(R.string.oblevel_processing, R.mipmap.oblevel_sdk_config, null, null)
            } else if (configStatus == SdkConfig.ConfigStatus.FAILED || configStatus == SdkConfig.ConfigStatus.INIT) {
                mHintView.showNetworkError(RetryClickListener)
            } else if (configStatus == SdkConfig.ConfigStatus.SUCCESS) {
                mHintView.visibility = View.GONE

                // Any exception or missing entry during the lookup gives an empty channel list
                // instead of a crash.
                var channels: List<TabBean>? = try {
                    SdkGlobals.instance.getAppViewModel().sdkConfig.value?.channelConfigMap?.get(mType)?.list
                } catch (e: Throwable) {
                    null
                } ?: emptyList()
                // The top bar shows only with two or more channels; with one channel it is hidden
                // and the single page fills the screen.
                if (channels?.size ?: 0 > 1) {
                    mTopLayout.visibility = View.VISIBLE
                } else {
                    mTopLayout.visibility = View.GONE
                }

                val mAdapter = adapter
                if (mAdapter != null) {
                    mAdapter.tabs = channels ?: emptyList()

                    // Rebuilds both fragment lists indexed by new tab position: each new tab i
                    // takes the old fragment j whose getTab() is == to it, and tabs with no match
                    // stay null. Example: old [A,B,C], new [C,A] gives [fragC, fragA] and drops
                    // fragB.
                    val fragments = arrayListOf<Fragment?>()
                    val cachedFragments = arrayListOf<Fragment?>()
                    for (i in mAdapter.tabs.indices) {
                        val tabBean = mAdapter.tabs[i]
                        for (j in mAdapter.mFragments.indices) {
                            val subNewsFragment = mAdapter.mFragments[j] as SubNewsFragment?
                            if (subNewsFragment?.getTab() == tabBean) {
                                // Pads with nulls to max(i, j)+1 so the indexed writes stay in
                                // range; e.g. old [A,B,C], new [C] moves j=2 to i=0 and leaves
                                // [fragC, null, null].
                                while (fragments.size <= i || fragments.size <= j) {
                                    fragments.add(null)
                                }
                                while (cachedFragments.size <= i || cachedFragments.size <= j) {
                                    cachedFragments.add(null)
                                }
                                fragments[i] = mAdapter.mFragments[j]
                                // The adapter's own cached list is padded too, so reading index j
                                // cannot go out of range.
                                while (mAdapter.cachedFragments.size <= i
                                        || mAdapter.cachedFragments.size <= j
                                ) {
                                    mAdapter.cachedFragments.add(null)
                                }
                                cachedFragments[i] = mAdapter.cachedFragments[j]
                                break
                            }
                        }
                    }
                    mAdapter.mFragments = fragments
                    mAdapter.cachedFragments = cachedFragments
                    mAdapter.notifyDataSetChanged()
                }
                adapter?.notifyDataSetChanged()
                // Refreshes the strip after the adapter so it picks up the new tab count.
                mTabLayout?.notifyDataSetChanged()
                if (currentTab != -1) {
                    mTabLayout?.currentTab = currentTab
                    currentTab = -1
                }
                // Runs on every SUCCESS emission.
                onInit()
            }
        })
        SdkGlobals.instance.getAppViewModel().locationLiveData.observe(this, Observer {
            if (it?.locationStatus == LocationStatus.SUCCESS) {
                // Re-notifies the adapter and strip without changing the tab list.
                adapter?.notifyDataSetChanged()
                mTabLayout?.notifyDataSetChanged()
            }
        })
        val editChannel: ImageView = view.findViewById(R.id.edit_channel)
        val editShadow: View = view.findViewById(R.id.edit_shadow)
        editChannel.setOnClickListener {
            openEditChannel()
        }
        editShadow.setOnClickListener {
            openEditChannel()
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Both observers use the fragment, not its view, as owner and would outlive the view;
        // removing them here stops the next onCreateView from adding a second pair.
        SdkGlobals.instance.getAppViewModel().locationLiveData.removeObservers(this)
        SdkGlobals.instance.getAppViewModel().sdkConfig.removeObservers(this)
    }

    private fun onInit() {
        mCallback?.invoke()
    }

    private fun openEditChannel() {
        // Passes mType so the editor opens the same channel type.
        startActivity(Intent(activity, EditChannelActivity::class.java).putExtra("type", mType))
    }

    override fun onResume() {
        super.onResume()
        // A page marked visible inside a hidden parent has its hint cleared, and the
        // setUserVisibleHint override passes that on to the current page.
        if (parentFragment != null && parentFragment?.userVisibleHint != true && userVisibleHint) {
            userVisibleHint = false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved only when the tab layout exists; onCreateView reads it back with -1 as default.
        mTabLayout?.currentTab?.let { outState.putInt("currentTab", it) }
    }

    fun setInitCallback(callback: () -> Unit) {
        this.mCallback = callback
    }

    /**
     * Also pushes the hint to the current page so it follows this fragment's visibility.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        setCurrentFragmentUserVisibleHint(isVisibleToUser)
    }

    private fun setCurrentFragmentUserVisibleHint(isVisibleToUser: Boolean) {
        if (isAdded) {
            val adapter = mViewPager.adapter as TabPagerAdapter

            val tabs = adapter.tabs
            if (tabs.isNullOrEmpty()) {
                return
            }

            (adapter.getItem(mViewPager.currentItem) as SubNewsFragment).userVisibleHint =
                    isVisibleToUser
        }
    }

    companion object {
        const val ARGUMENT_TYPE = "type"
        const val ARGUMENT_SWITCH = "switch"
        const val ARGUMENT_CITY = "city"

        /**
         * JvmOverloads generates Java overloads for the default parameters.
         */
        @JvmStatic
        @JvmOverloads
        fun newInstance(
                type: String = "news",
                switch: Boolean = false,
                city: String? = null
        ): NewsFragment {
            val fragment = NewsFragment()
            val args = Bundle()
            args.putBoolean(ARGUMENT_SWITCH, switch)
            args.putString(ARGUMENT_TYPE, type)
            args.putString(ARGUMENT_CITY, city)
            fragment.arguments = args
            return fragment
        }
    }
}
