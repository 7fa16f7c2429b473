/*
 * Feeds a fixed list of fragments and their titles to a ViewPager, and keeps fragment state as
 * pages are destroyed.
 */
package com.brasaza.app.enterprise.baselibrary.other

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter

/**
 * titles needs at least as many entries as fragments, because getPageTitle uses the same position.
 */
class FragmentViewPagerAdapter(manager: FragmentManager, private val fragments: List<Fragment>, private val titles: Array<String>) : FragmentStatePagerAdapter(manager) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged drop every page and create it again.
     */
    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
