/*
 * Copies the "alarmId" intent extra into AlarmDetailActivity during ARouter injection. The target
 * is cast, so only that activity may be passed.
 */
package com.brasaza.app.enterprise.bizalarm.activity

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `AlarmDetailActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val activity = target as AlarmDetailActivity
        // Passing the current value as default keeps it when the extra is absent.
        activity.alarmId = activity.intent.getIntExtra("alarmId", activity.alarmId)
    }
}
