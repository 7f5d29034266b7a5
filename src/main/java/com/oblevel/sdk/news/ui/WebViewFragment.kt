/*
 * Shows a news article page in a WebView inside a fragment. A factory puts the article beans in
 * the arguments. onCreateView reads them, sets up the WebView and loads the detail URL through the
 * fragment's own page and chrome clients. Those clients drive the progress bar, the error hint and
 * dark-mode styling, and pass selected callbacks on to optional delegate clients. Vertical drags
 * are reported to a scroll listener, and on destroy the WebView is torn down and the time spent on
 * the page is reported through the full news bean.
 */
package com.oblevel.sdk.news.ui

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.data.bean.SimpleNewsBean
import com.oblevel.sdk.news.provider.WebViewScrollListener
import com.oblevel.sdk.news.ui.share.ShareUtils
import com.oblevel.sdk.news.utils.DarkModeHelper
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.view.HintView

class WebViewFragment : Fragment() {
    companion object {
        const val BEAN = "bean"//Parcelable
        const val SIMPLE_NEWS_BEAN = "simple_news_bean"//Parcelable

        /**
         * Stores both the full bean, which onDestroy needs for the stay report, and its simple
         * form, whose detailUrl is what gets loaded. The listener is held only on the instance,
         * not in the arguments, so a fragment recreated from its arguments has none until
         * setScrollListener is called again.
         */
        @JvmStatic
        fun newInstance(newsBean: NewsBean, listener: WebViewScrollListener?): WebViewFragment {
            val frag = WebViewFragment()
            val bundle = Bundle()
            bundle.putParcelable(BEAN, newsBean)
            bundle.putParcelable(SIMPLE_NEWS_BEAN, newsBean.toSimpleNewsBean())
            frag.arguments = bundle
            frag.setScrollListener(listener)
            return frag
        }

        /**
         * Only the simple bean is stored, so newsBean stays null and this fragment reports no stay
         * time.
         */
        @JvmStatic
        fun newInstance(simpleNewsBean: SimpleNewsBean, listener: WebViewScrollListener?): WebViewFragment {
            val frag = WebViewFragment()
            val bundle = Bundle()
            bundle.putParcelable(SIMPLE_NEWS_BEAN, simpleNewsBean)
            frag.arguments = bundle
            frag.setScrollListener(listener)
            return frag
        }
    }

    /**
     * Null before onCreateView and after onDestroy; every use goes through a safe call, so calls
     * outside that window do nothing.
     */
    private var mWebView: WebView? = null

    private var mListener: WebViewScrollListener? = null

    /**
     * Optional delegates set by the host; the fragment's own clients stay installed on the WebView
     * and pass only some callbacks on to these.
     */
    private var mWebChromeClient: WebChromeClient? = null
    private var mWebViewClient: WebViewClient? = null

    /**
     * Set only when the fragment is created from a NewsBean; used for the stay report.
     */
    private var newsBean: NewsBean? = null
    private var simpleNewsBean: SimpleNewsBean? = null

    private lateinit var viewModel: WebViewViewModel

    private lateinit var mProgressBar: ProgressBar
    private lateinit var mHintView: HintView

    /**
     * Progress value at which dark mode was last applied during the current load; reset to 0 on
     * page start and finish.
     */
    @Volatile
    private var oldProgress = 0

    /**
     * True when the system was in night mode when the view was created; passed to each
     * DarkModeHelper call.
     */
    private var darkMode = false
    private var originalUrl: String? = null
    /**
     * API 29 and later, where initWebView sets force-dark and the progress-time dark mode step is
     * skipped.
     */
    private var supportDark = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
    /**
     * Raw Y of the last ACTION_DOWN, compared on ACTION_UP to tell drags from taps.
     */
    private var startY = 0.0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each share SDK is set up only when its app id is configured; a null shareConfig skips
        // both.
        if (SdkGlobals.shareConfig?.qqAppId.isNullOrBlank().not())
            ShareUtils.initQQ(requireContext())
        if (SdkGlobals.shareConfig?.wxAppId.isNullOrBlank().not())
            ShareUtils.initWX(requireContext())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Loading is stopped and the view detached from its parent before destroy, and the field
        // is cleared so later calls become no-ops.
        mWebView?.stopLoading()
        (mWebView?.parent as ViewGroup?)?.removeView(mWebView)
        mWebView?.removeAllViews()
        mWebView?.destroy()
        mWebView = null

