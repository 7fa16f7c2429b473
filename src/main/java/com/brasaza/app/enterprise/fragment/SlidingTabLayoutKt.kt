package com.brasaza.app.enterprise.fragment

import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout

/**
 * Tab titles with styles (spans, images): the tabs are built from the plain text, then each title
 * view gets its styled text.
 */
fun SlidingTabLayout.setViewPager(viewPager: ViewPager, titles: Array<CharSequence>) {
    setViewPager(viewPager, Array(titles.size) { titles[it].toString() })
    titles.forEachIndexed { index, title -> getTitleView(index).text = title }
}
