/*
 * Lets the user choose which people share a vehicle's position, then creates the share room and
 * returns its share id to the caller. launch starts the screen for a result with a vehicle id.
 * initData loads the person list for EventConstant.currentShareId into currentResult, the header,
 * the title and the adapter. Item clicks toggle entries and keep currentResult.select_count within
 * max. The Complete button posts the selected user ids to createShareRoom. The click handler
 * dereferences currentResult with !!, so it relies on initData having delivered a result first.
 */
package com.brasaza.app.enterprise.bizvehicle.activity

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.util.ObservableUtil
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.adapter.SelectSharePersonAdapter
import com.brasaza.app.enterprise.bizvehicle.net.SharePositionServiceHelper
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import com.brasaza.app.enterprise.commonbase.modle.CreatShareRoomRequest
import com.brasaza.app.enterprise.commonbase.modle.SharePersonResult

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/*
    Description: 选择共享人Activity
*/
class SelectSharePersonActivity : BaseActivity() {

    companion object {
        /**
         * Private key; only launch writes this extra and only vehicleId reads it.
         */
        private const val INTENT_KEY_OF_VEHICLE_ID = "INTENT_KEY_OF_VEHICLE_ID"

        /**
         * Public key under which the created share id is put into the result Intent, for the
         * caller to read.
         */
        val INTENT_KEY_OF_SHARE_ID = "INTENT_KEY_OF_SHARE_ID"

        /**
         * Request code the caller can match in onActivityResult when this screen finishes with
         * RESULT_OK.
         */
        val REQUEST_CODE = 841

        fun launch(activity: BaseActivity, vehicleId: String) {
            val intent = Intent(activity, SelectSharePersonActivity::class.java)
            intent.putExtra(INTENT_KEY_OF_VEHICLE_ID, vehicleId)
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }

    //region Properties
    private var currentResult: SharePersonResult? = null

    private val adapter: SelectSharePersonAdapter by lazy {
        SelectSharePersonAdapter()
    }

    private val headerViewRoom: View by lazy {
        LayoutInflater.from(this).inflate(R.layout.view_header_select_share_person, null)
    }

    /**
     * Read lazily from the launching Intent; it is null if the extra was never set, and it is sent
     * as vehicle_id unchanged.
     */
    private val vehicleId by lazy {
        intent.getStringExtra(INTENT_KEY_OF_VEHICLE_ID)
    }
    //endregion

    //region Activity Methods
    override fun getLayoutResId(): Int {
        return R.layout.activity_select_share_person
    }

    override fun initView() {
        super.initView()
        statusBarColorWhite = true
        setTitle(getString(R.string.select_share_person), getString(R.string.complete), {
            // click complete
            val selectedList = currentResult?.app_shares?.filter { it.is_selected == true && it.user_id != null && !(it.un_selected == true)}?.map { it.user_id!! }?.toTypedArray()
            // Only entries that are selected, not marked un_selected and have a user_id are kept;
            // for example, three selected entries where one lacks user_id give two ids. A null
            // list means no data has loaded yet, and it is rejected the same way as an empty one.
            if (selectedList == null || selectedList.isEmpty()) {
                ToastUtil.showShortToast("至少选择一人")
                return@setTitle
            }
            // The same EventConstant.currentShareId that loaded the list in initData is sent back
            // as share_id.
            val requestBody = CreatShareRoomRequest(selectedList, vehicle_id = vehicleId, share_id = EventConstant.currentShareId)
            // This response is not passed through ObservableUtil.unWrap, so onNext checks
            // isSuccess itself and shows msg in every case.
            val observable = SharePositionServiceHelper.sharePositionService
                    .createShareRoom(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            // The progress dialog opens on subscribe and closes on error or complete; on success
            // the screen finishes with the share id as its result.
            autoDispose(observable.subscribeBy(
                    onNext = {
                        ToastUtil.showShortToast(it.msg.toString())
                        if (it.isSuccess()) {
                            val intent = Intent().apply {
                                putExtra(INTENT_KEY_OF_SHARE_ID, it.data?.share_id)
                            }
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    },
                    onError = {
                        ToastUtil.showShortToast(it.message)
                        dismissProgressDialog()
                    },
                    onComplete = {
                        dismissProgressDialog()
                    },
                    onSubscribe = {
                        showProgressDialog("共享中...")
                    }))
        })
        // Pulling to refresh reloads the list, which replaces currentResult and drops any
        // selections made locally.
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            initData()
        }
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position]
            // Entries marked un_selected cannot be toggled, so select_count never counts them.
            if (item.un_selected == true) {
                return@setOnItemClickListener
            }
            // A null is_selected counts as not selected, so the click selects it.
            val select = !(item.is_selected ?: false)
            if (select) {
                // With select_count 2 and max 3, count becomes 3 and is accepted; a further click
                // gives 4 > 3 and only shows the toast.
                val count = currentResult!!.select_count + 1
                if (count > currentResult!!.max) {
                    ToastUtil.showShortToast("共享最多选择${currentResult!!.max}人")
                } else {
                    currentResult!!.select_count = count
                    item.is_selected = select
                    adapter.setData(position, item)
                    refreshTitle()
                }
            } else {
                // Deselecting only happens on an entry that was selected, so the count stays in
                // step with the selected items.
                currentResult!!.select_count = currentResult!!.select_count - 1
                item.is_selected = select
                adapter.setData(position, item)
                refreshTitle()
            }
        }
        adapter.addHeaderView(headerViewRoom)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    override fun initData() {
        super.initData()
        // unWrap turns the response into the SharePersonResult that onNext receives; the refresh
        // spinner is on from subscribe until error or complete.
        val observable = SharePositionServiceHelper.sharePositionService
                .getSharePersonList(EventConstant.currentShareId)
                .compose(ObservableUtil.unWrap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        autoDispose(observable.subscribeBy(
                onNext = {
                    currentResult = it
                    headerViewRoom.findViewById<TextView>(R.id.tv_name).text = "发起人: ${it.initiator}"
                    refreshTitle()
                    adapter.setNewData(it.app_shares)
                },
                onError = {
                    ToastUtil.showShortToast(it.message)
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                },
                onComplete = {
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
                },
                onSubscribe = {
                    findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = true
                }))
    }
    //endregion

    private fun refreshTitle() {
        // Before any data has loaded the title is left unchanged; afterwards it shows the count,
        // for example "(2/3)".
        if (currentResult != null) {
            setTitle("选择共享人(${currentResult!!.select_count}/${currentResult!!.max})")
        }
    }
}
