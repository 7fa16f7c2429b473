/*
 * Adds a fixed pixel gap above or below each RecyclerView item, but only while the adapter has
 * more than one item.
 */
package com.brasaza.app.enterprise.baselibrary.other

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SpaceItemDecoration @JvmOverloads constructor(  private val space: Int, private val isTopDecoration: Boolean = false) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // With no adapter, or with a single item, outRect is left alone and no spacing is added.
        parent.adapter?.run {
            if (itemCount > 1) {
                if (isTopDecoration) {
                    outRect.top = space
                } else {
                    outRect.bottom = space
                }
            }
        }
    }
}
