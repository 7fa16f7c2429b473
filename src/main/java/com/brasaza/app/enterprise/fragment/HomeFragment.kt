/*
 * Home screen: shows the user's name and six entry tiles, each opening its own screen, and fills
 * their counts from two network calls. initView sets the tiles up. initData registers for events
 * and loads the counts. A REFRESH_MSG_COUNT string event reloads them. Both requests run on the io
 * scheduler and update the tiles on the main thread, and failures are ignored.
 */
package com.brasaza.app.enterprise.fragment

import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.activity.TraceVehicleActivity
import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.util.ObservableUtil
import com.brasaza.app.enterprise.bizaccount.activity.MsgActivity
import com.brasaza.app.enterprise.bizaccount.activity.MyInfoActivity
import com.brasaza.app.enterprise.bizaccount.net.AccountServiceHelper
import com.brasaza.app.enterprise.bizaccount.other.AccountStatusInstance
import com.brasaza.app.enterprise.bizalarm.activity.NotDealAlarmActivity
import com.brasaza.app.enterprise.bizvehicle.activity.OfflineVehicleActivity
import com.brasaza.app.enterprise.bizvehicle.activity.OnlineVehicleActivity
import com.brasaza.app.enterprise.bizvehicle.net.VehicleServiceHelper
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import com.brasaza.app.enterprise.viewholder.HomeItemVH

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_home.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 主页：车辆与报警数、未读消息数，及各入口
 */
class HomeFragment : BaseFragment() {

    companion object {
        fun newInstance() = HomeFragment()
    }

    /**
     * Lazy, so each holder is made on first use, by which time its view from the layout must
     * exist.
     */
    private val onlineVH by lazy { HomeItemVH(item_online) }
    private val offlineVH by lazy { HomeItemVH(item_offline) }
    private val notDealAlarmVH by lazy { HomeItemVH(item_not_deal_alarm) }
    private val vehicleSearchVH by lazy { HomeItemVH(item_vehicle_search) }
    private val msgVH by lazy { HomeItemVH(item_msg) }
    private val myInfoVH by lazy { HomeItemVH(item_my_info) }

    override fun getLayoutResId(): Int = R.layout.fragment_home

    override fun initView() {
        // A null name shows as empty text.
        tv_user_name.text = AccountStatusInstance.userInfo.name ?: ""
        ll_my_info.setOnClickListener { MyInfoActivity.launch(requireActivity()) }
        // Each tile is set up through chained setters, and its listener opens the screen for that
        // entry.
        onlineVH.setIcon(R.drawable.ic_home_online).setTitle("在线车辆").setContent("有位置信息的在线车辆")
            .setListener { OnlineVehicleActivity.launch(requireActivity()) }
        offlineVH.setIcon(R.drawable.ic_home_offline).setTitle("离线车辆").setContent("位置离线的车辆")
            .setListener { OfflineVehicleActivity.launch(requireActivity()) }
        notDealAlarmVH.setIcon(R.drawable.ic_home_alarm).setTitle("待处理报警").setContent("尚未处理的报警")
            .setListener { NotDealAlarmActivity.launch(activity) }
        vehicleSearchVH.setIcon(R.drawable.ic_home_search).setTitle("车辆查找").setContent("追车与寻车列表")
            .setListener { TraceVehicleActivity.launch(activity) }
        msgVH.setIcon(R.drawable.ic_home_msg).setTitle("消息").setContent("未读报警消息")
            .setListener { MsgActivity.launch(requireActivity()) }
        myInfoVH.setIcon(R.drawable.ic_home_mine).setTitle("我的").setContent("账号与密码")
            .setNotOpen(AccountStatusInstance.userInfo.name ?: "").setListener { MyInfoActivity.launch(requireActivity()) }
    }

    override fun initData() {
        // Registered before the first load, so a refresh event after this point is not missed. The
        // matching unregister is in onDestroy.
        EventBus.getDefault().register(this)
        getMsgCount()
    }

    /**
     * 刷新主页的车辆、报警数与未读消息数
     */
    fun getMsgCount() {
        // Returns early while isInitViewOk is false, so an event that arrives before setup does
        // not touch the lazy holders.
        if (!isInitViewOk) return
        // Each count prefers the server's string form and falls back to the number. For example,
        // online_count_str null and online_count 12 shows "12"; if both are null, null is passed.
        // Errors are swallowed, so the tiles keep their old values.
        VehicleServiceHelper.vehicleService.getHomeStatistic()
            .compose(ObservableUtil.unWrap())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = {
                onlineVH.setNum(it.online_count_str ?: it.online_count?.toString())
                offlineVH.setNum(it.offline_count_str ?: it.offline_count?.toString())
                notDealAlarmVH.setNum(it.not_handled_count_str ?: it.not_handled_count?.toString())
                vehicleSearchVH.setNum(it.pursue_count?.toString())
            }, onError = {})
            .autoDispose("statistic")
        // Unread message total; a failure leaves the old number in place. The two requests are
        // independent, so either can finish first.
        AccountServiceHelper.accountService.getMsg(1)
            .compose(ObservableUtil.unWrap())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = { msgVH.setNum(it.total) }, onError = {})
            .autoDispose("msg")
    }

    /**
     * Delivered on the main thread; any string other than REFRESH_MSG_COUNT is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: String) {
        if (action == EventConstant.REFRESH_MSG_COUNT) getMsgCount()
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in initData.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
