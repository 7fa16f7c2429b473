/*
 * Shows the unhandled alarms in three tabs (all, serious, common), each tab an AlarmListFragment
 * in a view pager. The fragments report their totals through callbacks, and the activity writes
 * those totals into the tab titles. A refresh in one tab is passed on to every tab, and a search
 * applies the key to all three fragments and then shows the first tab.
 */
package com.brasaza.app.enterprise.bizalarm.activity

import android.app.Activity
import android.content.Intent
import com.brasaza.app.enterprise.baselibrary.other.FragmentViewPagerAdapter
import com.brasaza.app.enterprise.bizalarm.R
import com.brasaza.app.enterprise.bizalarm.constant.AlarmDegree
import com.brasaza.app.enterprise.bizalarm.constant.AlarmStatus
import com.brasaza.app.enterprise.bizalarm.fragment.AlarmListFragment
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.viewholder.SearchViewHolder
import kotlinx.android.synthetic.main.activity_not_deal_alarm.*

class NotDealAlarmActivity : BaseActivity() {

    // Lazy, so search_bar is looked up on first use in initView rather than when the activity is
    // constructed, before any layout exists.
    private val searchVH by lazy {
        SearchViewHolder(search_bar)
    }

    private val allFragment by lazy {
        AlarmListFragment.newInstance(AlarmDegree.ALL, AlarmStatus.NOT_HANDLED)
    }

    private val seriousFragment by lazy {
        AlarmListFragment.newInstance(AlarmDegree.SERIOUS, AlarmStatus.NOT_HANDLED)
    }

    private val normalFragment by lazy {
        AlarmListFragment.newInstance(AlarmDegree.COMMON, AlarmStatus.NOT_HANDLED)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_not_deal_alarm
    }

    // Counts are kept as the strings the fragments deliver; each starts at "0" to match the
    // initial titles.
    private var totalCount = "0"
    private var seriousCount = "0"
    private var normalCount = "0"

    override fun initView() {
        setTitle("待处理报警")
        val titles = arrayOf("全部(0)", "严重报警(0)", "普通报警(0)")

        // The order of this list must match the order of titles, because the adapter and the tab
        // layout pair them by index.
        val fragmentList = arrayListOf(allFragment, seriousFragment, normalFragment)
        val pagerAdapter = FragmentViewPagerAdapter(supportFragmentManager, fragmentList, titles)
        view_pager.adapter = pagerAdapter
        // With three pages, a limit of 3 keeps every fragment alive, so refreshes and searches
        // sent to all tabs reach fragments that exist.
        view_pager.offscreenPageLimit = 3
        tab_layout.setViewPager(view_pager, titles)

        // Each callback stores only its own count and then rebuilds all three titles; for example,
        // a serious total of "5" yields "严重报警(5)" while the other tabs keep their last values.
        allFragment.onTotalCountCallback = {
            totalCount = it
            resetTitle()
        }
        seriousFragment.onTotalCountCallback = {
            seriousCount = it
            resetTitle()
        }
        normalFragment.onTotalCountCallback = {
            normalCount = it
            resetTitle()
        }

        // A refresh in any tab refreshes all tabs
        fragmentList.forEachIndexed { index, alarmListFragment ->
            alarmListFragment.onRefreshCallback = {
                for (fragment in fragmentList) {
                    fragment.refreshList()
                }
            }
        }

        // First listener: text changes (search again once cleared); second: search submitted
        searchVH.initListener({
            // Typing non-empty text does nothing until it is submitted; only an emptied box
            // searches, with the empty key.
            if (it.isEmpty()){
                search(it, fragmentList)
            }
        }) {
            search(it, fragmentList)
        }
    }

    private fun search(key: String, fragmentList: ArrayList<AlarmListFragment>) {
        // Jumps to the "全部" tab before filtering, so results appear there even if another tab was
        // open.
        view_pager.currentItem = 0
        for (fragment in fragmentList){
            fragment.search(key)
        }
    }

    private fun resetTitle() {
        val titles = arrayOf("全部(${totalCount})",
                "严重报警(${seriousCount})",
                "普通报警(${normalCount})")
        // The tab layout is rebound with fresh titles on every count change.
        tab_layout.setViewPager(view_pager, titles)
    }

    companion object {
        /**
         * A null host is silently ignored.
         */
        fun launch(hostActivity: Activity?) {
            if (hostActivity != null) {
                hostActivity.startActivity(Intent(hostActivity, NotDealAlarmActivity::class.java))
            }
        }
    }
}
