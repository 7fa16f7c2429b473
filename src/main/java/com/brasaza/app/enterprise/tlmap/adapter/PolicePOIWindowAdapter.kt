/*
 * Builds a POI info window with a title, content, a navigation button and a call button. The call
 * button opens a confirmation dialog through AlertDialogUtil, and the dialog's callback dials
 * through PhoneCallUtil. Because of this, context must be a BaseActivity, and unlike the other
 * adapters this one has no default context.
 */
package com.brasaza.app.enterprise.tlmap.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.brasaza.app.enterprise.baselibrary.net.util.PhoneCallUtil
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.util.AlertDialogUtil
import com.brasaza.app.enterprise.tlmap.R
import com.brasaza.app.enterprise.tlmap.model.MarkerItem
import com.brasaza.app.enterprise.tlmap.util.AMapHelper
import com.brasaza.app.enterprise.tlmap.util.NavUtil

class PolicePOIWindowAdapter(
    private val context: Context,
    private val map: AMap
) : BaseWindowAdapter(context, map) {
    override fun getContentView(marker: Marker, item: MarkerItem): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.view_police_poi_info_window, null)
        val tvTitle = contentView.findViewById<TextView>(R.id
            .tv_title)
        tvTitle.text = item.title

        val tvContent = contentView.findViewById<TextView>(R.id
            .tv_content)
        tvContent.text = item.content

        val tvNavBtn = contentView.findViewById<TextView>(R.id
            .tv_nav_btn)
        tvNavBtn.setOnClickListener {
            NavUtil.toNavPage(context, AMapHelper.getCurrentLocation(), marker.position)
        }

        val tvCallBtn = contentView.findViewById<TextView>(R.id
            .tv_bt_call_police)
        tvCallBtn.setOnClickListener {
            // A null or blank tel falls back to the literal "110", so the dialog always has a
            // number to show and dial.
            var tel = item.tel
            if (tel.isNullOrBlank()) {
                tel = "110"
            }
            // The cast throws ClassCastException when the adapter was built with a context that is
            // not a BaseActivity. The lambda passed here dials tel only from inside the dialog,
            // never directly on tap.
            AlertDialogUtil.show(context as BaseActivity, tel, null, {
                PhoneCallUtil.goDial(context, tel)
            }, false, "报警", null, "呼叫")
        }
        return contentView
    }

}
