/*
 * Supplies the whole info window for AMap markers: getInfoWindow picks a view from the marker's
 * attached object, and getInfoContents always returns null. Markers carrying a MarkerItem with a
 * type go to the subclass's getContentView. Every other marker gets a generic window that shows
 * its reverse-geocoded address once the lookup returns.
 */
package com.brasaza.app.enterprise.tlmap.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.brasaza.app.enterprise.tlmap.R
import com.brasaza.app.enterprise.tlmap.model.MarkerItem
import com.brasaza.app.enterprise.tlmap.util.AMapHelper

abstract class BaseWindowAdapter(
        private val context: Context,
        private val map: AMap
) :
        AMap.InfoWindowAdapter {
    override fun getInfoWindow(marker: Marker): View? {
        val item = marker.`object` as? MarkerItem
        val type = item?.type
        // A wrong or missing object and a null type both take the fallback, so subclasses always
        // receive an item with a non-null type.
        if (item == null || type == null) {
            val contentView = LayoutInflater.from(context).inflate(R.layout.view_base_info_window, null)
            val tvTitle = contentView.findViewById<TextView>(R.id
                    .tv_title)
            tvTitle.text = "地址加载中..."
            AMapHelper.getAddByLatlng(marker.position, {
                tvTitle.text = it
            })
            return contentView
        }
        return getContentView(marker, item)
    }

    abstract fun getContentView(marker: Marker, item: MarkerItem): View

    override fun getInfoContents(marker: Marker?): View? {
        return null
    }
}
