/*
 * Renders one alarm record per row: the vehicle identifier, alarm type, formatted alarm time,
 * location, handling status and an online indicator. The owner sets isNotHandled before binding;
 * when it is true the status label is hidden, and otherwise the status key picks the label's text
 * and color. Missing fields fall back to a placeholder or to empty text.
 */
package com.brasaza.app.enterprise.bizalarm.adapter

import android.graphics.Color
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brasaza.app.enterprise.baselibrary.extension.setVisibleOrGone
import com.brasaza.app.enterprise.bizalarm.R
import com.brasaza.app.enterprise.commonbase.modle.AlarmList
import com.brasaza.app.enterprise.commonbase.util.DateUtil
import com.brasaza.app.enterprise.tlwidget.CircleTextView
import java.util.Date

/**
 * 报警管理适配器
 */
class AlarmListAdapter : BaseQuickAdapter<AlarmList, BaseViewHolder>(R.layout.item_alarm_list) {

    // 是否是待处理告警
    var isNotHandled: Boolean = false

    override fun convert(helper: BaseViewHolder?, item: AlarmList?) {
        if (helper == null || item == null) return
        // A null or blank plate number falls back to the VIN, and then to "-" when the VIN is null
        // too.
        helper.setText(R.id.tv_vehicle_num, if (item.plate_number.isNullOrBlank()) item.vin ?: "-" else item.plate_number)
        helper.setText(R.id.tv_alarm_type, item.alarm_type?.value ?: "")
        // 无报警时间时不显示，时间无效时显示 "-"
        helper.setText(R.id.tv_alarm_time, item.alarm_time?.let {
            // Zero or negative timestamps count as invalid; positive ones are passed to Date as
            // epoch milliseconds.
            if (it > 0) {
                val date = Date(it)
                "报警时间：" + (DateUtil.date2str(date, DateUtil.FORMAT_CN_LONG2) ?: "")
            } else {
                "报警时间：-"
            }
        } ?: "")
        helper.setText(R.id.tv_alarm_location, "报警位置：" + (item.location ?: "-"))
        val tvAlarmState = helper.getView<TextView>(R.id.tv_alarm_state)
        if (isNotHandled) {
            tvAlarmState.setVisibleOrGone(false)
        } else {
            tvAlarmState.setVisibleOrGone(true)
            // Only keys "0" and "1" set the label's text and color; any other key, or a null
            // status, leaves the view as it is.
            when (item.status?.key) {
                "0" -> {
                    tvAlarmState.text = "待处理"
                    tvAlarmState.setTextColor(ContextCompat.getColor(mContext, R.color.blue))
                }
                "1" -> {
                    tvAlarmState.text = "已处理"
                    tvAlarmState.setTextColor(Color.parseColor("#585858"))
                }
            }
        }
        // Any online_type other than exactly "online", including null, gives the gray indicator.
        val isOnLine = item.online_type == "online" // 是否在线
        val imgOnlineStatus = helper.getView<CircleTextView>(R.id.tv_online_state)
        imgOnlineStatus.setCtBackgroundColor(ContextCompat.getColor(mContext, if (isOnLine) R.color.green else R.color.gray_C0CFE4))
    }

}
