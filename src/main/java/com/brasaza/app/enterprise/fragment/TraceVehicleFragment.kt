/*
 * Shows three vehicle trace lists (all, public group, private group) in a tabbed pager whose tab
 * titles carry each list's reported count. Each list reports its count through a callback that
 * stores the value and rebuilds every title. A refresh from any list refreshes all three, and a
 * search from the header fragment is sent to all of them.
 */
package com.brasaza.app.enterprise.fragment

import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.baselibrary.other.FragmentViewPagerAdapter
import com.brasaza.app.enterprise.baselibrary.other.SpanUtils
import com.brasaza.app.enterprise.bizvehicle.fragment.TraceVehicleListFragment
import com.brasaza.app.enterprise.bizvehicle.fragment.VehicleSearchTitleFragment
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.constant.VehicleGroupListType
import kotlinx.android.synthetic.main.fragment_vehicle.*

class TraceVehicleFragment : BaseFragment() {

    // Looked up from the inflated layout, so it is first touched in initView, after the view
    // exists.
    private val searchFragment by lazy { childFragmentManager.findFragmentById(R.id.fragment_search) as VehicleSearchTitleFragment }
    private val allFragment by lazy { TraceVehicleListFragment.newInstance(VehicleGroupListType.ALL) }
    private val publicFragment by lazy { TraceVehicleListFragment.newInstance(VehicleGroupListType.GROUP_PUBLIC) }
    private val privateFragment by lazy { TraceVehicleListFragment.newInstance(VehicleGroupListType.GROUP_PRIVATE) }
    // Counts are kept as the strings the lists report and start at "0", so titles read "(0)" until
    // data arrives.
    private var totalCount = "0"
    private var privateCount = "0"
    private var publicCount = "0"
    private val prefixAll = "全部"
    private val prefixPublic = "公共组"
    private val prefixPrivate = "私有组"

    override fun getLayoutResId(): Int {
        return R.layout.fragment_vehicle
    }

    override fun initView() {
        searchFragment.setTitle(null)
        val titles = arrayOf("${prefixAll}(0)", "${prefixPublic}(0)", "${prefixPrivate}(0)")
        val listFragments = ArrayList<TraceVehicleListFragment>()
        listFragments.add(allFragment)
        listFragments.add(publicFragment)
        listFragments.add(privateFragment)
        val adapter = FragmentViewPagerAdapter(childFragmentManager, listFragments, titles)
        view_pager.adapter = adapter
        // A limit of 3 keeps all three pages alive, so callbacks, refreshes and searches reach
        // every list.
        view_pager.offscreenPageLimit = 3
        tab_layout.setViewPager(view_pager, titles)

        // For example, a report of "12" makes the first tab read the all prefix with "(12)", while
        // the other two tabs keep their last counts.
        allFragment.onTotalCountCallback = {
            totalCount = it
            resetTitle()
        }
        privateFragment.onTotalCountCallback = {
            privateCount = it
            resetTitle()
        }
        publicFragment.onTotalCountCallback = {
            publicCount = it
            resetTitle()
        }

        // Refreshing any tab refreshes every list
        listFragments.forEachIndexed { _, fragment ->
            fragment.onRefreshCallback = {
                listFragments.forEach {
                    it.refreshList()
                }
            }
        }

        // A search jumps back to the first tab before querying every list.
        searchFragment.onSearch = {
            view_pager.currentItem = 0
            listFragments.forEach { fragment ->
                fragment.search(it)
            }
        }
    }

    override fun initData() {
        resetTitle()
    }

    private fun resetTitle() {
        // The public and private titles are built with SpanUtils and a leading space, while the
        // first title stays a plain string.
        val privateTitle = SpanUtils().append(" ${prefixPrivate}($privateCount)").create()
        val publicTitle = SpanUtils().append(" ${prefixPublic}($publicCount)").create()
        val titles = arrayOf("${prefixAll}($totalCount)", publicTitle, privateTitle)
        // The tab strip is rebound with the new titles to redraw the tab texts.
        tab_layout.setViewPager(view_pager, titles)
    }

    companion object {
        fun newInstance(): TraceVehicleFragment {
            return TraceVehicleFragment()
        }
    }
}
