/*
 * Binds each SharePerson row of a selection list: it shows the user name, or "--" when null, and
 * picks one of three checkbox images from the item's two nullable flags.
 */
package com.brasaza.app.enterprise.bizvehicle.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.commonbase.modle.SharePerson

class SelectSharePersonAdapter : BaseQuickAdapter<SharePerson, BaseViewHolder>
    (R.layout.item_select_share_person) {

    override fun convert(helper: BaseViewHolder, item: SharePerson) {
        helper.setText(R.id.tv_name, item.user_name ?: "--")
        val ivCheckbox = helper.getView<ImageView>(R.id.checkbox)
         // Order matters: un_selected is checked before is_selected, so an item with both true
         // shows the grey checked box, and null in either flag counts as not true.
         when {
            item.un_selected == true -> {
                ivCheckbox.setImageResource(R.drawable.ic_grey_selected_ok_box)
            }
            item.is_selected == true -> {
                ivCheckbox.setImageResource(R.drawable.ic_blue_selected_ok_box)
            }
            else -> {
                ivCheckbox.setImageResource(R.drawable.ic_grey_no_box)
            }
        }
    }
}
