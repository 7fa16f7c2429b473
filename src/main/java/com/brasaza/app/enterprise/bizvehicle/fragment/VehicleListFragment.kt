/*
 * Shows a paged list of vehicles from the vehicle service, with pull-to-refresh, load-more and
 * keyword search. The list type and positioning filter come from arguments set in newInstance,
 * while page and searchKey change at runtime. getDataFromNet builds the request from all four.
 * Page 1 replaces the adapter's data and later pages append to it. refreshList and search reset
 * page to 1, and a successful load that reports another page advances it.
 */
package com.brasaza.app.enterprise.bizvehicle.fragment

import android.os.Bundle
import android.text.TextUtils
import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.util.ObservableUtil
import com.brasaza.app.enterprise.baselibrary.other.ScreenUtil
import com.brasaza.app.enterprise.baselibrary.other.SpaceItemDecoration
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.adapter.VehicleListAdapter
import com.brasaza.app.enterprise.bizvehicle.net.VehicleServiceHelper
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.constant.OnlinePositioned
import com.brasaza.app.enterprise.commonbase.constant.VehicleListType
import com.brasaza.app.enterprise.commonbase.util.CommonBaseUtil
import com.brasaza.app.enterprise.commonbase.util.PermissionUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_vehicle_list.*

class VehicleListFragment : BaseFragment() {

    private val mAdapter by lazy { VehicleListAdapter() }

    private var page = 1

    // Falls back to VehicleListType.ALL when the fragment was created without arguments.
    private val vehicleListType by lazy { arguments?.getString(KEY_OF_VEHICLE_LIST_TYPE, VehicleListType.ALL) ?: VehicleListType.ALL }

    // This is null when there are no arguments, so no online_positioned field is sent.
    private val onlinePositioned by lazy { arguments?.getInt(KEY_OF_ONLINE_POSITIONED, OnlinePositioned.OTHER) }

    var onTotalCountCallback: ((total: String) -> Unit) = {}

    // Both the swipe gesture and the error view's retry go through this callback, so a host that
    // replaces it takes over both paths.
    var onRefreshCallback: (() -> Unit) = { refreshList() }

    private val errorView by lazy {
        CommonBaseUtil.getErrorView {
            onRefreshCallback()
        }.contentView
    }

    private val emptyView by lazy { CommonBaseUtil.getEmptyView().contentView }

    // An empty key means no search_key field is sent.
    private var searchKey: String = ""

    override fun getLayoutResId(): Int = R.layout.fragment_vehicle_list

    override fun initView() {
        recycler_view.adapter = mAdapter
        recycler_view.addItemDecoration(SpaceItemDecoration(ScreenUtil.dip(1)))
        // Both outcomes of the location permission check open the detail screen for the tapped
        // row's vehicle_id.
        mAdapter.setOnItemClickListener { _, _, position ->
            PermissionUtil.checkLocationPermission(activity, object : PermissionUtil.Callback {
                override fun onNotGranted() {
                    ARouterHelper.toVehicleDetailActivity(mAdapter.data[position].vehicle_id)
                }

                override fun onGranted() {
                    ARouterHelper.toVehicleDetailActivity(mAdapter.data[position].vehicle_id)
                }
            })
        }
        // Load-more requests the page number that the last successful load already advanced to.
        mAdapter.setOnLoadMoreListener({
            getDataFromNet()
        }, recycler_view)
        swipe_refresh_layout.setOnRefreshListener {
            onRefreshCallback()
        }
    }

    override fun initData() {
        getDataFromNet()
    }

    fun search(searchKey: String) {
        this.searchKey = searchKey
        refreshList()
    }

    fun refreshList() {
        page = 1
        getDataFromNet()
    }

    private fun getDataFromNet() {
        val formData =
            hashMapOf<String, Any>(
                "vehicle_list_type" to vehicleListType
            ).apply {
                // HAS_POSITIONED sends "0" and NOT_POSITIONED sends "1". OTHER or a null value
                // adds no field.
                when (onlinePositioned) {
                    OnlinePositioned.HAS_POSITIONED -> {
                        put("online_positioned", "0")
                    }
                    OnlinePositioned.NOT_POSITIONED -> {
                        put("online_positioned", "1")
                    }
                }
                put("page_no", page)
                put("page_size", 10)
                if (!TextUtils.isEmpty(searchKey)) {
                    put("search_key", searchKey)
                }
            }
        autoDispose(
            VehicleServiceHelper.vehicleService.getVehicleList(formData)
                .compose(ObservableUtil.unWrap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({
                    //首页
                    if (page == 1) {
                        // An empty first page clears the list, reports a total of "0" and shows
                        // the empty view.
                        if (it.content.isNullOrEmpty()) {
                            mAdapter.setNewData(null)
                            onTotalCountCallback("0")
                            mAdapter.emptyView = emptyView
                        } else {
                            mAdapter.setNewData(it.content)
                            onTotalCountCallback(it.total ?: "0")
                        }
                    }
                    //上拉加载
                    else {
                        mAdapter.addData(it.content!!)
                    }
                    //是否有下一页
                    if (it.pages == true) {
                        page++
                        mAdapter.setEnableLoadMore(true)
                        mAdapter.loadMoreComplete()
                    } else {
                        mAdapter.setEnableLoadMore(false)
                        mAdapter.loadMoreEnd()
                    }
                }, {
                    // On a failed first page the list shows the error view, whose tap calls
                    // onRefreshCallback. On later pages loadMoreFail lets the user retry, and the
                    // same page is requested because page was not advanced.
                    swipe_refresh_layout?.isRefreshing = false
                    if (page == 1) {
                        mAdapter.setNewData(null)
                        onTotalCountCallback("0")
                        mAdapter.emptyView = errorView
                    } else {
                        mAdapter.loadMoreFail()
                    }
                }, {
                    // The completion callback stops the spinner after a successful load, since the
                    // success branch does not stop it.
                    swipe_refresh_layout?.isRefreshing = false
                }) {
                    // Only first-page loads turn on the pull-to-refresh spinner, so scrolling to
                    // load more does not show it.
                    if (page == 1)
                        swipe_refresh_layout?.isRefreshing = true
                },
            "list" // a new load disposes one still pending, so a late page cannot land on a refreshed list
        )
    }

    companion object {
        private const val KEY_OF_VEHICLE_LIST_TYPE = "KEY_OF_VEHICLE_LIST_TYPE"
        private const val KEY_OF_ONLINE_POSITIONED = "KEY_OF_ONLINE_POSITIONED"

        /**
         * onlinePositioned defaults to OnlinePositioned.OTHER, which leaves the positioning filter
         * off.
         */
        fun newInstance(vehicleListType: String, onlinePositioned: Int = OnlinePositioned.OTHER) =
            VehicleListFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_OF_VEHICLE_LIST_TYPE, vehicleListType)
                    putInt(KEY_OF_ONLINE_POSITIONED, onlinePositioned)
                }
            }
    }
}
