/*
 * Visibility helpers for Android views: the plain functions set the state at once, the ByPost ones
 * queue it on the view's handler, and visibleOrGone wraps the GONE variant as a property.
 */
package com.brasaza.app.enterprise.baselibrary.extension

import android.view.View

fun View.setVisibleOrGone(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.GONE
}


fun View.setVisibleOrGoneByPost(visible: Boolean) {
    // The handler is null while the view is detached, so in that case nothing is posted and the
    // change is dropped.
    this.handler?.post {
        this?.visibility = if (visible) View.VISIBLE else View.GONE
    }
}

fun View.setVisibleOrInVisible(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.INVISIBLE
}

fun View.setVisibleOrInVisibleByPost(visible: Boolean) {
    this.handler?.post {
        this?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }
}

var View.visibleOrGone: Boolean
    /**
     * Only VISIBLE reads as true; INVISIBLE and GONE both read false.
     */
    @JvmName("isVisibleOrGone") get() = visibility == View.VISIBLE
    @JvmName("visibleOrGoneTo") set(visible) = setVisibleOrGone(visible)
