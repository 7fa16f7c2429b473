/*
 * Acts as the launch screen that routes the user onward. With a stored ticket it requests the user
 * info and starts a three-second timer that opens login if no answer comes. The request's outcome
 * cancels that timer and opens either the main screen or login. Without a ticket it waits one
 * second on a plain thread, then opens login on the UI thread. Destroying the screen cancels any
 * pending timer.
 */
package com.brasaza.app.enterprise.bizaccount.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import com.brasaza.app.enterprise.baselibrary.extension.subscribeBy
import com.brasaza.app.enterprise.baselibrary.net.util.ObservableUtil
import com.brasaza.app.enterprise.baselibrary.net.util.TicketUtil
import com.brasaza.app.enterprise.bizaccount.R
import com.brasaza.app.enterprise.bizaccount.net.AccountServiceHelper
import com.brasaza.app.enterprise.bizaccount.other.AccountStatusInstance
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.modle.UserInfo
import com.brasaza.app.enterprise.commonbase.util.JPushUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask

class StartActivity : BaseActivity() {
    override var needTitleBar: Boolean = false
    /**
     * Stays null when no ticket exists, so every timer?.cancel() is then a no-op.
     */
    private var timer: Timer? = null
    private var ticket = ""

    override fun getLayoutResId(): Int = R.layout.activity_start

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before any content is set, which is why these window calls
        // come before super.onCreate at the end.
        requestWindowFeature(Window.FEATURE_NO_TITLE) //隐藏标题
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN) //设置全屏
        ticket = TicketUtil.getTicket()
        if (ticket.isNotEmpty()) {
            getUserInfo()
            timer = Timer()
            // Fires once after 3000 ms unless the request's callbacks or onDestroy cancel it
            // first.
            timer?.schedule(object : TimerTask() {
                //接口无响应时,手动跳转
                override fun run() {
                    ARouterHelper.toLoginActivity()
                    finish()
                }
            },3000)
        } else {
            Thread {
                Thread.sleep(1000)
                runOnUiThread {
                    ARouterHelper.toLoginActivity()
                    finish()
                }
            }.start()
        }
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        // A screen that is gone opens nothing later.
        timer?.cancel()
        super.onDestroy()
    }

    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, StartActivity::class.java))
        }
    }

    private fun getUserInfo() {
        val disposable = AccountServiceHelper.accountService.getUserInfo()
                .compose(ObservableUtil.unWrap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        { t: UserInfo? ->
                            t?.apply {
                                // A null result stores nothing and binds no push tags.
                                AccountStatusInstance.userInfo = this
                                //绑定推送
                                JPushUtil.initJPushTagAndAlias(this)
                            }
                        },
                        {
                            // This branch opens login and cancels the fallback, so the timer
                            // cannot open login a second time.
                            ARouterHelper.toLoginActivity()
                            timer?.cancel()
                            finish()
                        },
                        {
                            // Marks the session as logged in, and the timer is cancelled so its
                            // login jump cannot follow the switch to the main screen.
                            AccountStatusInstance.loginStatus = "Logged"
                            timer?.cancel()
                            ARouterHelper.toMainActivity()
                            finish()
                        },
                        {
                            // Sets "Logging", distinct from the "Logged" value set on the
                            // main-screen path.
                            AccountStatusInstance.loginStatus = "Logging"
                        }
                )
        disposable.autoDispose()
    }
}
