/*
 * Shows one vehicle's details: it loads the vehicle over the network, fills the view holder with
 * it and draws the selected device's position, its growing track and other sharing persons on an
 * embedded map fragment. A countdown timer reloads the data quietly each time it runs out, and
 * each valid position from a reload is added to the selected device's track. The person/vehicle
 * button cycles through three modes, and refreshMapByMode applies the current mode again after
 * every data change. Location sharing state lives in the global EventConstant.currentShareId and
 * IS_NEED_UPLOAD_MY_LOCATION fields. The share picker result, room lookups and event bus intents
 * set them, and they are cleared when the room ends or belongs to another vehicle.
 */
package com.brasaza.app.enterprise.bizvehicle.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Layer
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.maps.model.LatLng
import com.brasaza.app.enterprise.baselibrary.extension.setVisibleOrGone
import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.model.BaseResponse
import com.brasaza.app.enterprise.baselibrary.net.util.ObservableUtil
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.net.SharePositionServiceHelper
import com.brasaza.app.enterprise.bizvehicle.net.VehicleServiceHelper
import com.brasaza.app.enterprise.bizvehicle.viewholder.VehicleDetailVH
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.commonbase.arouter.IAccountService
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import com.brasaza.app.enterprise.commonbase.modle.ExitShareResult
import com.brasaza.app.enterprise.commonbase.modle.ExitShareRoomRequest
import com.brasaza.app.enterprise.commonbase.modle.GetShareRoomResult
import com.brasaza.app.enterprise.commonbase.modle.VehicleDetail
import com.brasaza.app.enterprise.commonbase.util.AlertDialogUtil
import com.brasaza.app.enterprise.commonbase.util.PermissionUtil
import com.brasaza.app.enterprise.tlmap.extension.toLatlng
import com.brasaza.app.enterprise.tlmap.fragment.VehicleMapFragment
import com.brasaza.app.enterprise.tlmap.util.isValid
import com.brasaza.app.enterprise.tlwidget.CircleTextView
import com.brasaza.app.enterprise.tlwidget.util.CountDownTimerUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/bizVehicle/VehicleDetailActivity")
class VehicleDetailActivity : BaseActivity() {

    private val TAG = VehicleDetailActivity::class.java.simpleName

    private var vehicleDetailVH: VehicleDetailVH? = null

    /**
     * Set from the "vehicleId" intent extra by the ARouter inject call at the start of initView
     * and stays 0 when that extra is missing; every request, route and room check below uses it.
     */
    @Autowired
    @JvmField
    var vehicleId = 0  // 车辆id
    /**
     * Last vehicle detail received; it is null until the first successful load and is read by the
     * edit button and both view holder callbacks.
     */
    private var data: VehicleDetail? = null

    var mapFragment: VehicleMapFragment? = VehicleMapFragment()
    /**
     * Index into data.equipments of the device drawn on the map; a reload that returns too few
     * devices resets it to 0.
     */
    private var currentDeviceIndex: Int = 0

    // 人车定位按钮模式
    val MODE_OF_PERSON_VEHICLE = "MODE_OF_PERSON_VEHICLE"
    val MODE_OF_PERSON = "MODE_OF_PERSON"
    val MODE_OF_VEHICLE = "MODE_OF_VEHICLE"
    /**
     * Starts in person-and-vehicle mode; the location button cycles PERSON_VEHICLE, then PERSON,
     * then VEHICLE, then back to PERSON_VEHICLE.
     */
    var currentMode: String = MODE_OF_PERSON_VEHICLE

    /**
     * Resolved through the account service on first use, which is the sharing-person filter, so
     * the current user is left out of the other persons drawn.
     */
    private val userId: String by lazy {
        (ARouter.getInstance().build("/bizAccount/account/service").navigation() as IAccountService).getUserId()
    }

    /**
     * Track points of the selected device gathered from successive reloads; it is cleared when the
     * device changes or its index is reset.
     */
    private val currentDevicePaths = ArrayList<LatLng>()

