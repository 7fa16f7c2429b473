/*
 * Binds each KeyValue filter option to the checkbox in an item_alarm_filter row, setting only its
 * label text.
 */
package com.brasaza.app.enterprise.bizalarm.adapter

import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brasaza.app.enterprise.bizalarm.R
import com.brasaza.app.enterprise.commonbase.modle.KeyValue

/**
 * 报警缩选
 */
class AlarmFilterAdapter : BaseQuickAdapter<KeyValue, BaseViewHolder>(R.layout.item_alarm_filter) {

    override fun convert(helper: BaseViewHolder, item: KeyValue) {
        val cbItem = helper.getView<CheckBox>(R.id.cb_item)
        // Removes every "报警" from the label, so only the remaining wording shows; a null value
        // passes null to the checkbox text.
        cbItem.text = item.value?.replace("报警", "")
    }

}
