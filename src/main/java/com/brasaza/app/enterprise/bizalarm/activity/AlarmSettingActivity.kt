/*
 * Shows a vehicle's alarm settings, made up of three on/off alarms and a list of geofences, and
 * sends every change through AlarmSettingVM. initView injects the route arguments and wires up the
 * views. initData observes the loaded settings, fills the rows and the list, and then requests the
 * data. Every network action first clears and replaces the ViewModel's subscribe, error and
 * complete callbacks, which drive the progress dialog, so only one action's handlers are
 * registered at a time. Geofence edits and deletes, and add or edit events from EventBus, all end
 * by calling initData to reload.
 */
package com.brasaza.app.enterprise.bizalarm.activity

import android.os.Bundle
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.brasaza.app.enterprise.baselibrary.other.ScreenUtil
import com.brasaza.app.enterprise.baselibrary.other.SpaceItemDecoration
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizalarm.R
import com.brasaza.app.enterprise.bizalarm.adapter.FencingAdapter
import com.brasaza.app.enterprise.bizalarm.viewholder.AlarmSettingVH
import com.brasaza.app.enterprise.bizalarm.vm.AlarmSettingVM
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import com.brasaza.app.enterprise.commonbase.modle.Enclosure
import com.brasaza.app.enterprise.commonbase.modle.Position
import com.brasaza.app.enterprise.commonbase.util.AlertDialogUtil
import com.brasaza.app.enterprise.commonbase.util.PermissionUtil

import kotlin.jvm.JvmField

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@Route(path = "/bizAlarm/AlarmSettingActivity")
class AlarmSettingActivity : BaseActivity() {
    /**
     * These are lazy, so each row's view is looked up on first use in initView, after the layout
     * has been set.
     */
    private val alarmRemove by lazy { AlarmSettingVH(findViewById(R.id.item_alarm_remove)) }
    private val alarmStop by lazy { AlarmSettingVH(findViewById(R.id.item_alarm_stop)) }
    private val alarmDrive by lazy { AlarmSettingVH(findViewById(R.id.item_alarm_drive)) }
    internal val mAdapter by lazy { FencingAdapter() }
    /**
     * Scoped to this activity through ViewModelProviders, so it outlives configuration changes.
     */
    private val alarmSettingVM by lazy { ViewModelProviders.of(this).get(AlarmSettingVM::class.java) }
    /**
     * Filled by ARouter injection from the extra of the same name; the 0.0 values are the defaults
     * when no extra is sent.
     */
    @Autowired
    @JvmField
    var devicePositionLng: Double? = 0.0
    @Autowired
    @JvmField
    var devicePositionLat: Double = 0.0
    @Autowired
    @JvmField
    var vehicleId: Int = 0
    /**
     * Built from the injected coordinates and passed to FencingActivity when a fence is added or
     * edited.
     */
    var devicePosition: Position? = null
    override fun getLayoutResId(): Int = R.layout.activity_alarm_setting

    override fun initView() {
        // Must run before the Position below is built, or the Position would hold the 0.0
        // defaults.
        ARouter.getInstance().inject(this)
        setTitle("报警设置")
        findViewById<RecyclerView>(R.id.recycler_view).adapter = mAdapter
        findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(SpaceItemDecoration(ScreenUtil.dip(1)))
        devicePosition = Position(devicePositionLat, devicePositionLng)
        alarmRemove.setTitle("拆除报警").setContet("出现电源断开或无线设备曝光立即报警")
        alarmStop.setTitle("停车报警").setContet("车辆停车立即报警")
        alarmDrive.setTitle("行驶报警").setContet("当车辆开始行驶，立即报警")
        // Both permission outcomes open the fence editor for a new fence with this vehicle and
        // position.
        findViewById<ImageView>(R.id.iv_add_fencing).setOnClickListener { _ ->
            PermissionUtil.checkLocationPermission(this, object : PermissionUtil.Callback {
                override fun onGranted() {
                    FencingActivity.launch(this@AlarmSettingActivity, vehicleId, devicePosition)
                }

                override fun onNotGranted() {
                    FencingActivity.launch(this@AlarmSettingActivity, vehicleId, devicePosition)
                }
            })
        }
        // Handles child clicks inside a fence row. Edit opens the editor with that Enclosure;
        // delete asks for confirmation first and sends the fence's id, or 0 when the id is null.
        mAdapter.setOnItemChildClickListener { _, view, i ->
            val enclosure = mAdapter.data[i]
            when (view.id) {
                R.id.tv_edit -> FencingActivity.launch(this@AlarmSettingActivity, vehicleId, devicePosition, enclosure)
                R.id.tv_delete -> AlertDialogUtil.show(this@AlarmSettingActivity, "确认是否删除该电子围栏?", null, { deleteEnclosure(enclosure.id ?: 0) })
            }
        }
        mAdapter.onDriveInClick = { position, checked ->
            val enclosure = mAdapter.data[position]
            // The flag is set on the list item before any confirmation, so changeEnclosure sends
            // the new value; cancelling puts it back.
            enclosure.`in` = checked
            if (!checked) {
                AlertDialogUtil.show(this@AlarmSettingActivity, "确认是否关闭驶入提醒?", { enclosure.`in` = true }, { changeEnclosure(enclosure) })
            } else {
                changeEnclosure(enclosure)
            }
        }
        // Follows the same flow as the drive-in switch, applied to the out flag.
        mAdapter.onDriveOutClick = { position, checked ->
            val enclosure = mAdapter.data[position]
            enclosure.out = checked
            if (!checked) {
                AlertDialogUtil.show(this@AlarmSettingActivity, "确认是否关闭驶出提醒?", { enclosure.out = true }, { changeEnclosure(enclosure) })
            } else {
                changeEnclosure(enclosure)
            }
        }
    }

