/*
 * Builds the report screen in code: a toolbar, one radio button per reason from the intent, an
 * optional text box and a submit button. Submit checks that a reason is chosen, then sends it with
 * the trimmed text through FriendsCircleApi. The sending flag blocks a second request until the
 * first answers, and success shows a toast and closes the screen.
 */
package com.jalrino.talk.ui.friendscircle.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.jalrino.talk.R
import com.jalrino.common.utils.ToastUtils
import com.jalrino.talk.ui.account.ApiUtils
import com.jalrino.talk.ui.friendscircle.utils.FriendsCircleApi

/**
 * Reports a moment: one of the given reasons plus an optional description, sent with
 * addComplain for the moment id; the screen closes once the report is accepted.
 */
class GenericReportActivity : AppCompatActivity() {
    private var reasons: Array<String> = emptyArray()
    private var momentId: String = ""
    /**
     * True from the request until its answer, so repeated taps send only once.
     */
    private var sending = false

    companion object {
        private const val EXTRA_REASONS = "reasons"
        private const val EXTRA_ID = "id"

        /**
         * Opens the screen with the reasons and the moment id as extras, which onCreate reads
         * back.
         */
        @JvmStatic
        fun startAction(activity: Activity, reasons: Array<String>, momentId: String) {
            val intent = Intent(activity, GenericReportActivity::class.java)
            intent.putExtra(EXTRA_REASONS, reasons)
            intent.putExtra(EXTRA_ID, momentId)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "举报"
        // Missing extras become an empty list and an empty id; with an empty id submit sends
        // nothing.
        reasons = intent.getStringArrayExtra(EXTRA_REASONS) ?: emptyArray()
        momentId = intent.getStringExtra(EXTRA_ID) ?: ""

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(32, 32, 32, 32)
        val toolbar = Toolbar(this)
        toolbar.title = title
        toolbar.setNavigationIcon(R.drawable.ic_im_back)
        toolbar.setNavigationOnClickListener { finish() }
        root.addView(toolbar)
        val group = RadioGroup(this)
        reasons.forEachIndexed { index, reason ->
            val button = RadioButton(this)
            // Ids start at 1 because checkedRadioButtonId is -1 when nothing is chosen; button k
            // maps back to reasons[k - 1].
            button.id = index + 1
            button.text = reason
            group.addView(button)
        }
        root.addView(group)
        val content = EditText(this)
        content.hint = "补充说明（选填）"
        content.minLines = 3
        root.addView(content)
        val submit = Button(this)
        submit.text = "提交"
        submit.setOnClickListener {
            val checked = group.checkedRadioButtonId
            // Rejects no choice (-1) and ids outside 1 to reasons.size; e.g. the third reason has
            // id 3 and sends reasons[2].
            if (checked <= 0 || checked > reasons.size) {
                ToastUtils.show("请选择举报原因")
                return@setOnClickListener
            }
            submit(reasons[checked - 1], content.text.toString().trim())
        }
        root.addView(submit)
        setContentView(root)
    }

    private fun submit(reason: String, content: String) {
        if (sending || TextUtils.isEmpty(momentId)) return
        sending = true
        FriendsCircleApi.addComplaint(momentId, reason, content, object : ApiUtils.ResultCallback<Boolean?> {
            override fun onSuccess(t: Boolean?) {
                // The flag clears before the finishing check, so it never stays set after an
                // answer.
                sending = false
                if (isFinishing) return
                ToastUtils.show("举报已提交")
                finish()
            }

            override fun onFailed(code: String?, msg: String?) {
                sending = false
                if (isFinishing) return
                ToastUtils.show(if (TextUtils.isEmpty(msg)) "举报失败，请重试" else msg)
            }
        })
    }
}
