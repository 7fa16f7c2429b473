/*
 * Injects the vehicleId extra from a TodayAlarmActivity's intent into that activity.
 */
package com.brasaza.app.enterprise.bizalarm.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `TodayAlarmActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val activity = target as TodayAlarmActivity
        // If the extra is missing, the field keeps its current value as the default. The target
        // must be a TodayAlarmActivity, or the cast throws.
        activity.vehicleId = activity.intent.getIntExtra("vehicleId", activity.vehicleId)
    }
}
