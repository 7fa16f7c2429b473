/*
 * Shows online vehicles in three swipeable tabs, each a VehicleListFragment of online vehicles
 * filtered by positioning status, under one shared search bar. Callbacks from the fragments feed
 * back into the activity: a refresh in any tab reloads every tab, and the all-vehicles tab's
 * reported total is written into the first tab title. A search always returns to the first tab and
 * passes the key to all three fragments.
 */
package com.brasaza.app.enterprise.bizvehicle.activity

import android.app.Activity
import android.content.Intent
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.brasaza.app.enterprise.baselibrary.other.FragmentViewPagerAdapter
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.fragment.VehicleListFragment
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.constant.OnlinePositioned
import com.brasaza.app.enterprise.commonbase.constant.VehicleListType
import com.brasaza.app.enterprise.commonbase.viewholder.SearchViewHolder

class OnlineVehicleActivity : BaseActivity() {
    private val searchVH by lazy { SearchViewHolder(findViewById(R.id.search_bar)) }
    private val allFragment by lazy {
        VehicleListFragment.newInstance(VehicleListType.ON_LINE, OnlinePositioned.OTHER)
    }
    private val positionFragment by lazy {
        VehicleListFragment.newInstance(
            VehicleListType.ON_LINE,
            OnlinePositioned.HAS_POSITIONED
        )
    }
    private val notPositionFragment by lazy {
        VehicleListFragment.newInstance(
            VehicleListType.ON_LINE,
            OnlinePositioned.NOT_POSITIONED
        )
    }
    /**
     * Counts arrive as strings from each fragment's total-count callback; only totalCount is
     * placed in a title by resetTitle.
     */
    private var totalCount = "0"
    private var positionCount = "0"
    private var notPositionCount = "0"

    override fun getLayoutResId(): Int = R.layout.activity_online_vehicle

    override fun initView() {
        setTitle("在线车辆")
        // Tab order matches fragment order: index 0 all, 1 positioned, 2 not positioned; the first
        // title shows 0 until the first callback arrives.
        val titles = arrayOf("全部(0)", "定位", "未定位")
        val listFragment = arrayListOf<VehicleListFragment>()
        listFragment.add(allFragment)
        listFragment.add(positionFragment)
        listFragment.add(notPositionFragment)
        findViewById<ViewPager>(R.id.view_pager).adapter =
            FragmentViewPagerAdapter(supportFragmentManager, listFragment, titles)
        // A limit of 3 with three pages keeps every page retained instead of destroyed when
        // swiping away.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 3
        findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(
            findViewById<ViewPager>(R.id.view_pager),
            titles
        )
        allFragment.onTotalCountCallback = {
            totalCount = it
            resetTitle()
        }
        positionFragment.onTotalCountCallback = {
            positionCount = it
            resetTitle()
        }
        notPositionFragment.onTotalCountCallback = {
            notPositionCount = it
            resetTitle()
        }
        // A refresh from any one fragment reloads all three lists, including its own.
        listFragment.forEachIndexed { _, vehicleListFragment ->
            vehicleListFragment.onRefreshCallback = {
                listFragment.forEach { fragment ->
                    fragment.refreshList()
                }
            }
        }
        // The first listener searches only when the text is empty, so clearing the box reruns the
        // lists with an empty key; the second searches with whatever key it receives.
        searchVH.initListener({ text ->
            if (text.isEmpty()) {
                search(text, listFragment)
            }
        }, { text ->
            search(text, listFragment)
        })
    }

    private fun search(key: String, fragments: ArrayList<VehicleListFragment>) {
        // Switches to the all-vehicles tab before the key is applied.
        findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        fragments.forEach { fragment ->
            fragment.search(key)
        }
    }

    /**
     * Titles are rebuilt by re-binding the tab layout to the pager; for example, totalCount "12"
     * gives the first title "全部(12)".
     */
    private fun resetTitle() {
        val titles = arrayOf("全部($totalCount)", "定位", "未定位")
        findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(
            findViewById<ViewPager>(R.id.view_pager),
            titles
        )
    }

    companion object {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, OnlineVehicleActivity::class.java))
        }
    }
}
