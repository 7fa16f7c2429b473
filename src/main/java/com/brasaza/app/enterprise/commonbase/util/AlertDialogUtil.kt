/*
 * Wraps AlertDialog.Builder in a single call that shows a two-button prompt with defaulted title,
 * labels and callbacks.
 */
package com.brasaza.app.enterprise.commonbase.util

import android.content.Context
import androidx.appcompat.app.AlertDialog

object AlertDialogUtil {

    /**
     * Not cancelable by default, so back presses and outside taps leave it open; a null
     * onCancelClick is skipped.
     */
    fun show(
        activity: Context,
        message: String,
        onCancelClick: (() -> Unit)? = {},
        onSureClick: () -> Unit = {},
        cancelable: Boolean = false,
        title: String = "提示",
        cancelText: String? = "取消",
        sureText: String = "确认"
    ) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(sureText) { _, _ -> onSureClick() }
            .setNegativeButton(cancelText) { _, _ -> onCancelClick?.invoke() }
            .setCancelable(cancelable)
            .create()
            .show()
    }
}