    override fun initData() {
        // Each emission sets the three alarm switches, treating a null field or a null result as
        // off, and replaces the fence list. The listeners are attached only after the switches
        // reflect the loaded state.
        alarmSettingVM.vehicleAlarm.observe(this, Observer {
            alarmRemove.setCheck(it?.terminal_remove == true)
            alarmStop.setCheck(it?.stop == true)
            alarmDrive.setCheck(it?.drive == true)
            mAdapter.setNewData(it?.enclosure)
            setListener()
        })
        alarmSettingVM.apply {
            clearAllCallback()
            setOnSubscribe {
                showProgressDialog()
            }
            // A failed load still attaches the switch listeners, which are otherwise set only from
            // the observer.
            setOnError {
                dismissProgressDialog()
                setListener()
            }
            setOnComplete {
                dismissProgressDialog()
            }
            // The request starts only after the callbacks are in place.
            getVehicleAlarm(vehicleId)
        }
    }


    /**
     * Runs again on each load; each row reports its new checked state to changeAlarm along with
     * that row's alarm type.
     */
    private fun setListener() {
        alarmRemove.setListener { checked ->
            changeAlarm(AlarmSettingVM.ALARM_TYPE_REMOVE, checked)
        }

        alarmDrive.setListener { checked ->
            changeAlarm(AlarmSettingVM.ALARM_TYPE_DRIVE, checked)
        }

        alarmStop.setListener { checked ->
            changeAlarm(AlarmSettingVM.ALARM_TYPE_STOP, checked)
        }

    }

    // Turning an alarm off asks for confirmation first; turning it on is sent right away
    private fun changeAlarm(type: String, status: Boolean) {
        if (!status) {
            var content = ""
            // Chooses the alarm name shown in the confirmation; for example, ALARM_TYPE_STOP with
            // status false asks the user to confirm turning off the stop alarm.
            when (type) {
                AlarmSettingVM.ALARM_TYPE_DRIVE -> content = "行驶报警"
                AlarmSettingVM.ALARM_TYPE_REMOVE -> content = "拆除报警"
                AlarmSettingVM.ALARM_TYPE_STOP -> content = "停车报警"
            }
            // Only the confirm action sends the change; no cancel action is supplied here.
            AlertDialogUtil.show(this, "确认是否关闭$content?", null, { netChangeAlarm(type, status) })
        } else {
            netChangeAlarm(type, status)
        }
    }

    private fun netChangeAlarm(type: String, status: Boolean) {
        alarmSettingVM.apply {
            clearAllCallback()
            setOnSubscribe {
                showProgressDialog()
            }
            setOnError {
                dismissProgressDialog()
                ToastUtil.showShortToast("修改失败，请稍后再试!")
            }
            // Only the row whose type was sent is marked as changed, and only on success; an error
            // just shows a toast.
            setOnComplete {
                when (type) {
                    AlarmSettingVM.ALARM_TYPE_DRIVE -> alarmDrive.setChangeSuccess()
                    AlarmSettingVM.ALARM_TYPE_REMOVE -> alarmRemove.setChangeSuccess()
                    AlarmSettingVM.ALARM_TYPE_STOP -> alarmStop.setChangeSuccess()
                }
                dismissProgressDialog()
            }
            changeVehicleAlarm(vehicleId, type, status)
        }
    }

    /**
     * The enclosure arrives with its flag already set. On success the whole setting is reloaded,
     * and initData's own complete callback closes the progress dialog.
     */
    internal fun changeEnclosure(enclosure: Enclosure) {
        alarmSettingVM.apply {
            clearAllCallback()
            setOnSubscribe {
                showProgressDialog()
            }
            setOnComplete {
                ToastUtil.showShortToast("操作成功")
                initData()
            }
            setOnError {
                dismissProgressDialog()
            }
            changeEnclosure(enclosure.id!!, enclosure)
        }
    }

    /**
     * Both an error and a success reload the data, so the list matches the server either way.
     */
    internal fun deleteEnclosure(id: Int) {
        alarmSettingVM.apply {
            clearAllCallback()
            setOnSubscribe {
                showProgressDialog()
            }
            setOnError {
                dismissProgressDialog()
                initData()
            }
            setOnComplete {
                initData()
                dismissProgressDialog()
            }
            deleteEnclosure(id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered for the activity's lifetime and unregistered in onDestroy, so onEvent fires
        // only while the activity exists.
        EventBus.getDefault().register(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Runs on the main thread; any other string event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: String) {
        // A fence add or edit success event triggers a full reload of the settings and fences.
        if (action == EventConstant.EDIT_FENCING_SUCCESS
                || action == EventConstant.ADD_FENCING_SUCCESS) {
            initData()
        }
    }

}
