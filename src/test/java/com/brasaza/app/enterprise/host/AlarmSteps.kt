package com.brasaza.app.enterprise.host

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.amap.api.location.AMapLocationClient
import com.amap.api.maps.MapView
import com.amap.api.maps.model.Marker

import cn.qqtheme.framework.widget.WheelView

import com.brasaza.app.enterprise.activity.MainActivity
import com.brasaza.app.enterprise.baselibrary.net.util.TicketUtil
import com.brasaza.app.enterprise.tlmap.util.AMapHelper

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.time.Duration

/** Steps of the alarm and statistics jobs that Host does not take. */
object AlarmSteps {

    inline fun <reified T : Fragment> page(main: MainActivity): View =
        main.supportFragmentManager.fragments.first { it is T }.requireView()

    /** On the wheel picker shown, turns each wheel to its item in [items], then taps 确定. */
    fun pick(vararg items: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val wheels = mutableListOf<WheelView>()
        fun walk(view: View) {
            if (view is WheelView) wheels += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(dialog.window!!.decorView)
        items.forEachIndexed { i, item ->
            val index = wheels[i].items.indexOf(item)
            check(index >= 0) { "no $item on wheel $i: ${wheels[i].items}" }
            wheels[i].selectedIndex = index
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.idle()
    }

    /** The text of each row of the list [list], in order. */
    fun rows(list: RecyclerView): List<String> = (0 until list.childCount).map { i ->
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (j in 0 until view.childCount) walk(view.getChildAt(j))
        }
        walk(list.getChildAt(i))
        texts.joinToString(" ")
    }.filter { it.isNotEmpty() }

    /** A finger taps [view] at ([x], [y]) of it (a tap that a touch listener sees). */
    fun touch(view: View, x: Float = 1f, y: Float = 1f) {
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        }
        Host.idle()
    }

    /** Taps [marker] where the map [under] shows it. */
    fun tapMarker(under: View, marker: Marker) {
        fun find(view: View): MapView? = view as? MapView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        val map = find(under)!!
        val point = map.map.projection.toScreenLocation(marker.position)
        touch(map, point.x.toFloat(), point.y.toFloat() - 4)
    }

    /** The text of the dialog on screen (title, message, buttons). */
    fun dialogText(): List<String> {
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog == null || !dialog.isShowing) return emptyList()
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(dialog.window!!.decorView)
        return texts
    }
}
