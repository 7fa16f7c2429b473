package com.brasaza.app.enterprise.host

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import android.view.ViewGroup
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.amap.api.location.AMapLocationClient
import com.brasaza.app.enterprise.activity.MainActivity
import com.brasaza.app.enterprise.baselibrary.net.util.TicketUtil
import com.brasaza.app.enterprise.bizaccount.R
import com.brasaza.app.enterprise.baselibrary.other.GlobalContextProvider
import com.brasaza.app.enterprise.commonbase.constant.EventConstant
import com.brasaza.app.enterprise.tlmap.util.AMapHelper

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast

import stubs.server.ApiServer

import java.net.URI
import java.security.Security
import java.time.Duration
import java.util.concurrent.atomic.AtomicLong

import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

/**
 * Host side of a run: the API stand-in on the port that api.base.url names, and the device's part
 * of starting screens (Robolectric records a started activity; this creates it, as the system would).
 */
object Host {
    /**
     * On a device the network answers long after the main thread has done the work of the moment
     * that sent the request; here the main thread is slow and the stand-in answers at once. So an
     * answer to the app (its requests carry its agent header) waits until a pass of the main
     * looper has ended after it was asked for. The host's own calls are not held.
     */
    val api: ApiServer by lazy {
        ApiServer.start(URI(System.getProperty("api.base.url")).port).apply {
            beforeAnswer {
                if (it.exchange().requestHeaders.containsKey("Klicen-agent")) {
                    onAppRequest(it)
                    awaitPass()
                }
            }
        }
    }

    /**
     * Runs with each of the app's requests, on the server's thread, before it is answered: it may
     * hold the answer, as a network may deliver answers out of order, and what it throws makes the
     * server fail the request. Each boot clears it.
     */
    @Volatile
    var onAppRequest: (ApiServer.Call) -> Unit = {}

    private val passes = AtomicLong()

    private fun awaitPass() {
        val next = passes.get() + 1
        val end = System.currentTimeMillis() + 5000
        while (passes.get() < next && System.currentTimeMillis() < end) Thread.sleep(5)
    }

    private val controllers = mutableListOf<ActivityController<out Activity>>()

