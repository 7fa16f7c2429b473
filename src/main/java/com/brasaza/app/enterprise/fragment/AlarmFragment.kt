/*
 * Hosts a three-tab alarm list screen (all, serious and common) in a view pager, under a shared
 * search title fragment. Each child list reports its total back through a callback; the totals are
 * stored and used to rebuild the tab titles. Refresh, search and filter actions are passed on to
 * every child list, and search and filter also switch to the first tab. The filter condition
 * starts from the default, is handed to the filter activity, and is replaced by that activity's
 * result or by onLookAlarmDetail.
 */
package com.brasaza.app.enterprise.fragment

import android.app.Activity
import android.content.Intent
import com.brasaza.app.enterprise.baselibrary.other.FragmentViewPagerAdapter
import com.brasaza.app.enterprise.bizalarm.activity.AlarmFilterActivity
import com.brasaza.app.enterprise.bizalarm.constant.AlarmDegree
import com.brasaza.app.enterprise.bizalarm.constant.AlarmStatus
import com.brasaza.app.enterprise.bizalarm.fragment.AlarmListFragment
import com.brasaza.app.enterprise.bizvehicle.fragment.VehicleSearchTitleFragment
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.modle.AlarmFilterCondition
import com.brasaza.app.enterprise.commonbase.util.FilterUtil
import kotlinx.android.synthetic.main.fragment_alarm.*

class AlarmFragment : BaseFragment() {

    // Lazy lookup in the child fragment manager, so it must not be touched before the layout is
    // inflated.
    private val searchFragment by lazy { childFragmentManager.findFragmentById(com.brasaza.app.enterprise.R.id.fragment_search) as VehicleSearchTitleFragment }
    // Stored as strings because the count callbacks deliver strings; resetTitle reads them.
    private var totalCount = "0"
    private var seriousCount = "0"
    private var commonCount = "0"

    private var filterCondition:AlarmFilterCondition = FilterUtil.getAlarmDefaultFilter()

    // Matched in onActivityResult to recognise the filter activity's result.
    private val FILTER_REQUEST_CODE: Int = 1001

    companion object {
        fun newInstance(): AlarmFragment {
            return AlarmFragment()
        }
    }

    override fun getLayoutResId(): Int {
        return com.brasaza.app.enterprise.R.layout.fragment_alarm
    }

    private val fragments: ArrayList<AlarmListFragment> = arrayListOf()

    override fun initView() {
        searchFragment.apply {
            setTitle("报警列表")
        }
        val mTitles = arrayOf("全部(0)", "严重报警(0)", "普通报警(0)")
        val allFragment = AlarmListFragment.newInstance(AlarmDegree.ALL, AlarmStatus.OTHER).apply {
            isHomeAlarmList = true
        }
        val seriousFragment = AlarmListFragment.newInstance(AlarmDegree.SERIOUS, AlarmStatus.OTHER).apply {
            isHomeAlarmList = true
        }
        val commonFragment = AlarmListFragment.newInstance(AlarmDegree.COMMON, AlarmStatus.OTHER).apply {
            isHomeAlarmList = true
        }
        fragments.add(allFragment)
        fragments.add(seriousFragment)
        fragments.add(commonFragment)
        val mAdapter = FragmentViewPagerAdapter(childFragmentManager, fragments, mTitles)
        view_pager.adapter = mAdapter
        // A limit equal to the tab count (3) keeps every list page alive, so each one receives
        // refresh, search and filter calls.
        view_pager.offscreenPageLimit = mTitles.size
        tab_layout.setViewPager(view_pager, mTitles)

        // Each callback stores its count and then rebuilds the titles; for example, the serious
        // list reporting "5" makes its tab read "严重报警(5)".
        allFragment.onTotalCountCallback = {total->
            totalCount=total
            resetTitle()
        }
        seriousFragment.onTotalCountCallback = {total->
            seriousCount=total
            resetTitle()
        }
        commonFragment.onTotalCountCallback = {total->
            commonCount=total
            resetTitle()
        }

        //刷新
        fragments.forEach { it.onRefreshCallback = {
            for (item in fragments){
                // A refresh triggered in any one list reloads all three, so the counts stay
                // consistent.
                item.refreshList()
            }
        }  }

        //搜索
        searchFragment.onSearch = {
            view_pager.currentItem = 0
            for (item in fragments){
                item.search(it)
            }
        }
        //筛选
        searchFragment.setOnFilterClick {
            AlarmFilterActivity.launchForResult(this, FILTER_REQUEST_CODE,filterCondition)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is ignored unless it is OK, carries data and has the filter request code.
        if (resultCode == Activity.RESULT_OK && data != null && requestCode == FILTER_REQUEST_CODE) {
            filterCondition = data.getParcelableExtra(AlarmFilterActivity.RESULT_OF_FILTER_CONDITION)
            filter()
        }
    }

    private fun filter() {
        view_pager.currentItem = 0
        for (item in fragments){
            item.filter(filterCondition)
        }
    }

    private fun resetTitle() {
        // The titles are rebuilt and set again on the tab layout because the counts are baked into
        // the title strings.
        val mTitles = arrayOf("全部($totalCount)", "严重报警($seriousCount)", "普通报警($commonCount)")
        tab_layout.setViewPager(view_pager, mTitles)
    }

    override fun initData() {
        resetTitle()
    }

    fun onLookAlarmDetail(filterCondition: AlarmFilterCondition) {
        // The stored condition is replaced, so the next filter launch starts from this condition.
        this.filterCondition = filterCondition
        filter()
    }
}
