package com.brasaza.app.enterprise.commonbase

import android.app.Activity

import java.lang.ref.WeakReference

/**
 * 栈顶activity管理类
 */
object ActivityManager {
    //使用弱引用,防止内存泄露
    var currentActivity: WeakReference<Activity>? = null
}
