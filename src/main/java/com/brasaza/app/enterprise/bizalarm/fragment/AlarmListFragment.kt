/*
 * Shows a paged, pull-to-refresh list of alarms from the alarm service. The list is narrowed by a
 * degree and status passed in through fragment arguments, plus optional search text and filter
 * conditions. initView wires the adapter, item clicks, load-more and swipe refresh, and initData
 * starts the first load unless isTodayAlarm is set. Every load goes through getDataFromNet, which
 * builds its query from the shared page, searchKey and filterCondition state. Page 1 replaces the
 * list and later pages append to it; refreshList, search and filter set page back to 1 before
 * loading.
 */
package com.brasaza.app.enterprise.bizalarm.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.util.ObservableUtil
import com.brasaza.app.enterprise.baselibrary.other.ScreenUtil
import com.brasaza.app.enterprise.baselibrary.other.SpaceItemDecoration
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizalarm.R
import com.brasaza.app.enterprise.bizalarm.adapter.AlarmListAdapter
import com.brasaza.app.enterprise.bizalarm.constant.AlarmDegree
import com.brasaza.app.enterprise.bizalarm.constant.AlarmStatus
import com.brasaza.app.enterprise.bizalarm.net.AlarmServiceHelper
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import com.brasaza.app.enterprise.commonbase.modle.AlarmFilterCondition
import com.brasaza.app.enterprise.commonbase.util.CommonBaseUtil
import com.brasaza.app.enterprise.commonbase.util.FilterUtil
import com.brasaza.app.enterprise.commonbase.util.PermissionUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_alarm_list.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AlarmListFragment : BaseFragment() {
    override fun getLayoutResId(): Int = R.layout.fragment_alarm_list

    companion object {
        private const val KEY_OF_ALARM_DEGREE = "KEY_OF_ALARM_DEGREE"
        private const val KEY_OF_ALARM_STATUS = "KEY_OF_ALARM_STATUS"
        /**
         * Degree and status are stored in the arguments bundle, and the lazy alarmDegree and
         * alarmStatus read them back with fallback defaults.
         */
        fun newInstance(alarmDegree: Int, alarmStatus: Int): AlarmListFragment {
            val fragment = AlarmListFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_OF_ALARM_DEGREE, alarmDegree)
            bundle.putInt(KEY_OF_ALARM_STATUS, alarmStatus)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * When true, initView replaces filterCondition with the default alarm filter, so its fields
     * are sent on every load until filter() supplies another condition.
     */
    var isHomeAlarmList = false

    /**
     * When true, initData skips the automatic first load, and the list stays empty until
     * refreshList, search, filter or a refresh callback runs.
     */
    var isTodayAlarm = false

    private val mAdapter by lazy { AlarmListAdapter() }

    override fun initView() {
        recycler_view.adapter = mAdapter
        recycler_view.addItemDecoration(SpaceItemDecoration(ScreenUtil.dip(1)))
        mAdapter.isNotHandled = alarmStatus == AlarmStatus.NOT_HANDLED
        if (isHomeAlarmList) {
            filterCondition = FilterUtil.getAlarmDefaultFilter()
        }
        // Both permission outcomes open the same detail screen, so the check only prompts for
        // location access and never blocks navigation.
        mAdapter.setOnItemClickListener { adapter, view, position ->
            // 告警详情
            activity?.let {
                PermissionUtil.checkLocationPermission(it, object : PermissionUtil.Callback {
                    override fun onGranted() {
                        ARouterHelper.toAlarmDetailActivity(mAdapter.data[position].id)
                    }

                    override fun onNotGranted() {
                        ARouterHelper.toAlarmDetailActivity(mAdapter.data[position].id)
                    }
                })


            }
        }
        // Load-more does not reset page, so it requests the page number that the last successful
        // response advanced to.
        mAdapter.setOnLoadMoreListener({ getDataFromNet() }, recycler_view)
        // Goes through onRefreshCallback, so a host that replaces that callback also changes what
        // a pull-to-refresh does.
        swipe_refresh_layout.setOnRefreshListener { onRefreshCallback() }
    }

    // 获取数据接口的参数
    private val alarmDegree: Int by lazy { arguments?.getInt(KEY_OF_ALARM_DEGREE, AlarmDegree.ALL) ?: AlarmDegree.ALL }
    private val alarmStatus: Int by lazy { arguments?.getInt(KEY_OF_ALARM_STATUS, AlarmStatus.OTHER) ?: AlarmStatus.OTHER }
    /**
     * Null means no extra conditions; filter() ignores null, so once set it is never cleared.
     */
    private var filterCondition: AlarmFilterCondition? = null
    private var searchKey = ""

    /**
     * One-based page to request next, advanced only after a successful response reports more
     * pages.
     */
    private var page = 1

    /**
     * Receives the total as text, and "0" when the first page is empty or fails.
     */
    var onTotalCountCallback: (String) -> Unit = {}
    var onRefreshCallback: () -> Unit = { refreshList() }

    fun refreshList() {
        page = 1
        getDataFromNet()
    }

    fun search(searchKey: String) {
        this.searchKey = searchKey
        refreshList()
    }

    /**
     * A null condition is ignored entirely: filter and page stay unchanged and no load starts.
     */
    fun filter(alarmFilterCondition: AlarmFilterCondition?) {
        if (alarmFilterCondition != null) {
            this.filterCondition = alarmFilterCondition
            page = 1
            getDataFromNet()
        }
    }

    // 网络为空显示
    private val errorView: View by lazy {
        CommonBaseUtil.getErrorView { onRefreshCallback() }.contentView
    }

    private val emptyView: View by lazy {
        CommonBaseUtil.getEmptyView().contentView
    }

    override fun initData() {
        if (!isTodayAlarm) {
            getDataFromNet()
        }
    }

    private fun getDataFromNet() {
        val params = HashMap<String, Any>()

        // Only a non-negative degree is sent; otherwise the request has no degree restriction.
        if (alarmDegree >= 0) {
            params["alarm_degree"] = alarmDegree
        }
        if (alarmStatus != AlarmStatus.OTHER) {
            params["status"] = alarmStatus
        }
        params["page_no"] = page
        params["page_size"] = 10
        if (!TextUtils.isEmpty(searchKey)) {
            params["search_key"] = searchKey
        }
        var urlPart = "/api/risk-api/v1/alarm_message"
        if (filterCondition != null) {
            // A filter status is sent only when exactly one status is chosen, and it then
            // overrides the argument status. For example, [2] sends status=2, while an empty or
            // two-element list leaves the argument status, if any, in place.
            if (filterCondition?.status != null && filterCondition?.status?.isNotEmpty()!!
                    && filterCondition?.status?.size != 2 && filterCondition?.status?.size == 1) {
                params["status"] = filterCondition?.status!![0]
            }
            if (filterCondition?.start_date != null) {
                params["start_date"] = filterCondition?.start_date!!
            }
            if (filterCondition?.end_date != null) {
                params["end_date"] = filterCondition?.end_date!!
            }
            if (filterCondition?.alarm_type != null) {
                // The alarm type is appended to the URL query rather than the params map; an empty
                // result adds no type restriction.
                val type = FilterUtil.getAlarmParams(filterCondition?.alarm_type!!)
                if (type.isNotEmpty()) {
                    urlPart = "$urlPart?alarm_type=$type"
                }
            }
            if (filterCondition?.vehicle_id != null) {
                params["vehicle_id"] = filterCondition?.vehicle_id!!.toInt()
            }
        }

        AlarmServiceHelper.alarmService.getAlarmList(urlPart, params)
                .compose(ObservableUtil.unWrap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy({
                    // A first-page response replaces the data, and an empty one also switches the
                    // adapter to the empty view and reports a total of "0".
                    if (page == 1) {//如果是第一页的刷新
                        if (it.content.isNullOrEmpty()) {
                            mAdapter.setNewData(null)
                            //空页面
                            onTotalCountCallback("0")
                            mAdapter.emptyView = emptyView
                        } else {
                            mAdapter.setNewData(it.content)
                            onTotalCountCallback(it.total ?: "0")
                        }
                    } else {
                        //非第一页，追加数据
                        mAdapter.addData(it.content!!)
                    }
                    // pages 为 true 表示还有更多数据可以加载
                    if (it.pages == true) {
                        // Because page advances only here, a failed load-more retries the same
                        // page next time.
                        page++
                        mAdapter.setEnableLoadMore(true)
                        mAdapter.loadMoreComplete()
                    } else {
                        //没有更多数据了
                        mAdapter.setEnableLoadMore(false)
                        mAdapter.loadMoreEnd()
                    }

                }, {
                    //错误页面
                    swipe_refresh_layout?.isRefreshing = false
                    // A failed first page clears the list and shows the error view, whose retry
                    // goes through onRefreshCallback. A failed later page keeps the loaded rows
                    // and marks the load-more footer as failed.
                    if (page == 1) {//如果是第一页的刷新
                        mAdapter.setNewData(null)
                        onTotalCountCallback("0")
                        //显示错误状态
                        mAdapter.emptyView = errorView
                    } else {
                        //非第一页的刷新，这次加载失败了
                        mAdapter.loadMoreFail()
                    }
                    ToastUtil.showShortToast(it.message.toString())
                }, {
                    // Completion hides the refresh indicator, and the error branch does the same,
                    // so it never stays spinning.
                    swipe_refresh_layout?.isRefreshing = false
                }, {
                    // The spinner shows only for first-page loads; later pages rely on the
                    // adapter's load-more footer instead.
                    if (page == 1) {
                        swipe_refresh_layout?.isRefreshing = true
                    }
                    // Keyed, so a new load disposes one still pending: a late page cannot land on
                    // the list that a refresh has started again.
                }).autoDispose("list")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registering here and unregistering in onDestroyView limits events to while the view
        // exists, since the handler touches the list views.
        EventBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: String) {
        when (action) {
            // A successful alarm handling elsewhere reloads this list through onRefreshCallback,
            // which by default restarts from page 1.
            EventConstant.EVENT_DEAL_ALARM_SUCCESS -> {
                onRefreshCallback()
            }
        }
    }
}
