/*
 * Binds a circular fence row made of a drive-in switch and a drive-out switch, each with a status
 * image, plus add and reduce buttons and a radius label. The init block sets both images from the
 * switches' starting state. setData loads an Enclosure into the switches and label, and
 * initListener forwards clicks and switch changes to caller lambdas. Both images are refreshed
 * after setData runs and after either switch listener fires.
 */
package com.brasaza.app.enterprise.bizalarm.viewholder

import android.annotation.SuppressLint
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.brasaza.app.enterprise.bizalarm.R
import com.brasaza.app.enterprise.commonbase.modle.Enclosure
import com.brasaza.app.enterprise.commonbase.util.CommonBaseUtil
import com.brasaza.app.enterprise.tlwidget.switchbtn.SwitchButton

class FencingCircleVH(val view: View) {
    init {
        setDriveInOutImg()
    }

    fun initListener(
            onAddClick: () -> Unit = {},
            onReduceClick: () -> Unit = {},
            onDriveInChange: (Boolean) -> Unit = {},
            onDriveOutChange: (Boolean) -> Unit = {}
    ): FencingCircleVH {
        view.findViewById<ImageView>(R.id.iv_fencing_add).setOnClickListener {
            onAddClick()
        }
        view.findViewById<ImageView>(R.id.iv_fencing_reduce).setOnClickListener {
            onReduceClick()
        }
        view.findViewById<SwitchButton>(R.id.switch_drive_in).setOnCheckedChangeListener { _, b ->
            onDriveInChange(b)
            // Redraws both images, not just this switch's, after the callback runs.
            setDriveInOutImg()
        }
        view.findViewById<SwitchButton>(R.id.switch_drive_out).setOnCheckedChangeListener { _, b ->
            onDriveOutChange(b)
            setDriveInOutImg()
        }
        return this
    }

    /**
     * 设置围栏半径
     */
    @SuppressLint("SetTextI18n")
    fun setRadius(radius: Int?): FencingCircleVH {
        val tvRadius = view.findViewById<TextView>(R.id.tv_radius)
        // The radius is treated as metres and shown in km, so 1500 becomes 1.5 before formatting
        // with one decimal, and null shows as 0.
        tvRadius.text = CommonBaseUtil
                .decimalFormat((radius ?: 0) * 1.0 / 1000, 1) + "km"
        return this
    }

    fun setData(data: Enclosure) {
        // A null in or out flag counts as off.
        view.findViewById<SwitchButton>(R.id.switch_drive_in).isChecked = data.`in` == true
        view.findViewById<SwitchButton>(R.id.switch_drive_out).isChecked = data.out == true
        setDriveInOutImg()
        setRadius(data.radius)
    }


    /**
     * The open or closed icon comes from each switch's current checked state, not from any
     * Enclosure.
     */
    private fun setDriveInOutImg() {
        if (view.findViewById<SwitchButton>(R.id.switch_drive_in).isChecked) {
            view.findViewById<ImageView>(R.id.img_enter_status).setImageResource(R.mipmap.ic_fencing_open)
        } else {
            view.findViewById<ImageView>(R.id.img_enter_status).setImageResource(R.mipmap.ic_fencing_close)
        }
        if (view.findViewById<SwitchButton>(R.id.switch_drive_out).isChecked) {
            view.findViewById<ImageView>(R.id.img_out_status).setImageResource(R.mipmap.ic_fencing_open)
        } else {
            view.findViewById<ImageView>(R.id.img_out_status).setImageResource(R.mipmap.ic_fencing_close)
        }
    }
}
