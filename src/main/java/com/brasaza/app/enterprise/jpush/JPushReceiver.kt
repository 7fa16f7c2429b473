/*
 * Handles push broadcasts: every received intent is logged with a readable dump of its extras and
 * triggers a message-count refresh event on EventBus. A notification-opened action then routes the
 * user to a screen. onReceive drives the whole flow and calls printBundle only to build the log
 * text; printBundle has no effect beyond that text and its own log lines.
 */
package com.brasaza.app.enterprise.jpush

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.brasaza.app.enterprise.baselibrary.net.util.TicketUtil
import com.brasaza.app.enterprise.bizaccount.activity.MsgActivity
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * @desc 自定义接受器
 */

class JPushReceiver: BroadcastReceiver(){

    private val TAG = JPushReceiver::class.java.simpleName

    override fun onReceive(context: Context, intent: Intent) {

        val bundle = intent.extras
        // The `!!` throws if the intent carries no extras.
        Log.d(TAG, "[JPushReceiver] onReceive - ${intent.action}, extras: ${printBundle(bundle!!)}")
        //收到推送刷新消息数量
        EventBus.getDefault().post(EventConstant.REFRESH_MSG_COUNT)
        // Only the notification-opened action is acted on. Any other action ends here, after the
        // log line and the refresh event.
        when (intent.action) {
            "cn.jpush.android.intent.NOTIFICATION_OPENED" -> {
                Log.i(TAG, "[JPushReceiver] 用户点击打开了通知")
                // A non-empty ticket opens MsgActivity directly; an empty one falls back to the
                // main activity through ARouterHelper. FLAG_ACTIVITY_NEW_TASK is required because
                // a receiver's context is not an Activity.
                if (TicketUtil.getTicket().isNotEmpty()){
                    val intent = Intent(context,MsgActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }else{
                    ARouterHelper.toMainActivity()
                }
            } //打开通知和消息
        }
    }

    // 打印所有的 intent extra 数据
    private fun printBundle(bundle: Bundle): String {
        val sb = StringBuilder()
        // Notification-id and connection-change keys are read with their typed getters, and the
        // extra key is expanded from JSON. Every other key goes through getString, which yields
        // null for non-String values, and the StringBuilder appends that as the text null.
        for (key in bundle.keySet()) {
            when {
                key == "cn.jpush.android.NOTIFICATION_ID" -> sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key))
                key == "cn.jpush.android.CONNECTION_CHANGE" -> sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key))
                // A missing or empty extra string is logged, and continue skips the key, so it
                // adds no line at all.
                key == "cn.jpush.android.EXTRA" -> if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i(TAG, "This message has no Extra data")
                    continue
                } else {
                    try {
                        // For an extra of {"a":"1","b":"2"}, each JSON key adds its own line, such
                        // as key:cn.jpush.android.EXTRA, value: [a - 1]. Malformed JSON is logged
                        // and adds nothing for this key.
                        val json = JSONObject(bundle.getString("cn.jpush.android.EXTRA"))
                        val it = json.keys()

                        while (it.hasNext()) {
                            val myKey = it.next()
                            sb.append("\nkey:").append(key).append(", value: [")
                                    .append(myKey).append(" - ").append(json.optString(myKey)).append("]")
                        }
                    } catch (e: JSONException) {
                        Log.e(TAG, "Get message extra JSON error!")
                    }

                } else -> sb.append("\nkey:").append(key).append(", value:").append(bundle.getString(key))
            }
        }
        return sb.toString()
    }

}
