/*
 * Hosts a search bar with an optional title, a right-hand action and a filter control. Its public
 * setters look views up through requireView on every call, so they work only after the fragment's
 * view exists. Search input reaches the host through the replaceable onSearch callback, while the
 * setters toggle view groups and wire click handlers.
 */
package com.brasaza.app.enterprise.bizvehicle.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import com.brasaza.app.enterprise.baselibrary.extension.setVisibleOrGone
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.viewholder.SearchViewHolder

class VehicleSearchTitleFragment : BaseFragment() {

    /**
     * Lazy, so the view lookup waits until first use, which initView performs once the layout is
     * inflated.
     */
    private val searchBar by lazy {
        SearchViewHolder(requireView().findViewById(R.id.search_bar))
    }

    override fun getLayoutResId(): Int =
        R.layout.fragment_vehicle_search_title

    override fun initView() {
        // Only the empty case of the first callback is forwarded, and non-empty changes are
        // ignored; the second callback forwards every submitted text.
        searchBar.initListener({
            // 输入被清空时以空关键字重新搜索
            if (it.isEmpty()) {
                this.onSearch(it)
            }
        }) {
            onSearch.invoke(it)
        }
    }

    /**
     * The callback is read at call time, so assigning it after initView still takes effect.
     */
    var onSearch: (text: String) -> Unit = { _ -> }

    fun setRightAndRightClick(title: String, rightClick: () -> Unit) {
        requireView().findViewById<TextView>(R.id.tv_right_title).text = title
        requireView().findViewById<TextView>(R.id.tv_right_title).setOnClickListener {
            rightClick.invoke()
        }
    }

    fun setOnFilterClick(onclick: () -> Unit) {
        val group: Group = requireView().findViewById(R.id.group_filter)
        group.setVisibleOrGone(true)
        requireView().findViewById<ImageView>(R.id.iv_filter).setOnClickListener {
            onclick()
        }
        requireView().findViewById<View>(R.id.btn_filter).setOnClickListener {
            onclick()
        }
    }

    fun setTitle(title: String?): VehicleSearchTitleFragment {
        requireView().findViewById<TextView>(R.id.tv_title).text = title
        val group: Group = requireView().findViewById(R.id.group_title)
        group.setVisibleOrGone(!(title.isNullOrBlank()))
        return this
    }
}
