/*
 * Builds the info window for typed map markers, choosing colours, text and the action button by
 * the item's MarkerType. Alarm markers show the stored content and open a detail screen by item
 * id. Frequent markers show an address fetched asynchronously and start navigation.
 * BaseWindowAdapter handles markers without a typed MarkerItem before this code is reached.
 */
package com.brasaza.app.enterprise.tlmap.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.tlmap.R
import com.brasaza.app.enterprise.tlmap.model.MarkerItem
import com.brasaza.app.enterprise.tlmap.model.MarkerType
import com.brasaza.app.enterprise.tlmap.util.AMapHelper
import com.brasaza.app.enterprise.tlmap.util.NavUtil

/**
 * context defaults to the global application context, which is used for inflation and colour
 * lookup.
 */
class AlarmWindowAdapter(
    private val map: AMap,
    private val context: Context = GlobalContextProvider.globalContext
) : BaseWindowAdapter(context, map) {
    override fun getContentView(marker: Marker, item: MarkerItem): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.view_alarm_info_window, null)
        val tvTitle = contentView.findViewById<TextView>(R.id
            .tv_title)
        val tvContent = contentView.findViewById<TextView>(R.id
            .tv_content)
        val tvNavBtn = contentView.findViewById<TextView>(R.id
            .tv_nav_btn)
        tvTitle.text = item.title
        // Other types get only the title. The content text and the button keep the layout's
        // defaults, and the button gets no click handler.
        when (item.type) {
            MarkerType.ALARM -> {
                tvContent.text = item.content
                tvTitle.setTextColor(Color.parseColor("#FF4649"))
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.home_num))

                tvNavBtn.setBackgroundColor(Color.WHITE)
                tvNavBtn.setTextColor(ContextCompat.getColor(tvNavBtn.context, R.color.blue))
                tvNavBtn.text = "详情"
                tvNavBtn.setOnClickListener {
                    ARouterHelper.toAlarmDetailActivity(item.id)
                }
            }
            MarkerType.FREQUENT -> {
                // The placeholder stays until AMapHelper.getAddByLatlng calls back. The callback
                // then overwrites the text in this view, which has already been returned.
                tvContent.text = "地址加载中..."
                tvTitle.setTextColor(Color.parseColor("#919191"))
                tvContent.setTextColor(ContextCompat.getColor(context, R.color.title_text))
                AMapHelper.getAddByLatlng(marker.position, {
                    tvContent.text = it
                })
                tvNavBtn.setBackgroundResource(R.drawable.bg_nav_btn)
                tvNavBtn.setTextColor(ContextCompat.getColor(tvNavBtn.context, R.color.white))
                tvNavBtn.text = "导航"
                tvNavBtn.setOnClickListener {
                    // The current location is read when the button is tapped, not when the window
                    // is built, so navigation starts from where the user is at click time.
                    tvNavBtn.context.let { NavUtil.toNavPage(it, AMapHelper.getCurrentLocation(), marker.position) }
                }
            }
            else -> {
            }
        }
        return contentView
    }
}
