/*
 * Short lookups of pixel dimensions, colors and drawables by resource id, from a Context, a
 * Fragment or a View. The Fragment versions read the fragment's context, which is null while it is
 * detached, and then return 0 or null instead of throwing.
 */
package com.brasaza.app.enterprise.commonbase.extension

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * getDimensionPixelSize rounds to whole pixels, for example 10.4px gives 10, and a nonzero size
 * never drops below 1.
 */
inline fun Context.dimen(@DimenRes resId: Int): Int = resources.getDimensionPixelSize(resId)
inline fun Fragment.dimen(@DimenRes resId: Int): Int{
    return context?.resources?.getDimensionPixelSize(resId) ?:0
}
inline fun View.dimen(@DimenRes resId: Int): Int = context.resources.getDimensionPixelSize(resId)

inline fun Context.color(@ColorRes resId: Int): Int{
    return ContextCompat.getColor(this, resId)
}

inline fun Fragment.color(@ColorRes resId: Int): Int{
    // A detached fragment returns 0, which equals fully transparent black, so callers cannot tell
    // it apart from a real color.
    return context?.let { ContextCompat.getColor(it, resId) } ?: 0
}

inline fun View.color(@ColorRes resId: Int): Int{
    return ContextCompat.getColor(context, resId)
}
inline fun Context.drawableRes(@DrawableRes resId: Int): Drawable? = ContextCompat.getDrawable(this, resId)
inline fun Fragment.drawableRes(@DrawableRes resId: Int): Drawable? = context?.let { ContextCompat.getDrawable(it, resId) }
inline fun View.drawableRes(@DrawableRes resId: Int): Drawable? = ContextCompat.getDrawable(context, resId)
