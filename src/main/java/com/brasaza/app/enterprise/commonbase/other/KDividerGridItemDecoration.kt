/*
 * Draws a divider along the right and bottom edges of each grid cell, and reserves the same space
 * in each cell's offsets.
 */
package com.brasaza.app.enterprise.commonbase.other

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * 网格分割线：每个格子的右侧和下方各画一条
 */
class KDividerGridItemDecoration(private val divider: Drawable) : RecyclerView.ItemDecoration() {

    /**
     * At least 1 px, so a drawable with no intrinsic height still leaves a gap.
     */
    private val size get() = maxOf(divider.intrinsicHeight, 1)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, size, size)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // The bar extends size pixels past the right edge to fill the corner. For example,
            // left 0, right 100 and size 2 give x from 0 to 102.
            divider.setBounds(child.left, child.bottom, child.right + size, child.bottom + size)
            divider.draw(c)
            divider.setBounds(child.right, child.top, child.right + size, child.bottom)
            divider.draw(c)
        }
    }
}
