/*
 * Integer codes: 0 positioned, 1 not positioned, -1 otherwise.
 */
package com.brasaza.app.enterprise.commonbase.constant

/**
 * Describe : 车辆
 */
object OnlinePositioned {
    const val HAS_POSITIONED = 0
    const val NOT_POSITIONED = 1
    const val OTHER = -1
}
