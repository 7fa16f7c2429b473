/*
 * Single-method listener that is given a new degree value as a Double.
 */
package com.brasaza.app.enterprise.tlmap.util

interface OnDegreeChangedListener {
    fun onChanged(degree:Double)
}
