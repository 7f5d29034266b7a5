/*
 * Shows a news item's detail page. It reads a NewsBean from the "bean" intent extra and, when that
 * bean has a detail URL, sets up the toolbar, hides sharing for ads and hosts a WebViewFragment.
 * Back presses go to that fragment first, and activity results are passed to the Tencent SDK with
 * a QQ share listener.
 */
package com.oblevel.sdk.news.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.widget.Toast
import com.tencent.tauth.Tencent
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.NewsBean
import com.oblevel.sdk.news.ui.share.ShareDialog
import com.oblevel.sdk.news.ui.share.ShareUtils
import com.oblevel.sdk.news.ui.share.setStatusBarFollowNightMode
import com.oblevel.sdk.news.utils.DeviceInfoUtils

class WebViewActivity : AppCompatActivity() {

	lateinit var toolbar: Toolbar

	/**
	 * Read by onCreateOptionsMenu. It starts as true, so the share item shows until onCreate
	 * decides otherwise.
	 */
	var shareVisible = true

	var detailUrl: String? = null

	lateinit var shareDialog: ShareDialog

	var newsBean: NewsBean? = null

	lateinit var webViewFragment: WebViewFragment

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.oblevel_sdk_activity_webview)
		shareDialog = ShareDialog(this)
		newsBean = intent.getParcelableExtra("bean")
		detailUrl = newsBean?.detailUrl
		// Without a detail URL, toolbar and webViewFragment stay uninitialized and no listeners or
		// fragment are set up.
		if (detailUrl != null) {
			toolbar = findViewById(R.id.toolbar)
			setSupportActionBar(toolbar)
			supportActionBar?.setDisplayShowTitleEnabled(false)
			toolbar.setNavigationOnClickListener(WebViewBackListener(this))
			toolbar.setOnMenuItemClickListener(ShareMenuListener(this))
			setStatusBarFollowNightMode()
			// the share entry is hidden for ads
			shareVisible = newsBean?.isAd != true
			// Rebuilds the menu so onCreateOptionsMenu applies the updated shareVisible.
			invalidateOptionsMenu()
			// 创建 Fragment
			val tran = supportFragmentManager.beginTransaction()
			// The !! cannot fail here, because detailUrl was read from a non-null newsBean.
			webViewFragment = WebViewFragment.newInstance(newsBean!!, null)
			tran.replace(R.id.fragment_container, webViewFragment)
			tran.commit()
		}
		// Runs even without a detail URL, so a video item opened on an expensive connection always
		// gets the toast.
		if (newsBean?.isVideo == true && DeviceInfoUtils.isConnectionExpensive(this)) {
			Toast.makeText(this, R.string.oblevel_video_network_tips, Toast.LENGTH_LONG).show()
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// Lets the Tencent SDK deliver a QQ share result to the listener.
		Tencent.onActivityResultData(requestCode, resultCode, data, ShareUtils.getQQShareListener(applicationContext))
	}

	override fun onBackPressed() {
		// The fragment, when there is one (a detail URL), gets the back press first. The activity
		// closes only when the fragment reports it did not handle it.
		if (!::webViewFragment.isInitialized || !webViewFragment.onBackPressed()) {
			super.onBackPressed()
		}
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		menuInflater.inflate(R.menu.oblevel_sdk_webview_menu, menu)
		menu?.findItem(R.id.share)?.isVisible = shareVisible
		return super.onCreateOptionsMenu(menu)
	}


}
