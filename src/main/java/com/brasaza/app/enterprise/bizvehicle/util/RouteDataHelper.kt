/*
 * Keeps one nullable RouteBean in a process-wide object, null until set.
 */
package com.brasaza.app.enterprise.bizvehicle.util

import com.brasaza.app.enterprise.tlmap.model.RouteBean

object RouteDataHelper {

    var routeBean: RouteBean? = null

}
