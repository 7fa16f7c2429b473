/*
 * Lets the user place a circular alarm fence on a map around a vehicle and save it as a new or
 * edited enclosure. The map fragment reports the chosen radius back through its realRadius
 * LiveData, and the circle view holder handles zoom and the drive-in and drive-out toggles, all
 * writing into one shared enclosure object. On confirm, the activity checks the radius and flags,
 * takes the map's on-screen center, looks up an address for it, converts the coordinates and sends
 * everything to the view model. The add or change call is chosen by whether the enclosure already
 * has an id, and success posts an EventBus event and closes the screen.
 */
package com.brasaza.app.enterprise.bizalarm.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.amap.api.maps.model.LatLng
import com.brasaza.app.enterprise.baselibrary.extension.finishDelayed
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizalarm.R
import com.brasaza.app.enterprise.bizalarm.viewholder.FencingCircleVH
import com.brasaza.app.enterprise.bizalarm.vm.AlarmSettingVM
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import com.brasaza.app.enterprise.commonbase.modle.Enclosure
import com.brasaza.app.enterprise.commonbase.modle.Position
import com.brasaza.app.enterprise.commonbase.util.AlertDialogUtil
import com.brasaza.app.enterprise.commonbase.util.PermissionUtil
import com.brasaza.app.enterprise.tlmap.extension.toLatlng
import com.brasaza.app.enterprise.tlmap.fragment.FencingMapFragment
import com.brasaza.app.enterprise.tlmap.util.AMapHelper
import com.brasaza.app.enterprise.tlmap.util.CoordinateHelper
import com.brasaza.app.enterprise.tlmap.util.isValid

import kotlinx.android.synthetic.main.activity_fencing.*

import org.greenrobot.eventbus.EventBus

class FencingActivity : BaseActivity() {

    companion object {

        private const val KEY_OF_INTENT_VEHICLE_ID = "KEY_OF_INTENT_VEHICLE_ID"
        private const val KEY_OF_INTENT_DEVICE_POSITION = "KEY_OF_INTENT_DEVICE_POSITION"
        private const val KEY_OF_INTENT_ENCLOSURE = "KEY_OF_INTENT_ENCLOSURE"

        /**
         * The enclosure extra is only put when non-null, so a missing one makes the lazy enclosure
         * property build a fresh default; the position is always put and reads back as null when
         * null was passed.
         */
        fun launch(activity: Activity, vehicleId: Int, position: Position?, enclosure: Enclosure? = null) {
            val intent = Intent(activity, FencingActivity::class.java)
            intent.putExtra(KEY_OF_INTENT_VEHICLE_ID, vehicleId)
            if (enclosure != null) {
                intent.putExtra(KEY_OF_INTENT_ENCLOSURE, enclosure)
            }
            intent.putExtra(KEY_OF_INTENT_DEVICE_POSITION, position)
            activity.startActivity(intent)
        }
    }

    override var needTitleBar: Boolean = false

    override fun getLayoutResId(): Int =
        R.layout.activity_fencing

    internal val mapFragment: FencingMapFragment by lazy { FencingMapFragment() }

    private val fencingCircleVH: FencingCircleVH by lazy {
        FencingCircleVH(view_fencing_circle)
    }

