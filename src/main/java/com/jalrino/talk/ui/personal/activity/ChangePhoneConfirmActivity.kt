/*
 * Second step of the phone change: the user types a new number into a PhoneRegionEditor, requests
 * an SMS code and submits the six-character code. onClickGetCode validates the number and calls
 * getCode, which locks the code button, sends the SMS and starts the 60-second countdown on
 * success. onClickCommitChangePhone validates both inputs, then checkCode sends them to
 * AccountApi.verifyChangePhoneCode. A non-empty token opens ChangePhonePhysicalAuthActivity
 * carrying the token and number. phoneInput is created only in initView, so both click handlers
 * depend on initView having run first.
 */
package com.jalrino.talk.ui.personal.activity

import android.content.Intent
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jalrino.common.utils.ToastUtils
import com.jalrino.common.base.BaseModel
import com.jalrino.common.base.BasePresenterKT
import com.jalrino.common.baseapp.AppManager
import com.jalrino.common.baseapp.BaseApplication
import com.jalrino.talk.R
import com.jalrino.talk.base.BaseActivity
import com.jalrino.talk.ui.api.ServerApi
import com.jalrino.talk.ui.account.api.AccountApi
import com.jalrino.talk.ui.member.activity.ChangePhonePhysicalAuthActivity
import com.jalrino.talk.utils.PhoneRegionEditor
import com.jalrino.talk.widget.MyToolbar
import com.netease.nim.uikit.common.ui.dialog.DialogMaker
import com.netease.nim.uikit.model.ToolBarOptions

class ChangePhoneConfirmActivity : BaseActivity<BasePresenterKT, BaseModel>() {


    override fun initView() {
        phoneInput = PhoneRegionEditor.create(this, findViewById<View>(R.id.edt_acpc_phone) as EditText)
        setToolBar(findViewById<View>(R.id.mToolbar) as MyToolbar, ToolBarOptions())
        findViewById<TextView>(R.id.txt_title).setText(R.string.change_phone)
    }

    /**
     * A null or empty token is ignored even on success. Otherwise the Intent is built with
     * AppManager's current activity as context and carries extras under the keys mToken and
     * mPhone.
     */
    private fun checkCode(mPhone: String, mCode: String) {
        DialogMaker.showProgressDialog(this, "")
        AccountApi.verifyChangePhoneCode(mPhone, mCode, "", object : ServerApi.ResultCallback<String> {
            override fun onSuccess(token: String?) {
                if (!TextUtils.isEmpty(token)) {
                    val intent = Intent(AppManager.getInstance().currentActivity(), ChangePhonePhysicalAuthActivity::class.java)
                    intent.putExtra("mToken", token)
                    intent.putExtra("mPhone", mPhone)
                    startActivity(intent)
                }
            }

            override fun onFailed(code: String?, errorMsg: String?) {
                ToastUtils.show(errorMsg)
            }
        })
    }

    /**
     * smsPending and the disabled button both block repeat taps while the send is in flight. On
     * success the flag is cleared and the countdown starts, which keeps the button locked. On
     * failure the button is re-enabled, the timer is cancelled and the error is toasted.
     */
    private fun getCode(mPhone: String) {
        smsPending = true
        val txtCode = findViewById<TextView>(R.id.txt_acpc_code)
        txtCode.isEnabled = false
        ServerApi.sendSmsCode(this, mPhone, "6", "", object : ServerApi.ResultCallback<Void> {
            override fun onSuccess(v: Void?) {
                smsPending = false
                if (timer != null) {
                    timer!!.start()
                }
            }

            override fun onFailed(code: String, errorMsg: String) {
                smsPending = false
                val txtCode = findViewById<TextView>(R.id.txt_acpc_code)
                txtCode.isEnabled = true
                if (timer != null) {
                    timer!!.cancel()
                }
                ToastUtils.show(errorMsg)
            }
        })
    }

    /**
     * Checks run in order: code present, code exactly 6 characters, number present, then
     * phoneInput.hasInput(). The first failing check toasts and stops. For example, the code 12345
     * fails the length check before the number is even read.
     */
    fun onClickCommitChangePhone(view: View) {
        val txt = findViewById<View>(R.id.edt_acpc_code) as EditText
        val mCode = txt.getText().toString().trim()
        if (TextUtils.isEmpty(mCode)) {
            ToastUtils.show("")
        } else if (mCode.length != 6) {
            ToastUtils.show("")
        } else {
            val mPhone = phoneInput!!.getFormattedNumber()
            if (TextUtils.isEmpty(mPhone)) {
                ToastUtils.show("请输入手机号")
            } else if (!phoneInput!!.hasInput()) {
                ToastUtils.show("请输入正确的手机号")
            } else {
                checkCode(mPhone, mCode)
            }
        }
    }

    // 60 秒验证码重发倒计时
    private val timer: CountDownTimer? = object : CountDownTimer(60000, 1000) {
        // Fires about once per second. The label is millisUntilFinished / 1000 using integer
        // division, so 59999 ms shows 59. Re-disabling on every tick keeps the button locked for
        // the whole countdown.
        override fun onTick(millisUntilFinished: Long) {
            if (findViewById<TextView>(R.id.txt_acpc_code) != null) {
                findViewById<TextView>(R.id.txt_acpc_code).isEnabled = false
                findViewById<TextView>(R.id.txt_acpc_code).setTextColor(
                    ContextCompat.getColor(BaseApplication.getAppContext(), R.color.bt_default)
                )
                findViewById<TextView>(R.id.txt_acpc_code)
                    .text = "" + millisUntilFinished / 1000
            }
        }

        // Re-enables the button with the bt_change color and clears its label. smsPending was
        // already cleared in getCode's success callback, so a new request is accepted right away.
        override fun onFinish() {
            if (findViewById<TextView>(R.id.txt_acpc_code) != null) {
                findViewById<TextView>(R.id.txt_acpc_code).isEnabled = true
                findViewById<TextView>(R.id.txt_acpc_code).setTextColor(
                    ContextCompat.getColor(BaseApplication.getAppContext(), R.color.bt_change)
                )
                findViewById<TextView>(R.id.txt_acpc_code).text = ""
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_phone_confirm
    }

    override fun initPresenter() {
    }

    /**
     * Assigned in initView. Reading it earlier throws, because it is lateinit.
     */
    private lateinit var phoneInput: PhoneRegionEditor
    /**
     * True from the start of getCode until either of its callbacks runs; onClickGetCode returns
     * early while it is set.
     */
    private var smsPending = false

    /**
     * Uses the same number validation order as onClickCommitChangePhone, but does not look at the
     * code field.
     */
    fun onClickGetCode(view: View) {
        if (smsPending) {
            return
        }
        val mPhone = phoneInput.getFormattedNumber()
        if (TextUtils.isEmpty(mPhone)) {
            ToastUtils.show("请输入手机号")
        } else if (!phoneInput.hasInput()) {
            ToastUtils.show("请输入正确的手机号")
        } else {
            getCode(mPhone)
        }
    }
}
