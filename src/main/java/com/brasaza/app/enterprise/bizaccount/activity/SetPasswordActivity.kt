/*
 * Lets the user set a new password by typing it twice into two `SetPasswordVH` rows. Every edit in
 * either row re-evaluates whether the commit button is enabled, from both rows' `isValid`. On tap,
 * the two entries must match and pass `PatternUtil.isNewPassword` before anything is sent. The
 * request goes through `ChangeUserInfoVM`, whose callbacks drive a progress dialog and, on
 * completion, send the user to the login screen.
 */
package com.brasaza.app.enterprise.bizaccount.activity

import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.brasaza.app.enterprise.baselibrary.other.PatternUtil
import com.brasaza.app.enterprise.baselibrary.other.ToastUtil
import com.brasaza.app.enterprise.bizaccount.R
import com.brasaza.app.enterprise.bizaccount.viewholder.SetPasswordVH
import com.brasaza.app.enterprise.bizaccount.vm.ChangeUserInfoVM
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.commonbase.base.BaseActivity

/**
 * Description :  输入密码页面
 */

class SetPasswordActivity : BaseActivity() {

    companion object {

        /**
         * 启动
         */
        @Suppress("unused")
        fun launch(activity: BaseActivity) {
            activity.startActivity(Intent(activity, SetPasswordActivity::class.java))
        }

    }

    override var needTitleBar: Boolean = false
    override var statusBarColorWhite: Boolean = true

    override fun getLayoutResId(): Int = R.layout.activity_set_password

    private val newPasswordVH by lazy {
        SetPasswordVH(findViewById(R.id.item_new_pass))
    }
    private val confirmPasswordVH by lazy {
        SetPasswordVH(findViewById(R.id.item_confirm_pass))
    }
    /**
     * `ViewModelProviders.of(this)` scopes the view model to this activity, so it is retained
     * across configuration changes.
     */
    private val changeUserInfoVM by lazy {
        ViewModelProviders.of(this).get(ChangeUserInfoVM::class.java)
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_back).setOnClickListener {
            onBackPressed()
        }
        // Both rows share the same listener, so the button state always reflects both inputs after
        // a change in either one.
        newPasswordVH.setHintText("输入新密码").initListener {
            checkButtonState()
        }
        confirmPasswordVH.setHintText("再次输入密码").initListener {
            checkButtonState()
        }
        findViewById<TextView>(R.id.tv_commit_btn).setOnClickListener {
            // The match check runs first, so the pattern check only sees a password that is the
            // same in both rows; that is why checking `confirmPasswordVH` alone is enough.
            if (newPasswordVH.password != confirmPasswordVH.password) {
                ToastUtil.showShortToast("两次密码输入不一致，请核实后重新输入")
                return@setOnClickListener
            }
            if (!PatternUtil.isNewPassword(confirmPasswordVH.password)) {
                ToastUtil.showShortToast("密码应至少包含大小字母及数字，6~20位字符")
                return@setOnClickListener
            }else{
                netCommit()
            }
        }
    }

    /**
     * Callbacks are reset with `clearAllCallback` and registered before `setNewPassword` is
     * called, so they are in place before the request starts.
     */
    private fun netCommit(){
        changeUserInfoVM.apply {
            clearAllCallback()
            setOnSubscribe(){
                showProgressDialog()
            }
            setOnError(){
                dismissProgressDialog()
            }
            // On completion the dialog is dismissed, a toast is shown and the login screen is
            // opened.
            setOnComplete(){
                dismissProgressDialog()
                ToastUtil.showShortToast("修改成功，请重新登录")
                ARouterHelper.toLoginActivity()
            }
        }
        changeUserInfoVM.setNewPassword(confirmPasswordVH.password)
    }

    private fun checkButtonState() {
        // Enabled only while both rows report `isValid`. Matching and pattern rules are still
        // checked separately when the button is tapped.
        findViewById<TextView>(R.id.tv_commit_btn).isEnabled = newPasswordVH.isValid() && confirmPasswordVH.isValid()
    }


}
