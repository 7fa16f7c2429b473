/*
 * Shows two stacked map fragments, top and bottom, that are fed the same route points and vehicle
 * location. When the bottom fragment reports its first location, the activity loads the cached
 * route from RouteDataHelper and starts a device lookup. While the activity is resumed, a Timer
 * repeats that lookup every 5 seconds. Each lookup stores the vehicle position on routeBean, then
 * plans a route from the phone's current location to the vehicle and pushes the result to both
 * maps.
 */
package com.brasaza.app.enterprise.bizvehicle.activity

import android.content.Intent
import android.widget.ImageView
import com.amap.api.maps.model.LatLng
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.util.DeviceInfoUtil
import com.brasaza.app.enterprise.bizvehicle.util.RouteDataHelper
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.tlmap.fragment.EagleEyeMapFragment
import com.brasaza.app.enterprise.tlmap.util.AMapHelper
import com.brasaza.app.enterprise.tlmap.util.NavUtil
import java.util.Timer
import java.util.TimerTask

class EagleEyeModelActivity : BaseActivity() {
    /**
     * A new Timer is built in each onResume because a cancelled java.util.Timer cannot schedule
     * tasks again.
     */
    private var timer: Timer? = null

    companion object {
        fun launch(activity: BaseActivity) {
            val intent = Intent(activity, EagleEyeModelActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private val topMapFragment by lazy {
        EagleEyeMapFragment()
    }

    private val bottomMapFragment by lazy {
        EagleEyeMapFragment()
    }

    private val MODE_OF_PERSON = 0
    private val MODE_OF_VEHICLE = 1

    /**
     * The lazy delegate captures the helper's object on first access; if RouteDataHelper.routeBean
     * is later reassigned, this activity keeps the old instance.
     */
    private val routeBean by lazy {
        RouteDataHelper.routeBean
    }


    private var currentMode = MODE_OF_PERSON

    override fun getLayoutResId(): Int {
        return R.layout.activity_eagle_eye_mode
    }

    override fun initView() {
        super.initView()
        setTitle("鹰眼模式")
        supportFragmentManager.beginTransaction()
            .replace(R.id.top_container, topMapFragment)
            .replace(R.id.bottom_container, bottomMapFragment)
            .commit()

        bottomMapFragment.isDetail = true

        findViewById<ImageView>(R.id.iv_btn_car_location).setOnClickListener {
            // The click toggles between the two modes: from person mode it centres the bottom map
            // on the vehicle and switches to MODE_OF_VEHICLE, so the next click goes back to the
            // person.
            if (currentMode == MODE_OF_PERSON) {
                bottomMapFragment.moveToVehicle()
                findViewById<ImageView>(R.id.iv_btn_car_location).setImageResource(R.mipmap.ic_btn_car_location)
                currentMode = MODE_OF_VEHICLE
            } else {
                bottomMapFragment.moveToPerson()
                findViewById<ImageView>(R.id.iv_btn_car_location).setImageResource(R.mipmap.ic_btn_people_location)
                currentMode = MODE_OF_PERSON
            }
        }

        // The dialog stays up until the bottom fragment's first-location callback, which dismisses
        // it whether or not a location was found.
        showProgressDialog()
        bottomMapFragment.onFirstLocation = {
            dismissProgressDialog()
            if (it == null) {
                ToastUtil.showShortToast("定位失败，请稍后再试")
            } else {
                if (routeBean != null) {
                    // The cached route is drawn at once, before the fresh device lookup replaces
                    // it.
                    topMapFragment.setNewData(routeBean!!.points, routeBean!!.deviceLocation)
                    bottomMapFragment.setNewData(routeBean!!.points, routeBean!!.deviceLocation)
                }
                getDeviceInfo()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        timer = Timer()
        //立即开始，每5秒执行一次
        val task = object : TimerTask() {
            override fun run() {
                getDeviceInfo()
            }
        }
        // The first run has a 0 ms delay and later runs come every 5000 ms. The runs happen on the
        // Timer's own thread, not the main thread.
        timer?.schedule(task, 0, 5 * 1000)
    }

    override fun onPause() {
        super.onPause()
        // Polling stops while the screen is not in front.
        timer?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    /**
     * 获取车辆的位置信息
     */
    private fun getDeviceInfo() {
        autoDispose(
            DeviceInfoUtil.getDeviceInfo(routeBean?.deviceName ?: "") {
                routeBean?.deviceLocation = it
                // Without a current phone location, no route search is made, but the new vehicle
                // position is still stored.
                AMapHelper.getCurrentLocation()?.run {
                    val from = LatLng(latitude, longitude)
                    routeSearch(from, it)
                }
            }
        )
    }

    /**
     *路线搜索
     */
    private fun routeSearch(from: LatLng, to: LatLng) {
        // On success both maps get the planned points with the vehicle as the endpoint; on failure
        // only a toast is shown.
        NavUtil.routeSearch(this, from, to, {
            topMapFragment.setNewData(it, to)
            bottomMapFragment.setNewData(it, to)
        }, {
            ToastUtil.showShortToast("路线规划失败")
        })
    }
}
