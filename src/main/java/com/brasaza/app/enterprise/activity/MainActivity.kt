/*
 * Hosts the app's four main pages in a ViewPager with a bottom TabLayout, and runs the background
 * location-sharing flow for the logged-in user. initData stores three closures in
 * TimerUtil.taskList and then starts TimerUtil: one polls for share invites, one reads the user's
 * current share room, and one uploads the device location. These tasks share state through
 * EventConstant.currentShareId and EventConstant.IS_NEED_UPLOAD_MY_LOCATION. The room task and an
 * accepted invite set them, and the upload task reads them. onDestroy removes the same three keys
 * and stops map location, and the activity is registered on EventBus only between onCreate and
 * onDestroy.
 */
package com.brasaza.app.enterprise.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.android.material.tabs.TabLayout
import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.baselibrary.extension.getTAG
import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.model.BaseResponse
import com.brasaza.app.enterprise.baselibrary.net.util.ObservableUtil
import com.brasaza.app.enterprise.baselibrary.other.FragmentViewPagerAdapter
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizvehicle.net.SharePositionServiceHelper
import com.brasaza.app.enterprise.commonbase.ActivityManager
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import com.brasaza.app.enterprise.commonbase.modle.CreatShareRoomRequest
import com.brasaza.app.enterprise.commonbase.modle.ExitShareRoomRequest
import com.brasaza.app.enterprise.commonbase.util.AlertDialogUtil
import com.brasaza.app.enterprise.commonbase.util.FilterUtil
import com.brasaza.app.enterprise.commonbase.util.NotificationUtils
import com.brasaza.app.enterprise.commonbase.util.PermissionUtil
import com.brasaza.app.enterprise.fragment.AlarmFragment
import com.brasaza.app.enterprise.fragment.HomeFragment
import com.brasaza.app.enterprise.fragment.StatisticsFragment
import com.brasaza.app.enterprise.fragment.VehicleFragment
import com.brasaza.app.enterprise.tlmap.util.AMapHelper
import com.brasaza.app.enterprise.tlwidget.util.TimerUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.atomic.AtomicBoolean

@Route(path = "/app/MainActivity")
class MainActivity : BaseActivity() {
    override var needTitleBar: Boolean = false

    override fun getLayoutResId(): Int {
        return R.layout.activity_main
    }

    /**
     * Keys into TimerUtil.taskList. They are built from getTAG() so they stay apart from the
     * invite task stored under getTAG() itself; if getTAG() gave "X", the keys would be "X_Add"
     * and "X_Get_Room".
     */
    private val KEY_OF_UPLOAD_LOCATION = "${getTAG()}_Add"
    private val KEY_OF_GET_ROOM = "${getTAG()}_Get_Room"

    /**
     * Lazy so that the instance handed to the adapter is the same one that onEvent and the tab
     * listener call later.
     */
    private val mHomeFragment by lazy {
        HomeFragment.newInstance()
    }
    private val mVehicleFragment by lazy {
        VehicleFragment.newInstance()
    }
    private val mAlarmFragment by lazy {
        AlarmFragment.newInstance()
    }
    private val mStatisticsFragment by lazy {
        StatisticsFragment.newInstance()
    }

