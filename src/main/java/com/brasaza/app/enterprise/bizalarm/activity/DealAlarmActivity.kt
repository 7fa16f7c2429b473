/*
 * Screen where the user records how an alarm was handled and submits it. Callers open it through
 * launch, which puts the alarm id into the intent, and the lazy alarmId reads it back. Tapping a
 * quick phrase in the three-column grid appends that phrase to the input box. The commit button
 * sends the text for that id. On success the screen posts an EventBus event, shows a toast and
 * closes; on failure it stays open.
 */
package com.brasaza.app.enterprise.bizalarm.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.brasaza.app.enterprise.baselibrary.extension.finishDelayed
import com.brasaza.app.enterprise.baselibrary.extension.addTextChangedListener
import com.brasaza.app.enterprise.baselibrary.extension.setLastSelection
import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.model.BaseResponse
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizalarm.R
import com.brasaza.app.enterprise.bizalarm.net.AlarmServiceHelper
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_alarm_deal.*
import org.greenrobot.eventbus.EventBus
import java.util.HashMap
import com.brasaza.app.enterprise.commonbase.constant.EventConstant

/**
 * 处理报警信息
 */
class DealAlarmActivity : BaseActivity() {
    companion object {

        /**
         * launch and alarmId both use this key, so the id is written and read under the same name.
         */
        private const val KEY_OF_INTENT_ALARM_ID = "KEY_OF_INTENT_ALARM_ID"

        /**
         * Does nothing when activity is null, so no screen opens.
         */
        fun launch(activity: Activity?, alarmId: Int) {
            activity?.let {
                val intent = Intent(it, DealAlarmActivity::class.java)
                intent.putExtra(KEY_OF_INTENT_ALARM_ID, alarmId)
                it.startActivity(intent)
            }
        }
    }

    /**
     * One quick phrase in the grid; the adapter binds only title.
     */
    data class QuickItem(var title: String = "", var checked: Boolean = false)

    class QuickInputItemAdapter : BaseQuickAdapter<QuickItem, BaseViewHolder>(R.layout.item_quick_input) {
        override fun convert(helper: BaseViewHolder, item: QuickItem) {
            val tvTitle = helper.getView<TextView>(R.id.tv_title)
            tvTitle.text = item.title
        }
    }

    private val mAdapter: QuickInputItemAdapter by lazy {
        QuickInputItemAdapter()
    }

    /**
     * Read on first use; becomes 0 if the intent has no such extra.
     */
    private val alarmId: Int by lazy {
        intent.getIntExtra(KEY_OF_INTENT_ALARM_ID, 0)
    }

    override fun getLayoutResId(): Int = R.layout.activity_alarm_deal

    @SuppressLint("SetTextI18n")
    override fun initView() {
        setTitle("报警处理")

        recycler_view.adapter = mAdapter
        // With three columns, the four phrases fill one row of three and a second row of one.
        recycler_view.layoutManager = GridLayoutManager(this, 3)

        mAdapter.setNewData(mutableListOf<QuickItem>().apply {
            add(QuickItem("已联系车主"))
            add(QuickItem("不予处理"))
            add(QuickItem("后续跟进"))
            add(QuickItem("重点关注车辆"))
        })

        // A full-width comma is added only when the box already has text. For example, "已联系车主" and
        // then "后续跟进" gives "已联系车主，后续跟进".
        mAdapter.setOnItemClickListener { adapter, view, position ->
            et_input.setText(
                    StringBuilder().append(et_input.text).append(
                            if (et_input.text.toString().isNotEmpty()) "，" else ""
                    ).append(mAdapter.data[position].title).toString())
            et_input.setLastSelection()
        }

        tv_btn_commit.setOnClickListener {
            dealAlarm()
        }

        // The commit button is enabled only while the input holds text.
        et_input.addTextChangedListener {
            tv_btn_commit.isEnabled = it.isNotEmpty()
        }
    }

    private fun dealAlarm() {
        val map = HashMap<String, Any>()
        // The request body has one key, result, holding the raw input text.
        map["result"] = et_input.text.toString()
        // The request runs on the io scheduler and results arrive on the main thread. The progress
        // dialog opens on subscribe and closes on error or completion.
        AlarmServiceHelper.alarmService.dealAlarm(
            alarmId,
            map
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = {
                if (it.code == BaseResponse.STATUS_CODE_SUCCESS) {
                    ToastUtil.showShortToast("报警处理成功")
                    // The event is posted on the default EventBus before the screen closes.
                    EventBus.getDefault().post(EventConstant.EVENT_DEAL_ALARM_SUCCESS)
                    finishDelayed()
                } else {
                    // A non-success code keeps the screen open with the text unchanged, so the
                    // user can submit again.
                    ToastUtil.showShortToast("报警处理失败，请重试！")
                }
            }, onError = {
                dismissProgressDialog()
                ToastUtil.showShortToast("报警处理失败，请重试！")
            }, onComplete = {
                dismissProgressDialog()
            }, onSubscribe = {
                showProgressDialog()
            })
            .autoDispose()

    }
}
