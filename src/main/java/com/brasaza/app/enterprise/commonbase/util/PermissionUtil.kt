/*
 * Asks for Android runtime permissions through RxPermissions and reports each answer through the
 * nested Callback. requestPermissions asks for location first, then asks for storage and phone
 * whatever the location answer was. When storage or phone is refused, the default callback
 * rechecks both and shows a dialog that opens this app's settings page or exits the app. Below API
 * 23, location checks use whether the GPS or network provider is on. The GPS helpers read the
 * global context from GlobalContextProvider, so they need no caller context.
 */
package com.brasaza.app.enterprise.commonbase.util

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.util.Log

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.tbruyelle.rxpermissions2.RxPermissions

object PermissionUtil {
    private val TAG = PermissionUtil::class.java.simpleName

    /**
     * Labels for the settings dialog: index 0 pairs with WRITE_EXTERNAL_STORAGE and index 1 with
     * READ_PHONE_STATE in checkBasePermission.
     */
    private val needCheckPermissions by lazy {
        arrayOf("存储空间", "电话")
    }

    // One request at a time: the base permissions are asked for once the location answer is in.
    fun requestPermissions(activity: Activity) {
        requestLocationPermission(activity, object : Callback {
            override fun onGranted() = requestBasePermissions(activity)

            override fun onNotGranted() = requestBasePermissions(activity)
        })
    }

    @SuppressLint("CheckResult")
    fun requestBasePermissions(
        activity: Activity,
        callback: Callback? = object : Callback {
            override fun onNotGranted() {
                checkBasePermission(activity)
            }

            override fun onGranted() {
            }

        }
    ) {
        // RxPermissions merges both answers into one Boolean that is true only when every
        // permission is granted, so one refusal takes the onNotGranted branch.
        RxPermissions(activity).request(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE)
            .subscribe { aBoolean ->
                if (aBoolean) {
                    Log.d(TAG, "所有基本权限所打开了")
                    callback?.onGranted()
                } else {
                    Log.d(TAG, "部分基本权限没有打开")
                    callback?.onNotGranted()
                }
            }
    }

    /**
     * 检查app权限
     */
    private fun checkBasePermission(context: Context) {
        Log.d(TAG, "checkAppPermission")
        // The merged result does not say which permission was refused, so each is rechecked and
        // its label added in order: storage, then phone.
        val notGrantedPermission = mutableListOf<String>()

        val hasStoragePermission = (context.checkCallingOrSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        Log.d(TAG, "hasStoragePermission:$hasStoragePermission")
        if (!hasStoragePermission) {
            notGrantedPermission.add(needCheckPermissions[0])
        }
        val hasPhonePermission = (context.checkCallingOrSelfPermission(READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        Log.d(TAG, "hasPhonePermission:$hasPhonePermission")
        if (!hasPhonePermission) {
            notGrantedPermission.add(needCheckPermissions[1])
        }

        if (notGrantedPermission.isEmpty()) {
            Log.d(TAG, "权限都有")
            return
        }
        // With both missing, the two labels are joined by a full-width comma inside the quotation
        // marks.
        val sb = StringBuffer()
        sb.append("请在应用设置>应用权限中打开“")
        notGrantedPermission.forEachIndexed { index, permission ->
            if (index > 0) {
                sb.append("，")
            }
            sb.append(permission)
        }
        sb.append("”的权限。")
        val message = sb.toString()
        // The dialog is built on the activity passed in by requestBasePermissions.
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton("打开设置") { _, _ ->
                val packageURI = Uri.parse("package:" + context.applicationContext.packageName)
                val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS, packageURI)
                context.startActivity(intent)
            }
            .setNeutralButton("关闭") { _, _ -> BaseActivity.exitApp() }
            .setCancelable(false)
            .create()
            .show()
    }

    @SuppressLint("CheckResult")
    fun requestLocationPermission(activity: Activity, callback: Callback? = null) {
        // Unlike checkLocationPermission, this does no API-level or GPS check, and a refusal goes
        // straight to onNotGranted without a dialog.
        RxPermissions(activity).request(ACCESS_FINE_LOCATION)
            .subscribe {

                if (it) {
                    callback?.onGranted()
                    Log.d(TAG, "定位权限打开了")
                } else {
                    callback?.onNotGranted()
                    Log.d(TAG, "定位权限没打开")
                }
            }
    }

    @SuppressLint("CheckResult")
    fun checkLocationPermission(activity: Activity?, callback: Callback? = null) {
        if (activity == null) {
            return
        }
        // Below API 23, permissions are granted at install, so only the location provider state
        // decides which callback runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!isGpsEnable()) {
                ToastUtil.showShortToast("手机GPS已关闭，请前往设置打开")
                callback?.onNotGranted()
            } else {
                callback?.onGranted()
            }
        } else {
            // A refusal here goes through showOpenPermissionDialog, which decides between the
            // settings prompt and a plain onNotGranted.
            RxPermissions(activity).request(ACCESS_FINE_LOCATION)
                .subscribe{
                    if (it) {
                        Log.d(TAG, "定位权限打开了")
                        callback?.onGranted()
                    } else {
                        Log.d(TAG, "定位权限没有打开")
                        showOpenPermissionDialog(activity, callback)
                    }
                }
        }
    }

