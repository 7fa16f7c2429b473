/*
 * Shows the details of one device chosen from a list of Equipment: its title, alarm message,
 * online state, last position turned into an address, and three formatted times. The list comes in
 * through setNewData, or through data set before initData runs, and setContent draws the item at
 * deviceIndex. It resets that index to zero when it falls outside the list. The change-device
 * button opens an action sheet that updates deviceIndex, notifies onDeviceIndexChange and redraws.
 * The ignore-alarm link asks for confirmation, calls ignoreAlarmMsg for the current device and
 * then asks a VehicleDetailActivity host to reload, while toPursueVehicle passes the current
 * device's name and position to PursueVehicleActivity.
 */
package com.brasaza.app.enterprise.bizvehicle.fragment

import android.graphics.Color
import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.alertview.AlertView
import com.bigkoo.alertview.OnItemClickListener
import com.brasaza.app.enterprise.baselibrary.extension.setVisibleOrGone
import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.activity.PursueVehicleActivity
import com.brasaza.app.enterprise.bizvehicle.activity.VehicleDetailActivity
import com.brasaza.app.enterprise.bizvehicle.net.VehicleServiceHelper
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.modle.Equipment
import com.brasaza.app.enterprise.commonbase.util.AlertDialogUtil
import com.brasaza.app.enterprise.commonbase.util.DateUtil
import com.brasaza.app.enterprise.commonbase.viewholder.VehicleDetailItemVH
import com.brasaza.app.enterprise.tlmap.extension.toLatlng
import com.brasaza.app.enterprise.tlmap.util.AMapHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Date

class DeviceInfoFragment : BaseFragment() {

    companion object {

        fun newInstance(): DeviceInfoFragment {
            return DeviceInfoFragment()
        }
    }

    var data: ArrayList<Equipment>? = null

    var deviceIndex = 0

    /**
     * These four row holders are lazy and find their views through requireView, so they must first
     * be used only after the fragment's view exists; initView does that first use when it sets
     * their titles.
     */
    private val lastLocationVH by lazy { VehicleDetailItemVH(requireView().findViewById(R.id.last_location)) }
    private val locationTimeVH by lazy { VehicleDetailItemVH(requireView().findViewById(R.id.location_time)) }
    private val driveStateVH by lazy { VehicleDetailItemVH(requireView().findViewById(R.id.drive_state)) }
    private val reportTimeVH by lazy { VehicleDetailItemVH(requireView().findViewById(R.id.report_time)) }

    override fun getLayoutResId(): Int = R.layout.fragment_device_info

    override fun initView() {

        lastLocationVH.setTitle("最后定位")
        locationTimeVH.setTitle("定位时间")
        driveStateVH.setTitle("最近停车时间")
        reportTimeVH.setTitle("报告时间")

        requireView().findViewById<ImageView>(R.id.btn_change_device).setOnClickListener {
            val items = mutableListOf<String>()
            data?.forEach {
                // Each entry is the model, then a label picked by whether the model equals "K2"
                // ignoring case, then the name; entries keep list order, so a clicked position is
                // also an index into data.
                items.add("${it.model}（${if (it.model.equals("K2", true)) "无线" else "有线"}）${it.name}")
            }
            // With a null or empty list no sheet opens.
            if (items.isNotEmpty())
                AlertView(
                    "选择设备", null, "取消",
                    null, items.toTypedArray(), activity,
                    AlertView.Style.ActionSheet, OnItemClickListener { _, position ->
                        if (position >= 0) {
                            // The index is stored before the callback and the redraw, so both see
                            // the newly chosen device.
                            deviceIndex = position
                            onDeviceIndexChange(deviceIndex)
                            setContent(data!!)
                        }
                    }).show()
        }

        // Ignore clicks that come within one second of the previous one
        var lastClickTime = 0L
        requireView().findViewById<TextView>(R.id.tv_ignore_alarm).setOnClickListener {
            if (System.currentTimeMillis() - lastClickTime > 1000L) {
                lastClickTime = System.currentTimeMillis()
                activity?.also {
                    AlertDialogUtil.show(it, "是否确认已解决【${requireView().findViewById<TextView>(R.id.tv_alarm_msg).text}】",
                            null, {
                        // The id is read when the dialog is confirmed, not when it opens, so it
                        // follows the deviceIndex current at that moment; a null or blank id only
                        // shows a toast.
                        val id = data?.get(deviceIndex)?.id
                        if (!id.isNullOrBlank()) {
                            // The last lambda shows the progress dialog when the request starts,
                            // and the error and third lambdas dismiss it; on success the server's
                            // msg is shown, or a fallback text, and a VehicleDetailActivity host
                            // reloads with getDataFromNet(false, false).
                            autoDispose(
                                VehicleServiceHelper.vehicleService.ignoreAlarmMsg(id)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeBy(
                                        {
                                            ToastUtil.showShortToast(it.msg ?: "忽略成功")
                                            (activity as? VehicleDetailActivity)?.getDataFromNet(false, false)
                                        },
                                        {
                                            (activity as? BaseActivity)?.dismissProgressDialog()
                                            ToastUtil.showShortToast(it.message)
                                        },
                                        {
                                            (activity as? BaseActivity)?.dismissProgressDialog()
                                        },
                                        {
                                            (activity as? BaseActivity)?.showProgressDialog()
                                        }
                                    )
                            )
                        } else {
                            ToastUtil.showShortToast("id为空")
                        }
                    }, false, "忽略设备报警")
                }
            }
        }
    }

