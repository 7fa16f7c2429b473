/*
 * Pairs an alarm KeyValue with its count, which is nullable and defaults to zero.
 */
package com.brasaza.app.enterprise.commonbase.modle

data class AlarmTypeStatistics(
    var alarm: KeyValue? = null,
    var counts: Int? = 0
)
