/*
 * Loads a DIN typeface from the app assets for a type key, through the global context. No result
 * is cached here, so each call reads the font file again.
 */
package com.brasaza.app.enterprise.tlwidget.util

import android.graphics.Typeface
import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider

object TtfUtil {

    const val TYPE_DIN_REGULAR = "TYPE_DIN_REGULAR"
    const val TYPE_DIN_MEDIUM = "TYPE_DIN_MEDIUM"
    const val TYPE_DIN_BOLD = "TYPE_DIN_BOLD"

    fun getTypeFace(type: String = TYPE_DIN_BOLD): Typeface {
        return when (type) {
            TYPE_DIN_BOLD -> Typeface.createFromAsset(GlobalContextProvider.globalContext.assets, "fonts/din-bold_.otf")
            TYPE_DIN_MEDIUM -> Typeface.createFromAsset(GlobalContextProvider.globalContext.assets, "fonts/din-medium.ttf")
            TYPE_DIN_REGULAR -> Typeface.createFromAsset(GlobalContextProvider.globalContext.assets, "fonts/din-regular.ttf")
            else -> {
                Typeface.createFromAsset(GlobalContextProvider.globalContext.assets, "fonts/din-bold_.otf")
            }
        }
    }
}
