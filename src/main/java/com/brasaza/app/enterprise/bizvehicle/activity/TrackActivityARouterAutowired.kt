/*
 * Injects TrackActivity's routed arguments. It reads the "vehicleId" int extra from the activity's
 * intent and keeps the field's current value when the extra is missing.
 */
package com.brasaza.app.enterprise.bizvehicle.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

// ARouter looks this class up by this exact name
class `TrackActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null

    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        // Throws ClassCastException if inject receives anything other than a TrackActivity.
        val activity = target as TrackActivity
        activity.vehicleId = activity.intent.getIntExtra("vehicleId", activity.vehicleId)
    }
}