    override fun getLayoutResId(): Int = R.layout.activity_vehicle_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister call in onDestroy; while registered, onEvent receives share
        // room Intents on the main thread.
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        // Runs before the network calls read vehicleId, so the routed value replaces the default
        // 0.
        ARouter.getInstance().inject(this)

        setTitle("暂无车牌")
        setRightTitle("编辑") {
            EditVehicleInfoActivity.launch(this@VehicleDetailActivity, data)
        }
        val rootView = findViewById<View>(R.id.vehicle_detail)
        vehicleDetailVH = VehicleDetailVH(rootView, this)
        // Switching devices moves the map to the new device, clears the touched flag, applies the
        // mode again and empties the track, because the old points belong to the other device.
        vehicleDetailVH?.onDeviceIndexChange = {
            currentDeviceIndex = it

            val equipment = data?.equipments?.get(currentDeviceIndex)
            val position = equipment?.position?.toLatlng()

            mapFragment?.setNewData(position, false, equipment?.direction)
            mapFragment?.mapIsTouched = false
            refreshMapByMode()

            currentDevicePaths.clear()
            mapFragment?.refreshPathLine(currentDevicePaths)
        }
        // Passes the device position exactly as the detail gives it, without the LatLng conversion
        // used for drawing.
        vehicleDetailVH?.onAlarmSettingClick = {
            val equipment = data?.equipments?.get(currentDeviceIndex)
            val position = equipment?.position

            ARouterHelper.toAlarmSetting(vehicleId, position)
        }

        vehicleDetailVH?.onSharePositionClick = {
            SelectSharePersonActivity.launch(this, vehicleId.toString())
        }

