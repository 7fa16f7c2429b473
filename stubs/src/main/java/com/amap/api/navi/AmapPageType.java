/*
 * Stand-in for AMap's SDK (com.amap.api.navi.AmapPageType): which page the navigation page
 * stand-in was asked to open (route planning or navigation).
 */
package com.amap.api.navi;

public enum AmapPageType { ROUTE, NAVI }
