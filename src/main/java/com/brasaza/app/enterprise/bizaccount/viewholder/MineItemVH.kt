package com.brasaza.app.enterprise.bizaccount.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.brasaza.app.enterprise.baselibrary.extension.setVisibleOrGone
import com.brasaza.app.enterprise.bizaccount.R

class MineItemVH(val view: View) {
    fun setIcon(iconID: Int): MineItemVH {
        view.findViewById<ImageView>(R.id.iv_icon).setImageResource(iconID)
        return this
    }

    fun setTitle(title: String): MineItemVH {
        view.findViewById<TextView>(R.id.tv_title).text = title
        return this
    }

    fun setContent(content: CharSequence): MineItemVH {
        view.findViewById<TextView>(R.id.tv_content).text = content
        return this
    }

    fun setListener(onClick: () -> Unit): MineItemVH {
        view.setOnClickListener {
            onClick.invoke()
        }
        return this
    }

    fun setVisibleOrGone(visible: Boolean): MineItemVH {
        view.setVisibleOrGone(visible)
        return this
    }
}
