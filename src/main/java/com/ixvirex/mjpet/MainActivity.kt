/*
 * Shows the news feed fragment in the container, with the status bar following night mode.
 */
package com.ixvirex.mjpet

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.ixvirex.mjpet.utils.setStatusBarFollowNightMode
import com.oblevel.sdk.news.ui.NewsFragment

/** The launcher: the news feed over the whole screen. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setStatusBarFollowNightMode()
        // The fragment is added only on a fresh start; after recreation the restored fragment is
        // reused, so no duplicate is stacked.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().add(R.id.container, NewsFragment.newInstance()).commit()
    }
}