    private fun showOpenPermissionDialog(activity: Activity, callback: Callback?) {
        // After a denial, false here means the system will not show the request prompt again, so
        // the permission can only be granted from the settings screen; otherwise the refusal is
        // simply reported.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, ACCESS_FINE_LOCATION)) {
            // The first lambda reports the refusal; the second opens this app's details page in
            // system settings.
            AlertDialogUtil.show(activity,
                "请打开【设置>隐私>定位服务】，设为【始终】允许凯励程企业版使用位置",
                { callback?.onNotGranted() },
                {
                    val packageURI = Uri.parse("package:" + activity.applicationContext.packageName)
                    val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS, packageURI)
                    activity.startActivity(intent)
                },
                title = "未获取定位",
                cancelText = "设置"
            )
        } else {
            callback?.onNotGranted()
        }
    }




    @SuppressLint("PrivateApi")
    fun closeAndroidPDialog() {
        try {
            val aClass = Class.forName("android.content.pm.PackageParser\$Package")
            val declaredConstructor = aClass.getDeclaredConstructor(String::class.java)
            declaredConstructor.isAccessible = true
        } catch (e: Exception) {
            Log.d(TAG, e.message)
        }

        try {
            // Gets the current ActivityThread through its static method, with null as the
            // receiver, and sets its mHiddenApiWarningShown field to true; any reflection failure
            // is only logged.
            val cls = Class.forName("android.app.ActivityThread")
            val declaredMethod = cls.getDeclaredMethod("currentActivityThread")
            declaredMethod.isAccessible = true
            val activityThread = declaredMethod.invoke(null)
            val declaredField = cls.getDeclaredField("mHiddenApiWarningShown")
            declaredField.isAccessible = true
            declaredField.setBoolean(activityThread, true)
        } catch (e: Exception) {
            Log.d(TAG, e.message)
        }

    }


    /**
     * On each result a request emits, exactly one of these two methods is called.
     */
    interface Callback {
        fun onGranted()

        fun onNotGranted()
    }

    /**
     * gps是否开启
     */
    fun checkLocationEnable() {
        // Only shows a toast and returns nothing, so callers cannot branch on the result.
        if (!isGpsEnable()) {
            ToastUtil.showShortToast("手机GPS已关闭，请前往设置打开")
        }
    }

    /**
     * gps是否开启
     */
    private fun isGpsEnable(): Boolean {
        val locationManager =
            GlobalContextProvider.globalContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Location counts as enabled when either the GPS provider or the network provider is on.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    /**
     * 是否拥有位置服务权限
     */
    fun checkHaveLocationPermission(): Boolean {
        // Below API 23, this returns the provider state instead of a permission result.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            isGpsEnable()
        } else {
            ContextCompat.checkSelfPermission(
                GlobalContextProvider.globalContext,
                ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        }
    }

}
