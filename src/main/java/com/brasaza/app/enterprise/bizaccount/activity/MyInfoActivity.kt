/*
 * Shows the account info screen, with a name row, a WeChat row and a password row built from the
 * `MineItemVH` holders, plus back and logout controls. All setup happens in `initView`. The name
 * comes from `AccountStatusInstance.userInfo`. The password row opens `SetPasswordActivity`.
 * Logout goes through a confirmation dialog before it ends the session.
 */
package com.brasaza.app.enterprise.bizaccount.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.brasaza.app.enterprise.bizaccount.R
import com.brasaza.app.enterprise.bizaccount.other.AccountStatusInstance
import com.brasaza.app.enterprise.bizaccount.viewholder.MineItemVH
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import com.brasaza.app.enterprise.commonbase.util.AlertDialogUtil
import com.brasaza.app.enterprise.commonbase.util.JPushUtil

class MyInfoActivity : BaseActivity() {

    companion object {

        /**
         * 启动
         */
        @Suppress("unused")
        fun launch(activity: Activity) {
            activity.startActivity(Intent(activity, MyInfoActivity::class.java))
        }
    }

    override var needTitleBar: Boolean = false
    override var statusBarColorWhite: Boolean = true

    override fun getLayoutResId(): Int = R.layout.activity_my_info
    /**
     * The row holders are lazy, so each `findViewById` runs on first use inside `initView` rather
     * than at construction, when the activity has no views yet.
     */
    private val userVH by lazy {
        MineItemVH(findViewById(R.id.item_name))
    }
    private val wechatVH by lazy {
        MineItemVH(findViewById(R.id.item_wechat))
    }
    private val passVH by lazy {
        MineItemVH(findViewById(R.id.item_pass))
    }

    override fun initView() {

        /*
        标题左侧按钮
         */
        findViewById<View>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
        /*
        退出登录
         */
        findViewById<ConstraintLayout>(R.id.btn_logout).setOnClickListener {
            // The confirm callback unregisters push, calls `exitApp`, and opens the login screen.
            // It then resets the two shared `EventConstant` values so that location upload and the
            // current share id do not carry over to the next login.
            AlertDialogUtil.show(this@MyInfoActivity, "确认是否退出登录?",
                    onSureClick = {
                        JPushUtil.logoutJPush()
                        BaseActivity.exitApp()
                        ARouterHelper.toLoginActivity()
                        EventConstant.IS_NEED_UPLOAD_MY_LOCATION=false
                        EventConstant.currentShareId=null
                    })
        }
        // If `userInfo` or its `name` is null, the title falls back to an empty string.
        userVH.setIcon(R.mipmap.ic_mine_user)
                .setTitle(AccountStatusInstance.userInfo?.name ?: "")
        // The WeChat row is set up and then hidden by `setVisibleOrGone(false)`.
        wechatVH.setIcon(R.mipmap.ic_mine_wechat)
                .setTitle("绑定微信")
                .setContent("(未绑定)")
                .setListener {
                }.setVisibleOrGone(false)
        passVH.setIcon(R.mipmap.ic_mine_password)
                .setTitle("修改密码")
                .setListener {
                    // `launch` takes a `BaseActivity`, which this activity is.
                    SetPasswordActivity.launch(this@MyInfoActivity)
                }
    }


}
