/*
 * Checks whether the app may post notifications and, if not, offers a dialog that opens the system
 * settings page for them. checkNotificationOrToOpen reads a stored "no longer show" flag first,
 * then the enabled state, and only then builds the dialog. Its buttons either launch
 * toOpenNotification or store the flag so that later checks return early.
 */
package com.brasaza.app.enterprise.commonbase.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat

import com.brasaza.app.enterprise.baselibrary.other.SharedPreferencesUtil

object NotificationUtils {
    /**
     * Preference key for the flag stored by the "不再提示" button; once it is true,
     * checkNotificationOrToOpen returns before looking at the notification state.
     */
    private const val KEY_OF_NO_LONGER_SHOW = "KEY_OF_NO_LONGER_SHOW"


    fun isNotificationEnable(context: Context): Boolean {
        val compat = NotificationManagerCompat.from(context)
        return compat.areNotificationsEnabled()

    }

    fun toOpenNotification(context: Context) {
        val intent = Intent()
        // The three SDK ranges do not overlap (26 and up, 21 to 25, below 21), so exactly one
        // branch sets the action for any device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            //这种方案适用于 API 是26，即8.0（含8.0）以上可以用
            intent.putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
        }
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.N_MR1) {
            //这种方案适用于 API21——25，即 5.0——7.1 之间的版本可以使用
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            // On 21 to 25 the settings screen is given the package and uid under these extra names
            // instead of the extra used from 26 on.
            intent.putExtra("app_package", context.packageName)
            intent.putExtra("app_uid", context.applicationInfo.uid)
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //其他低版本可以使用这种方式，直接跳转到应用详情
            intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            intent.data = Uri.fromParts("package", context.packageName, null)
        }
        context.startActivity(intent)
    }


    /***
     * 检测通知是否开启，没有开启则提示dialog跳转到开启页面进行开启
     */
    fun checkNotificationOrToOpen(activity: Activity) {


        SharedPreferencesUtil.getBoolean(KEY_OF_NO_LONGER_SHOW, false).let {
            if (it) {
                return
            }
        }
        //没有开启
        if (!isNotificationEnable(activity)) {
            // The dialog cannot be cancelled, so it closes only through one of its three buttons;
            // "关闭" stores nothing, so the dialog appears again on the next check.
            AlertDialog.Builder(activity)
                .setMessage("当前应用没有打开通知，推送等功能可能无法正常使用，是否前往设置？")
                .setPositiveButton(
                    "打开设置"
                ) { _, _ ->
                    toOpenNotification(activity)
                }.setNeutralButton("不再提示"
                ) { _, _ ->
                    SharedPreferencesUtil.putBase(KEY_OF_NO_LONGER_SHOW, true)
                }.setNegativeButton("关闭", null).setCancelable(false)
                .create().show()
        }
    }
}
