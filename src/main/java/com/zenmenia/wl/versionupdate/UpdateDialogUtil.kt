/*
 * Gives a dialog window its background, caps its width and wraps its height.
 */
package com.zenmenia.wl.versionupdate

import android.view.Window
import android.view.WindowManager
import com.brasaza.app.enterprise.baselibrary.other.ScreenUtil
import com.brasaza.app.enterprise.commonbase.R

object UpdateDialogUtil {

    fun configViewSize(win: Window?) {
        if (win == null) return
        win.setBackgroundDrawableResource(R.drawable.bg_dialog)
        val realScreenWidth = ScreenUtil.getScreenWidth()
        val lp = win.attributes
        val maxWidth = ScreenUtil.dip(280)
        // If the screen width is 1080 and dip(280) is 840, the width is 840; with a width of 720
        // it is 720 × 0.8 = 576.
        lp.width = if (realScreenWidth > maxWidth) maxWidth else (realScreenWidth * 0.8).toInt()
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        win.attributes = lp
    }

}
