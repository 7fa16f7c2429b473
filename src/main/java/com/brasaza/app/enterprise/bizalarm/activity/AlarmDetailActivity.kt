/*
 * Shows the details of one alarm. It fetches the alarm by alarmId, hands each result to both the
 * detail fragment and the map fragment, and keeps it in data for the track button. The first fetch
 * from initData shows a progress dialog and the missing-location toast. Later refreshes run
 * quietly: one from the task registered in TimerUtil.taskList between onResume and onPause, and
 * one from the deal-success EventBus event. The event subscription lasts from onCreate to
 * onDestroy.
 */
package com.brasaza.app.enterprise.bizalarm.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.util.ObservableUtil
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizalarm.R
import com.brasaza.app.enterprise.bizalarm.fragment.AlarmDetailFragment
import com.brasaza.app.enterprise.bizalarm.net.AlarmServiceHelper
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import com.brasaza.app.enterprise.commonbase.modle.AlarmDetail
import com.brasaza.app.enterprise.tlmap.fragment.AlarmMapFragment
import com.brasaza.app.enterprise.tlwidget.util.TimerUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.jvm.JvmField

/**
 * 报警详情
 */
@Route(path = "/bizAlarm/AlarmDetailActivity")
class AlarmDetailActivity : BaseActivity() {

    /**
     * Stays 0 unless ARouter injection finds an "alarmId" extra in the launching intent.
     */
    @JvmField
    @Autowired
    var alarmId: Int = 0

    /**
     * Key for this activity's entry in TimerUtil.taskList, so onResume overwrites it and onPause
     * removes only this entry.
     */
    private val TAG: String = AlarmDetailActivity::class.java.simpleName!!
    private val mapFragment by lazy {
        AlarmMapFragment()
    }
    /**
     * Found in the layout on first use, which is the first successful onNext.
     */
    private val alarmDetailFragment by lazy {
        supportFragmentManager.findFragmentById(R.id.fragment_alarm_detail) as AlarmDetailFragment
    }

    /**
     * Last successful detail; null before the first response and after any error, which the track
     * button relies on.
     */
    private var data: AlarmDetail? = null

    companion object {
        /**
         * Uses the same "alarmId" extra key that injection reads.
         */
        fun launch(activity: Activity, alarmId: Int) {
            Intent(activity, AlarmDetailActivity::class.java).putExtra("alarmId", alarmId).let {
                activity.startActivity(it)
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_alarm_detail
    }

    override fun initView() {
        // Fills alarmId from the intent, which getAlarmInfo needs before it can request anything.
        ARouter.getInstance().inject(this)

        setTitle("报警详情")

        supportFragmentManager.beginTransaction()
                .replace(R.id.container, mapFragment)
                .commit()

        findViewById<ImageView>(R.id.iv_map_type).setOnClickListener {
            mapFragment.changeMapType()
            // Runs after the type change so the icon matches the new map type.
            setMapTypeImg()
        }

        findViewById<ImageView>(R.id.iv_btn_track).setOnClickListener {
            // The safe call also covers the case where no detail has arrived yet.
            if (data?.vehicle_id == null) {
                ToastUtil.showShortToast("暂未获取到车辆信息")
                return@setOnClickListener
            }
            ARouterHelper.toTrackActivity(data?.vehicle_id)
        }
    }

    override fun initData() {
        getAlarmInfo(true)
    }

    override fun onResume() {
        super.onResume()
        // Assigning under the same key means repeated resumes leave one task, not several.
        TimerUtil.taskList[TAG] = { getAlarmInfo() }
        TimerUtil.start()
    }

    override fun onPause() {
        super.onPause()
        TimerUtil.taskList.remove(TAG)
    }

    /**
     * needToast is true only for the first load; it gates the progress dialog and the
     * missing-location toast.
     */
    private fun getAlarmInfo(needToast: Boolean = false) {
        AlarmServiceHelper.alarmService
                .getAlarmDetail(alarmId)
                .compose(ObservableUtil.unWrap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = {
                            data = it
                            alarmDetailFragment.setData(it)
                            mapFragment.setData(it)
                            if (it.latitude == null || it.longitude == null) {
                                if (needToast) {
                                    ToastUtil.showShortToast("无法获取车辆位置")
                                }
                            }
                        },
                        onError = {
                            data = null
                            dismissProgressDialog()
                            ToastUtil.showShortToast(it.message)
                        },
                        onComplete = {
                            dismissProgressDialog()
                        },
                        onSubscribe = {
                            if (needToast) {
                                // The dialog shows only for the first load, but onError and
                                // onComplete dismiss it on every call.
                                showProgressDialog()
                            }
                        }
                )
                .autoDispose()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Stays registered while paused, so deal events still trigger a refresh.
        EventBus.getDefault().register(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: String) {
        // Any other string is ignored; the matching event refreshes without toast or dialog.
        when (action) {
            EventConstant.EVENT_DEAL_ALARM_SUCCESS -> {
                getAlarmInfo()
            }
        }
    }

    private fun setMapTypeImg() {
        // mapFragment decides which icon fits its current map type.
        mapFragment.setMapTypeImg(findViewById<ImageView>(R.id.iv_map_type))
    }
}