    override fun initData() {
        // Draws a list that was set before the view existed; with null data the views keep their
        // layout defaults.
        data?.let {
            setContent(it)
        }
    }

    fun setNewData(list: MutableList<Equipment>?) {
        list?.also {
            // The cast needs the caller's list to be an ArrayList; the same instance is stored, so
            // later changes by the caller show up here.
            data = it as ArrayList<Equipment>
            // Before the view is ready the list is only stored and is not drawn here.
            if (isInitViewOk) {
                setContent(it)
            }
        }
    }

    /**
     * Defaults to doing nothing; it is called only from the action sheet, not when setContent
     * resets the index to zero.
     */
    var onDeviceIndexChange: (position: Int) -> Unit = {}

    fun setContent(list: MutableList<Equipment>) {
        if (list.isEmpty()) return
        // For example, deviceIndex 2 with a new two-item list becomes 0; an empty list returns
        // earlier and leaves the previous content on screen.
        if (list.size <= deviceIndex) deviceIndex = 0

        // The switch button only makes sense with more than one device.
        requireView().findViewById<ImageView>(R.id.btn_change_device).setVisibleOrGone(list.size > 1)
        val item = list[deviceIndex]
        requireView().findViewById<TextView>(R.id.tv_device_title).text = "设备：" + "${item.model}（${if (item.model.equals("K2", true)) "无线" else "有线"}）${item.name}"

        requireView().findViewById<TextView>(R.id.tv_alarm_msg).text = item.alarm_msg ?: ""
        // The alarm row is shown only when alarm_msg is neither null nor empty.
        if (!TextUtils.isEmpty(item.alarm_msg))
            requireView().findViewById<LinearLayout>(R.id.ll_alarm).setVisibleOrGone(true)
        else
            requireView().findViewById<LinearLayout>(R.id.ll_alarm).setVisibleOrGone(false)

        // on_line is a nullable flag; null shows "-" on a white background in place of the online
        // or offline drawable.
        when {
            item.on_line == true -> {
                requireView().findViewById<TextView>(R.id.tv_device_online_type).text = "在线"
                requireView().findViewById<TextView>(R.id.tv_device_online_type)
                    .setBackgroundResource(R.drawable.bg_device_state_online)
            }
            item.on_line == false -> {
                requireView().findViewById<TextView>(R.id.tv_device_online_type).text = "离线"
                requireView().findViewById<TextView>(R.id.tv_device_online_type)
                    .setBackgroundResource(R.drawable.bg_device_state_offline)
            }
            else -> {
                requireView().findViewById<TextView>(R.id.tv_device_online_type).text = "-"
                requireView().findViewById<TextView>(R.id.tv_device_online_type)
                    .setBackgroundColor(Color.WHITE)
            }
        }

        // The address row is filled in AMapHelper's callback with the position converted to a
        // LatLng, or with null when there is no position.
        AMapHelper.getAddByLatlng(item.position?.toLatlng(), {
            lastLocationVH.setContent(it)
        })

        // Each timestamp is wrapped in a Date and formatted with FORMAT_CN_LONG2; a null value or
        // any exception during formatting shows "-". The two times below follow the same pattern.
        val positionTime: String = try {
            item.position_time?.let {
                DateUtil.date2str(Date(it), DateUtil.FORMAT_CN_LONG2)
            } ?: "-"
        } catch (e: Exception) {
            "-"
        }
        locationTimeVH.setContent(positionTime)

        val startParkingTime = try {
            item.start_parking_time?.let {
                DateUtil.date2str(Date(it), DateUtil.FORMAT_CN_LONG2)
            } ?: "-"
        } catch (e: Exception) {
            "-"
        }
        driveStateVH.setContent(startParkingTime)

        val reportTime: String = try {
            item.report_time?.let {
                DateUtil.date2str(Date(it), DateUtil.FORMAT_CN_LONG2)
            } ?: "-"
        } catch (e: Exception) {
            "-"
        }
        reportTimeVH.setContent(reportTime)
    }


    //去搜车
    fun toPursueVehicle(activity: BaseActivity) {
        if (data.isNullOrEmpty()) {
            ToastUtil.showShortToast("无法获取车辆位置")
            return
        }
        // Uses the same reset as setContent, because deviceIndex can outlast a shorter list.
        if (data!!.size <= deviceIndex) deviceIndex = 0
        val position = data!![deviceIndex].position?.toLatlng()
        val title = data!![deviceIndex].name
        // A missing name or position shows the same toast as a missing list.
        if (title == null || position == null) {
            ToastUtil.showShortToast("无法获取车辆位置")
        } else {
            PursueVehicleActivity.launch(activity, title, position)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, a later initData draws nothing until setNewData supplies a list again.
        data = null
    }
}
