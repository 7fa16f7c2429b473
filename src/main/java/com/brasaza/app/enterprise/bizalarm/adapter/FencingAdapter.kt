/*
 * Lists geofences with a name, a radius and two switches for entry and exit. Switch taps are
 * handled in a touch listener on release. There checkSwitch stops the user from turning off the
 * only enabled direction. Otherwise the matching callback gets the row position and the requested
 * state, and the listener never sets isChecked itself. Edit and delete taps go through the base
 * adapter's child click listeners.
 */
package com.brasaza.app.enterprise.bizalarm.adapter

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brasaza.app.enterprise.bizalarm.R
import com.brasaza.app.enterprise.commonbase.modle.Enclosure
import com.brasaza.app.enterprise.commonbase.util.AlertDialogUtil
import com.brasaza.app.enterprise.commonbase.util.CommonBaseUtil
import com.brasaza.app.enterprise.tlwidget.switchbtn.SwitchButton

/**
 * 围栏管理
 */
class FencingAdapter : BaseQuickAdapter<Enclosure, BaseViewHolder>(R.layout.item_fencing) {

    /**
     * Callback for the entry switch. Its Boolean is the state being requested, the inverse of the
     * switch's current isChecked; the exit callback below follows the same rule.
     */
    var onDriveInClick: ((position: Int, isInChecked: Boolean) -> Unit)? = null
    var onDriveOutClick: ((position: Int, isOutChecked: Boolean) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: Enclosure) {
        // The radius is divided by 1000 before it is formatted as km, so 2500 becomes 2.5; a null
        // radius counts as 0.
        helper.setText(R.id.tv_title, item.fence_name)
            .setText(R.id.tv_radius, "半径：${CommonBaseUtil.decimalFormat((item.radius ?: 0) * 1.0 / 1000, 1)}km")

        val switchBtnDriveIn = helper.getView<SwitchButton>(R.id.switch_drive_in)
        switchBtnDriveIn.isChecked = item.`in` == true
        switchBtnDriveIn.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                var consume = false
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        // Returning true for ACTION_UP keeps the release from reaching the
                        // switch's own touch handling. Applying the change is left to the owner of
                        // the callback.
                        consume = true
                        val driveOutCb = helper.getView<View>(R.id.switch_drive_out) as SwitchButton
                        // layoutPosition is read at release time, so a recycled holder reports the
                        // row it currently shows.
                        if (checkSwitch(switchBtnDriveIn, driveOutCb)) onDriveInClick?.invoke(helper.layoutPosition, !switchBtnDriveIn.isChecked)
                    }
                }
                return consume
            }
        })

        val switchBtnDriveOut = helper.getView<SwitchButton>(R.id.switch_drive_out)
        switchBtnDriveOut.isChecked = item.out == true
        switchBtnDriveOut.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                var consume = false
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        consume = true
                        val driveInCb = helper.getView<View>(R.id.switch_drive_in) as SwitchButton
                        if (checkSwitch(switchBtnDriveOut, driveInCb)) onDriveOutClick?.invoke(helper.layoutPosition, !switchBtnDriveOut.isChecked)
                    }
                }
                return consume
            }
        })

        helper.addOnClickListener(R.id.tv_edit)
            .addOnClickListener(R.id.tv_delete)
    }

    /**
     * 校验开关按钮
     */
    private fun checkSwitch(currentSwitch: SwitchButton, otherSwitch: SwitchButton): Boolean {
        // Example: entry is on, exit is off, and the user taps entry. Turning entry off would
        // leave neither enabled, so a dialog shows and false suppresses the callback. Turning a
        // switch on always passes.
        if (currentSwitch.isChecked && !otherSwitch.isChecked) {
            // The cast requires the adapter's context to be an Activity.
            AlertDialogUtil.show(mContext as Activity, "请至少选择一种状态 [驶入] 或 [驶出] ", cancelText = "", sureText = "知道了")
            return false
        }
        return true
    }

}
