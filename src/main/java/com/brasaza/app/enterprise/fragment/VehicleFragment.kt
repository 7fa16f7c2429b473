/*
 * Shows a vehicle screen with a search title and three paged list tabs for all, offline and online
 * vehicles. initView wires the pager and tab bar and links the lists. Each list reports its total,
 * which is stored in a count field and redrawn into the tab titles. A refresh in one list reloads
 * all three, and a search is sent to every list.
 */
package com.brasaza.app.enterprise.fragment

import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.baselibrary.other.FragmentViewPagerAdapter
import com.brasaza.app.enterprise.baselibrary.other.SpanUtils
import com.brasaza.app.enterprise.bizvehicle.fragment.VehicleListFragment
import com.brasaza.app.enterprise.bizvehicle.fragment.VehicleSearchTitleFragment
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.constant.OnlinePositioned
import com.brasaza.app.enterprise.commonbase.constant.VehicleListType
import kotlinx.android.synthetic.main.fragment_vehicle.*

class VehicleFragment : BaseFragment() {
    private val searchFragment by lazy {
        // Looked up lazily from the inflated layout, so it must not be read before the view
        // exists.
        childFragmentManager.findFragmentById(R.id.fragment_search) as VehicleSearchTitleFragment
    }
    private val allFragment by lazy {
        VehicleListFragment.newInstance(VehicleListType.ALL, OnlinePositioned.OTHER)
    }
    private val onlineFragment by lazy {
        VehicleListFragment.newInstance(VehicleListType.ON_LINE, OnlinePositioned.OTHER)
    }
    private val offlineFragment by lazy {
        VehicleListFragment.newInstance(VehicleListType.OFF_LINE, OnlinePositioned.OTHER)
    }

    override fun getLayoutResId() = R.layout.fragment_vehicle

    companion object {
        fun newInstance() = VehicleFragment()
    }

    override fun initView() {
        searchFragment.setTitle("车辆列表")
        val tabTitle =
            arrayOf("全部(0)", "离线(0)", "在线(0)")
        // Page order is all, offline, online; both title arrays must list their titles in this
        // same order.
        val fragments = ArrayList<VehicleListFragment>()
        fragments.add(allFragment)
        fragments.add(offlineFragment)
        fragments.add(onlineFragment)
        val adapter = FragmentViewPagerAdapter(childFragmentManager, fragments, tabTitle)
        view_pager.adapter = adapter
        // With three pages, this limit covers both neighbours of any page, so no list is destroyed
        // while off screen.
        view_pager.offscreenPageLimit = 3
        tab_layout.setViewPager(view_pager, tabTitle)

        allFragment.onTotalCountCallback = {
            totalCount = it
            resetTitle()
        }
        offlineFragment.onTotalCountCallback = {
            offlineCount = it
            resetTitle()
        }
        onlineFragment.onTotalCountCallback = {
            onlineCount = it
            resetTitle()
        }

        // A refresh in any tab reloads every list
        fragments.forEachIndexed { index, vehicleListFragment ->
            vehicleListFragment.onRefreshCallback = {
                for (item in fragments) {
                    item.refreshList()
                }
            }
        }

        searchFragment.onSearch = { text ->
            view_pager.currentItem = 0
            for (item in fragments){
                item.search(text)
            }
        }
    }

    override fun initData() {
        resetTitle()
    }

    // Counts arrive as strings from the list callbacks and stay "0" until a list reports.
    private var totalCount = "0"
    private var offlineCount = "0"
    private var onlineCount = "0"

    // Rebuilds all three titles from the stored counts, with a status dot before the offline and
    // online ones, and rebinds the tab bar to the pager.
    private fun resetTitle() {
        val offline = SpanUtils().appendImage(R.drawable.bg_point_offline, 2)
            .append(" 离线($offlineCount)").create()
        val online = SpanUtils().appendImage(R.drawable.bg_point_online, 2)
            .append(" 在线($onlineCount)").create()
        val tabTitle = arrayOf("全部($totalCount)", offline, online)
        tab_layout.setViewPager(view_pager, tabTitle)
    }
}
