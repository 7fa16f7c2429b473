/*
 * Holds an alarm count alongside an hour value; both are nullable and default to zero.
 */
package com.brasaza.app.enterprise.commonbase.modle

data class AlarmStatistics (
    var counts : Int?=0,
    var hours :Int?=0
)
