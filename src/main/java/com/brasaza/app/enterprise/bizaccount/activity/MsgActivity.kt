/*
 * Shows a paged list of alarm messages and lets the user mark them all as read. A shared page
 * counter drives every load: a refresh, a return to the screen, a new intent or the error view's
 * retry resets it to 1, and scrolling to the end moves it forward. getDataList reads that counter
 * to choose between replacing the list, appending to it, or showing the empty or error view.
 * readMsg clears the list locally once the server accepts the mark-all-read request.
 */
package com.brasaza.app.enterprise.bizaccount.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.model.BaseResponse
import com.brasaza.app.enterprise.baselibrary.net.util.ObservableUtil
import com.brasaza.app.enterprise.baselibrary.other.ScreenUtil
import com.brasaza.app.enterprise.baselibrary.other.SpaceItemDecoration
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizaccount.R
import com.brasaza.app.enterprise.bizaccount.adapter.MsgAdapter
import com.brasaza.app.enterprise.bizaccount.net.AccountServiceHelper
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.modle.AlarmMsg
import com.brasaza.app.enterprise.commonbase.modle.BaseListResponse
import com.brasaza.app.enterprise.commonbase.util.AlertDialogUtil
import com.brasaza.app.enterprise.commonbase.util.CommonBaseUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_msg.*

class MsgActivity : BaseActivity() {

    private val mAdapter by lazy { MsgAdapter() }

    // Next page to request, starting at 1; getDataList reads it and its error path may step it
    // back.
    var page = 1

    override fun getLayoutResId(): Int = R.layout.activity_msg

    override fun initView() {

        setTitle("消息列表", "全部已读", {
            // With nothing listed there is nothing to mark as read, so the confirm dialog is not
            // shown.
            if (mAdapter.data.isEmpty()) return@setTitle
            // Confirming calls readMsg with no id, which is the case that shows the progress
            // dialog.
            AlertDialogUtil.show(this@MsgActivity, "是否已查看全部报警?", onSureClick = { readMsg() }, cancelText = "否", sureText = "是")
        })
        recycle_view.adapter = mAdapter
        recycle_view.addItemDecoration(SpaceItemDecoration(ScreenUtil.dip(1)))
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // The page is advanced before the request, so getDataList fetches the next page; a
            // failed page steps it back, so the footer's retry asks for the same page.
            page++
            getDataList()
        }, recycle_view)
        mAdapter.setOnItemClickListener { _, _, i ->
            ARouterHelper.toAlarmDetailActivity(mAdapter.data[i].id)
        }
        swipe_refresh_layout.setOnRefreshListener {
            page = 1
            getDataList()
        }
    }

    // Both views are built lazily once and reused on every load that needs them.
    private val emptyView: View by lazy { CommonBaseUtil.getEmptyView("暂无更多消息通知").contentView }
    // Retry restarts from the first page, whichever page failed.
    private val errorView: View by lazy { CommonBaseUtil.getErrorView { page = 1;getDataList() }.contentView }

    override fun onNewIntent(intent: Intent?) { super.onNewIntent(intent);page = 1;getDataList() }

    // Runs on every return to the foreground, so the list is refetched from page 1 each time.
    override fun onResume() { super.onResume();page = 1;getDataList() }

    fun getDataList() {
        AccountServiceHelper.accountService
            .getMsg(page)
            .compose(ObservableUtil.unWrap<BaseListResponse<AlarmMsg>>())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = {
                if (page == 1) {
                    // A first page with null or no content shows the empty view instead of a blank
                    // list.
                    if (it.content.isNullOrEmpty()) {
                        mAdapter.setNewData(null)
                        mAdapter.emptyView = emptyView
                    } else {
                        mAdapter.setNewData(it.content)
                    }
                } else {
                    // Later pages are appended, so page 3 lands below pages 1 and 2.
                    mAdapter.addData(it.content ?: throw NullPointerException())
                }
                if (it.pages == true) {
                    mAdapter.setEnableLoadMore(true)
                    mAdapter.loadMoreComplete()
                } else {
                    mAdapter.setEnableLoadMore(false)
                    mAdapter.loadMoreEnd()
                }
            }, onError = {
                swipe_refresh_layout?.isRefreshing = false
                if (page == 1) {
                    // A failed first page clears the list and shows the retry view in its place.
                    mAdapter.setNewData(null)
                    mAdapter.setEmptyView(errorView)
                } else { page--; mAdapter.loadMoreFail() }
            }, onComplete = { swipe_refresh_layout?.isRefreshing = false }, onSubscribe = { if (page == 1) swipe_refresh_layout?.isRefreshing = true })
            // Keyed, so a new load disposes one still pending and a late page cannot land on the
            // list that a refresh has started again.
            .autoDispose("msg")
    }

    // Only the dialog confirm calls this, with the default null id.
    private fun readMsg(id: Int? = null) {
        AccountServiceHelper
            .accountService
            .setReadMsg(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onNext = {
                if (it.code == BaseResponse.STATUS_CODE_SUCCESS) {
                    // On success the list is emptied here without a new fetch.
                    mAdapter.setNewData(null)
                    mAdapter.emptyView = emptyView
                } else {
                    ToastUtil.showShortToast(it.msg)
                    dismissProgressDialog()
                }
            }, onError = {
                dismissProgressDialog()
                ToastUtil.showShortToast("清空失败，请稍后再试")
            }, onComplete = { dismissProgressDialog() }, onSubscribe = { if (id == null) showProgressDialog() })
            .autoDispose()
    }


    companion object {
        fun launch(activity: Activity) = activity.startActivity(Intent(activity, MsgActivity::class.java))
    }
}
