/*
 * Shows the details of one alarm in a fragment. setData keeps the latest non-null AlarmDetail and
 * draws it at once only when the view is ready; otherwise initData draws the stored value.
 * setContent fills the header, alarm type, alarm location and alarm time, then checks the status
 * key. An unhandled alarm shows live position info and the deal button; any other status shows the
 * deal result, handler and handling time instead. A button collapses or expands the scroll area
 * and swaps its arrow icon, and two other buttons read the stored data at click time.
 */
package com.brasaza.app.enterprise.bizalarm.fragment

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import com.brasaza.app.enterprise.baselibrary.extension.setVisibleOrGone
import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizalarm.R
import com.brasaza.app.enterprise.bizalarm.activity.DealAlarmActivity
import com.brasaza.app.enterprise.bizalarm.constant.AlarmStatus
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.modle.AlarmDetail
import com.brasaza.app.enterprise.commonbase.modle.Position
import com.brasaza.app.enterprise.commonbase.util.DateUtil
import com.brasaza.app.enterprise.commonbase.viewholder.VehicleDetailItemVH
import com.brasaza.app.enterprise.tlmap.extension.toLatlng
import com.brasaza.app.enterprise.tlmap.util.AMapHelper
import java.util.Date

class AlarmDetailFragment : BaseFragment() {
    /**
     * These holders look up their views in the current view on each use, so a rebuilt view gets
     * its own. view!! throws if that happens before the fragment's view exists, so touch them only
     * from initView onward.
     */
    private val alarmLocationVH: VehicleDetailItemVH get() = VehicleDetailItemVH(view!!.findViewById(R.id.item_alarm_location))
    private val alarmTimeVH: VehicleDetailItemVH get() = VehicleDetailItemVH(view!!.findViewById(R.id.item_alarm_time))
    private val lastLocationVH: VehicleDetailItemVH get() = VehicleDetailItemVH(view!!.findViewById(R.id.item_last_location))
    private val locationTimeVH: VehicleDetailItemVH get() = VehicleDetailItemVH(view!!.findViewById(R.id.item_location_time))
    private val reportTimeVH: VehicleDetailItemVH get() = VehicleDetailItemVH(view!!.findViewById(R.id.item_report_time))
    private val dealResultVH: VehicleDetailItemVH get() = VehicleDetailItemVH(view!!.findViewById(R.id.item_deal_result))
    private val dealPersonVH: VehicleDetailItemVH get() = VehicleDetailItemVH(view!!.findViewById(R.id.item_deal_person))
    private val dealTimeVH: VehicleDetailItemVH get() = VehicleDetailItemVH(view!!.findViewById(R.id.item_deal_time))

    /**
     * Holds the last non-null AlarmDetail given to setData. Null never replaces it, and the click
     * handlers read it when clicked, so they always use the newest one.
     */
    private var data: AlarmDetail? = null
    override fun getLayoutResId(): Int =
        R.layout.fragment_alarm_detail

    override fun initView() {
        alarmLocationVH.setTitle("报警位置")
        alarmTimeVH.setTitle("报警时间")
        dealResultVH.setTitle("处理结果")
        dealPersonVH.setTitle("处理人")
        dealTimeVH.setTitle("处理时间")
        lastLocationVH.setTitle("定位位置")
        locationTimeVH.setTitle("定位时间")
        reportTimeVH.setTitle("报告时间")
        // The scroll area starts expanded, and setOpenCloseBtnImg must come after this because it
        // reads this visibility to pick the icon.
        view!!.findViewById<NestedScrollView>(R.id.scrollView).setVisibleOrGone(true)
        setOpenCloseBtnImg()
        view!!.findViewById<ImageView>(R.id.btn_open_close).setOnClickListener {
            // This flips the state: visible becomes gone, and gone or invisible becomes visible.
            // The icon is refreshed after the change.
            view!!.findViewById<NestedScrollView>(R.id.scrollView).setVisibleOrGone(view!!.findViewById<NestedScrollView>(R.id.scrollView).visibility != View.VISIBLE)
            setOpenCloseBtnImg()
        }
        view!!.findViewById<TextView>(R.id.btn_vehicle_detail).setOnClickListener {
            when {
                // A null data and a null vehicle_id both end here with a toast instead of
                // navigation.
                data?.vehicle_id == null -> ToastUtil.showShortToast("暂未获取到车辆信息")
                else -> ARouterHelper.toVehicleDetailActivity(data?.vehicle_id)
            }
        }
        view!!.findViewById<TextView>(R.id.btn_alarm_deal).setOnClickListener {
            // If data or alarm_msg_dto is null, the id is null and the toast is shown.
            val id = data?.alarm_msg_dto?.id
            when {
                id != null -> DealAlarmActivity.launch(activity, id)
                else -> ToastUtil.showShortToast("暂未获取到报警信息")
            }
        }
    }

    override fun initData() {
        // Draws data that setData stored before the view was ready. If setData has not run yet,
        // nothing is drawn here.
        data?.let {
            setContent(it)
        }
    }

    fun setData(data: AlarmDetail?) {
        // A null argument is ignored, so the earlier alarm stays on screen and in data.
        if (data == null) return
        this.data = data
        // If the view is not ready yet, drawing is left to initData, which reads the stored data.
        if (isInitViewOk) {
            setContent(data)
        }
    }

