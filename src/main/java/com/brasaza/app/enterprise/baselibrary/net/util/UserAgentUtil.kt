/*
 * Builds a pipe-separated user-agent string from the OS release, a product name, the app version
 * name, the http.agent system property, the cached screen size and a device id. initWindowSize
 * must be called with an Activity before getUserAgent, or the size field stays empty. Lookups that
 * throw use fixed fallback values instead of failing.
 */
package com.brasaza.app.enterprise.baselibrary.net.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.os.Build
import android.telephony.TelephonyManager

object UserAgentUtil {
    private val TAG = UserAgentUtil::class.java.simpleName
    private const val DEFAULT_DEVICE_ID = "1"

    /**
     * Holds "width*height" in pixels, for example "1080*1920"; initWindowSize writes it only while
     * it is null or empty.
     */
    var windowSize: String? = ""

    fun getUserAgent(context: Context,productName:String):String{
        return getUserAgentInfo(context,productName)
    }

    /**
     * 获取用户HTTP Agent
     */
    private fun getUserAgentInfo(context: Context,productName: String): String {

        val model: String = Build.VERSION.RELEASE//手机系统版本号

        /*****
         * 获取App版本号
         */
        var versionName = try {
            // If the package lookup fails, the fixed fallback version string is used.
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_CONFIGURATIONS).versionName
        }catch (e:PackageManager.NameNotFoundException){
            e.printStackTrace()
            "100.100.100"
        }

        //获取HTTP Agent
        val httpAgent= System.getProperty("http.agent")

        val windowSize= windowSize

        // A SecurityException inside getImei gives an empty string; any other failure gives
        // DEFAULT_DEVICE_ID.
        var imei= try {
            getImei(context)
        }catch (e:Exception){
            e.printStackTrace()
            DEFAULT_DEVICE_ID
        }

        //拼接http Agent
        return "MOBILE|Android|$model|$productName|$versionName|$httpAgent|$windowSize|$imei"

    }

    fun initWindowSize(activity: Activity){
        if(windowSize.isNullOrEmpty()){
            val wm = activity.windowManager
            val display = wm.defaultDisplay // 默认显示器
            val size = Point()
            display.getSize(size)
            windowSize=size.x.toString()+"*"+size.y
        }
    }

    /**
     * 获取手机IMEI码
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    private fun getImei(context: Context): String {
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return try {
            manager.deviceId
        }catch (e:SecurityException){
            e.printStackTrace()
            ""
        }
    }
}