        // map fragment
        mapFragment?.let {
            supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.container, it)
                    .commit()
        }

        setMapTypeImg()
        // The map type is toggled first so that the icon update reads the new type.
        findViewById<ImageView>(R.id.iv_map_type).setOnClickListener {
            mapFragment?.changeMapType()
            setMapTypeImg()
        }

        // Gas stations are toggled only after location permission is granted; a denial does
        // nothing.
        findViewById<ImageView>(R.id.iv_btn_gas_station).setOnClickListener {
            PermissionUtil.checkLocationPermission(this, object : PermissionUtil.Callback {
                override fun onGranted() {
                    mapFragment?.showHideGasStation()
                }

                override fun onNotGranted() {
                }
            })

        }

        findViewById<ImageView>(R.id.iv_btn_track).setOnClickListener {
            ARouterHelper.toTrackActivity(vehicleId)
        }

        findViewById<ImageView>(R.id.iv_btn_today_alarm).setOnClickListener {
            ARouterHelper.toTodayAlarmActivity(vehicleId)
        }

        findViewById<ImageView>(R.id.btn_person_car_location).setOnClickListener {
            PermissionUtil.checkLocationPermission(this, object : PermissionUtil.Callback {
                override fun onGranted() {

                    // Cleared before every mode switch, as in the device change callback.
                    mapFragment?.mapIsTouched = false
                    when (currentMode) {
                        MODE_OF_PERSON_VEHICLE -> {
                            currentMode = MODE_OF_PERSON
                            findViewById<ImageView>(R.id.btn_person_car_location).setImageResource(R.mipmap.ic_btn_people_location)

                            PermissionUtil.checkLocationEnable()

                            mapFragment?.showPeople()

                        }
                        MODE_OF_PERSON -> {
                            currentMode = MODE_OF_VEHICLE
                            findViewById<ImageView>(R.id.btn_person_car_location).setImageResource(R.mipmap.ic_btn_car_location)

                            // A missing vehicle marker only triggers a toast; the mode still
                            // advances and showVehicle is still called.
                            if (mapFragment?.deviceMarker?.position == null) {
                                ToastUtil.showShortToast("无法获取车辆位置")
                            }

                            PermissionUtil.checkLocationEnable()
                            mapFragment?.showVehicle()



                        }
                        MODE_OF_VEHICLE -> {
                            currentMode = MODE_OF_PERSON_VEHICLE
                            findViewById<ImageView>(R.id.btn_person_car_location).setImageResource(R.mipmap.ic_btn_person_car_location)

                            if (mapFragment?.deviceMarker?.position == null) {
                                ToastUtil.showShortToast("无法获取车辆位置")
                            }

                            PermissionUtil.checkLocationEnable()
                            mapFragment?.showPeopleAndVehicle()

                        }
                    }
                }

                override fun onNotGranted() {
                }
            })
        }


        // The fragment reports gas station visibility here, and the icon is switched to the
        // coloured or grey image to match.
        mapFragment?.onShowGasChange = {
            if (it) {
                findViewById<ImageView>(R.id.iv_btn_gas_station).setImageResource(R.mipmap.ic_btn_gas_station)
            } else {
                findViewById<ImageView>(R.id.iv_btn_gas_station).setImageResource(R.mipmap.ic_btn_gas_gray)
            }
        }

        findViewById<TextView>(R.id.tv_end_share).setOnClickListener {
            // Ending a share is offered only when a share id is held; exitShareRoom relies on this
            // for its non-null id.
            if (EventConstant.currentShareId.isNullOrBlank()) return@setOnClickListener

            exitShareRoom()
        }

        findViewById<TextView>(R.id.tv_invite).setOnClickListener {
            SelectSharePersonActivity.launch(this, vehicleId.toString())
        }

    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        getDataFromNet()

        // The callback receives the remaining milliseconds, and the label shows whole seconds, so
        // 4500 shows "4s". Below 1000 ms it starts a silent reload with no toast or dialog;
        // onResume starts the timer, onPause pauses it and onDestroy ends it.
        CountDownTimerUtil.init(this) { time ->
            findViewById<TextView>(R.id.tv_count_time).text = "${time / 1000}s"

            if (time < 1000L) {
                getDataFromNet(false, false)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        exitApp(VehicleDetailActivity::class)

        CountDownTimerUtil.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results from either screen are ignored.
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == EditVehicleInfoActivity.VALUE_OF_EDIT_IFNO_REQUEST_CODE) {
            getDataFromNet(false, false)

        } else if (requestCode == SelectSharePersonActivity.REQUEST_CODE) {
            // The share id from the picker becomes global before the two calls below, because
            // getSharePersonLocation returns at once without it; the room lookup may later replace
            // or clear it.
            EventConstant.currentShareId = data?.getStringExtra(SelectSharePersonActivity.INTENT_KEY_OF_SHARE_ID)
            EventConstant.IS_NEED_UPLOAD_MY_LOCATION = true

            getCurrentShareRoom()

            getSharePersonLocation()
        }

    }

    override fun onPause() {
        super.onPause()

        CountDownTimerUtil.pause()
    }

    override fun onDestroy() {
        vehicleDetailVH?.onDestroy()
        vehicleDetailVH = null
        EventBus.getDefault().unregister(this)

        CountDownTimerUtil.end()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: Intent) {
        // The action is parsed as an integer code, and a missing or non-numeric action ignores the
        // event entirely. Code 0 with a room result shows the room; any other code clears all
        // sharing state.
        runCatching { data.action?.toInt() }.getOrNull()?.let {
            val result = data.getParcelableExtra<GetShareRoomResult>(EventConstant.KEY_OF_ROOM_RESULT)
            if (it == 0 && result != null) {

                refreshRoomView(result)
            } else {
                EventConstant.currentShareId = null
                EventConstant.IS_NEED_UPLOAD_MY_LOCATION = false

                findViewById<Layer>(R.id.layer_share_data).visibility = View.GONE
                mapFragment?.otherPersonLocations?.clear()
                refreshMapByMode()
            }
        }

    }

    @SuppressLint("SetTextI18n")
    fun getDataFromNet(showToast: Boolean = true, showDialog: Boolean = true) {

        // Sharing persons are refreshed on every reload, including the timer ones.
        getSharePersonLocation()

        VehicleServiceHelper.vehicleService
                .getVehicleDetail(vehicleId)
                .compose(ObservableUtil.unWrap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = { info ->
                            val title = if (info.plate_number.isNullOrBlank()) "暂无车牌" else info.plate_number
                            setTitle(title!!)

                            findViewById<CircleTextView>(R.id.tv_alarm_num).setVisibleOrGone((info.alarm_count
                                    ?: 0) > 0)
                            findViewById<CircleTextView>(R.id.tv_alarm_num).text = (if ((info.alarm_count
                                            ?: 0) > 99) "99+" else info.alarm_count?.toString()).toString()

                            vehicleDetailVH?.setNewData(info)
                            data = info

                            if ((info.equipments?.size ?: 0) <= currentDeviceIndex) {
                                // E.g. index 2 after a reload with 2 devices is reset to the first
                                // device, whose track starts anew.
                                currentDeviceIndex = 0
                                currentDevicePaths.clear()
                            }

                            if ((info.equipments?.size ?: 0) > 0) {
                                // The reset above keeps currentDeviceIndex within the list, for
                                // example index 0 of a one-device list.
                                val equipment = info.equipments?.get(currentDeviceIndex)
                                val position = equipment?.position?.toLatlng()

                                // Only a null position produces the toast, while positions that
                                // fail isValid are still left out of the track silently.
                                if (position == null && showToast) {
                                    ToastUtil.showShortToast("无法获取车辆位置")
                                }

                                // Every reload appends a point, so a vehicle that has not moved
                                // adds the same coordinate again with each timer cycle.
                                if (position.isValid()) {
                                    currentDevicePaths.add(position!!)
                                    mapFragment?.refreshPathLine(currentDevicePaths)
                                }

                                mapFragment?.setNewData(position, false, equipment?.direction)
                                refreshMapByMode()
                            } else {
                                // With no devices the map and track are left as they were.
                                if (showToast) ToastUtil.showShortToast("无法获取车辆位置")
                            }

                        },
                        onError = { e ->
                            if (showToast) {
                                // Errors end the silent reload without a toast, but the dialog is
                                // dismissed whether or not it was shown.
                                ToastUtil.showShortToast(e.message)
                            }
                            dismissProgressDialog()
                        },
                        onComplete = {
                            dismissProgressDialog()
                        },
                        onSubscribe = {
                            if (showDialog) {
                                // The dialog appears only on user-driven loads; timer and result
                                // reloads pass false.
                                showProgressDialog()
                            }
                        }
                )
                .let { autoDispose(it) }


    }


    /**
     * The same dispatch as the location button, without changing the mode; a mode string outside
     * the three constants does nothing.
     */
    fun refreshMapByMode() {
        if (currentMode == MODE_OF_PERSON_VEHICLE) {
            mapFragment?.showPeopleAndVehicle()

        } else if (currentMode == MODE_OF_PERSON) {
            mapFragment?.showPeople()

        } else if (currentMode == MODE_OF_VEHICLE) {
            mapFragment?.showVehicle()
        }
    }

    // 获取共享人数据
    private fun getSharePersonLocation() {
        // Nothing is requested while no share is active.
        if (EventConstant.currentShareId.isNullOrBlank()) return

        SharePositionServiceHelper.sharePositionService
                .getSharingPerson(EventConstant.currentShareId!!)
                .compose(ObservableUtil.unWrap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = { list ->

                            mapFragment?.let { fg ->
                                fg.otherPersonLocations = list.filter { it.user_id != userId && it.vehicle_id == vehicleId.toString() } as ArrayList<ExitShareResult>
                            }

                            if (currentMode == MODE_OF_PERSON_VEHICLE) {
                                // The list is always stored, but it is redrawn right away only in
                                // person-and-vehicle mode.
                                mapFragment?.showPeopleAndVehicle()
                            }

                        },
                        onError = {
                        },
                        onComplete = {
                        },
                        onSubscribe = {
                        }
                )
                .let { autoDispose(it) }

    }


    /**
     * The response is not unwrapped, so code and data are checked here; network errors are ignored
     * and leave the sharing state as it is.
     */
    private fun getCurrentShareRoom() {
        SharePositionServiceHelper.sharePositionService
                .getCurrentRoom()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = { res ->
                            if (res.code == BaseResponse.STATUS_CODE_SUCCESS && res.data != null) {
                                refreshRoomView(res.data)
                            } else {
                                EventConstant.currentShareId = null
                                EventConstant.IS_NEED_UPLOAD_MY_LOCATION = false

                                findViewById<Layer>(R.id.layer_share_data).visibility = View.GONE
                                mapFragment?.otherPersonLocations?.clear()
                                refreshMapByMode()
                            }

                        },
                        onError = {
                        },
                        onComplete = {
                        },
                        onSubscribe = {
                        }
                )
                .let { autoDispose(it) }
    }

    private fun refreshRoomView(room: GetShareRoomResult?) {
        // The global id and upload flag are set before the checks below, so a room for another
        // vehicle, for example vehicle_id "12" while vehicleId is 7, still stores its share id
        // while the panel stays hidden.
        EventConstant.currentShareId = room?.share_id
        EventConstant.IS_NEED_UPLOAD_MY_LOCATION = true

        if (room == null || room.share_count.isNullOrBlank() || room.share_id.isNullOrBlank() || room.vehicle_id != vehicleId.toString()) {
            findViewById<Layer>(R.id.layer_share_data).visibility = View.GONE
            mapFragment?.otherPersonLocations?.clear()
            refreshMapByMode()
            return
        }

        if (!room.share_count.isNullOrBlank()) {
            findViewById<TextView>(R.id.tv_share_count).text = "共享人数:   ${room.share_count}人"
        }

        findViewById<Layer>(R.id.layer_share_data).visibility = View.VISIBLE
    }


    private fun exitShareRoom() {
        // The request is sent only after the user confirms in the dialog; cancelling leaves the
        // share running.
        AlertDialogUtil.show(this, "是否结束位置共享?",
                onSureClick = {
                    SharePositionServiceHelper.sharePositionService
                            .exitShare(ExitShareRoomRequest(EventConstant.currentShareId!!))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeBy(
                                    onNext = {
                                        if (it.code == BaseResponse.STATUS_CODE_SUCCESS) {
                                            // Success clears the panel, the other persons and both
                                            // global flags, in the same way as a failed room
                                            // lookup.
                                            findViewById<Layer>(R.id.layer_share_data).visibility = View.GONE
                                            mapFragment?.otherPersonLocations?.clear()
                                            refreshMapByMode()
                                            EventConstant.IS_NEED_UPLOAD_MY_LOCATION = false
                                            EventConstant.currentShareId = null
                                            ToastUtil.showShortToast("已退出共享")
                                        } else {
                                            // Any other code leaves the share state unchanged and
                                            // shows the server message.
                                            ToastUtil.showShortToast(it.msg.toString())
                                        }
                                    },

                                    onError = {
                                        dismissProgressDialog()
                                        ToastUtil.showShortToast(it.message)
                                    },
                                    onComplete = {
                                        dismissProgressDialog()
                                    },
                                    onSubscribe = {
                                        showProgressDialog("退出共享中...")
                                    }
                            )
                            .let { autoDispose(it) }
                },
                cancelable = true, cancelText = "取消", sureText = "结束")
    }


    private fun setMapTypeImg() {
        // Inside run, setMapTypeImg(imageView) calls the fragment's one-argument method, not this
        // one, while findViewById still belongs to the activity; a null fragment skips the update.
        mapFragment?.run {
            val imageView = findViewById<ImageView>(R.id.iv_map_type)
            setMapTypeImg(imageView)
        }
    }
}
