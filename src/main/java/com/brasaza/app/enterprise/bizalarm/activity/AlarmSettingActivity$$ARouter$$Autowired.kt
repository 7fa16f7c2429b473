/*
 * Fills AlarmSettingActivity's route parameters from the intent that launched it when ARouter
 * injects it. Each extra is read under the field's own name, and the field's current value is the
 * default, so a missing extra leaves that field unchanged.
 */
package com.brasaza.app.enterprise.bizalarm.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `AlarmSettingActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(instance: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val target = instance as AlarmSettingActivity
        // With no "vehicleId" extra, vehicleId keeps its initial 0.
        target.vehicleId = target.intent.getIntExtra("vehicleId", target.vehicleId)
        target.devicePositionLat = target.intent.getDoubleExtra("devicePositionLat", target.devicePositionLat)
        target.devicePositionLng = target.intent.getDoubleExtra("devicePositionLng", target.devicePositionLng!!)
    }
}
