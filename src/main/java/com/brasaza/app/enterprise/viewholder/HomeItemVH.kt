/*
 * Wraps one inflated item view and fills its title, description, number, icon and click action
 * through setters that each return the same holder, so calls can be chained. Every setter looks up
 * its child view by id on each call. The number view gets its typeface once, when the holder is
 * built.
 */
package com.brasaza.app.enterprise.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.baselibrary.extension.setVisibleOrGone
import com.brasaza.app.enterprise.tlwidget.util.TtfUtil

class HomeItemVH(val view: View) {

    init {
        view.findViewById<TextView>(R.id.tv_num).typeface = TtfUtil.getTypeFace()
    }

    fun setTitle(title: String): HomeItemVH {
        view.findViewById<TextView>(R.id.tv_title).text = title
        return this
    }

    fun setContent(content: String): HomeItemVH {
        view.findViewById<TextView>(R.id.tv_des).text = content
        return this
    }

    fun setNum(num: String?): HomeItemVH {
        var content = "0"
        // A null, blank or literal "null" value in any letter case falls back to "0", so
        // setNum("NULL") shows 0.
        if (num != null && num.isNotBlank() && num.toLowerCase() != "null") {
            content = num
        }
        view.findViewById<TextView>(R.id.tv_num).text = content
        return this
    }

    fun setIcon(iconID: Int): HomeItemVH {
        view.findViewById<ImageView>(R.id.iv_icon).setImageResource(iconID)
        return this
    }

    /**
     * Hides the number and shows msg in its place; no setter here brings the number back, so a
     * reused view keeps this state.
     */
    fun setNotOpen(msg: String): HomeItemVH {
        view.findViewById<TextView>(R.id.tv_num).setVisibleOrGone(false)
        view.findViewById<TextView>(R.id.tv_not_open).setVisibleOrGone(true)
        view.findViewById<TextView>(R.id.tv_not_open).text = msg
        return this
    }

    fun setListener(onClick: () -> Unit): HomeItemVH {
        view.setOnClickListener {
            onClick.invoke()
        }
        return this
    }
}
