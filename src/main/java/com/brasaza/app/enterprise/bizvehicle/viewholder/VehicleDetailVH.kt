/*
 * Drives a collapsible vehicle detail panel whose pager has two pages, device info first and
 * vehicle info second. The constructor builds both fragments, attaches them to the pager through
 * the activity's fragment manager and wires every button, so the activity must be non-null when
 * the holder is created. Data arrives through setNewData and is split between the two fragments.
 * Clicks are passed to the caller through the three lambda fields. A switch button and the pager
 * swipe listener both keep the switch button's label and icon in step with the current page.
 */
package com.brasaza.app.enterprise.bizvehicle.viewholder

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.brasaza.app.enterprise.baselibrary.extension.setVisibleOrGone
import com.brasaza.app.enterprise.baselibrary.other.FragmentViewPagerAdapter
import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.fragment.DeviceInfoFragment
import com.brasaza.app.enterprise.bizvehicle.fragment.VehicleInfoFragment
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.modle.VehicleDetail
import com.brasaza.app.enterprise.commonbase.util.PermissionUtil

class VehicleDetailVH(val view: View, var activity: BaseActivity?) {


    /**
     * Both fragments are created as soon as the holder is built, so initFragment always sees them
     * non-null and fills the pager with two pages.
     */
    private var deviceInfoFragment: DeviceInfoFragment? = DeviceInfoFragment.newInstance()
    private var vehicleInfoFragment: VehicleInfoFragment? = VehicleInfoFragment.newInstance()

    /**
     * The device fragment's index callback reads this field when it fires, so a handler assigned
     * after construction still receives the index.
     */
    var onDeviceIndexChange: (Int) ->Unit = {}
    var onAlarmSettingClick:()->Unit={}
    var onSharePositionClick:()->Unit={}

    /**
     * initFragment runs first because it needs the activity's fragment manager. The panel then
     * starts expanded, so the arrow shows the down image.
     */
    init {
        initFragment()
        val llContent = view.findViewById<LinearLayout>(R.id.ll_content)
        llContent.setVisibleOrGone(true)
        setOpenCloseBtnImg()
        view.findViewById<ImageView>(R.id.btn_open_close).setOnClickListener {
            // Flips the content between visible and gone, then refreshes the arrow to match the
            // new state.
            view.findViewById<LinearLayout>(R.id.ll_content).setVisibleOrGone(view.findViewById<LinearLayout>(R.id.ll_content).visibility != View.VISIBLE)
            setOpenCloseBtnImg()
        }
        view.findViewById<TextView>(R.id.btn_alarm_setting).setOnClickListener {
            onAlarmSettingClick.invoke()
        }
        view.findViewById<LinearLayout>(R.id.btn_nav).setOnClickListener {
            // Navigation starts only after location permission is granted. A refusal is silently
            // ignored.
            PermissionUtil.checkLocationPermission(activity!!, object :PermissionUtil.Callback{
                override fun onGranted() {
                    deviceInfoFragment?.toPursueVehicle(activity!!)
                }
                override fun onNotGranted() {
                }
            })
        }
        view.findViewById<TextView>(R.id.btn_share_position).setOnClickListener {
            onSharePositionClick.invoke()
        }
        deviceInfoFragment?.onDeviceIndexChange = {
            onDeviceIndexChange.invoke(it)
        }

    }


    /**
     * Vehicle data goes to the vehicle page and the equipment list to the device page. A null
     * equipment list reaches the device fragment as null, and a non-null list is passed as a new
     * mutable copy.
     */
    fun setNewData(data: VehicleDetail) {
        vehicleInfoFragment?.setNewData(data)
        deviceInfoFragment?.setNewData(data.equipments?.toMutableList())
    }

    /**
     * Drops the fragment and activity references. After this, setNewData reaches neither fragment.
     */
    fun onDestroy() {
        deviceInfoFragment = null
        vehicleInfoFragment = null
        activity=null
    }


    private fun initFragment() {
        // Titles are given to the adapter in the same order as fragmentList.
        val titles = arrayOf("设备信息", "车辆信息")
        val fragmentList = ArrayList<Fragment>()
        if (null != deviceInfoFragment && vehicleInfoFragment != null) {
            fragmentList.add(deviceInfoFragment!!)
            fragmentList.add(vehicleInfoFragment!!)
        }
        val fragmentAdapter = FragmentViewPagerAdapter(this.activity!!.supportFragmentManager
                , fragmentList, titles)
        view.findViewById<ViewPager>(R.id.view_pager).adapter = fragmentAdapter
        // The page listener is added after this, so it does not fire for the initial page, and the
        // switch button keeps its layout label until the first change.
        view.findViewById<ViewPager>(R.id.view_pager).currentItem = 0
        //视图切换滑动监听
        view.findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                //切换fragment
                switchFragment(position)
            }
        })
        view.findViewById<TextView>(R.id.btn_switch_vehicle_device).setOnClickListener {
            // Toggles between page 0 and page 1. If the adapter had a single page, only a toast is
            // shown and the page stays 0. Afterwards the label is refreshed, and the content is
            // expanded so the new page is visible.
            if (view.findViewById<ViewPager>(R.id.view_pager).currentItem == 0) {
                if (fragmentAdapter.count > 1) {
                    view.findViewById<ViewPager>(R.id.view_pager).currentItem = 1
                } else {
                    ToastUtil.showShortToast("切换失败")
                }
            } else {
                view.findViewById<ViewPager>(R.id.view_pager).currentItem = 0
            }
            switchFragment(view.findViewById<ViewPager>(R.id.view_pager).currentItem)
            view.findViewById<LinearLayout>(R.id.ll_content).setVisibleOrGone(true)
            setOpenCloseBtnImg()
        }
    }

    /**
     * Page 0 gets the device label and device icon, and any other position gets the vehicle label
     * and icon.
     */
    private fun switchFragment(position: Int) {
        if (position == 0) {
            view.findViewById<TextView>(R.id.btn_switch_vehicle_device).text = "设备信息"
            val deviceDrawable: Drawable = GlobalContextProvider.globalContext.getDrawable(R.mipmap.ic_blue_device)
            // setCompoundDrawables draws with the drawable's current bounds, so they are set to
            // its minimum size first, otherwise the top icon would not appear at its size.
            deviceDrawable.setBounds(0, 0, deviceDrawable.minimumWidth, deviceDrawable.minimumHeight)
            view.findViewById<TextView>(R.id.btn_switch_vehicle_device).setCompoundDrawables(null, deviceDrawable, null, null)
        } else {
            view.findViewById<TextView>(R.id.btn_switch_vehicle_device).text = "车辆信息"
            val vehicleDrawable: Drawable = GlobalContextProvider.globalContext.getDrawable(R.mipmap.ic_blue_vehicle_device)
            vehicleDrawable.setBounds(0, 0, vehicleDrawable.minimumWidth, vehicleDrawable.minimumHeight)
            view.findViewById<TextView>(R.id.btn_switch_vehicle_device).setCompoundDrawables(null, vehicleDrawable, null, null)
        }
    }

    /**
     * The arrow points down while the content is expanded and up while it is hidden.
     */
    private fun setOpenCloseBtnImg() {
        if (view.findViewById<LinearLayout>(R.id.ll_content).visibility == View.VISIBLE) {
            view.findViewById<ImageView>(R.id.btn_open_close).setImageResource(R.mipmap.ic_vehicle_detail_arrow_down)
        } else {
            view.findViewById<ImageView>(R.id.btn_open_close).setImageResource(R.mipmap.ic_vehicle_detail_arrow_up)
        }
    }

}
