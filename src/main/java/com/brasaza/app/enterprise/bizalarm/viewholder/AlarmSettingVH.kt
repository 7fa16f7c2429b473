/*
 * Binds one alarm setting row by filling a title and a content text and driving an on/off switch.
 * Each setter looks its child view up by id and returns the holder, so calls can be chained. A tap
 * only reports the wanted state, and the switch is changed later by setChangeSuccess or setCheck.
 */
package com.brasaza.app.enterprise.bizalarm.viewholder

import android.view.MotionEvent
import android.view.View
import android.widget.TextView

import com.brasaza.app.enterprise.bizalarm.R
import com.brasaza.app.enterprise.tlwidget.switchbtn.SwitchButton

class AlarmSettingVH(val view: View) {


    fun setTitle(title: String): AlarmSettingVH {
        val tv = view.findViewById<TextView>(R.id.tv_title)
        tv.text = title
        return this
    }

    fun setContet(content: String): AlarmSettingVH {
        val tv = view.findViewById<TextView>(R.id.tv_content)
        tv.text = content
        return this
    }

    fun setListener(onSwitchChange: (Boolean) -> Unit): AlarmSettingVH {
        val sw = view.findViewById<SwitchButton>(R.id.switch_open_close)
        // On release, the opposite of the current state is passed as the wanted value, so a switch
        // that is off reports true. Returning true consumes ACTION_UP so the switch's own handler
        // never sees it, while other actions return false and still reach it.
        sw.setOnTouchListener {_,event->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    onSwitchChange(!view.findViewById<SwitchButton>(R.id.switch_open_close).isChecked)
                    true
                }
                else -> {
                    false
                }
            }
        }
        return this
    }

    fun setChangeSuccess(): AlarmSettingVH {
        val sw = view.findViewById<SwitchButton>(R.id.switch_open_close)
        // Flips whatever state is shown, so calling it twice restores the original.
        sw.isChecked = !view.findViewById<SwitchButton>(R.id.switch_open_close).isChecked
        return this
    }

    fun setCheck(checked: Boolean): AlarmSettingVH {
        val sw = view.findViewById<SwitchButton>(R.id.switch_open_close)
        sw.isChecked = checked
        return this
    }
}
