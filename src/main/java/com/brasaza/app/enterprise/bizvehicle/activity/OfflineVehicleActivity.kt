/*
 * Shows offline vehicles in a VehicleListFragment of type OFF_LINE. The count in the title comes
 * from the fragment's total-count callback, and the search bar sends queries to the fragment.
 */
package com.brasaza.app.enterprise.bizvehicle.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.fragment.VehicleListFragment
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.constant.OnlinePositioned
import com.brasaza.app.enterprise.commonbase.constant.VehicleListType
import com.brasaza.app.enterprise.commonbase.viewholder.SearchViewHolder

class OfflineVehicleActivity : BaseActivity() {

    private val searchVH by lazy {
        SearchViewHolder(findViewById<View>(R.id.search_bar))
    }

    companion object {
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, OfflineVehicleActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_offline_vehicle
    }

    override fun initView() {
        // The count starts at 0 and stays there until the fragment reports a total.
        setTitle("离线车辆(0)")

        val fragment = VehicleListFragment.newInstance(VehicleListType.OFF_LINE, OnlinePositioned.OTHER)
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, fragment)
            .commit()

        // The callback is set on the same instance that was committed, so every count the fragment
        // reports rewrites the title.
        fragment.onTotalCountCallback = {
            setTitle("离线车辆(${it})")
        }

        // The first callback searches only when its text is empty, while the second one searches
        // with any value.
        searchVH.initListener({
            if (it.isEmpty()) {
                fragment.search(it)
            }
        }) {
            fragment.search(it)
        }

    }
}
