/*
 * Shows a non-cancelable dialog from inside its own activity, so a caller holding any Context can
 * raise it with launch(). Title, message and button texts travel as intent extras and are read in
 * onCreate. Callers assign the shared onSureClick or onCancelClick before launching. A button
 * click runs the matching callback, resets it to a no-op and finishes the activity. Back presses,
 * outside touches and dialog cancel are all blocked, so only the two buttons close it.
 */
package com.zenmenia.wl.versionupdate

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brasaza.app.enterprise.commonbase.R

class DialogThemeActivity : Activity() {

    companion object {

        val TAG = DialogThemeActivity::class.java.simpleName

        val INTENT_KEY_OF_TITLE = "INTENT_KEY_OF_TITLE"
        val INTENT_KEY_OF_MSG = "INTENT_KEY_OF_MSG"
        val INTENT_KEY_OF_CANCEL = "INTENT_KEY_OF_CANCEL"
        val INTENT_KEY_OF_SURE = "INTENT_KEY_OF_SURE"

        /**
         * These callbacks live in the companion, so every instance shares them; each one is
         * cleared after its button runs it.
         */
        var onCancelClick: () -> Unit = {}
        var onSureClick: (activity: Activity) -> Unit = {}

        fun launch(context: Context, title: String? = null,
                   msg: String? = null,
                   cancel: String? = null,
                   sure: String? = null) {
            val intent = Intent(context, DialogThemeActivity::class.java)
            intent.putExtra(INTENT_KEY_OF_TITLE, title)
            intent.putExtra(INTENT_KEY_OF_MSG, msg)
            intent.putExtra(INTENT_KEY_OF_CANCEL, cancel)
            intent.putExtra(INTENT_KEY_OF_SURE, sure)
            // Needed because context may not be an Activity, and starting an activity from one
            // requires a new task.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    var title: String? = null
    var msg: String? = null
    var cancelTxt: String = "取消"
    var sureTxt: String = "确定"

    private lateinit var view: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Together with setCancelable(false) and the empty onBackPressed, this leaves the two
        // buttons as the only way out.
        setFinishOnTouchOutside(false);
        title = intent.getStringExtra(INTENT_KEY_OF_TITLE)
        msg = intent.getStringExtra(INTENT_KEY_OF_MSG)
        // Keep the default button texts when no text was passed in
        cancelTxt = intent.getStringExtra(INTENT_KEY_OF_CANCEL) ?: cancelTxt
        sureTxt = intent.getStringExtra(INTENT_KEY_OF_SURE) ?: sureTxt

        showDialog()
    }

    @SuppressLint("SetTextI18n")
    private fun showDialog() {
        val builder = AlertDialog.Builder(this)
        view = LayoutInflater.from(this).inflate(R.layout.view_update_dialog, null)

        val tvTitle = view.findViewById<TextView>(R.id.title)
        val tvMessage = view.findViewById<TextView>(R.id.tv_message)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvSure = view.findViewById<TextView>(R.id.tv_sure)
        tvTitle.text = title
        tvMessage.text = msg
        tvSure.text = sureTxt
        tvCancel.text = cancelTxt

        val alertDialog = builder.setView(view).setCancelable(false).create()
        alertDialog.show()

        val win = alertDialog.window
        // A null window is ignored by configViewSize, leaving the default size.
        UpdateDialogUtil.configViewSize(win)

        tvSure.setOnClickListener {
            onSureClick.invoke(this)
            // Resetting keeps a later launch that sets no new callback from running this one
            // again.
            onSureClick = {}
            finish()
        }

        tvCancel.setOnClickListener {
            onCancelClick.invoke()
            onCancelClick = {}
            finish()
        }
    }

    /**
     * The empty body swallows the back press, so the activity does not finish without a button
     * choice.
     */
    override fun onBackPressed() {
    }
}
