/*
 * Integer alarm-status codes: NOT_HANDLED is 0, HANDLED is 1 and OTHER is -1.
 */
package com.brasaza.app.enterprise.bizalarm.constant

object AlarmStatus {
    const val NOT_HANDLED = 0

    const val HANDLED = 1

    const val OTHER = -1
}