        // Elapsed time runs from the view model's creation, which outlasts view recreation, so a
        // rotated page keeps its original start time. Nothing is reported when only a
        // SimpleNewsBean was given.
        newsBean?.onStay(System.currentTimeMillis() - viewModel.startTime)
    }

    /**
     * Kept as a no-op; stay reporting happens in onDestroy.
     */
    @Deprecated("Moved to onDestroy!")
    fun stayReport() {
    }

    private fun getWebChromeClient(): WebChromeClient {
        return object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The delegate sees each progress change before the fragment's own handling.
                mWebChromeClient?.onProgressChanged(view, newProgress)
                // Before API 29, dark mode is applied again during the first half of loading
                // whenever progress has jumped more than 5 points since the last time: starting
                // from 0, reaching 10 applies it and stores 10, 14 is skipped, 17 applies again,
                // and nothing happens at 50 or above.
                if (view != null && view.url != null && oldProgress != newProgress && newProgress - oldProgress > 5 && newProgress < 50) {
                    if (!supportDark) {
                        oldProgress = newProgress
                        DarkModeHelper.applyDarkMode(view, darkMode, null)
                    }
                }
                if (view != null) {
                    // Animated progress exists only from API 24.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mProgressBar.setProgress(newProgress, true)
                    } else {
                        mProgressBar.progress = newProgress
                    }
                }
            }

            /**
             * Supplies a blank 50x50 poster in place of the default, falling back to the
             * superclass if the bitmap cannot be created.
             */
            override fun getDefaultVideoPoster(): Bitmap? {
                return try {
                    Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)
                } catch (e: Exception) {
                    super.getDefaultVideoPoster()
                }
            }

            //支持开启新窗口
            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                // Reached because initWebView enables multiple windows and lets scripts open
                // windows. The new WebView is never shown: its client hands the first URL it is
                // asked to load to an ACTION_VIEW intent with the browsable category, clearing
                // component and selector, and returns true so the hidden view loads nothing.
                if (view != null) {
                    val newWebView = WebView(context)
                    newWebView.webViewClient = object : WebViewClient() {
                        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            intent.component = null
                            intent.selector = null
                            startActivity(intent)
                            return true
                        }
                    }
                    // Handing the new view back through the transport and sending the message lets
                    // the opener's request continue in that view.
                    val transport = resultMsg?.obj as android.webkit.WebView.WebViewTransport
                    transport.webView = newWebView
                    resultMsg?.sendToTarget()
                    return true
                } else {
                    return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
                }
            }
        }
    }

    private fun getWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            /**
             * Resets the progress throttling for the next load, hides the progress bar and applies
             * dark mode once more on every API level.
             */
            override fun onPageFinished(view: WebView, url: String?) {
                super.onPageFinished(view, url)
                mWebViewClient?.onPageFinished(view, url)
                oldProgress = 0
                mProgressBar.visibility = View.GONE
                DarkModeHelper.applyDarkMode(view, darkMode, null)
            }

            @SuppressWarnings("deprecation")
            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                // The delegate gets the first chance; any response it returns is used instead of
                // the asset and network paths.
                val res = mWebViewClient?.shouldInterceptRequest(view, url)
                if (res != null) {
                    return res
                }
                // Requests for this stylesheet URL are answered from the bundled dark.css asset
                // instead of the network. This String overload is the one that the newer
                // request-based overload calls by default.
                if (url.startsWith("https://android_asset/dark.css")) {
                    val ins = view.context.assets.open("dark.css")
                    return WebResourceResponse("text/css", "UTF8", ins)
                }
                return super.shouldInterceptRequest(view, url)
            }

            /**
             * Returning true stops the WebView from loading. Only URLs beginning with http, which
             * covers https, load in place; null URLs and other schemes are dropped.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return url == null || (!url.startsWith("http") && !url.startsWith("https"))
            }

            /**
             * Shows the error hint with a refresh button that reloads the failing view;
             * onPageStarted hides the hint when that reload begins.
             */
            @Suppress("DEPRECATION")
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                mWebViewClient?.onReceivedError(view, errorCode, description, failingUrl)
                mHintView.show(R.string.oblevel_web_error, R.mipmap.oblevel_sdk_web_error, R.string.oblevel_refresh, ReloadListener(view))
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                mWebViewClient?.onPageStarted(view, url, favicon)
                // Removes the query string, so p?id=1 gives p. split always yields at least one
                // piece, so get(0) cannot fail for a non-null url.
                val baseUrl = url?.split("?")?.get(0)
                mProgressBar.visibility = View.VISIBLE
                mHintView.visibility = View.GONE
                oldProgress = 0
                // Only the first page started is kept, so later navigations leave originalUrl
                // unchanged.
                if (originalUrl.isNullOrBlank()) {
                    originalUrl = baseUrl
                }
            }
        }
    }

    private fun initWebView(url: String?) {
        // Nothing is set up or loaded when the layout gave no web view.
        val settings = mWebView?.settings ?: return

        settings.javaScriptEnabled = true
        // Script window opening and multiple windows must both be on for onCreateWindow above to
        // be called.
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.pluginState = WebSettings.PluginState.ON
        settings.setSupportMultipleWindows(true)

        settings.loadsImagesAutomatically = true
        settings.blockNetworkImage = false
        settings.cacheMode = WebSettings.LOAD_DEFAULT // 根据cache-control决定是否从网络上取数据。
        settings.useWideViewPort = true // 关键点
        settings.loadWithOverviewMode = true // 缩放至屏幕的大小
        settings.setSupportZoom(true) // 设置是是否支持缩放
        settings.builtInZoomControls = true // 设置是否支持变焦
        settings.displayZoomControls = false // 隐藏缩放控件


        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.setSupportMultipleWindows(true)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Force-dark follows the system night mode; any other mode value leaves the WebView
            // default in place.
            when (requireContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_UNDEFINED, Configuration.UI_MODE_NIGHT_NO -> settings.setForceDark(WebSettings.FORCE_DARK_OFF)
                Configuration.UI_MODE_NIGHT_YES -> settings.setForceDark(WebSettings.FORCE_DARK_ON)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            settings.mediaPlaybackRequiresUserGesture = false
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // a secure page never loads content over plain HTTP
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        // Failures here are only printed, so the rest of the setup and the page load still run.
        try {
            settings.setAppCachePath(context?.cacheDir?.absolutePath)
            settings.allowFileAccess = true
            settings.setAppCacheEnabled(true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mWebView?.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY

        // The clients are installed before loadUrl so the first load's events reach them.
        mWebView?.webViewClient = getWebViewClient()
        mWebView?.webChromeClient = getWebChromeClient()
        mWebView?.loadUrl(url)
    }

    /**
     * Takes effect only once onCreateView has created the WebView; earlier calls are dropped.
     */
    fun addJavascriptInterface(obj: Any, interfaceName: String) {
        mWebView?.addJavascriptInterface(obj, interfaceName)
    }

    /**
     * Returns true when it stepped back in the page history; on false the host handles the back
     * press itself.
     */
    fun onBackPressed(): Boolean {
        if (mWebView?.canGoBack() == true) {
            mWebView?.stopLoading()
            mWebView?.goBack()
            return true
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.oblevel_fragment_webview, container, false)
        // Scoped to this fragment, so its start time survives view recreation.
        viewModel = ViewModelProviders.of(this).get(WebViewViewModel::class.java)

        mWebView = view.findViewById(R.id.web_view)
        mProgressBar = view.findViewById(R.id.progress_bar)
        mHintView = view.findViewById(R.id.hint_view)
        newsBean = arguments?.getParcelable(BEAN)
        simpleNewsBean = arguments?.getParcelable(SIMPLE_NEWS_BEAN)
        // Read before initWebView so the clients installed there see the right mode.
        darkMode = requireContext().resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        initWebView(simpleNewsBean?.detailUrl)
        // Vertical drags of more than 20 pixels between down and up are reported as scrolls: down
        // at 300 and up at 315 counts as a tap and is ignored, while up at 330 calls scroll().
        // Returning false leaves the touch to the WebView.
        mWebView?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> startY = event.rawY
                    MotionEvent.ACTION_UP -> if (Math.abs(startY - event.rawY) > 20) {
                        //过滤点击事件
                        mListener?.scroll()
                    }
                }
                return false
            }
        })
        return view
    }

    /**
     * Keeps the WebView's pause and resume in step with the fragment.
     */
    override fun onPause() {
        super.onPause()
        mWebView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        mWebView?.onResume()
    }

    fun setScrollListener(l: WebViewScrollListener?) {
        mListener = l
    }

    /**
     * The delegates are read at each callback, so they may be set before or after loading starts.
     * Only progress changes reach the chrome delegate; page start, page finish, errors and request
     * interception reach the view client delegate, but URL overriding does not.
     */
    fun setWebChromeClient(wc: WebChromeClient) {
        mWebChromeClient = wc
    }

    fun setWebViewClient(wc: WebViewClient) {
        mWebViewClient = wc
    }
}
