package com.brasaza.app.enterprise.commonbase.extension

/**
 * @description: Boolean类型扩展
 */

/**
 *
 * @param block 值为true时执行
 * @return Boolean?
 */
inline fun Boolean?.yes(block: () -> Unit): Boolean? {
    if (this == true) {
        block()
    }
    // Returns the receiver so yes and no chain; null runs only no.
    return this
}

/**
 *
 * @param block 值不为true（false或null）时执行
 * @return Boolean?
 */
inline fun Boolean?.no(block: () -> Unit): Boolean? {
    if (this != true) {
        block()
    }
    return this
}