    override fun initView() {
        super.initView()
        PermissionUtil.requestBasePermissions(this)
        NotificationUtils.checkNotificationOrToOpen(this)

        // The order of listFragment, arr and listImg must match, because index i of each describes
        // the same page; onEvent relies on index 2 being the alarm page.
        var listFragment: ArrayList<BaseFragment> = ArrayList()
        listFragment.add(mHomeFragment)
        listFragment.add(mVehicleFragment)
        listFragment.add(mAlarmFragment)
        listFragment.add(mStatisticsFragment)

        val arr = arrayOf("主页", "车辆", "报警", "统计")
        val listImg = arrayOf(
            R.drawable.ic_bottom_home,
            R.drawable.ic_bottom_vehicle,
            R.drawable.ic_bottom_alarm,
            R.drawable.ic_bottom_statistic
        )
        val mAdapter = FragmentViewPagerAdapter(
            supportFragmentManager,
            listFragment,
            arr
        )

        // With four pages and a limit of four, every page stays attached while the user swipes, so
        // fragment state is not rebuilt when switching tabs.
        viewpager.offscreenPageLimit = arr.size
        viewpager.adapter = mAdapter
        // This creates the tabs from the adapter. The custom-view loop must run after it, or
        // getTabAt would return null and the ?. would skip each tab without an error.
        main_tab_layout.setupWithViewPager(viewpager)

        for (i in arr.indices) {
            //init customView
            val view = LayoutInflater.from(this).inflate(
                R.layout.view_bottom_navigation,
                null
            )
            view.findViewById<ImageView>(R.id.img_navigation)
                .setImageResource(listImg[i])
            view.findViewById<TextView>(R.id.tv_navigation)
                .text = arr[i]

            // Replaces the default tab look with the inflated icon-and-label view for page i.
            main_tab_layout.getTabAt(i)?.customView = view
        }
        // Push is resumed 3000 ms after the view is set up, not straight away.
        Handler().postDelayed(Runnable {
            JPushInterface.resumePush(this@MainActivity)
        }, 3000)
        main_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Matches against the first entry of arr, so renaming that title without changing
                // this string stops the home fragment from refreshing its message count when its
                // tab is selected.
                if (tab?.text.toString() == "主页") {
                    mHomeFragment.getMsgCount()
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }
        })

    }

    /**
     * Registration comes before super.onCreate, so the subscriber is already live during anything
     * the base onCreate triggers; onDestroy unregisters it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Location is restarted on every resume but stopped only in onDestroy, so both upload
        // tasks can read a current fix while the activity exists.
        AMapHelper.startAMapLocation()
    }

    override fun initData() {
        // The invite task fetches a pending invite; when data is non-null and no invite dialog is
        // up, it shows a reject/accept dialog. Reject calls exitShare, and accept calls
        // addShareRoom with the device position and the invite's share id.
        TimerUtil.taskList[getTAG()] = {
            SharePositionServiceHelper.sharePositionService.getShareInvite()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                    onNext = {
                        it.data?.let { shareInvite ->
                            // 防止重复弹框
                            if (!dialogIsShowing.get()) {
                                // The flag is set before the dialog opens, so an invite that
                                // arrives again on a later tick is skipped. Check and set run in
                                // an observeOn(mainThread) callback, so two responses cannot
                                // interleave between them.
                                dialogIsShowing.set(true)

                                // Captured here so the accept callback, which runs later, uses
                                // this invite's values.
                                val vehicleId = shareInvite.vehicle_id
                                val currentShareId = shareInvite.share_id

                                // The dialog is shown on whichever activity is in front, not
                                // necessarily this one. With none in front the flag is cleared, so
                                // a later tick shows the invite.
                                ActivityManager.currentActivity?.get()?.let { curActivity ->
                                    AlertDialogUtil.show(
                                        curActivity,
                                        shareInvite.share_message ?: "",
                                        {
                                            // On the reject path, dialogIsShowing is cleared in
                                            // onError and onComplete, not in onNext, so the next
                                            // invite can only appear once the exit request has
                                            // finished.
                                            SharePositionServiceHelper.sharePositionService
                                                .exitShare(ExitShareRoomRequest(shareInvite.share_id))
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeBy(
                                                    onNext = {
                                                        if (it.code == BaseResponse.STATUS_CODE_SUCCESS) {
                                                            // Uploads are switched off only when the rejected
                                                            // share is the one being uploaded for; rejecting any
                                                            // other invite leaves the running share alone.
                                                            if (EventConstant.currentShareId == shareInvite.share_id) {
                                                                // 拒绝的正是当前共享时，停止上传位置
                                                                EventConstant.IS_NEED_UPLOAD_MY_LOCATION =
                                                                    false
                                                            }
                                                        } else ToastUtil.showShortToast(it.msg)
                                                    },
                                                    onError = {
                                                        dialogIsShowing.set(false)
                                                        dismissProgressDialog()
                                                        ToastUtil.showShortToast(it.message)
                                                    },
                                                    onComplete = {
                                                        dialogIsShowing.set(false)
                                                        dismissProgressDialog()
                                                    },
                                                    onSubscribe = {
                                                        showProgressDialog("退出共享中...")
                                                    })
                                                .autoDispose()
                                        },
                                        {
                                            // The location can be null before the first fix; the
                                            // request then carries null latitude and longitude.
                                            val currentLocation = AMapHelper.getCurrentLocation()
                                            SharePositionServiceHelper.sharePositionService.addShareRoom(
                                                CreatShareRoomRequest(
                                                    null,
                                                    currentLocation?.latitude,
                                                    currentLocation?.longitude,
                                                    currentShareId, null,
                                                    AMapHelper.getCurrentDirection()
                                                )
                                            )
                                                .subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribeBy(
                                                    onNext = {
                                                        dialogIsShowing.set(false)
                                                        if (it.code == BaseResponse.STATUS_CODE_SUCCESS) {
                                                            // Setting both fields turns on the upload task under
                                                            // KEY_OF_UPLOAD_LOCATION, which now sends positions
                                                            // for the accepted share.
                                                            EventConstant.IS_NEED_UPLOAD_MY_LOCATION =
                                                                true
                                                            EventConstant.currentShareId =
                                                                shareInvite.share_id
                                                            dismissProgressDialog()
                                                            ToastUtil.showShortToast("已加入共享")
                                                            // 车辆 id 解析失败时不跳转
                                                            runCatching {
                                                                // "12" opens vehicle detail 12, "0" is skipped by
                                                                // takeIf, and a value such as "abc" throws inside
                                                                // runCatching, so nothing opens and nothing crashes.
                                                                vehicleId?.toInt()?.takeIf { it != 0 }
                                                                    ?.let {
                                                                        ARouterHelper.toVehicleDetailActivity(
                                                                            it
                                                                        )
                                                                    }
                                                            }
                                                        } else {
                                                            // A failure reply is shown as a dialog on the
                                                            // activity in front; with no activity in front, it
                                                            // falls back to a toast with the same text.
                                                            ActivityManager.currentActivity?.get()
                                                                ?.let { lastActivity ->
                                                                    AlertDialogUtil.show(
                                                                        lastActivity,
                                                                        message = it.msg
                                                                            ?: "加入共享失败",
                                                                        cancelable = true,
                                                                        title = "提示",
                                                                        cancelText = "知道了"
                                                                    )
                                                                } ?: ToastUtil.showShortToast(
                                                                it.msg ?: "加入共享失败"
                                                            )
                                                        }
                                                    },
                                                    onError = {
                                                        dialogIsShowing.set(false)
                                                        dismissProgressDialog()
                                                        ActivityManager.currentActivity?.get()
                                                            ?.let { lastActivity ->
                                                                AlertDialogUtil.show(
                                                                    lastActivity,
                                                                    message = it.message
                                                                        ?: "加入共享失败",
                                                                    cancelable = true,
                                                                    title = "提示",
                                                                    cancelText = "知道了"
                                                                )
                                                            } ?: ToastUtil.showShortToast(
                                                            it.message ?: "加入共享失败"
                                                        )
                                                    },
                                                    onComplete = {
                                                        dismissProgressDialog()
                                                    },
                                                    onSubscribe = {
                                                        showProgressDialog("加入共享中...")
                                                    })
                                                .autoDispose()
                                        },
                                        false,
                                        "共享邀请",
                                        "拒绝",
                                        "接受"
                                    )
                                } ?: dialogIsShowing.set(false)

                            }
                        }
                    },
                    onError = {
                        dialogIsShowing.set(false)
                    },
                    onComplete = { },
                    onSubscribe = { })
                .autoDispose()
        }
        // This task asks the server for the current room and resets the shared share id and upload
        // flag from the reply, so server state overrides local state on each run.
        TimerUtil.taskList[KEY_OF_GET_ROOM] = {
            getCurrentShareRoom()
        }
        // Uploads only while sharing is on and a non-blank share id is set, so the task does
        // nothing after a reject or an empty room reply. unWrap is composed in, and errors are
        // swallowed by the empty onError.
        TimerUtil.taskList[KEY_OF_UPLOAD_LOCATION] = {
            if (EventConstant.IS_NEED_UPLOAD_MY_LOCATION && !EventConstant.currentShareId.isNullOrBlank()) {
                val currentLocation = AMapHelper.getCurrentLocation()
                SharePositionServiceHelper.sharePositionService.addShareRoom(
                    CreatShareRoomRequest(
                        null,
                        currentLocation?.latitude, currentLocation?.longitude,
                        EventConstant.currentShareId,
                        null, AMapHelper.getCurrentDirection()
                    )
                ).compose(ObservableUtil.unWrap())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeBy(onError = { }, onComplete = { })
            }
        }
        //start
        TimerUtil.start()
    }

    /**
     * The keys removed are the same three that initData stored, so TimerUtil no longer holds
     * closures that point at this destroyed activity.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        TimerUtil.taskList.remove(getTAG())
        TimerUtil.taskList.remove(KEY_OF_UPLOAD_LOCATION)
        TimerUtil.taskList.remove(KEY_OF_GET_ROOM)
        // Paired with startAMapLocation in onResume.
        AMapHelper.stopAMapLocation()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: String) {
        when (action) {
            // Switches to page 2, the alarm page, and passes it a filter built from the date
            // chosen on the statistics page, so both pages show the same period.
            EventConstant.LOOK_ALARM_DETAIL -> {
                viewpager.currentItem = 2
                mAlarmFragment.onLookAlarmDetail(
                    FilterUtil.getLookAlarmDetailFilter(
                        mStatisticsFragment.mCurrentDate
                    )
                )
            }
        }
    }

    /**
     * ShareService相关
     */

    //共享邀请弹框是否正在显示
    internal val dialogIsShowing = AtomicBoolean(false)

    /**
     * 获取当前所在的共享房间
     */
    private fun getCurrentShareRoom() {
        // Every reply, success or not, is first posted on EventBus and then used to update the
        // shared share state.
        SharePositionServiceHelper.sharePositionService.getCurrentRoom()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(
                onNext = {
                    //广播进当前页面
                    Intent(it.code.toString()).apply {
                        // The Intent's action is the reply code as text, so receivers can switch
                        // on the code, and the room data rides along as an extra.
                        putExtra(EventConstant.KEY_OF_ROOM_RESULT, it.data)
                    }.also {
                        EventBus.getDefault().post(it)
                    }
                    if (it.code == BaseResponse.STATUS_CODE_SUCCESS && it.data != null) {
                        // A successful reply with room data turns uploading on for that share. Any
                        // other reply, including success with null data, clears the share id and
                        // turns uploading off.
                        EventConstant.currentShareId = it.data?.share_id
                        EventConstant.IS_NEED_UPLOAD_MY_LOCATION = true
                    } else {
                        EventConstant.currentShareId = null
                        EventConstant.IS_NEED_UPLOAD_MY_LOCATION = false
                    }
                },
                onError = {}, onComplete = { }, onSubscribe = { })
            .autoDispose()
    }

    companion object {
        /**
         * Starts MainActivity from any BaseActivity with a plain explicit Intent that carries no
         * extras.
         */
        fun launch(activity: BaseActivity) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
        }
    }
}
