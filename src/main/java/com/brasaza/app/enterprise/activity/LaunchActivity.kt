/*
 * Full-screen, title-less entry screen that immediately starts StartActivity and closes itself
 * once it is resumed.
 */
package com.brasaza.app.enterprise.activity

import android.os.Bundle
import android.view.Window
import android.view.WindowManager

import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.bizaccount.activity.StartActivity
import com.brasaza.app.enterprise.commonbase.base.BaseActivity

class LaunchActivity : BaseActivity() {
    override var needTitleBar = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires window features to be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        StartActivity.launch(this)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Finishing here keeps this screen out of the back stack, so Back from the started screen
        // does not land on it.
        finish()
    }
    override fun getLayoutResId(): Int = R.layout.activity_start

}
