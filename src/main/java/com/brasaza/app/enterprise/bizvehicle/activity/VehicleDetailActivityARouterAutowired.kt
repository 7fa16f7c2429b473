/*
 * Copies the "vehicleId" int extra from the target activity's intent into its vehicleId field,
 * keeping the current value as the default when the extra is missing.
 */
package com.brasaza.app.enterprise.bizvehicle.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `VehicleDetailActivity$$ARouter$$Autowired` : ISyringe {

    private var serializationService: SerializationService? = null

    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)

        val activity = target as VehicleDetailActivity

        // The cast expects target to be a VehicleDetailActivity.
        activity.vehicleId = activity.intent.getIntExtra("vehicleId", activity.vehicleId)

    }
}
