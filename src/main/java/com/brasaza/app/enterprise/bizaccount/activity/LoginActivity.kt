/*
 * Hosts a login screen with two tabs, code login and password login, each a fragment inside a
 * ViewPager bound to a sliding tab bar. During creation it calls exitApp and stores an empty
 * ticket before the base class's onCreate, then initView requests permissions and builds the tabs.
 */
package com.brasaza.app.enterprise.bizaccount.activity

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.flyco.tablayout.SlidingTabLayout
import com.brasaza.app.enterprise.baselibrary.net.util.TicketUtil
import com.brasaza.app.enterprise.bizaccount.R
import com.brasaza.app.enterprise.bizaccount.fragment.LoginWithCodeFragment
import com.brasaza.app.enterprise.bizaccount.fragment.LoginWithPasswordFragment
import com.brasaza.app.enterprise.commonbase.base.BaseActivity
import com.brasaza.app.enterprise.commonbase.util.PermissionUtil

@Route(path = "/bizAccount/LoginActivity")
class LoginActivity : BaseActivity() {

    override var statusBarColorWhite: Boolean = true
    override var needTitleBar: Boolean = false

    companion object {
        fun launch(activity: BaseActivity) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_login

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both calls run before super.onCreate, so they happen ahead of anything the base class
        // does during creation.
        exitApp()
        TicketUtil.putTicket("");
        super.onCreate(savedInstanceState)
    }

    override fun initData() {

    }

    override fun initView() {
        PermissionUtil.requestPermissions(this)
        // Titles pair with fragments by index: 0 is the code fragment, 1 the password fragment.
        val tabTitles = arrayOf("验证码登录", "密码登录")
        val frgms :ArrayList<Fragment> = arrayListOf()
        frgms.add(LoginWithCodeFragment.newInstance())
        frgms.add(LoginWithPasswordFragment.newInstance())
        findViewById<SlidingTabLayout>(R.id.tab_layout).setViewPager(findViewById(R.id.view_pager),tabTitles,this,frgms)
        // With only two pages, a limit of 2 keeps both fragments retained, so switching tabs does
        // not recreate them.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = 2
    }
}
