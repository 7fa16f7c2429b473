/*
 * Shows a vehicle's historical track on a map for a chosen time window. The routed vehicleId is
 * injected first, and a TrackMapFragment is placed in the container. The user picks start and end
 * times through TrackTimeVH, and each pick stores both times and re-runs initData. initData
 * fetches the track for that window and hands it, or null when empty, to the fragment. Two
 * switches show or hide the long-term-stop and alarm markers on the same fragment.
 */
package com.brasaza.app.enterprise.bizvehicle.activity

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.util.ObservableUtil
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.net.VehicleServiceHelper
import com.brasaza.app.enterprise.bizvehicle.util.TrackTimePickerHelper
import com.brasaza.app.enterprise.bizvehicle.viewholder.TrackTimeVH
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.tlmap.fragment.TrackMapFragment
import com.brasaza.app.enterprise.tlwidget.switchbtn.SwitchButton
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmField

/**
 * @Desc：轨迹详情
 **/
@Route(path = "/bizVehicle/TrackActivity")
class TrackActivity : BaseActivity() {
    override fun getLayoutResId() = R.layout.activity_track

    /**
     * One fragment instance serves every query, so setNewData and both switch toggles act on the
     * map that was attached in initView.
     */
    private val mapFragment by lazy { TrackMapFragment() }
    /**
     * Filled from the "vehicleId" intent extra when ARouter injects; stays 0 if the extra is
     * absent.
     */
    @Autowired
    @JvmField
    var vehicleId = 0

    internal val trackTimeVH by lazy { TrackTimeVH(findViewById<View>(R.id.partial_track_time)) }


    override fun initView() {
        // Must run before any request so getHistoryTrack receives the routed vehicleId rather than
        // the default 0.
        ARouter.getInstance().inject(this)
        setTitle("历史轨迹")

        supportFragmentManager.beginTransaction()
                .replace(R.id.container, mapFragment)
                .commit()

        // Either picker gets the current start and end and returns a full pair, so changing one
        // end still passes both values to onTimeSelected.
        trackTimeVH
                .setOnStartTimeClick {
                    // 0: picking the start time
                    TrackTimePickerHelper.showTimePicker(this, 0,
                            trackTimeVH.startTime, trackTimeVH.endTime, { start: String, end: String ->
                        onTimeSelected(start, end)
                    })
                }
                .setOnEndTimeClick {
                    // 1: picking the end time
                    TrackTimePickerHelper.showTimePicker(this, 1,
                            trackTimeVH.startTime, trackTimeVH.endTime, { start: String, end: String ->
                        onTimeSelected(start, end)
                    })
                }

        findViewById<SwitchButton>(R.id.switch_always_stop).setOnCheckedChangeListener {
            _, isChecked ->
            //长期停车
            mapFragment.showHideAlwaysStop(isChecked)
        }

        findViewById<SwitchButton>(R.id.switch_alarm).setOnCheckedChangeListener {
            _, isChecked ->
            //报警点
            mapFragment.showHideAlarm(isChecked)
        }
    }

    /**
     * Both times must be written into the view holder before initData, because initData reads them
     * back from trackTimeVH to build the query.
     */
    internal fun onTimeSelected(start: String, end: String) {
        trackTimeVH.setStartTime(start)
        trackTimeVH.setEndTime(end)
        initData()
    }

    override fun initData() {
        // The request is subscribed on the io scheduler and handled on the main thread, and
        // onSubscribe opens the progress dialog before any result arrives.
        autoDispose(
                VehicleServiceHelper.vehicleService
                        .getHistoryTrack(vehicleId, "${trackTimeVH.startTime}:00", "${trackTimeVH.endTime}:00")
                        .compose(ObservableUtil.unWrap())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onNext = { track ->
                            if (track.location.isNullOrEmpty()) {
                                dismissProgressDialog()
                                mapFragment.setNewData(null)
                                ToastUtil.showShortToast("该时间段内暂无历史轨迹数据")
                            } else {
                                mapFragment.setNewData(track)
                            }
                        },
                                onError = {
                                    dismissProgressDialog()
                                    ToastUtil.showShortToast(it.message)
                                },
                                onComplete = {},
                                onSubscribe = { showProgressDialog() })
        )
    }
}
