/*
 * Shows the vehicle list screen ("寻车列表") and keeps track of the vehicle currently being shared, so
 * that its "共享车辆" title button can open that vehicle's detail page. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy. Between those calls, onEvent keeps vehicleId
 * up to date. The button reads vehicleId together with EventConstant.currentShareId to decide
 * between showing a notice dialog and navigating.
 */
package com.brasaza.app.enterprise.activity

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.FragmentActivity

import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import com.brasaza.app.enterprise.commonbase.modle.GetShareRoomResult
import com.brasaza.app.enterprise.commonbase.util.AlertDialogUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TraceVehicleActivity : BaseActivity() {
    override var needTitleBar = true

    /**
     * Holds the vehicle_id from the last event whose action was "0" and that carried a room
     * result; any other numeric action resets it to null.
     */
    private var vehicleId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun initView() {
        super.initView()
        setTitle("寻车列表")
        setRightTitle("共享车辆"){
            // The notice dialog appears if either value is missing, even when the other one is
            // present.
            if (vehicleId.isNullOrBlank() || EventConstant.currentShareId == null) {
                AlertDialogUtil.show(this,"您目前无正在共享车辆", title = "提示", cancelText = "", sureText = "知道了")
            } else {
                // runCatching swallows the NumberFormatException from a non-numeric id such as
                // "abc". A parsed id of 0 also leads to no navigation.
                runCatching {
                    val id = vehicleId?.toInt()
                    when {
                        id != null && id != 0 -> {
                            ARouterHelper.toVehicleDetailActivity(id)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: Intent) {
        // A null or non-numeric action gives null, so the whole event is ignored and vehicleId
        // stays unchanged.
        val type = runCatching { data.action?.toInt() }.getOrNull()
        type?.let {
            val result = data.getParcelableExtra<GetShareRoomResult>(EventConstant.KEY_OF_ROOM_RESULT)
            when {
                // For example, action "0" with a GetShareRoomResult extra stores its vehicle_id.
                // Action "1", or action "0" without the extra, clears the id.
                it == 0 && result != null -> {
                    vehicleId = result.vehicle_id

                }
                else -> {
                    vehicleId =null
                }
            }

        }

    }

    companion object {
        /**
         * A null activity makes this call a no-op.
         */
        fun launch(activity: FragmentActivity?) {
            activity?.startActivity(Intent(activity,TraceVehicleActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_trace_vehicle
}
