/*
 * Builds a POI info window that shows the item's title and a navigation button. Marker typing and
 * the untyped fallback are handled by BaseWindowAdapter before getContentView runs.
 */
package com.brasaza.app.enterprise.tlmap.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.tlmap.R
import com.brasaza.app.enterprise.tlmap.model.MarkerItem
import com.brasaza.app.enterprise.tlmap.util.AMapHelper
import com.brasaza.app.enterprise.tlmap.util.NavUtil

/**
 * context defaults to the global application context, which is also what NavUtil.toNavPage
 * receives on click.
 */
class GasPOIWindowAdapter(
    private val map: AMap,
    private val context: Context = GlobalContextProvider.globalContext
) : BaseWindowAdapter(context, map) {
    override fun getContentView(marker: Marker, item: MarkerItem): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.view_poi_info_window, null)
        val tvTitle = contentView.findViewById<TextView>(R.id
            .tv_title)
        val tvNavBtn = contentView.findViewById<TextView>(R.id
            .tv_nav_btn)
        tvTitle.text = item.title
        tvNavBtn.setOnClickListener {
            // The current location is fetched at click time, and the destination is the marker's
            // position captured in this closure.
            NavUtil.toNavPage(context, AMapHelper.getCurrentLocation(), marker.position)
        }
        return contentView
    }
}
