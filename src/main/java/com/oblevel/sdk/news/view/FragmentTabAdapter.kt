/*
 * Overrides FragmentPagerAdapter's add, attach and detach handling with handling keyed by position
 * in mFragments rather than by fragment tag. instantiateItem and destroyItem queue their
 * operations on one shared transaction, which finishUpdate commits, so each batch of pager calls
 * ends in a single commit. Subclasses decide through getItem which fragment a position gets.
 */
package com.oblevel.sdk.news.view

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.app.FragmentTransaction
import android.view.ViewGroup

/**
 * A FragmentPagerAdapter whose pages are kept by position in [mFragments], so that a new tab order
 * can carry them over. A page that leaves the screen is detached and kept in [cachedFragments]
 * at its position until it comes back.
 */
abstract class FragmentTabAdapter(private val fm: FragmentManager) : FragmentPagerAdapter(fm) {
    var mFragments: MutableList<Fragment?> = arrayListOf()
    var cachedFragments: MutableList<Fragment?> = arrayListOf()
    val fragments: List<Fragment?> get() = mFragments
    private var transaction: FragmentTransaction? = null

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // getItem may return the same instance a position had before; that identity is what lets
        // the cached branch below reattach it.
        val fragment = getItem(position)
        set(mFragments, position, fragment)
        val transaction = transaction ?: fm.beginTransaction().also { transaction = it }
        // The check is by identity. A fragment detached at this position is reattached and its
        // cache slot cleared; a fragment never added is added to the container; a fragment that is
        // already added is left as it is.
        if (cachedFragments.getOrNull(position) === fragment) {
            cachedFragments[position] = null
            transaction.attach(fragment)
        } else if (!fragment.isAdded) {
            transaction.add(container.id, fragment)
        }
        // Every page starts hidden, and FragmentPagerAdapter's setPrimaryItem then marks the shown
        // page visible.
        fragment.setMenuVisibility(false)
        fragment.userVisibleHint = false
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        val fragment = item as Fragment
        val transaction = transaction ?: fm.beginTransaction().also { transaction = it }
        // A fragment no longer in mFragments, because the list was changed, is removed for good;
        // one still listed is detached and cached at its index.
        val index = mFragments.indexOf(fragment)
        if (index == -1) {
            transaction.remove(fragment)
        } else {
            set(cachedFragments, index, fragment)
            transaction.detach(fragment)
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        // Runs the batched operations at once without throwing if state has already been saved.
        // Clearing the field makes the next update start a fresh transaction.
        transaction?.commitNowAllowingStateLoss()
        transaction = null
        super.finishUpdate(container)
    }

    private fun set(list: MutableList<Fragment?>, position: Int, fragment: Fragment) {
        // Pads the list with nulls up to the position: setting position 3 on an empty list adds
        // four nulls, then replaces index 3.
        while (list.size <= position) list.add(null)
        list[position] = fragment
    }
}
