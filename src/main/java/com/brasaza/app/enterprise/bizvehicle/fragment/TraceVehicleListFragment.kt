/*
 * Shows a paged vehicle list filtered by the group type passed in through newInstance and by an
 * optional search key. initView wires the adapter, and item clicks, load-more and swipe refresh
 * all funnel into getDataFromNet. getDataFromNet requests the current page and, on page 1,
 * replaces the list and reports the total; on later pages it appends. The shared page counter
 * moves forward only after a response says more pages exist. refreshList and search reset it to 1
 * before loading.
 */
package com.brasaza.app.enterprise.bizvehicle.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.util.ObservableUtil
import com.brasaza.app.enterprise.baselibrary.other.ScreenUtil
import com.brasaza.app.enterprise.baselibrary.other.SpaceItemDecoration
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.adapter.TraceVehicleListAdapter
import com.brasaza.app.enterprise.bizvehicle.net.VehicleServiceHelper
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.constant.VehicleGroupListType
import com.brasaza.app.enterprise.commonbase.modle.BaseListResponse
import com.brasaza.app.enterprise.commonbase.modle.VehicleList
import com.brasaza.app.enterprise.commonbase.util.CommonBaseUtil
import com.brasaza.app.enterprise.commonbase.util.PermissionUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_vehicle_list.*

/**
 * function:车辆列表  公开车辆列表  私密车辆列表
 */
class TraceVehicleListFragment : BaseFragment() {

    // The list type goes into the fragment arguments so that vehicleListType can read it lazily.
    companion object {
        private const val KEY_OF_VEHICLE_GROUP_LIST_TYPE = "KEY_OF_VEHICLE_GROUP_LIST_TYPE"
        fun newInstance(vehicleGroupListType: String): TraceVehicleListFragment {
            val traceVehicleListFragment = TraceVehicleListFragment()
            val bundle = Bundle()
            bundle.putString(KEY_OF_VEHICLE_GROUP_LIST_TYPE, vehicleGroupListType)
            traceVehicleListFragment.arguments = bundle
            return traceVehicleListFragment
        }
    }

    private val mAdapter: TraceVehicleListAdapter by lazy { TraceVehicleListAdapter() }
    private var page = 1
    // Falls back to VehicleGroupListType.ALL when there are no arguments or the key is missing.
    private val vehicleListType: String by lazy {
        arguments?.getString(KEY_OF_VEHICLE_GROUP_LIST_TYPE, VehicleGroupListType.ALL) ?: VehicleGroupListType.ALL
    }
    // Receives the total count as a string; it gets "0" whenever the first page is empty or fails.
    var onTotalCountCallback: (String) -> Unit = {}
    // A replaceable refresh action, called by swipe-to-refresh and by the error view's retry; by
    // default it reloads from page 1.
    var onRefreshCallback: () -> Unit = {
        refreshList()
    }

    private val errorView: View by lazy {
        CommonBaseUtil.getErrorView {
            onRefreshCallback()
        }.contentView
    }

    private val emptyView: View by lazy {
        CommonBaseUtil.getEmptyView().contentView
    }

    private var searchKey = ""

    override fun getLayoutResId(): Int {
        return R.layout.fragment_vehicle_list
    }

    override fun initView() {
        recycler_view.adapter = mAdapter
        recycler_view.addItemDecoration(SpaceItemDecoration(ScreenUtil.dip(1)))
        // Both permission outcomes open the same detail screen, so navigation does not depend on
        // the result.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            PermissionUtil.checkLocationPermission(activity, object :
                PermissionUtil.Callback {
                override fun onGranted() {
                    ARouterHelper.toVehicleDetailActivity((mAdapter.data[position]).vehicle_id)
                }

                override fun onNotGranted() {
                    ARouterHelper.toVehicleDetailActivity((mAdapter.data[position]).vehicle_id)
                }

            });
        }
        // Load-more requests whatever page the counter holds, which the previous successful
        // response has already advanced.
        mAdapter.setOnLoadMoreListener({ getDataFromNet() }, recycler_view)
        swipe_refresh_layout.setOnRefreshListener {
            onRefreshCallback()
        }
    }

    override fun initData() {
        getDataFromNet()
    }


    // The key is stored before the reload so that the request built in getDataFromNet includes it.
    fun search(searchKey: String) {
        this.searchKey = searchKey
        refreshList()
    }

    fun refreshList() {
        page = 1
        getDataFromNet()
    }

    // Builds the query from vehicleListType, page and searchKey, then subscribes on the io thread
    // and handles results on the main thread.
    private fun getDataFromNet() {
        val map = HashMap<String, Any>()
        // Public groups send "1" and private groups send "2"; any other type sends an empty value.
        val vehicleType = when (vehicleListType) {
            VehicleGroupListType.GROUP_PUBLIC -> "1"
            VehicleGroupListType.GROUP_PRIVATE -> "2"
            else -> ""
        }
        map["vehicle_group_type"] = vehicleType
        map["page_no"] = page
        map["page_size"] = 10
        // The search_key entry is left out entirely when no search is active.
        if (!TextUtils.isEmpty(searchKey)) {
            map["search_key"] = searchKey
        }
        val observable:Observable<BaseListResponse<VehicleList>> =  VehicleServiceHelper.vehicleService.getTraceVehicleList(map)
            .compose(ObservableUtil.unWrap())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        autoDispose(observable.subscribeBy(
                onNext = { response ->
                    if (page == 1) {
                        // On page 1 a non-empty result replaces the adapter data, and a missing
                        // total is reported as "0".
                        if (!response.content.isNullOrEmpty()) {
                            mAdapter.setNewData(response.content)
                            onTotalCountCallback(response.total ?: "0")
                        } else {
                            mAdapter.setNewData(null)
                            onTotalCountCallback("0")
                            mAdapter.setEmptyView(emptyView)
                        }
                    } else {
                        // Later pages are appended after the rows already shown.
                        mAdapter.addData(response.content!!)
                    }

                    if (response.pages == true) {
                        // Advances only when the response flags more pages. For example, after
                        // page 1 returns with pages true, the next load-more asks for page_no 2.
                        page++
                        mAdapter?.setEnableLoadMore(true)
                        mAdapter?.loadMoreComplete()
                    } else {
                        // Stops further load-more calls and shows the end-of-list footer.
                        mAdapter?.setEnableLoadMore(false)
                        mAdapter?.loadMoreEnd()
                    }
                },
                onError = {
                    swipe_refresh_layout?.isRefreshing = false
                    if (page == 1) {
                        // A failure on the first page clears the list and shows the error view,
                        // whose retry runs onRefreshCallback.
                        mAdapter.setNewData(null)
                        onTotalCountCallback("0")
                        mAdapter.setEmptyView(errorView)
                    } else {
                        // The page counter is unchanged after a failure, so retrying load-more
                        // requests the same page again.
                        mAdapter.loadMoreFail()
                    }
                },
                onComplete = {
                    swipe_refresh_layout?.isRefreshing = false
                },
                onSubscribe = {
                    if(page == 1) {
                        // The refresh spinner appears only for first-page loads, so load-more
                        // keeps to the adapter's own footer.
                        swipe_refresh_layout?.isRefreshing = true
                    }
                }
        ), "list") // a new load disposes one still pending, so a late page cannot land on a refreshed list
    }
}
