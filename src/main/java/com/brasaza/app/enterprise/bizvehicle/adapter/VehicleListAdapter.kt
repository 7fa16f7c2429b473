/*
 * Binds VehicleList items to rows of a vehicle list: brand photo from item.photo, group, share
 * marker, plate or VIN, contact, the position and report times, an online dot and a drive-state
 * badge. Nulls mostly fall back through the elvis operator, so a blank but non-null driver name or
 * VIN is shown as it is. A time that is null, zero or negative shows "-". The online flag decides
 * the dot color and whether the badge appears, and parking then styles the badge.
 */
package com.brasaza.app.enterprise.bizvehicle.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brasaza.app.enterprise.baselibrary.extension.loadUrl
import com.brasaza.app.enterprise.baselibrary.extension.setVisibleOrGone
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.commonbase.modle.VehicleList
import com.brasaza.app.enterprise.commonbase.util.DateUtil
import com.brasaza.app.enterprise.tlwidget.CircleTextView

import java.util.Date

class VehicleListAdapter : BaseQuickAdapter<VehicleList, BaseViewHolder>(R.layout.item_vehicle_list) {

    override fun convert(helper: BaseViewHolder, item: VehicleList) {
        helper.getView<ImageView>(R.id.iv_vehicle_brand).loadUrl(item.photo)
        //车队组
        helper.setText(R.id.tv_group, item.vehicle_group?.name ?: "-")
        // The text above is "-" for a null name, but a null or blank name hides the label here, so
        // that dash is never visible.
        helper.getView<View>(R.id.tv_group).setVisibleOrGone(!item.vehicle_group?.name.isNullOrBlank())
        //是否分享
        helper.getView<View>(R.id.fl_share_position).setVisibleOrGone(item.is_share)

        // A blank plate falls back to the VIN, and to "-" only when the VIN is null. An empty VIN
        // gives an empty field.
        helper.setText(R.id.tv_vehicle_num, if (item.plate_number.isNullOrBlank()) item.vin ?: "-" else item.plate_number)


        //司机信息
        helper.setText(R.id.tv_contact, if (!TextUtils.isEmpty(item.driver_name))
                "司机：${item.driver_name ?: ""}  ${item.driver_phone ?: ""}"
            else
                "车主：${item.vehicle_owner ?: "-"}  ${item.vehicle_owner_phone ?: ""}"
        )
        //位置
        helper.setText(
            R.id.tv_location_time, "定位时间：" + if (item.position_time != null && (item.position_time ?: 0L) > 0L)
            DateUtil.date2str(Date(item.position_time!!), DateUtil.FORMAT_CN_LONG2) ?: ""
        else
            "-"
        )
        //汇报时间
        helper.setText(
            R.id.tv_report_time, "报告时间：" + if (item.report_time != null && (item.report_time ?: 0L) > 0L)
            DateUtil.date2str(Date(item.report_time!!), DateUtil.FORMAT_CN_LONG2) ?: ""
        else
            "-"
        )
        //在线状态
        val isOnline = item.online_type == "online"
        // Online means online_type equals exactly "online". It picks the green or grey dot here
        // and then decides whether the badge is shown at all.
        helper.getView<CircleTextView>(R.id.tv_online_state).setCtBackgroundColor(
            ContextCompat.getColor(
                mContext,
                if (isOnline) R.color.green else R.color.gray_C0CFE4
            )
        )
        //行驶状态
        val tvDriveState = helper.getView<TextView>(R.id.tv_drive_state)
        //离线时的车辆直接隐藏行驶状态
        tvDriveState.setVisibleOrGone(isOnline)
        //行驶状态
        when {
            // A null parking value hides the badge. True appends a non-blank stop_time in
            // brackets, so stop_time "5" gives "停车(5)".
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
}
