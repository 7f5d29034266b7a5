/*
 * Hosts a content widget from DPSdk, either a grid of small videos or a vertical draw feed, as a
 * child fragment inside one news tab. The widget is built only when the tab is visible and the
 * shared init state in SdkGlobals.appViewModel says the SDK is ready; setUserVisibleHint and the
 * state observer both call loadAd, and loadAd's widget == null guard lets the widget be built
 * once. Lifecycle and visibility callbacks are passed on to the child fragment. A coroutine Job
 * tied to this fragment runs the delayed load and is cancelled in onDestroy.
 */
package com.oblevel.sdk.news.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.sdk.dp.DPSdk
import com.bytedance.sdk.dp.DPWidgetDrawParams
import com.bytedance.sdk.dp.DPWidgetGridParams
import com.bytedance.sdk.dp.IDPDrawListener
import com.bytedance.sdk.dp.IDPGridListener
import com.bytedance.sdk.dp.IDPWidget
import com.bytedance.sdk.dp.core.view.refresh.DPRefreshLayout
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.OblevelNewsSdk
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.DrawListenerDelegate
import com.oblevel.sdk.news.utils.GridListenerDelegate
import com.oblevel.sdk.news.utils.NewsAnalyticsReporter
import com.oblevel.sdk.news.utils.SdkConfig
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.view.HintView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BytedanceDspSubNewsFragment : SubNewsFragment(), CoroutineScope {
    /**
     * Channel type passed to SdkConfig and the analytics reporter; it is "news" when the argument
     * is absent.
     */
    private lateinit var mType: String
    private var tabBean: TabBean? = null
    
    private lateinit var mHintView: HintView

    /**
     * Fragment returned by the widget; it stays null until loadAd succeeds, and every forwarded
     * lifecycle call is skipped while it is null.
     */
    private var childFragment: Fragment? = null
    private var widget: IDPWidget? = null
    /**
     * Page position reported by the draw listener; isAtTop uses it only for non-grid tabs.
     */
    private var pageIndex = 0

    /**
     * Parent of every coroutine launched here, so cancelling it in onDestroy drops a load still
     * waiting in its 500 ms delay.
     */
    private val job = Job()

    private val viewModel by lazy { ViewModelProviders.of(this).get(SubNewsViewModel::class.java) }

    override fun getTab() = viewModel.tab

    override val coroutineContext get() = job + Dispatchers.IO

    override fun isAtTop(): Boolean {
        // Grid tabs read the scroll position of the widget's RecyclerView, which sits directly
        // inside a DPRefreshLayout at the top level of the child fragment's view.
        if (viewModel.tab?.channelType == TabBean.ChannelType.SMALL_VIDEO_GRID) {
            var recyclerView: RecyclerView? = null
            val view = childFragment?.view as ViewGroup?
            if (view != null) {
                outer@ for (i in 0 until view.childCount) {
                    val child = view.getChildAt(i)
                    if (child is DPRefreshLayout) {
                        for (j in 0 until child.childCount) {
                            val childChild = child.getChildAt(j)
                            if (childChild is RecyclerView) {
                                recyclerView = childChild
                                break@outer
                            }
                        }
                    }
                }
            }
            // If no RecyclerView was found, the safe call gives null, null == false is false, and
            // the tab counts as not at top.
            return recyclerView?.canScrollVertically(-1) == false
        } else {
            // Draw feeds count as at top only on the first page, position 0.
            return pageIndex == 0
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tabBean = arguments?.getParcelable("tabBean")
        mType = arguments?.getString("type") ?: "news"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        tabBean?.let {
            viewModel.tab = it
            // Tab and config are stored in the ViewModel before anything observes the state,
            // because loadAd reads its ad slots from viewModel.config.
            viewModel.config = SdkConfig.createTabChannelConfig(mType, it)
        }

        val view = inflater.inflate(R.layout.oblevel_sdk_fragment_bytedance_dsp_sub_news, container, false)
        mHintView = view.findViewById(R.id.hint_view)
        // The observer is bound to the fragment itself and not to the view lifecycle, so
        // onDestroyView removes it to keep a recreated view from adding a second one.
        SdkGlobals.appViewModel.dpInitStateLiveData.observe(this, LoadStateObserver())

        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
        childFragment?.let {
            childFragmentManager.beginTransaction().apply {
                // The removal uses commitAllowingStateLoss because onDestroy can run after the
                // state has been saved, when a plain commit would throw.
                remove(it)
                commitAllowingStateLoss()
            }
        }
        childFragment = null
        widget = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        SdkGlobals.appViewModel.dpInitStateLiveData.removeObservers(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        childFragment?.onHiddenChanged(hidden)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)        
        // Called before the hint is forwarded so the child exists when possible; loadAd itself
        // checks visibility and returns early when hidden.
        loadAd()
        childFragment?.userVisibleHint = isVisibleToUser
        if (userVisibleHint && activity != null) {
            viewModel.tab?.title?.let { NewsAnalyticsReporter.reportTabChange(mType, it) }
        }
    }

    override fun onPause() {
        super.onPause()
        childFragment?.onPause()
    }

    override fun onResume() {
        super.onResume()
        // A tab flagged visible inside a parent that is not visible is reset; this runs
        // setUserVisibleHint(false), which also hides the child.
        if (parentFragment?.userVisibleHint != true && userVisibleHint) {
            userVisibleHint = false
        }
        childFragment?.onResume()
    }

    override fun refresh() {
        widget?.refresh()
    }

    override fun release() {
        
    }

    private fun loadAd() {
        if (userVisibleHint && activity != null && widget == null) {
            // Grid tabs use both slots and draw feeds use only the detail slot.
            var csjAdCodeId = viewModel.config?.selfAdConfig?.extend?.slot ?: ""
            var csjAdDrawCodeId = viewModel.config?.detailAdConfig?.extend?.slot ?: ""

            // State 0 asks for initialization and waits for the observer to report ready; 2 also
            // waits. Any other value, null included, goes on to build the widget.
            when (SdkGlobals.appViewModel.dpInitStateLiveData.value) {
                // SDK not ready: start initialization
                0 -> {
                    OblevelNewsSdk.initBytedanceInternal()
                    return
                }
                // initialization still in progress
                2 -> {
                    return
                }
                else -> {
                    childFragmentManager.beginTransaction().apply {
                        // The widget kind follows the channel type: SMALL_VIDEO_GRID gets a grid
                        // and every other type gets a draw feed.
                        widget = widget ?: if (viewModel.tab?.channelType == TabBean.ChannelType.SMALL_VIDEO_GRID) {
                            DPSdk.factory().createGrid(
                                DPWidgetGridParams.obtain()
                                    .adGridCodeId(csjAdCodeId)
                                    .adDrawCodeId(csjAdDrawCodeId)
                                    .listener(GridListenerDelegate(GridListener()))
                            )
                        } else {
                            DPSdk.factory().createDraw(
                                DPWidgetDrawParams.obtain()
                                    .adCodeId(csjAdDrawCodeId)
                                    .hideClose(true, null)
                                    .adOffset(SdkGlobals.dpAdOffset)
                                    .listener(DrawListenerDelegate(object : IDPDrawListener() {
                                        override fun onDPPageChange(position: Int) {
                                            pageIndex = position
                                        }

                                        override fun onDPVideoPlay(map: MutableMap<String, Any>?) {
                                            super.onDPVideoPlay(map)
                                            // When a video starts in a tab that is not visible,
                                            // setting the hint to false again runs the override,
                                            // which passes the false hint on to the child
                                            // fragment.
                                            if (!userVisibleHint) {
                                                userVisibleHint = false
                                            }
                                        }

                                        override fun onDPRefreshFinish() {
                                        }
                                    }))
                            )
                        }
                        // The transaction commits only if the widget supplied a fragment, which
                        // replaces whatever sits in R.id.container.
                        childFragment = widget?.fragment
                        childFragment?.let {
                            replace(R.id.container, it)
                            commit()
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps the shared init state to the hint view: 0 shows a network error with a retry listener,
     * 1 hides the hint and loads, and any other value shows the processing hint.
     */
    private inner class LoadStateObserver : Observer<Int> {
        override fun onChanged(loadState: Int?) {
            when (loadState) {
                0 -> {
                    mHintView.showNetworkError(BytedanceInitClickListener.INSTANCE)
                }
                1 -> {
                    mHintView.visibility = View.GONE
                    // Waits 500 ms, then loads on the main thread; any error thrown there is
                    // dropped.
                    launch(Dispatchers.IO) {
                        // For example, a ready signal at time t leads to loadAd at about t + 500
                        // ms, unless onDestroy cancels the job first.
                        delay(500)
                        withContext(Dispatchers.Main) {
                            try {
                                loadAd()
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                else -> {
                    mHintView.show(R.string.oblevel_processing, R.mipmap.oblevel_sdk_config, null, null)
                }
            }
        }
    }

    private class GridListener : IDPGridListener() {
        override fun onDPRefreshFinish() {

        }

        override fun onDPGridItemClick(map: MutableMap<String, Any>?) {
            
        }
    }
}
