/*
 * Stand-in for AMap's SDK (com.amap.api.navi.AmapNaviType): the kind of navigation asked of the
 * navigation page stand-in.
 */
package com.amap.api.navi;

public enum AmapNaviType { DRIVER, WALK, RIDE, MOTORCYCLE }
