/*
 * Lenient string-to-number conversions: only unsigned digits with at most one dot are parsed, and
 * anything else gives zero, or the original string for formatInt.
 */
package com.brasaza.app.enterprise.baselibrary.extension

import java.util.regex.Pattern

/**
 * The whole string must match, so signs, exponents, spaces and empty input are rejected, while
 * "7." and "007" pass.
 */
private val mPattern = Pattern.compile("[0-9]+(\\.)?[0-9]*")

fun String.toFloat2(): Float {
    var result: Float = 0f
    if (mPattern.matcher(this).matches()) {
        result = this.toFloat()
    }
    return result
}

fun String.toInt2(): Int {
    var result: Int = 0
    if (mPattern.matcher(this).matches()) {
        // Parsing goes through Double so that "3.9" becomes 3, truncated toward zero.
        result = this.toDouble().toInt()
    }
    return result
}

fun String.formatInt(): String {
    if (mPattern.matcher(this).matches()) {
        return this.toDouble().toInt().toString()
    }
    return this
}

fun String.toDouble2(): Double {
    var result: Double = 0.0
    if (mPattern.matcher(this).matches()) {
        result = this.toDouble()
    }
    return result
}
