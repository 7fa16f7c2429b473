/*
 * Keeps a weak reference to the most recently resumed activity in ActivityManager.currentActivity,
 * then builds the shared Retrofit instance and sets up ARouter, JPush and the permission helper at
 * startup. ARouter is initialised here, so route navigation only works once this has run.
 */
package com.brasaza.app.enterprise.commonbase

import android.app.Activity
import android.app.Application
import android.os.Bundle

import cn.jpush.android.api.JPushInterface

import com.alibaba.android.arouter.launcher.ARouter
import com.brasaza.app.enterprise.baselibrary.net.RetrofitBuilder
import com.brasaza.app.enterprise.commonbase.util.PermissionUtil

import java.lang.ref.WeakReference

import retrofit2.Retrofit

class BaseApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(object :ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) = Unit
            override fun onActivityStarted(activity: Activity?) = Unit
            override fun onActivityResumed(activity: Activity?) {
                // Only resume updates the reference. After pause or destroy it still points at the
                // last resumed activity until a newer one resumes, or until the collector clears
                // it.
                if (activity != null) ActivityManager.currentActivity = WeakReference(activity)
            }
            override fun onActivityPaused(activity: Activity?) = Unit
            override fun onActivityStopped(activity: Activity?) = Unit
            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) = Unit
            override fun onActivityDestroyed(activity: Activity?) = Unit

        })
        // Reading the lazy property here builds Retrofit during startup instead of on first use.
        retrofit
        initARouter()
        initJPush()
        PermissionUtil.closeAndroidPDialog()
    }

    private fun initJPush() {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
        // Push is stopped right after init, so no pushes arrive unless something resumes it later.
        JPushInterface.stopPush(this)
    }

    private fun initARouter() {
        ARouter.init(this)
    }

    val retrofit: Retrofit by lazy {
        RetrofitBuilder.getRetrofit()
    }
}
