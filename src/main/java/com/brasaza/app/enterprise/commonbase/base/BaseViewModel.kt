/*
 * Holds three optional no-argument callbacks. Each can be set through its property or its setter,
 * and clearAllCallback resets all three to null.
 */
package com.brasaza.app.enterprise.commonbase.base

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    var onSubscribe: (() -> Unit)? = null
    var onError: (() -> Unit)? = null
    var onComplete: (() -> Unit)? = null

    /**
     * The JVM renaming avoids a clash with the property's generated setOnSubscribe.
     */
    @JvmName("onSubscribeWith")
    fun setOnSubscribe(callback: () -> Unit) { onSubscribe = callback }

    @JvmName("onErrorWith")
    fun setOnError(callback: () -> Unit) { onError = callback }

    @JvmName("onCompleteWith")
    fun setOnComplete(callback: () -> Unit) { onComplete = callback }

    fun clearAllCallback() {
        onSubscribe = null
        onError = null
        onComplete = null
    }
}
