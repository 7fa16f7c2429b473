/*
 * Adapts Kotlin lambdas to RxJava's four-callback subscribe and returns the resulting Disposable.
 */
package com.brasaza.app.enterprise.baselibrary.extension

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

/**
 * If no onError is passed, any stream error is rethrown wrapped in OnErrorNotImplementedException.
 */
fun <T> Observable<T>.subscribeBy(
    onNext: (data: T) -> Unit = {},
    onError: (e: Throwable) -> Unit = { throw OnErrorNotImplementedException(it) },
    onComplete: () -> Unit = {},
    onSubscribe: (d: Disposable) -> Unit = {}
): Disposable =
    subscribe(Consumer { onNext(it) }, Consumer { onError(it) }, Action { onComplete() }, Consumer { onSubscribe(it) })
