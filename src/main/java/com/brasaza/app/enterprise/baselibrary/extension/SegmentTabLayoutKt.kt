/*
 * Links a SegmentTabLayout and a ViewPager both ways: the tabs get the titles, choosing a tab
 * moves the pager, and swiping the pager selects the tab at the same index.
 */
package com.brasaza.app.enterprise.baselibrary.extension

import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SegmentTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener

fun SegmentTabLayout.setUpViewPager(viewPager: ViewPager, mTitles: Array<String>) {
    setTabData(mTitles)
    setOnTabSelectListener(object : OnTabSelectListener {
        override fun onTabSelect(position: Int) {
            viewPager.currentItem = position
        }

        // Reselecting the tab that is already selected does nothing.
        override fun onTabReselect(position: Int) {
        }

    })
    viewPager.run {
        addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Inside run, currentTab refers to the SegmentTabLayout receiver. This assumes
                // that tab and page indices correspond one to one.
                currentTab = position
            }
        })
    }
}
