/*
 * Turns dp into pixels and reports screen size and status bar height. Each value is read from the
 * display metrics or resources of GlobalContextProvider's context.
 */
package com.brasaza.app.enterprise.baselibrary.other

object ScreenUtil {

    /**

     * 根據手机的分辨率从 dp(dis pixel) 的单位 转成为 px(pixel)

     */

    fun dip(value: Int): Int {
        val scale = GlobalContextProvider.globalContext.resources.displayMetrics.density

        // The fraction is dropped, e.g. 5 dp at density 2.75 gives 13.75, which is returned as 13.
        return (value * scale).toInt()
    }

    /**

     * 获取屏幕宽度的像素
     */
    fun getScreenWidth():Int{
        return GlobalContextProvider.globalContext.resources.displayMetrics.widthPixels
    }

    /**

     * 获取屏幕高度的像素
     */
    fun getScreenHeight():Int{
        return GlobalContextProvider.globalContext.resources.displayMetrics.heightPixels
    }

    /**

     * 获取手机顶部状态栏的高度
     */
    fun getStatusBarHeight():Int{

        val resourceId = GlobalContextProvider.globalContext.resources.getIdentifier("status_bar_height",
            "dimen", "android")
        val result =
            GlobalContextProvider.globalContext.resources.getDimensionPixelSize(resourceId)
        // A non-positive size falls back to 18 dp, converted through dip.
        return if(result <= 0) dip(18) else result
    }
}
