/*
 * Base activity that every screen extends. It locks the screen to portrait, sets the status bar
 * colour and registers the instance in a list shared by all instances. It then inflates the
 * subclass layout, optionally inside a shared title-bar layout, and calls initTitleBar, initView
 * and initData in that order. Other helpers set the title bar, show a progress dialog and hide the
 * keyboard on touch. RxJava subscriptions handed to autoDispose are disposed, and the instance
 * unregistered, in onDestroy.
 */
package com.brasaza.app.enterprise.commonbase.base

import android.app.ProgressDialog
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.brasaza.app.enterprise.baselibrary.extension.visibleOrGone
import com.brasaza.app.enterprise.baselibrary.net.util.KeyboardUtil
import com.brasaza.app.enterprise.commonbase.R

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import kotlin.reflect.KClass

/**
 * 所有Activity的基类
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Returning 0 skips every setContentView call, but initTitleBar, initView and initData still
     * run, so the subclass must supply its own content.
     */
    abstract fun getLayoutResId(): Int
    open fun initView() {}
    open fun initData() {}

    /*设置状态栏字体是否为白 默认为false*/
    open var statusBarColorWhite = false

    /**
     * Read once during onCreate; when true, the subclass layout becomes a child of base_view_root
     * inside the shared title-bar layout.
     */
    open var needTitleBar = true

    /**
     * Created on first access, so one dialog instance serves every show and dismiss call of this
     * activity.
     */
    private val mProgressDialog: ProgressDialog by lazy { ProgressDialog(this) }
    private val disposes = CompositeDisposable()

    companion object {

        // Shared across all BaseActivity instances and holds strong references to them; entries
        // are added in onCreate and removed in onDestroy.
        private val activityList = mutableListOf<AppCompatActivity>()

        // With a class, only the oldest tracked instance is finished, and only when at least two
        // exist: with three instances, the first added is finished and two stay. Without a class,
        // every tracked activity is finished and the list emptied.
        fun exitApp(assignedAct: KClass<*>? = null) {
            if (assignedAct != null) {
                val list = activityList.filter { it::class == assignedAct }
                if (list.size > 1) {
                    list[0].finish()
                    activityList.remove(list[0])

                }
            } else {
                for (act in activityList) {
                    act.finish()
                }
                activityList.removeAll(activityList)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the activity starts in portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT//用于禁止横向覆盖
        super.onCreate(savedInstanceState)
        activityList.add(this)
        //设置状态栏颜色
        setStatusColor(statusBarColorWhite)

        // When a title bar is used, setContentView receives base_view_root, which already holds
        // the subclass views as children.
        if (getLayoutResId() != 0) {
            if (needTitleBar) {
                //加载框架中的标题布局
                val mContentView = layoutInflater.inflate(R.layout.view_common_title_bar, null)
                //实际的需要加载的布局对象
                val mRootView = mContentView.findViewById(R.id.base_view_root) as LinearLayout
                //在父布局中添加 子布局，即把需要显示的布局放到父布局中去，将两个布局合并成一个
                layoutInflater.inflate(getLayoutResId(), mRootView)
                //最后将合并好的布局加载到主界面
                setContentView(mRootView)
            } else {
                setContentView(getLayoutResId())
            }
        }

        // Runs after the content view is set, so findViewById in these hooks can see the inflated
        // views.
        initTitleBar()
        initView()
        initData()
    }

    /**
     * Posts to the UI thread so it can be called from background threads. The finishing or
     * destroyed check keeps the dialog from showing on a dead activity. The catch only sees
     * exceptions thrown while runOnUiThread itself runs.
     */
    fun showProgressDialog(msg: String = "加载中...", cancelable: Boolean = false) {
        try {
            runOnUiThread {
                if (!isFinishing && !isDestroyed) {
                    mProgressDialog.setCancelable(cancelable)
                    mProgressDialog.setMessage(msg)
                    mProgressDialog.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismissProgressDialog() {
        try {
            runOnUiThread {
                if (!isFinishing && !isDestroyed && mProgressDialog.isShowing) {
                    mProgressDialog.cancel()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Overload taking a String, so it is picked over Activity.setTitle(CharSequence) for String
     * arguments.
     */
    fun setTitle(title: String) {
        runOnUiThread {
            findViewById<TextView>(R.id.tv_title_bar_title)?.run {
                text = title
            }
        }
    }

    /**
     * @param title 标题栏
     * @param rightText 右边的文字
     * @param onTitleRightClick  右边文字的回调
     * @param showRightIcon 是否显示右边的图标
     */
    fun setTitle(
        title: String,
        rightText: String = "",
        onTitleRightClick: () -> Unit = {},
        showRightIcon: Boolean = false
    ) {
        runOnUiThread {
            findViewById<TextView>(R.id.tv_title_bar_title)?.run {
                text = title
            }
            findViewById<TextView>(R.id.tv_title_bar_right)?.run {
                // An empty rightText hides the right label instead of showing it blank.
                visibleOrGone = !TextUtils.isEmpty(rightText)
            }
            findViewById<TextView>(R.id.tv_title_bar_right)?.run {
                text = rightText
            }
            findViewById<TextView>(R.id.tv_title_bar_right)?.run {
                setOnClickListener {
                    onTitleRightClick()
                }
            }

            // The right icon's visibility follows showRightIcon alone, independent of rightText.
            val imgTitleBarRight: ImageView = findViewById(R.id.img_title_bar_right)
            imgTitleBarRight.visibleOrGone = showRightIcon


        }
    }

    /**
     * A null rightText hides the label; a null callback leaves a click listener that does nothing.
     */
    fun setRightTitle(
        rightText: String? = null,
        onTitleRightClick: (() -> Unit)? = null
    ) {
        runOnUiThread {

            findViewById<TextView>(R.id.tv_title_bar_right)?.run {
                visibleOrGone = !TextUtils.isEmpty(rightText)
            }
            findViewById<TextView>(R.id.tv_title_bar_right)?.run {
                text = rightText
            }
            findViewById<TextView>(R.id.tv_title_bar_right)?.run {
                setOnClickListener {
                    onTitleRightClick?.invoke()
                }
            }

        }
    }

    /**
     * @param title 标题栏
     * @param rightImgId 右边的图标id
     * @param onTitleRightClick  右边图标的回调
     */
    fun setTitle(
        title: String,
        rightImgId: Int,
        onTitleRightClick: () -> Unit = {}
    ) {
        runOnUiThread {
            findViewById<TextView>(R.id.tv_title_bar_title)?.run {
                text = title
            }
            // This variant replaces the right text with an icon.
            findViewById<TextView>(R.id.tv_title_bar_right)?.run {
                visibleOrGone = false
            }
            // The click goes to the ll_title_right container, not to the ImageView, so the whole
            // right area is tappable.
            findViewById<LinearLayout>(R.id.ll_title_right)?.run {
                setOnClickListener {
                    onTitleRightClick()
                }
            }
            findViewById<ImageView>(R.id.img_title_bar_right)?.run {
                setImageResource(rightImgId)
            }
            val imgTitleBarRight: ImageView = findViewById(R.id.img_title_bar_right)
            imgTitleBarRight.visibleOrGone = true


        }
    }

    /**
     * Binds the back arrow to onBackPressed, so the keyboard is hidden before the normal back
     * handling.
     */
    private fun initTitleBar() {
        findViewById<ImageView>(R.id.img_title_bar_back)?.run {
            setOnClickListener {
                onBackPressed()
            }
        }
    }

    /**
     * 设置状态栏背景状态
     */
    private fun setStatusColor(statusTxtIsWhite: Boolean = false) {
        // Only applies on Lollipop and above; older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = window
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            // LIGHT_STATUS_BAR makes the system icons dark so they stay readable on the white
            // background.
            if (statusTxtIsWhite) {//白色状态栏，深色文字
                window.statusBarColor = resources.getColor(R.color.white)
                window.decorView.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            } else {
                // LAYOUT_FULLSCREEN lets content draw under the status bar, whose colour is then
                // set to blue.
                window.decorView.systemUiVisibility = (
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                window.statusBarColor = resources.getColor(R.color.blue)
            }


        }
    }


    /**
     * Dismisses the dialog before finishing so it does not stay attached to a finishing window.
     */
    override fun finish() {
        dismissProgressDialog()
        super.finish()
    }

    /**
     * clear() disposes everything in the composite; keyed disposables are disposed under the same
     * lock that autoDispose uses, then the map is emptied.
     */
    override fun onDestroy() {
        disposes.clear()
        synchronized(disposesMap) {
            for (d in disposesMap.values) {
                d.dispose()
            }
            disposesMap.clear()
        }
        dismissProgressDialog()
        activityList.remove(this)
        super.onDestroy()
    }

    override fun onBackPressed() {
        KeyboardUtil.hideKeybord(this)
        super.onBackPressed()
    }

    /**
     * Only ACTION_DOWN is checked. The event is always passed on to super, so hiding the keyboard
     * never swallows a touch.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        if (MotionEvent.ACTION_DOWN == event.action) {
            val v = currentFocus
            KeyboardUtil.hideKeyBoardOnTouch(event, v, this)
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Keyed subscriptions, guarded by synchronizing on the map itself in both autoDispose and
     * onDestroy.
     */
    private val disposesMap = mutableMapOf<String, Disposable>()


    /**
     * Without a key the disposable joins the composite cleared in onDestroy; with a key it is
     * stored under that key and disposed in onDestroy. Storing a second disposable under the same
     * key disposes the earlier one and replaces it.
     */
    @JvmName("autoDisposeOf")
    fun autoDispose(disposable: Disposable, key: String? = null) = disposable.autoDispose(key)

    /**
     * A member extension, callable as disposable.autoDispose() inside subclasses. Map.put returns
     * the disposable previously stored under the key, which is then disposed.
     */
    fun Disposable.autoDispose(key: String? = null) {
        if (key == null) {
            disposes.add(this)
        } else {
            synchronized(disposesMap) {
                disposesMap.put(key, this)?.dispose()
            }
        }
    }

}