    /**
     * What the device does before the app's code runs: Robolectric creates the application but
     * installs no content provider, so the manifest's provider is set up here.
     */
    fun boot() {
        api.reset()
        onAppRequest = {}
        // The device's keystore, for keys the app keeps out of its files.
        Security.removeProvider(DeviceKeyStore.name)
        Security.addProvider(DeviceKeyStore)
        controllers.clear()
        Robolectric.setupContentProvider(GlobalContextProvider::class.java, "com.brasaza.app.enterprise.globalcontext")
        // The device's accelerometer and compass.
        val sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java))
        for (type in listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)) sensors.addSensor(ShadowSensor.newInstance(type))
        // The user has answered the permission dialog before.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION
        )
        freshProcess()
    }

    /**
     * Robolectric gives each test a new application but keeps static state: ARouter's init from an
     * earlier test would route through that test's application, and skips this one's. A new
     * process has none of it, so the application's ARouter.init is run again on a clean ARouter.
     */
    private fun freshProcess() {
        for (name in listOf("com.alibaba.android.arouter.launcher.ARouter", "com.alibaba.android.arouter.launcher._ARouter")) {
            Class.forName(name).getDeclaredField("hasInit").apply { isAccessible = true }.setBoolean(null, false)
        }
        Class.forName("com.alibaba.android.arouter.core.Warehouse").getDeclaredMethod("clear").apply { isAccessible = true }.invoke(null)
        ARouter.init(RuntimeEnvironment.getApplication())
        // No share state, and a location client of this device with no callbacks and no fix yet.
        EventConstant.currentShareId = null
        EventConstant.IS_NEED_UPLOAD_MY_LOCATION = false
        fun field(owner: Any, name: String) = owner.javaClass.getDeclaredField(name).apply { isAccessible = true }
        val client = field(AMapHelper, "aMapLocationClient\$delegate").get(AMapHelper) as Lazy<*>
        if (client.isInitialized()) {
            (client.value as AMapLocationClient).stopLocation()
            field(client, "_value").set(client, AMapLocationClient(RuntimeEnvironment.getApplication()))
        }
        (field(AMapHelper, "callbackList").get(AMapHelper) as MutableList<*>).clear()
        AMapHelper.setCurrentLocation(null)
    }

    /** The app started from the launcher with a saved session of [login]: the main screen. */
    fun mainScreen(login: String = "admin"): MainActivity {
        TicketUtil.putTicket(api.state().newTicket(api.state().userByLogin(login)))
        launch()
        return waitForScreen(MainActivity::class.java)
    }

    /** The device's GPS fix is at [lat], [lng] (WGS-84). */
    fun locate(lat: Double, lng: Double) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis(); accuracy = 5f
        })
    }

    /** Time passes on the device: the main looper's clock moves on by [ms], and what was due runs. */
    fun later(ms: Long) {
        var left = ms
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            waitFor(30) { false }
            left -= 100
        }
    }

    /** As the system does when [callee] has finished: its result goes to [caller]'s onActivityResult. */
    fun returnTo(caller: Activity, callee: Activity) {
        check(waitFor { callee.isFinishing }) { "${callee.javaClass.simpleName} did not finish" }
        shadowOf(caller).receiveResult(callee.intent, shadowOf(callee).resultCode, shadowOf(callee).resultIntent)
        idle()
    }

    /** The user pulls [layout] down: what the gesture hands to its refresh listener. */
    fun pull(layout: SwipeRefreshLayout) {
        layout.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
    }

    /** The process ends: every screen is destroyed, so none leaves timer tasks to the next test. */
    fun shutdown() {
        for (controller in controllers.asReversed()) {
            runCatching { if (!controller.get().isDestroyed) controller.pause().stop().destroy() }
        }
        controllers.clear()
    }

    /** The app's launcher, as a user starts it. */
    fun launch(): Activity {
        val intent = RuntimeEnvironment.getApplication().packageManager
            .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        controllers += Robolectric.buildActivity(cls, intent).setup()
        return controllers.last().get()
    }

    /** Another client of the same user calls the API (a second device); gives the HTTP status. */
    fun apiCall(method: String, path: String, json: String? = null, ticket: String = TicketUtil.getTicket()): Int {
        val body = json?.let { RequestBody.create(MediaType.parse("application/json"), it) }
        val request = Request.Builder().url(api.baseUrl() + path.removePrefix("/"))
            .method(method, body).header("cookie", "ticket=$ticket").build()
        return OkHttpClient().newCall(request).execute().use { it.code() }
    }

    /** Every screen created so far, finishing or not. */
    fun screens(): List<Activity> = controllers.map { it.get() }

    /** The top screen that is not finishing. */
    fun current(): Activity = controllers.map { it.get() }.last { !it.isFinishing }

    /** Runs the main looper and starts what the app asked to start, until [done] or the time is up. */
    fun waitFor(timeoutMs: Long = 8000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            idle()
            startPending()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Waits until a screen of [cls] is open, and gives the newest. */
    fun <T : Activity> waitForScreen(cls: Class<T>, timeoutMs: Long = 8000): T {
        val open = { screens().lastOrNull { cls.isInstance(it) && !it.isFinishing } }
        check(waitFor(timeoutMs) { open() != null }) {
            "no ${cls.simpleName}; screens: ${screens().map { it.javaClass.simpleName + if (it.isFinishing) "(finishing)" else "" }}"
        }
        return cls.cast(open())!!
    }

    private fun startPending() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        while (true) {
            val intent = app.nextStartedActivity ?: break
            // Only the app's own screens; a system screen (settings, dialer) is not run here.
            if (intent.component?.packageName != RuntimeEnvironment.getApplication().packageName) continue
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            controllers += Robolectric.buildActivity(cls, intent).setup()
        }
    }

    /** Opens one of the app's screens directly, as another screen of the app would. */
    fun <T : Activity> open(cls: Class<T>): T {
        controllers += Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls)).setup()
        @Suppress("UNCHECKED_CAST")
        return controllers.last().get() as T
    }

    /** Types [text] into the field of the input row [rowId] (each row holds one et_content). */
    fun type(root: View, rowId: Int, text: String) {
        root.findViewById<View>(rowId).findViewById<EditText>(R.id.et_content).setText(text)
        idle()
    }

    fun field(root: View, rowId: Int): String =
        root.findViewById<View>(rowId).findViewById<EditText>(R.id.et_content).text.toString()

    fun tap(view: View) {
        check(view.isEnabled && view.isShown) { "cannot tap $view" }
        view.performClick()
        idle()
    }

    /** Taps the shown text [text] (or the clickable view that holds it) under [root]. */
    fun tapText(root: View, text: String) {
        fun find(view: View): View? {
            if (!view.isShown) return null
            if (view is TextView && view.text.toString() == text) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            return null
        }
        var view = find(root) ?: error("no \"$text\" shown")
        while (!view.isClickable && view.parent is View) view = view.parent as View
        tap(view)
    }

    /** One pass of the main looper; then, as the system does soon after a screen has finished, it is destroyed. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        for (controller in controllers.toList()) {
            if (controller.get().isFinishing && !controller.get().isDestroyed) controller.pause().stop().destroy()
        }
        passes.incrementAndGet()
    }

    /** The dialog on screen: its button [which] (DialogInterface.BUTTON_POSITIVE for the sure button). */
    fun answerDialog(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        idle()
    }

    /**
     * The code of the captcha in the row [rowId], as a user reads it off the image: a screen may
     * load several captchas, so the user taps this one's image for a new one and reads that.
     */
    fun readCaptcha(root: View, rowId: Int): String {
        val image = root.findViewById<View>(rowId).findViewById<View>(R.id.iv_vcode)
        check(waitFor { image.isShown }) { "no captcha image" }
        val before = api.state().lastCaptchaCode()
        tap(image)
        check(waitFor { api.state().lastCaptchaCode() != before && image.isShown })
        return api.state().lastCaptchaCode()
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Runs [action], then waits for the toast it brings and gives its text. */
    fun toastAfter(action: () -> Unit): String {
        val before = ShadowToast.shownToastCount()
        action()
        check(waitFor { ShadowToast.shownToastCount() > before }) { "no toast" }
        return lastToast()!!
    }

    /** The text a user sees on [activity], in layout order. */
    fun visibleText(activity: Activity): List<String> = visibleText(activity.window.decorView)

    /** The text a user sees under [root], in layout order. */
    fun visibleText(root: View): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return texts
    }
}
