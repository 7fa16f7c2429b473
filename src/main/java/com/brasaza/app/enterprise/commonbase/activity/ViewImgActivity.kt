/*
 * Shows one image from a URL handed over in the intent. launch puts the URL under a private key,
 * and url reads it lazily. initView shows a progress dialog while loadUrl fetches the image; its
 * callback toggles the empty placeholder and closes the dialog.
 */
package com.brasaza.app.enterprise.commonbase.activity

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import android.widget.LinearLayout

import com.brasaza.app.enterprise.baselibrary.extension.loadUrl
import com.brasaza.app.enterprise.baselibrary.extension.setVisibleOrGone
import com.brasaza.app.enterprise.commonbase.R
import com.brasaza.app.enterprise.commonbase.base.BaseActivity

/**
 * 显示一个大图
 */
class ViewImgActivity : BaseActivity() {
    companion object {

        private const val KEY_OF_INTENT_URL = "KEY_OF_INTENT_URL"

        fun launch(activity: Activity, url: String) {
            val intent = Intent(activity, ViewImgActivity::class.java)
            intent.putExtra(KEY_OF_INTENT_URL, url)
            activity.startActivity(intent)
        }
    }

    /**
     * This is null if the activity was started without going through launch.
     */
    private val url: String? by lazy {
        intent.getStringExtra(KEY_OF_INTENT_URL)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_view_img
    }

    override fun initView() {
        setTitle("车身照片")
        showProgressDialog()
        val photoView = findViewById<ImageView>(R.id.photoView)
        // The callback flag drives the placeholder: false makes ll_empty visible and true hides
        // it. The dialog is dismissed in both cases.
        photoView.loadUrl(url) {
            findViewById<LinearLayout>(R.id.ll_empty).setVisibleOrGone(!it)
            dismissProgressDialog()
        }
    }
}
