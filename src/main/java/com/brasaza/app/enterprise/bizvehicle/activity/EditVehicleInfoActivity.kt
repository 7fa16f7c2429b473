/*
 * Edits a vehicle's plate, owner name, owner phone, remark and group flag, prefilled from the
 * VehicleDetail passed through launch. initView wires click handlers that ignore repeat taps, text
 * listeners and the plate lock. On submit it checks the plate and phone, builds a request map and
 * sends it through updateVehicleInfo on an IO thread. A successful reply sets RESULT_OK and
 * finishes, so the caller that started this screen for a result can react.
 */
package com.brasaza.app.enterprise.bizvehicle.activity

import android.app.Activity
import android.content.Intent
import com.brasaza.app.enterprise.baselibrary.extension.addTextChangedListener
import com.brasaza.app.enterprise.baselibrary.extension.setVisibleOrGone
import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.model.BaseResponse
import com.brasaza.app.enterprise.baselibrary.other.PatternUtil
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.net.VehicleServiceHelper
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.modle.VehicleDetail
import com.brasaza.app.enterprise.commonbase.other.PlatePickerDialogFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_edit_vehicle_info.*

class EditVehicleInfoActivity : BaseActivity() {

    companion object {
        /**
         * 从车辆详情跳转到编辑车辆信息页面
         */
        const val BUNDLE_KEY_OF_VEHICLE_DETAIL = "BUNDLE_KEY_OF_VEHICLE_DETAIL"
        /**
         * The caller should match this request code in onActivityResult and expect RESULT_OK only
         * after a successful submit.
         */
        const val VALUE_OF_EDIT_IFNO_REQUEST_CODE = 7894
        /**
         * A null detail opens the screen with an empty, editable plate and no vehicle_id.
         */
        fun launch(activity: BaseActivity, detail: VehicleDetail? = null) {
            activity.startActivityForResult(Intent(activity, EditVehicleInfoActivity::class.java).apply {
                putExtra(BUNDLE_KEY_OF_VEHICLE_DETAIL, detail)
            }, VALUE_OF_EDIT_IFNO_REQUEST_CODE)
        }
    }

    // Lazy, so the intent is read on first use; it is null when launched without a detail.
    private val vehicleDetail by lazy { intent.getParcelableExtra<VehicleDetail>(BUNDLE_KEY_OF_VEHICLE_DETAIL) }

    override fun getLayoutResId(): Int = R.layout.activity_edit_vehicle_info

