/*
 * Holds event name strings, each equal to its constant's name, and two mutable values that live as
 * long as the process.
 */
package com.brasaza.app.enterprise.commonbase.constant

/**
 * Describe : 所有event放到此类
 */
object EventConstant {
    const val EVENT_DEAL_ALARM_SUCCESS = "EVENT_DEAL_ALARM_SUCCESS"
    const val LOOK_ALARM_DETAIL = "LOOK_ALARM_DETAIL"
    const val REFRESH_MSG_COUNT = "REFRESH_MSG_COUNT"
    const val ADD_FENCING_SUCCESS = "ADD_FENCING_SUCCESS"
    const val EDIT_FENCING_SUCCESS = "EDIT_FENCING_SUCCESS"
    const val KEY_OF_ROOM_RESULT = "KEY_OF_ROOM_RESULT"
    var currentShareId:String? = null
    /**
     * Starts false, and any code can change it.
     */
    var IS_NEED_UPLOAD_MY_LOCATION = false
}
