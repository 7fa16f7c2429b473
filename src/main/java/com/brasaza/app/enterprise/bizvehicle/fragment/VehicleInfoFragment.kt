/*
 * Shows one vehicle's details: initView labels five detail rows, and setContent fills them, the
 * frame-number text and the photo from a VehicleDetail. Data comes in through setNewData, which
 * caches it in a field. initData renders that cached value once a view is built, and setNewData
 * renders at once when the view is already initialised. Owner and driver rows join name and phone
 * in one span and dial that phone on tap. onDestroy drops the cached value.
 */
package com.brasaza.app.enterprise.bizvehicle.fragment

import android.annotation.SuppressLint
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brasaza.app.enterprise.baselibrary.extension.loadUrl
import com.brasaza.app.enterprise.baselibrary.net.util.PhoneCallUtil
import com.brasaza.app.enterprise.baselibrary.other.SpanUtils
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.commonbase.activity.ViewImgActivity
import com.brasaza.app.enterprise.commonbase.base.BaseFragment
import com.brasaza.app.enterprise.commonbase.modle.VehicleDetail
import com.brasaza.app.enterprise.commonbase.viewholder.VehicleDetailItemVH

/**
 * Suppresses the lint warning for the label texts that setContent builds by string concatenation.
 */
@SuppressLint("SetTextI18n")
class VehicleInfoFragment : BaseFragment() {
    companion object {

        fun newInstance(): VehicleInfoFragment {
            return VehicleInfoFragment()
        }
    }

    /**
     * Stays null until setNewData gets a non-null value, and becomes null again in onDestroy.
     */
    private var data: VehicleDetail? = null
    /**
     * Holders call requireView(), so touch them only after the view exists. Each use looks in the
     * current view, so a recreated view gets its own.
     */
    private val vehicleTypeVH get() = VehicleDetailItemVH(requireView().findViewById(R.id.vehicle_type))

    private val driveStatusVH get() = VehicleDetailItemVH(requireView().findViewById(R.id.drive_state))

    private val ownerVH get() = VehicleDetailItemVH(requireView().findViewById(R.id.owner))
    private val driverVH get() = VehicleDetailItemVH(requireView().findViewById(R.id.driver))
    private val noticeVH get() = VehicleDetailItemVH(requireView().findViewById(R.id.notice))
    override fun getLayoutResId(): Int {
        return R.layout.fragment_vehicle_info
    }

    override fun initView() {
        vehicleTypeVH.setTitle("车型");
        ownerVH.setTitle("车主")
        driverVH.setTitle("司机")
        noticeVH.setTitle("备注")
        driveStatusVH.setTitle("行驶状态")
    }

    /**
     * With no cached data this does nothing, so the rows keep only their titles.
     */
    override fun initData() {
        data?.let {
            setContent(it)
        }
    }

    /**
     * Keeps the data for initData to render into a new view, and renders at once if the view is
     * ready. A null argument is ignored, so any earlier cached data stays.
     */
    fun setNewData(data: VehicleDetail?) {
        data ?: return
        this.data = data
        if (isInitViewOk) {
            setContent(data)
        }
    }

    /**
     * Needs an attached view and context, since requireView and context!! throw otherwise; each
     * null field falls back to "-".
     */
    private fun setContent(data: VehicleDetail) {
        requireView().findViewById<TextView>(R.id.tv_plant_vin).apply {
            this.text = "车架号：${data.vin ?: "-"}"
        }

        vehicleTypeVH.setContent(data.vehicle_model ?: "-")
        driveStatusVH.setContent(data.park_satus ?: "-")
        // A null or blank driver name hides the whole driver row, even when a driver phone is
        // present.
        if (data.driver_name.isNullOrBlank()) {
            driverVH.setVisibleOrGone(false)
        } else {
            // With an empty name and a null phone the span is just two spaces, which trims to
            // empty, so the row shows "-".
            val content = SpanUtils().append(data.driver_name ?: "")
                .append("  ${data.driver_phone ?: ""}")
                .setForegroundColor(ContextCompat.getColor(context!!, R.color.blue_1890FF))
                .create()
            driverVH.setVisibleOrGone(true)
            driverVH
                .setContent(if (content.trim().isNotEmpty()) content else "-")
                .setOnClickListener {
                    PhoneCallUtil.goDial(context!!, data.driver_phone)
                }
        }

        // The owner row, unlike the driver row, is never hidden, and it uses the same "-"
        // fallback.
        val content = SpanUtils().append(data.vehicle_owner ?: "")
            .append("  ${data.vehicle_owner_phone ?: ""}")
            .setForegroundColor(ContextCompat.getColor(context!!, R.color.blue_1890FF))
            .create()
        ownerVH
            .setContent(if (content.trim().isNotEmpty()) content else "-")
            .setOnClickListener {
                PhoneCallUtil.goDial(context!!, data.vehicle_owner_phone)
            }
        noticeVH.setContent(data.remark ?: "-")

        // With a blank photo, loadUrl is not called, so the image view keeps whatever it already
        // shows.
        if (!data.photo.isNullOrBlank()) {
            requireView().findViewById<ImageView>(R.id.img_vehicle)
                .loadUrl(
                    data.photo,
                    R.mipmap.ic_default_car2,
                    R.mipmap.ic_default_car2
                )
        }
        // The listener is always set but checks the photo again on tap, so a tap does nothing when
        // there is no photo.
        requireView().findViewById<ImageView>(R.id.img_vehicle)
            .setOnClickListener {
                if (!data.photo.isNullOrBlank()) {
                    ViewImgActivity.launch(activity!!, data.photo!!)
                }
            }
    }

    /**
     * After this, initData on the same instance renders nothing until setNewData supplies new
     * data.
     */
    override fun onDestroy() {
        super.onDestroy()
        data = null
    }

}
