/*
 * Stand-in for AMap's SDK (com.amap.api.services.route.WalkRouteResult): the answer type of a
 * walk route search, which the stand-in never makes; it exists for
 * RouteSearch.OnRouteSearchListener.
 */
package com.amap.api.services.route;

public class WalkRouteResult {
}
