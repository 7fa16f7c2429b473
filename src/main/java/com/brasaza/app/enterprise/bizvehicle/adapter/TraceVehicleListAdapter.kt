/*
 * Fills one row of a vehicle list for each VehicleList item: plate or VIN, share marker, group,
 * driver or owner contact, the position and report times, an online dot and a drive-state badge.
 * The online flag is computed once in convert and sets both the dot color and whether the badge
 * shows. The parking flag then styles the badge. Blank text falls back to "-" through
 * filterEmptyText, and a time that is null or not above zero also shows "-".
 */
package com.brasaza.app.enterprise.bizvehicle.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brasaza.app.enterprise.baselibrary.extension.setVisibleOrGone
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.commonbase.modle.VehicleList
import com.brasaza.app.enterprise.commonbase.util.DateUtil
import com.brasaza.app.enterprise.tlwidget.CircleTextView

import java.util.Date

class TraceVehicleListAdapter : BaseQuickAdapter<VehicleList, BaseViewHolder>(R.layout.item_trace_vehicle_list) {

    override fun convert(helper: BaseViewHolder, item: VehicleList) {
        // A null or blank plate falls back to the VIN, and that becomes "-" when it is blank as
        // well.
        helper.setText(R.id.tv_vehicle_num, if (item.plate_number.isNullOrBlank()) filterEmptyText(item.vin) else item.plate_number)
        //是否分享
        helper.getView<View>(R.id.fl_share_position).setVisibleOrGone(item.is_share)
        //车队组
        helper.setText(R.id.tv_group, filterEmptyText(item.vehicle_group?.name))
        //司机信息
        helper.setText(R.id.tv_contact, if (!TextUtils.isEmpty(item.driver_name))
                "司机：${filterEmptyText(item.driver_name)}  ${item.driver_phone ?: ""}"
            else
                "车主：${filterEmptyText(item.vehicle_owner)}  ${item.vehicle_owner_phone ?: ""}"
        )
        //位置
        helper.setText(R.id.tv_location_time, "定位时间：" + (if (item.position_time != null && (item.position_time ?: 0L) > 0L)
            DateUtil.date2str(Date(item.position_time!!), DateUtil.FORMAT_CN_LONG2) ?: ""
        else
            "-")
        )
        //汇报时间
        helper.setText(R.id.tv_report_time, "报告时间：" + (if (item.report_time != null && (item.report_time ?: 0L) > 0L)
            DateUtil.date2str(Date(item.report_time!!), DateUtil.FORMAT_CN_LONG2) ?: ""
        else
            "-")
        )
        //在线状态
        val isOnline = item.online_type == "online"
        // Only the exact string "online" counts as online. Null or any other value gives the grey
        // dot and hides the drive-state badge below.
        helper.getView<CircleTextView>(R.id.tv_online_state).setCtBackgroundColor(ContextCompat.getColor(mContext,
                if (isOnline) R.color.green else R.color.gray_C0CFE4))
        //行驶状态
        val tvDriveState = helper.getView<TextView>(R.id.tv_drive_state)
        //离线时的车辆直接隐藏行驶状态
        tvDriveState.setVisibleOrGone(isOnline)
        //行驶状态
        when {
            // parking is nullable. True gives the stop badge, false gives the driving badge, and
            // null hides the badge even when online. Both styled branches set background, color
            // and text, so a recycled view keeps nothing from an earlier item.
            item.parking == true -> {
                tvDriveState.setBackgroundResource(R.drawable.bg_drive_state_stop)
                tvDriveState.setTextColor(ContextCompat.getColor(mContext, R.color.yellow_FF9111))
                tvDriveState.text = if (item.stop_time.isNullOrBlank()) "停车" else "停车(${item.stop_time})"
            }
            item.parking == false -> {
                tvDriveState.setBackgroundResource(R.drawable.bg_drive_state_driving)
                tvDriveState.setTextColor(ContextCompat.getColor(mContext, R.color.blue_5993D4))
                tvDriveState.text = "行驶"
            }
            else -> tvDriveState.setVisibleOrGone(false)
        }
    }

    /**
     * Returns "-" for null, empty or whitespace-only input, so "  " becomes "-"; any other string
     * comes back unchanged.
     */
    private fun filterEmptyText(origin: String?): String {
        return if (origin.isNullOrBlank()) "-" else origin!!
    }
}