    private fun setContent(data: AlarmDetail) {
        val alarmMsgDto = data.alarm_msg_dto
        view!!.findViewById<TextView>(R.id.tv_device_title).text = when {
            // Blank or missing plate_number falls back to vin, then to "-". For example, plate ""
            // and vin null gives "-". The same "-" appears when alarm_msg_dto itself is null.
            alarmMsgDto?.plate_number.isNullOrBlank() -> alarmMsgDto?.vin ?: "-"
            else -> alarmMsgDto?.plate_number
        }
        view!!.findViewById<TextView>(R.id.item_alarm_type).text = alarmMsgDto?.alarm_type?.value
        alarmLocationVH.setContent(alarmMsgDto?.alarm_location)

        // alarm_time is read as epoch milliseconds. Null, zero or negative values, a null from
        // date2str, and any exception while formatting all show "-".
        val time = try {
            data.alarm_msg_dto?.alarm_time?.let {
                if (it > 0) DateUtil.date2str(Date(it), DateUtil.FORMAT_CN_LONG2) else null
            } ?: "-"
        } catch (e: Exception) {
            "-"
        }
        alarmTimeVH.setContent(time)
        var isDeal = false
        // Only a key equal to NOT_HANDLED.toString() counts as unhandled. A null status or key
        // takes the else branch, so deal info shows and the deal button is hidden.
        when (data.alarm_msg_dto?.status?.key) {
            AlarmStatus.NOT_HANDLED.toString() -> setInTimeInfo(data)
            else -> {
                setDealInfo(data)
                isDeal = true
            }
        }
        // The two panels exclude each other, and the deal button appears only for unhandled
        // alarms.
        view!!.findViewById<LinearLayout>(R.id.ll_in_time_info).setVisibleOrGone(!isDeal)
        view!!.findViewById<LinearLayout>(R.id.ll_deal_info).setVisibleOrGone(isDeal)
        view!!.findViewById<TextView>(R.id.btn_alarm_deal).setVisibleOrGone(!isDeal)
    }

    /**
     * 处理后展示内容
     */
    private fun setDealInfo(data: AlarmDetail) {
        // The online badge is drawn in both branches, so setContent always updates it.
        dealOnLine(data)
        dealResultVH.setContent(data.alarm_msg_dto?.result)
        dealPersonVH.setContent(data.alarm_msg_dto?.transactor)
        // Uses the same rules as the alarm time: a missing or non-positive handling_time, or a
        // failure, gives "-".
        val dealDate = try {
            data.alarm_msg_dto?.handling_time?.let {
                if (it > 0) DateUtil.date2str(Date(it), DateUtil.FORMAT_CN_LONG2) else null
            } ?: "-"
        } catch (e: Exception) {
            "-"
        }
        dealTimeVH.setContent(dealDate)
    }

    /**
     * 处理前展示内容
     * */
    private fun setInTimeInfo(data: AlarmDetail) {
        dealOnLine(data)
        when {
            // If either coordinate is missing, lastLocationVH is not written, so its view keeps
            // any text from an earlier render.
            data.latitude != null && data.longitude != null -> {
                // The address comes back through a callback from the reverse geocoder, so the
                // location text is filled in after this method returns.
                AMapHelper.getAddByLatlng(Position(data.latitude, data.longitude).toLatlng(), {
                    lastLocationVH.setContent(it)
                })
            }
        }
        val locationTime = try {
            when {
                // The time must be positive epoch milliseconds. A null result from date2str, or an
                // exception, also gives "-".
                data.last_positioned_time != null && data.last_positioned_time!! > 0 -> Date(data.last_positioned_time!!).let { DateUtil.date2str(it, DateUtil.FORMAT_CN_LONG2) ?: "-" }
                else -> "-"
            }
        } catch (e: Exception) {
            "-"
        }
        locationTimeVH.setContent(locationTime)
        val reportTime = try {
            when {
                data.report_time != null && data.report_time!! > 0 -> Date(data.report_time!!).let { DateUtil.date2str(it, DateUtil.FORMAT_CN_LONG2) ?: "-" }
                else -> "-"
            }
        } catch (e: Exception) {
            "-"
        }
        reportTimeVH.setContent(reportTime)
    }

    private fun dealOnLine(data: AlarmDetail) {
        when {
            // true shows green "在线" and false shows gray "离线". null shows "-" and sets a white
            // background instead of a text colour, so the text colour from an earlier render
            // stays.
            data.online == true -> {
                view!!.findViewById<TextView>(R.id.tv_device_online_type).text = "在线"
                view!!.findViewById<TextView>(R.id.tv_device_online_type).setTextColor(ContextCompat.getColor(GlobalContextProvider.globalContext, R.color.green))
            }
            data.online == false -> {
                view!!.findViewById<TextView>(R.id.tv_device_online_type).text = "离线"
                view!!.findViewById<TextView>(R.id.tv_device_online_type).setTextColor(ContextCompat.getColor(GlobalContextProvider.globalContext, R.color.gray_C0CFE4))
            }
            else -> {
                view!!.findViewById<TextView>(R.id.tv_device_online_type).text = "-"
                view!!.findViewById<TextView>(R.id.tv_device_online_type).setBackgroundColor(Color.WHITE)
            }
        }
    }

    private fun setOpenCloseBtnImg() {
        when {
            // A down arrow means the area is expanded. Gone or invisible both show the up arrow.
            view!!.findViewById<NestedScrollView>(R.id.scrollView).visibility == View.VISIBLE -> {
                view!!.findViewById<ImageView>(R.id.btn_open_close).setImageResource(R.mipmap.ic_vehicle_detail_arrow_down)
            }
            else -> {
                view!!.findViewById<ImageView>(R.id.btn_open_close).setImageResource(R.mipmap.ic_vehicle_detail_arrow_up)
            }
        }
    }
}
