/*
 * Integer alarm-degree codes: SERIOUS is 0, COMMON is 1 and ALL is -1.
 */
package com.brasaza.app.enterprise.bizalarm.constant

object AlarmDegree {
    const val SERIOUS = 0

    const val COMMON = 1

    const val ALL = -1

}
