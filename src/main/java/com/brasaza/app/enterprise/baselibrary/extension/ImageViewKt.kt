/*
 * Loads a URL into the ImageView with Glide, applies optional placeholder and error drawables, and
 * reports success or failure through the callback.
 */
package com.brasaza.app.enterprise.baselibrary.extension

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

fun ImageView.loadUrl(url: String?, errorRes: Int = -1, placeholderRes: Int = -1, callback: (Boolean) -> Unit = {}) {
    var options = RequestOptions()
    // Resource ids are applied only when they are positive, so the default of -1 (or a 0) leaves
    // that option unset.
    if (placeholderRes > 0)
        options = options.placeholder(placeholderRes)
    if (errorRes > 0)
        options = options.error(errorRes)
    Glide.with(this)
        .load(url)
        .apply(options)
        .listener(object :
            RequestListener<Drawable> {
            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: com.bumptech.glide.load.DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                // The callback is called with true once the drawable is ready, and with false when
                // loading fails.
                callback(true)
                // Returning false lets Glide go on and set the drawable, or the error drawable, on
                // the target as usual; the listener only observes the outcome.
                return false
            }

            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                callback(false)
                return false
            }
        })
        .into(this)
}
