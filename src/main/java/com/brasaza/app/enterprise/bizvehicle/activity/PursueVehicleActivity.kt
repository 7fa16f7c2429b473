/*
 * Plans and draws a driving route from the user's current location to a device's position, and
 * offers hand-offs to turn-by-turn navigation and to the eagle-eye screen. The device position
 * comes first from the launch intent and is then refreshed by a timer task that exists only
 * between onResume and onPause; each refresh re-plans the route. The map fragment's first location
 * fix starts the initial route search. Each successful search updates both the map and
 * routePoints, which goToEagleActivity passes on through RouteDataHelper.
 */
package com.brasaza.app.enterprise.bizvehicle.activity

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import com.amap.api.maps.model.LatLng
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.util.DeviceInfoUtil
import com.brasaza.app.enterprise.bizvehicle.util.RouteDataHelper
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.util.PermissionUtil
import com.brasaza.app.enterprise.tlmap.fragment.PurseVehicleMapFragment
import com.brasaza.app.enterprise.tlmap.model.RouteBean
import com.brasaza.app.enterprise.tlmap.util.AMapHelper
import com.brasaza.app.enterprise.tlmap.util.NavUtil
import com.brasaza.app.enterprise.tlmap.util.isValid
import com.brasaza.app.enterprise.tlwidget.util.TimerUtil

class PursueVehicleActivity : BaseActivity() {

    private val TAG = PursueVehicleActivity::class.java.simpleName!!

    private var deviceLatlng: LatLng? = null

    private val mapFragment: PurseVehicleMapFragment by lazy { PurseVehicleMapFragment() }

    /**
     * Null when the intent has no name extra; the value goes unchanged to DeviceInfoUtil and
     * RouteBean.
     */
    private val deviceName by lazy {
        intent.getStringExtra(KEY_OF_INTENT_DEVICE_NAME)
    }

    /**
     * Stays empty until a route search succeeds, so opening the eagle-eye screen earlier passes an
     * empty route.
     */
    private var routePoints = ArrayList<LatLng>()

    override fun getLayoutResId(): Int = R.layout.activity_pursue_vehicle

    override fun initView() {
        super.initView()
        deviceLatlng = intent.getParcelableExtra(KEY_OF_INTENT_DEVICE_LATLNG)
        supportFragmentManager.beginTransaction().replace(R.id.container, mapFragment).commit()

        // Both permission outcomes open the eagle-eye screen, so refusing location permission does
        // not block it.
        setTitle("寻车导航", "鹰眼", {
            PermissionUtil.checkLocationPermission(this, object : PermissionUtil.Callback {
                override fun onGranted() {
                    goToEagleActivity()
                }
                override fun onNotGranted() {
                    goToEagleActivity()
                }
            })
        })

        showProgressDialog(cancelable = true)

        // A route is searched only when both the first fix and the device position exist;
        // otherwise the toast says which side is missing, checking the user's own fix first.
        mapFragment.onFirstLocation = {
            if (it != null && deviceLatlng != null) {
                routeSearch(it, deviceLatlng!!)
                dismissProgressDialog()
            } else {
                dismissProgressDialog()
                if (it == null)
                    ToastUtil.showShortToast("定位失败，请稍后再试")
                else
                    ToastUtil.showShortToast("路线规划失败")
            }
        }

        // Keeps the police button icon in step with the fragment's police-layer state, which the
        // click below toggles.
        mapFragment.onShowPoliceChange = {
            if (it)
                findViewById<ImageView>(R.id.iv_btn_poi_police).setImageResource(R.mipmap.ic_btn_poi_police)
            else
                findViewById<ImageView>(R.id.iv_btn_poi_police).setImageResource(R.mipmap.ic_btn_poi_police_gray)
        }
        findViewById<ImageView>(R.id.iv_btn_poi_police).setOnClickListener {
            mapFragment.showHidePolice()
        }
        findViewById<ImageView>(R.id.iv_btn_navi).setOnClickListener {
            // Navigation needs both ends: the device position is checked first, then whether the
            // current location is valid.
            if (deviceLatlng == null) {
                ToastUtil.showShortToast("暂未获取到设备位置，请稍后再试")
            }

            if (deviceLatlng == null) {
                return@setOnClickListener
            }

            val myLatlng = AMapHelper.getCurrentLocation()
            if (myLatlng.isValid()) {
                NavUtil.toNavPage(this, myLatlng!!, deviceLatlng!!)
            } else {
                ToastUtil.showShortToast("暂未获取到当前位置，请稍后再试")
            }
        }
    }

    private fun getDeviceInfo(){
        autoDispose(DeviceInfoUtil.getDeviceInfo(deviceName) { data ->
            deviceLatlng = data
            // Re-plans only when the current location is known; otherwise the previous route stays
            // on the map.
            AMapHelper.getCurrentLocation()?.let {
                routeSearch(it, deviceLatlng!!)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Keyed by TAG, so another onResume replaces the task instead of adding a second one;
        // onPause removes it, which stops polling while the screen is hidden.
        TimerUtil.taskList[TAG] = {
            getDeviceInfo()
        }
        TimerUtil.start()
    }

    override fun onPause() {
        super.onPause()
        TimerUtil.taskList.remove(TAG)
    }

    private fun routeSearch(from: LatLng, to: LatLng) {
        NavUtil.routeSearch(this, from, to,{
            mapFragment.setNewData(it, to)
            routePoints = it as ArrayList<LatLng>
            dismissProgressDialog()
        }, {
            dismissProgressDialog()
            ToastUtil.showShortToast("路线规划失败")
        })
    }

    /**
     * 跳转到鹰眼模式activity
     */
    private fun goToEagleActivity() {
        if (deviceLatlng != null) {
            val bean = RouteBean(deviceName, deviceLatlng!!, routePoints)
            // Route data is published only when a device position is known; otherwise
            // RouteDataHelper keeps whatever it held before.
            RouteDataHelper.routeBean = bean
        }
        EagleEyeModelActivity.launch(this)
    }

    companion object {
        private const val KEY_OF_INTENT_DEVICE_NAME = "KEY_OF_INTENT_DEVICE_NAME"
        private const val KEY_OF_INTENT_DEVICE_LATLNG = "KEY_OF_INTENT_DEVICE_LATLNG"
        /**
         * If deviceLatlng is null, the first location fix reports a planning failure, and routing
         * waits for a timer refresh to supply the position.
         */
        fun launch(activity: Activity, deviceName: String, deviceLatlng: LatLng?) {
            val intent = Intent(activity, PursueVehicleActivity::class.java)
            intent.putExtra(KEY_OF_INTENT_DEVICE_NAME, deviceName)
            intent.putExtra(KEY_OF_INTENT_DEVICE_LATLNG, deviceLatlng)
            activity.startActivity(intent)
        }
    }
}
