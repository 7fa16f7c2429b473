/*
 * Checks editing a vehicle's information. The test routes to the detail of vehicle 5, a vehicle
 * without a plate, and opens the edit screen from the title-bar button, which must show the
 * current values. A malformed plate is refused with a toast, the screen stays open, and the server
 * still holds an empty plate_number, read back with an admin ticket. Valid edits are then
 * submitted, and after returning to the detail the new plate, remark and owner appear there.
 */
package com.brasaza.app.enterprise.vehicle

import android.widget.EditText

import com.brasaza.app.enterprise.bizvehicle.R
import com.brasaza.app.enterprise.bizvehicle.activity.EditVehicleInfoActivity
import com.brasaza.app.enterprise.bizvehicle.activity.VehicleDetailActivity
import com.brasaza.app.enterprise.commonbase.arouter.ARouterHelper
import com.brasaza.app.enterprise.host.AppTest
import com.brasaza.app.enterprise.host.Host
import com.brasaza.app.enterprise.host.VehicleSteps

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Job 10: edit vehicle info from the vehicle detail. */
class EditVehicleInfoTest : AppTest() {

    /**
     * setText alone is not enough before the next step; Host.idle runs the main-thread work the
     * change queued first.
     */
    private fun type(screen: EditVehicleInfoActivity, id: Int, text: String) {
        screen.findViewById<EditText>(id).setText(text)
        Host.idle()
    }

    @Test
    fun aBadPlateIsRefusedAndGoodEditsShowOnTheDetail() {
        Host.mainScreen()
        ARouterHelper.toVehicleDetailActivity(5)
        val detail = Host.waitForScreen(VehicleDetailActivity::class.java)
        assertTrue(Host.waitFor { Host.visibleText(detail).contains("新车未上牌") })
        Host.tap(detail.findViewById(R.id.tv_title_bar_right))
        val edit = Host.waitForScreen(EditVehicleInfoActivity::class.java)
        assertTrue(Host.visibleText(edit).containsAll(listOf("京", "郑浩", "13911112005", "新车未上牌")))

        type(edit, R.id.tv_platform_num, "A12")
        assertEquals("车牌号格式不正确", Host.toastAfter { Host.tap(edit.findViewById(R.id.tv_submit)) })
        assertFalse(edit.isFinishing)
        val admin = VehicleSteps.ticketOf("admin")
        // Reads the server's copy of the vehicle, so the assertion fails if the refused submit
        // still stored the plate.
        assertEquals("", VehicleSteps.apiGet("/api/risk-api/v1/app_vehicle_detail?vehicle_id=5", admin).asJsonObject["plate_number"].asString)

        Thread.sleep(1100) // the submit button takes one tap a second
        // Typed in lower case; the title below expects 京A66666, the province prefix plus the plate
        // upper-cased.
        type(edit, R.id.tv_platform_num, "a66666")
        type(edit, R.id.tv_owner_name, "钱七")
        type(edit, R.id.tv_remark, "已上牌")
        assertEquals("提交成功", Host.toastAfter { Host.tap(edit.findViewById(R.id.tv_submit)) })
        Host.returnTo(detail, edit)
        assertTrue(Host.waitFor { VehicleSteps.title(detail) == "京A66666" })
        // The owner name and phone number appear on one line, separated by two spaces.
        assertTrue(Host.visibleText(detail).containsAll(listOf("已上牌", "钱七  13911112005")))
    }
}
