/*
 * Supplies one news fragment per tab to a ViewPager, plus the title for each page. getItem reuses
 * a fragment already held in the inherited fragments list at that position. Otherwise it builds
 * one by channel type and passes the tab, the type and, for common tabs, the city through its
 * arguments. getItemPosition reports POSITION_NONE for fragments no longer in that list, so the
 * pager drops them.
 */
package com.oblevel.sdk.news.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.PagerAdapter
import com.oblevel.sdk.news.data.bean.TabBean
import com.oblevel.sdk.news.utils.SdkGlobals
import com.oblevel.sdk.news.view.FragmentTabAdapter

class TabPagerAdapter(
    fm: FragmentManager,
    var tabs: List<TabBean>,
    val type: String,
    val city: String?
) :
    FragmentTabAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        // Reuse a cached fragment when one exists for this position
        fun getFragment(): SubNewsFragment {
            var fragment = if (this.fragments.size > position) {
                this.fragments[position] as SubNewsFragment?
            } else {
                null
            }
            if (fragment != null) {
                return fragment
            }
            val tab = tabs[position]
            // Small-video grid and immersive channels get BytedanceDspSubNewsFragment; every other
            // type, plain SMALL_VIDEO included, gets CommonSubNewsFragment.
            fragment = if (tab.channelType == TabBean.ChannelType.SMALL_VIDEO_GRID || tab.channelType == TabBean.ChannelType.SMALL_VIDEO_IMMERSIVE) {
                BytedanceDspSubNewsFragment()
            } else {
                CommonSubNewsFragment()
            }
            val bundle = Bundle()
            bundle.putParcelable("tabBean", tab)
            bundle.putString("type", type)
            if (fragment is CommonSubNewsFragment) {
                bundle.putString("city", city)
            }
            fragment.arguments = bundle
            return fragment
        }

        return getFragment()
    }

    override fun getPageTitle(position: Int): CharSequence? {

        val tab = tabs[position]
        if (tab.isLocalChannel) {
            // The constructor's city wins over the last known location; a null or blank result
            // falls back to the tab title.
            val city =
                city ?: SdkGlobals.appViewModel.locationLiveData.value?.city
            if (city != null && city.isNotBlank()) {
                return city
            }
        }
        return tab.title
    }


    override fun getCount(): Int {
        return tabs.size
    }

    override fun getItemPosition(item: Any): Int {
        val index = fragments.indexOf((item as SubNewsFragment))
        return if (index == -1) {
            PagerAdapter.POSITION_NONE
        } else {
            index
        }
    }
}
