/*
 * Fills one label/value row of a details layout, with chained setters for the title, the value
 * text, the row's visibility and a click on the value.
 */
package com.brasaza.app.enterprise.commonbase.viewholder

import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.brasaza.app.enterprise.baselibrary.extension.setVisibleOrGone
import com.brasaza.app.enterprise.commonbase.R

// Child views of the detail item layout, looked up on every access
private val View.tv_title: TextView
    get() = findViewById(R.id.tv_title)

private val View.tv_content: TextView
    get() = findViewById(R.id.tv_content)

class VehicleDetailItemVH(val view: View) {

    @SuppressLint("SetTextI18n")
    fun setTitle(title: String): VehicleDetailItemVH {
        // Appends a full-width colon, so "Plate" is shown as "Plate：".
        view.tv_title.text = "$title："
        return this
    }

    fun setContent(content: CharSequence?): VehicleDetailItemVH {
        // Null or empty content shows "-", while whitespace-only text is shown unchanged.
        view.tv_content.text = if (TextUtils.isEmpty(content)) "-" else content
        return this
    }

    fun setVisibleOrGone(visiable: Boolean): VehicleDetailItemVH {
        view.setVisibleOrGone(visiable)
        return this
    }

    fun setOnClickListener(click: () -> Unit) {
        // Only the value text is clickable, not the whole row.
        view.tv_content.setOnClickListener {
            click()
        }
    }
}
