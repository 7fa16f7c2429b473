/*
 * Fills one item_alarm_msg row per AlarmMsg. A null type, plate or time shows as empty text. A
 * null rule or location shows "-" after its label, so those labelled lines never end blank.
 */
package com.brasaza.app.enterprise.bizaccount.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brasaza.app.enterprise.bizaccount.R
import com.brasaza.app.enterprise.commonbase.modle.AlarmMsg

class MsgAdapter : BaseQuickAdapter<AlarmMsg, BaseViewHolder>(R.layout.item_alarm_msg) {
    override fun convert(helper: BaseViewHolder, item: AlarmMsg) {
        helper.setText(R.id.tv_title, item.alarm_type ?: "")
                .setText(R.id.tv_plat_num, item.plate_number_or_vin ?: "")
                .setText(R.id.tv_alarm_rule, "触发规则：${item.rule_name ?: "-"}")
                .setText(R.id.tv_alarm_location, "报警地点：${item.alarm_location ?: "-"}")
                .setText(R.id.tv_date, item.alarm_time ?: "")
    }
}
