/*
 * A shared click listener that reloads the channel configuration on the IO dispatcher, outside any
 * lifecycle, so the load continues after the view is gone.
 */
package com.oblevel.sdk.news.ui

import android.view.View
import com.oblevel.sdk.news.utils.ChannelConfigLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object RetryClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        GlobalScope.launch(Dispatchers.IO) {
            ChannelConfigLoader().load()
        }
    }
}
