/*
 * Builds log tags from the runtime class's simple name.
 */
package com.brasaza.app.enterprise.baselibrary.extension

/**
 * 日志标签：类的简名
 */
val Any.TAG: String
    /**
     * The JVM name differs so that it does not clash with getTAG().
     */
    @JvmName("tagOf") get() = this::class.java.simpleName

fun Any.getTAG(): String = TAG
