/*
 * Lets the user reorder the channel tabs of one channel type by dragging them in a four-column
 * grid, then saves the new order. onCreate copies that type's list from the shared sdkConfig into
 * the adapter. The drag callback moves entries in the adapter's data and arms the commit button
 * when a drag ends. Committing writes the reordered list back to the view model and to
 * ConfigStore, then closes the activity.
 */
package com.oblevel.sdk.news.ui.channel

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View
import android.widget.TextView
import com.oblevel.sdk.news.R
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.ui.share.setStatusBarFollowNightMode
import com.oblevel.sdk.news.utils.ConfigStore
import com.oblevel.sdk.news.utils.SdkConfig
import com.oblevel.sdk.news.utils.SdkGlobals

internal class EditChannelActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var toolbar: Toolbar
    lateinit var titleTextView: TextView
    lateinit var commitButton: TextView
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: ChannelAdapter

    lateinit var channels: List<TabBean>
    lateinit var type: String

    /**
     * TabItemTouchCallback calls these methods to keep the adapter data and the look of the
     * dragged item in step with the drag.
     */
    private val dragListener = object : TabItemTouchCallback.OnTabDragListener {
        override fun onTabMoved(fromPosition: Int, toPosition: Int) {
            // The entry is removed and then reinserted. For example, moving index 0 to 2 in
            // [A,B,C,D] gives [B,C,A,D], which is what notifyItemMoved expects.
            val temp = adapter.data[fromPosition]
            adapter.data.removeAt(fromPosition)
            adapter.data.add(toPosition, temp)
            adapter.notifyItemMoved(fromPosition, toPosition)
        }

        override fun onTabSelected(viewHolder: RecyclerView.ViewHolder, actionState: Int) {
            viewHolder.itemView.alpha = 1.0f
            // The picked-up tab is enlarged by 20% while it is dragged, and onTabCleared restores
            // scale 1.
            viewHolder.itemView.scaleX = 1.2f
            viewHolder.itemView.scaleY = 1.2f
        }

        override fun onTabCleared(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            viewHolder.itemView.alpha = 1.0f
            viewHolder.itemView.scaleX = 1.0f
            viewHolder.itemView.scaleY = 1.0f

            // The commit button becomes active once the order has changed
            commitButton.isSelected = true
            // The listener is attached only here, so tapping commit does nothing until at least
            // one drag has finished.
            commitButton.setOnClickListener(this@EditChannelActivity)
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.change_commit) {
            // Each run block is skipped when its step is null (no config, no map, or no entry for
            // type). In that case nothing is saved and the activity stays open.
            SdkGlobals.appViewModel.sdkConfig.value?.run sdkConfig@{
                channelConfigMap?.run configMap@{
                    get(type)?.run {
                        val channel = this.copy(
                            manual = true, list = adapter.data
                        )
                        // Making a mutable copy leaves the current config's map unchanged. Only
                        // the new config posted below holds the edited entry.
                        val channelConfigMap = this@configMap.toMutableMap()
                        channelConfigMap[type] = channel
                        // postValue delivers the value on the main thread later, so observers may
                        // not see it yet when finish runs.
                        SdkGlobals.appViewModel.sdkConfig.postValue(
                            this@sdkConfig.copy(
                                channelConfigMap = channelConfigMap
                            )
                        )
                        // Only the channel map is persisted, serialized with gson inside an
                        // AppChannelConfig wrapper.
                        ConfigStore.saveConfig(
                            applicationContext,
                            SdkGlobals.gson.toJson(SdkConfig.AppChannelConfig(channelConfigMap))
                        )
                        finish()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.oblevel_sdk_activity_channel)
        // Without a type extra, onCreate returns right after setContentView and leaves the
        // lateinit fields unset.
        val type = intent.getStringExtra("type") ?: return
        this.type = type
        // Any failure while reading the config gives an empty list instead of a crash.
        channels = try {
            SdkGlobals.appViewModel.sdkConfig.value?.channelConfigMap?.get(type)?.list
                .orEmpty()
        } catch (e: Throwable) {
            listOf()
        }
        commitButton = findViewById(R.id.change_commit)
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager =
            GridLayoutManager(this, 4, RecyclerView.VERTICAL, false)
        adapter = ChannelAdapter()
        // With no channels the grid stays empty, but drag support is still attached below.
        if (channels.isNotEmpty()) {
            adapter.apply {
                data.clear()
                data.addAll(channels)
            }.notifyDataSetChanged()
        }
        recyclerView.adapter = adapter
        adapter.run {
            // The touch callback gets the same data list that dragListener edits, so both work on
            // one order.
            ItemTouchHelper(TabItemTouchCallback(data, dragListener)).attachToRecyclerView(
                recyclerView
            )
        }
        this.toolbar = findViewById(R.id.toolbar)
        this.titleTextView = findViewById(R.id.toolbar_title)
        titleTextView.text = "编辑频道"
        setSupportActionBar(this.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        this.toolbar.setNavigationOnClickListener(EditChannelCloseListener(this))
        setStatusBarFollowNightMode()
    }
}