    override fun initView() {
        super.initView()
        setTitle("编辑车辆信息")
        //快速点击的时间间隔，每个按钮单独计时
        var provinceClickTime = 0L
        tv_platform_province.setOnClickListener {
            if (System.currentTimeMillis() - provinceClickTime > 1000) {
                provinceClickTime = System.currentTimeMillis()
                // The picked province replaces the label text, which is prepended to the typed
                // number on submit.
                PlatePickerDialogFragment.show(supportFragmentManager) {
                    tv_platform_province.text = it
                }
            }
        }
        //清空车牌号
        var clearClickTime = 0L
        img_clear.setOnClickListener {
            if (System.currentTimeMillis() - clearClickTime > 1000) {
                clearClickTime = System.currentTimeMillis()
                tv_platform_num.setText("")
            }
        }
        //        车牌号为空时可输入
        val plate_f_s = vehicleDetail?.plate_number;
        // The clear button shows only for a new plate with typed text. This listener is registered
        // before setText fills an existing plate, so that call runs it and hides the button.
        tv_platform_num.addTextChangedListener {
            if (plate_f_s.isNullOrBlank() ){
                img_clear.setVisibleOrGone(it.isNotEmpty())
            }else{
                img_clear.setVisibleOrGone(false)
            }
        }
        //状态改变监听
        tv_remark.addTextChangedListener {
            if (it.isNotEmpty()) {
                // Shows the current length, e.g. "45/200". The 200 limit is not enforced here.
                tv_remark_num.text = "${it.length}/200"
            } else {
                tv_remark_num.text = "0/200"
            }
        }
        tv_owner_tel.addTextChangedListener {
            // Only hides the phone error once the input becomes valid; submit is what shows it.
            if (PatternUtil.isPhoneNum(it)) {
                tv_error_tips_phone.setVisibleOrGone(false)
            }
        }
        // A null detail or null group_info leaves the box unchecked.
        check_box_agree_protocol.isChecked = vehicleDetail?.group_info ?: false
        //已有车牌号时不可编辑
        if (plate_f_s.isNullOrBlank()) {
            tv_platform_province.setVisibleOrGone(true)
            tv_platform_num.isEnabled = true
        } else {
            tv_platform_province.setVisibleOrGone(false)
            tv_platform_num.setText(plate_f_s)
            tv_platform_num.isEnabled = false
        }
        // 初始化编辑相关数据 车主姓名,车主电话,备注
        tv_owner_name.setText(vehicleDetail?.driver_name)
        tv_owner_tel.setText(vehicleDetail?.driver_phone)
        tv_remark.setText(vehicleDetail?.remark)

        var submitClickTime = 0L
        tv_submit.setOnClickListener {
            if (System.currentTimeMillis() - submitClickTime > 1000) {
                submitClickTime = System.currentTimeMillis()
                // For a new plate the province label and typed number are joined, e.g. "X" +
                // "ab123" gives "XAB123". An existing plate is sent as stored, only uppercased.
                val platform_num = if (vehicleDetail?.plate_number.isNullOrBlank()) {
                    "${tv_platform_province.text}${tv_platform_num.text}"
                } else {
                    vehicleDetail?.plate_number!!
                }.toUpperCase()
                val owner_name = "${tv_owner_name.text}"
                val owner_tel = "${tv_owner_tel.text}"
                val remark = "${tv_remark.text}"
                val isChecked = check_box_agree_protocol.isChecked
                val request = HashMap<String, Any?>()
                // The plate is checked only when the number field has text, and it passes if
                // either pattern accepts it. A blank field sends no plate_number key.
                if (!"${tv_platform_num.text}".isNullOrBlank()) {
                    if (!PatternUtil.isCarNumLegal(platform_num) && !PatternUtil.isNECarNumLegal(platform_num)) {
                        ToastUtil.showShortToast("车牌号格式不正确")
                        return@setOnClickListener
                    }else{
                        request["plate_number"] = platform_num
                    }
                }
                // An empty phone is allowed and left out of the request. An invalid one shows the
                // tip and aborts the submit.
                if (!owner_tel.isNullOrBlank()) {
                    if (!PatternUtil.isPhoneNum(owner_tel)) {
                        tv_error_tips_phone.setVisibleOrGone(true)
                        return@setOnClickListener
                    } else {
                        tv_error_tips_phone.setVisibleOrGone(false)
                        request["driver_phone"] = owner_tel
                    }
                } else {
                    tv_error_tips_phone.setVisibleOrGone(false)
                }
                // Becomes null when there is no detail.
                request["vehicle_id"] = vehicleDetail?.vehicle_id?.toString()
                request["driver_name"] = owner_name
                request["remark"] = remark
                // The group flag is sent as "6" when checked, otherwise as an empty string.
                request["group_function_type"] = (if (isChecked) "6" else "")
                // The progress dialog opens on subscribe and is dismissed on error or completion.
                // On success the activity also finishes.
                VehicleServiceHelper.vehicleService
                        .updateVehicleInfo(request)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onNext = { baseResponse: BaseResponse<Any> ->
                            ToastUtil.showShortToast("提交成功")
                            setResult(Activity.RESULT_OK)
                            finish()
                        }, onError = { e ->
                            dismissProgressDialog()
                            ToastUtil.showShortToast(e.message)
                        }, onSubscribe = { cancel ->
                            showProgressDialog()
                        }, onComplete = {
                            dismissProgressDialog()
                        })
            }
        }
    }
}