    /**
     * A new default enclosure has both in and out set to true and no id, so netCommit sends it
     * through addEnclosure.
     */
    private val enclosure: Enclosure by lazy {
        intent.getParcelableExtra<Enclosure>(KEY_OF_INTENT_ENCLOSURE) ?: Enclosure().apply {
            out = true
            `in` = true
        }
    }
    private val vehicleId: Int by lazy {
        // Falls back to 0 when the extra is absent.
        intent.getIntExtra(KEY_OF_INTENT_VEHICLE_ID, 0)
    }
    private val devicePosition: Position? by lazy {
        intent.getParcelableExtra<Position>(KEY_OF_INTENT_DEVICE_POSITION)
    }
    private val alarmSettingVM: AlarmSettingVM by lazy {
        ViewModelProviders.of(this).get(AlarmSettingVM::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both window calls come before super.onCreate because requestWindowFeature throws once
        // content has been added to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, mapFragment)
            .commit()

        // The fragment switches the map type first, then updates the icon on this button to match
        // the new type.
        iv_map_type.setOnClickListener {
            mapFragment.changeMapType()
            setMapTypeImg()
        }
        iv_btn_car_location.setOnClickListener {
            mapFragment.moveToVehicle()
        }
        ic_btn_people_location.setOnClickListener {
            PermissionUtil.checkLocationPermission(
                this,
                object : PermissionUtil.Callback {
                    override fun onGranted() {
                        PermissionUtil.checkLocationEnable()
                        mapFragment.moveToPerson()
                    }

                    override fun onNotGranted() {}
                }
            )
        }
        tv_cancel.setOnClickListener {
            onBackPressed()
        }
        tv_sure.setOnClickListener {
            netCommit()
        }
        fencingCircleVH.initListener(
            onAddClick = {
                mapFragment.addZoom()
            }, onReduceClick = {
                mapFragment.reduceZoom()
            }, onDriveInChange = {
                enclosure.`in` = it
            }, onDriveOutChange = {
                enclosure.out = it
            }
        )

        // The radius is truncated to an Int, so 650.7 is shown and stored as 650; a null radius is
        // stored as 0, which netCommit then rejects.
        mapFragment.realRadius.observe(this, Observer {
            fencingCircleVH.setRadius(it?.toInt())
            enclosure.radius = it?.toInt() ?: 0
        })
    }

    /**
     * The fragment gets the device location and the enclosure, and the view holder shows the
     * enclosure's current radius and flags.
     */
    override fun initData() {
        mapFragment.setData(
            deviceLatLng = devicePosition?.toLatlng(),
            enclosure = enclosure
        )
        fencingCircleVH.setData(enclosure)
    }

    private fun netCommit() {
        // A null radius counts as 0, so null or 499 shows the dialog and stops, while 500 passes.
        if ((enclosure.radius ?: 0) < 500) {
            AlertDialogUtil.show(
                this,
                message = "电子围栏半径不能低于500米",
                cancelText = "",
                sureText = "知道了"
            )
            return
        }
        // Null flags count as unselected, so at least one of in or out must be exactly true.
        if (enclosure.`in` != true && enclosure.out != true) {
            AlertDialogUtil.show(
                this,
                message = "请至少选择一种状态 [驶入] 或 [驶出] ",
                cancelText = "",
                sureText = "知道了"
            )
            return
        }

        // The progress dialog opened here is closed by every later path: a failed center lookup,
        // or the view model's completion or error callback.
        showProgressDialog()
        // The map center becomes the fence center and its looked-up address becomes fence_name,
        // with the coordinates passed through gcj_To_Gps84 before they are stored.
        getMapCenterPoint(onSuccess = { point, addr ->
            enclosure.fence_name = addr
            val latLng = CoordinateHelper.gcj_To_Gps84(point.latitude, point.longitude)
            enclosure.latitude = latLng.latitude
            enclosure.longitude = latLng.longitude
            if (enclosure.id != null) {
                changeEnclosure()
            } else {
                addEnclosure()
            }
        }, onErr = {
            dismissProgressDialog()
        })
    }

    private fun addEnclosure() {
        alarmSettingVM.apply {
            // The same view model serves both add and change, so callbacks left from an earlier
            // commit are cleared before the new ones are registered.
            clearAllCallback()
            setOnComplete {
                dismissProgressDialog()
                ToastUtil.showShortToast("新建电子围栏成功")

                EventBus.getDefault().post(EventConstant.ADD_FENCING_SUCCESS)

                finishDelayed()
            }
            setOnError {
                dismissProgressDialog()
            }
            addEnclosure(vehicleId, enclosure)
        }
    }

    private fun changeEnclosure() {
        alarmSettingVM.apply {
            clearAllCallback()
            setOnComplete {
                dismissProgressDialog()
                ToastUtil.showShortToast("编辑电子围栏成功")

                EventBus.getDefault().post(EventConstant.EDIT_FENCING_SUCCESS)

                finishDelayed()
            }
            setOnError {
                dismissProgressDialog()
            }
            // Reached only from netCommit after it has checked that the id is non-null.
            changeEnclosure(enclosure.id!!, enclosure)
        }
    }

    private fun getMapCenterPoint(
        onSuccess: (LatLng, String) -> Unit,
        onErr: () -> Unit
    ) {
        // Center of the map container on screen, converted to map coordinates
        val layout = container
        // The point is the container's position plus half its size; for x=0, y=100, width 1080 and
        // height 1800 it is (540, 1000).
        val point = Point(
            (layout.x + (layout.right - layout.left) / 2).toInt(),
            (layout.y + (layout.bottom - layout.top) / 2).toInt()
        )
        // A missing map or projection leaves latLng null, which the isValid check sends to the
        // else branch.
        val latLng = mapFragment.mMap?.projection?.fromScreenLocation(
            point
        )
        if (latLng.isValid()) {
            // latLng is non-null inside this branch, and on a lookup failure the user sees a toast
            // before onErr closes the progress dialog.
            AMapHelper.getAddByLatlng(latLng, onGetAddress = {
                onSuccess(latLng!!, it)
            }, onErr = {
                ToastUtil.showShortToast("获取电子围栏中心点失败，请稍后再试")
                onErr()
            })
        } else {
            // No toast is shown on this path; onErr only closes the progress dialog.
            onErr()
        }
    }

    /**
     * Delegates to the fragment, which picks the icon from its current map type.
     */
    private fun setMapTypeImg() {
        mapFragment.setMapTypeImg(iv_map_type)
    }
}
