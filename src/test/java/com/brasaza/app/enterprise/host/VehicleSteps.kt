package com.brasaza.app.enterprise.host

import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.brasaza.app.enterprise.activity.MainActivity
import com.brasaza.app.enterprise.baselibrary.net.util.TicketUtil
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import com.brasaza.app.enterprise.tlmap.util.AMapHelper
import com.brasaza.app.enterprise.commonbase.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.flyco.tablayout.SlidingTabLayout
import com.amap.api.maps.CoordinateConverter
import com.amap.api.maps.model.LatLng
import com.google.gson.JsonElement
import com.google.gson.JsonParser

import okhttp3.OkHttpClient
import okhttp3.Request

import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Steps of the vehicle screens: lists with tabs, search bars, rows. */
object VehicleSteps {

    /** The titles of the tabs [tabs] shows. */
    fun tabTitles(tabs: SlidingTabLayout): List<String> =
        (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString().trim() }

    /** Waits until the tabs read [titles]. */
    fun waitForTabs(tabs: SlidingTabLayout, vararg titles: String) =
        check(Host.waitFor { tabTitles(tabs) == titles.toList() }) { "tabs ${tabTitles(tabs)}, not ${titles.toList()}" }

    /** The list fragments of [activity] (or of [parent]) in page order. */
    inline fun <reified T : Fragment> pages(activity: FragmentActivity, parent: Fragment? = null): List<T> =
        (parent?.childFragmentManager ?: activity.supportFragmentManager).fragments.filterIsInstance<T>()

    private fun recycler(page: Fragment): RecyclerView = page.requireView().findViewById(R.id.recycler_view)

    /** What the rows of a list page show in [textId], as far as loaded (paging included). */
    fun rows(page: Fragment, textId: Int): List<String> {
        @Suppress("UNCHECKED_CAST")
        val adapter = recycler(page).adapter as BaseQuickAdapter<Any, BaseViewHolder>
        return (0 until adapter.data.size).map { i ->
            val holder = adapter.createViewHolder(recycler(page), adapter.getItemViewType(i + adapter.headerLayoutCount))
            adapter.onBindViewHolder(holder, i + adapter.headerLayoutCount)
            holder.itemView.findViewById<TextView>(textId).text.toString()
        }
    }

    /** Scrolls the list to its end and waits until no later page comes. */
    fun scrollToEnd(page: Fragment) {
        val list = recycler(page)
        for (i in 0 until 10) {
            val before = list.adapter!!.itemCount
            list.scrollToPosition(before - 1)
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 800)
            Host.waitFor(1500) { false }
            if (list.adapter!!.itemCount == before && !list.isLayoutRequested) break
        }
    }

    /** Pulls the list down to refresh. */
    fun pullToRefresh(page: Fragment) {
        // A list pulls down from its top.
        recycler(page).scrollToPosition(0)
        Host.idle()
        Host.pull(page.requireView().findViewById(R.id.swipe_refresh_layout))
    }

    /** Types [text] into the search bar under [root] and taps its search button (an empty text just clears it). */
    fun search(root: View, text: String) {
        root.findViewById<EditText>(R.id.et_query).setText(text)
        Host.idle()
        if (text.isNotEmpty()) Host.tap(root.findViewById(R.id.tv_right))
    }

    fun title(activity: Activity): String = activity.findViewById<TextView>(R.id.tv_title_bar_title).text.toString()

    /** Another user's phone: [login]'s ticket. */
    fun ticketOf(login: String): String = Host.api.state().newTicket(Host.api.state().userByLogin(login))

    /** A GET by another client of the API, with [ticket]: the answer's data. */
    fun apiGet(path: String, ticket: String): JsonElement {
        val request = Request.Builder().url(Host.api.baseUrl() + path.removePrefix("/")).header("cookie", "ticket=$ticket").build()
        return OkHttpClient().newCall(request).execute().use { JsonParser.parseString(it.body()!!.string()).asJsonObject.get("data") }
    }

    /** The map point that GPS coordinates [lat], [lng] are drawn at. */
    fun onMap(lat: Double, lng: Double): LatLng =
        CoordinateConverter(RuntimeEnvironment.getApplication()).from(CoordinateConverter.CoordType.GPS).coord(LatLng(lat, lng)).convert()
}
