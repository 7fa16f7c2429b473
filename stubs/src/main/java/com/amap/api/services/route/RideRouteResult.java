/*
 * Stand-in for AMap's SDK (com.amap.api.services.route.RideRouteResult): the answer type of a
 * ride route search, which the stand-in never makes; it exists for
 * RouteSearch.OnRouteSearchListener.
 */
package com.amap.api.services.route;

public class RideRouteResult {
}
