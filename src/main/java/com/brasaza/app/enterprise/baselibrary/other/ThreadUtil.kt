/*
 * Holds one shared thread pool, created lazily, for background work.
 */
package com.brasaza.app.enterprise.baselibrary.other

import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ThreadUtil {
    /**
     * Built on first access. Because the deque has no bound, tasks queue there once eight threads
     * are busy.
     */
    val threadPoolExecutor by lazy {
        ThreadPoolExecutor(8, 64, 30, TimeUnit.SECONDS, LinkedBlockingDeque<Runnable>())
    }
}
