/*
 * Holds one shared path-prefix string, exposed to Java as a static field.
 */
package com.brasaza.app.enterprise.baselibrary.net.model

object NetServiceHelper {

    @JvmField
    val pathPrefixx: String = "risk-api/"

}
