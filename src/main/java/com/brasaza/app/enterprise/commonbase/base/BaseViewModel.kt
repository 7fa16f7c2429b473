package com.brasaza.app.enterprise.commonbase.base

import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    var onSubscribe: (() -> Unit)? = null
    var onError: (() -> Unit)? = null
    var onComplete: (() -> Unit)? = null

    /**
     * Drops all three callbacks so no lambda it holds outlives its owner.
     */
    fun clearAllCallback() {
        onSubscribe = null
        onError = null
        onComplete = null
    }
}
