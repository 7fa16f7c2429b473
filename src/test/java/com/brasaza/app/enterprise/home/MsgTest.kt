package com.brasaza.app.enterprise.home

import android.content.DialogInterface
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.brasaza.app.enterprise.R
import com.brasaza.app.enterprise.activity.MainActivity
import com.brasaza.app.enterprise.baselibrary.net.util.TicketUtil
import com.brasaza.app.enterprise.bizaccount.activity.MsgActivity
import com.brasaza.app.enterprise.bizalarm.activity.AlarmDetailActivity
import com.brasaza.app.enterprise.fragment.HomeFragment
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host

import com.chad.library.adapter.base.BaseQuickAdapter

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 7: messages. */
class MsgTest : AppTest() {

    private lateinit var list: RecyclerView
    /**
     * Read from list on each access, so it follows list when list is reassigned after the screen
     * is reopened.
     */
    private val adapter get() = list.adapter as BaseQuickAdapter<*, *>

    private fun messages(): MsgActivity {
        val main = Host.mainScreen()
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }.requireView()
        Host.tap(home.findViewById(R.id.item_msg))
        return Host.waitForScreen(MsgActivity::class.java).also {
            list = it.findViewById(R.id.recycle_view)
        }
    }

    private fun scrollToEnd() {
        // With a failing or loading footer as the last item, this scrolls to the footer and so
        // asks for the next page.
        list.scrollToPosition(adapter.itemCount - 1)
        Host.idle()
    }

    @Test
    fun unreadMessagesPageRefreshAndOpenTheirAlarm() {
        messages()
        assertTrue(Host.waitFor { adapter.data.size == 10 })
        // The second page fails once; the footer's retry asks for that page again.
        Host.onAppRequest = {
            if (it.path().endsWith("/alarm_message/unread") && it.query("page_no") == "2") {
                // The hook clears itself before it throws, so only the first request for page 2
                // fails and the footer's retry is answered normally.
                Host.onAppRequest = {}
                error("the server fails once")
            }
        }
        scrollToEnd()
        // A lambda, so each call looks up the last row again after the list rebinds; it gives null
        // until that row is laid out.
        val footer = { list.findViewHolderForAdapterPosition(adapter.itemCount - 1)?.itemView as? TextView }
        assertTrue(Host.waitFor { footer()?.text == "加载失败，请点我重试" })
        Host.tap(footer()!!)
        // 10 rows from the first page plus 5 from the second make 15.
        assertTrue("second page", Host.waitFor { adapter.data.size == 15 })
        scrollToEnd()
        // A condition that is never true just runs the looper for 500 ms, so any further page
        // request has time to land before the count is checked.
        Host.waitFor(500) { false }
        assertEquals("no page after the last", 15, adapter.data.size)

        // Pull to refresh (what the swipe gesture hands to the listener) starts again at the first page.
        Host.pull(list.parent as SwipeRefreshLayout)
        // Back to 10 rows means the refresh replaced the 15 with the first page alone.
        assertTrue(Host.waitFor { adapter.data.size == 10 })

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = Host.waitForScreen(AlarmDetailActivity::class.java)
        assertEquals((adapter.data[0] as com.brasaza.app.enterprise.commonbase.modle.AlarmMsg).id, detail.alarmId)
    }

    @Test
    fun allReadAsksThenEmptiesTheList() {
        val screen = messages()
        assertTrue(Host.waitFor { adapter.data.size == 10 })
        Host.tap(screen.findViewById(R.id.tv_title_bar_right))
        Host.answerDialog(DialogInterface.BUTTON_NEGATIVE)
        // Checked after the single looper pass in answerDialog, because cancelling leaves the list
        // as it was.
        assertEquals(10, adapter.data.size)
        Host.tap(screen.findViewById(R.id.tv_title_bar_right))
        Host.answerDialog(DialogInterface.BUTTON_POSITIVE)
        assertTrue(Host.waitFor { adapter.data.isEmpty() && adapter.emptyView?.isShown == true })
        screen.finish()
        // A new screen loads the list from the server again, so an empty list after the 1000 ms
        // wait shows the server kept the read state.
        Host.open(MsgActivity::class.java).also { list = it.findViewById(R.id.recycle_view) }
        Host.waitFor(1000) { false }
        assertTrue("read on the server", adapter.data.isEmpty())
    }
}
