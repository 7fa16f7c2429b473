/*
 * Runtime wrapper that subscribeBy's default onError throws for unhandled errors.
 */
package com.brasaza.app.enterprise.baselibrary.extension

class OnErrorNotImplementedException(e: Throwable) : RuntimeException(e)
