/*
 * Entry screen for changing the bound phone number. It shows the current number from UserPrefs in
 * masked form, and on tap asks AccountApi.checkChangePhone whether a change is allowed. Success
 * opens ChangePhoneConfirmActivity. Error code 20002 shows a confirm dialog that leads to
 * CxAuthenticationStateActivity, and any other failure toasts the server message.
 */
package com.jalrino.talk.ui.personal.activity

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.jalrino.common.utils.ToastUtils
import com.jalrino.common.base.BaseModel
import com.jalrino.common.base.BasePresenterKT
import com.jalrino.talk.R
import com.jalrino.talk.base.BaseActivity
import com.jalrino.talk.ui.api.ServerApi
import com.jalrino.talk.ui.api.UserPrefs
import com.jalrino.talk.ui.account.api.AccountApi
import com.jalrino.talk.ui.personal.model.FoundResponse
import com.jalrino.talk.utils.DialogUtils
import com.jalrino.talk.widget.MyToolbar
import com.netease.nim.uikit.common.ui.dialog.DialogMaker
import com.netease.nim.uikit.model.ToolBarOptions

class ChangePhoneActivity : BaseActivity<BasePresenterKT, BaseModel>() {


    /**
     * Request code passed to CxAuthenticationStateActivity.startActivity from the failure branch
     * below.
     */
    val KEY_REQ_AUTH = 0x1001

    override fun initView() {
        setToolBar(findViewById<View>(R.id.mToolbar) as MyToolbar, ToolBarOptions())
        findViewById<TextView>(R.id.txt_title).setText(R.string.change_phone)

        val mPhone = UserPrefs.getPhone()
        // The length guard keeps both subSequence ranges valid. For example, 13800001111 (11
        // chars) is shown as 138****1111: the first three characters, four stars, then the last
        // four. An empty or short number leaves the label untouched.
        if (!TextUtils.isEmpty(mPhone) && mPhone.length > 5) {
            findViewById<TextView>(R.id.txt_acp_phone).setText(
                "当前手机号：" + mPhone.subSequence(0, 3) + "****" + mPhone.subSequence(mPhone.length - 4, mPhone.length)
            )
        }
    }

    /**
     * Shows a progress dialog, then runs the server check; every outcome is handled only inside
     * the callbacks below.
     */
    fun onClickChangePhone(view: View) {
        DialogMaker.showProgressDialog(this, "")
        AccountApi.checkChangePhone(object : ServerApi.ResultCallback<FoundResponse> {
            override fun onSuccess(response: FoundResponse?) {
                startActivity(ChangePhoneConfirmActivity::class.java)
            }

            override fun onFailed(code: String?, errorMsg: String?) {
                // 20002：尚未实名认证，先引导去认证
                if (TextUtils.equals("20002", code)) {
                    // The listener given here launches CxAuthenticationStateActivity with this
                    // activity, KEY_REQ_AUTH, false and ChangePhoneConfirmActivity's class; that
                    // screen decides what those arguments do.
                    DialogUtils.showConfirmDialog(
                        mContext,
                        "",
                        "您还未实名认证，暂时无法更换手机号",
                        "",
                        "",
                        DialogInterface.OnClickListener { _, _ ->
                            CxAuthenticationStateActivity.startActivity(
                                this@ChangePhoneActivity,
                                KEY_REQ_AUTH,
                                false,
                                ChangePhoneConfirmActivity::class.java
                            )
                        }
                    )
                } else {
                    ToastUtils.show(errorMsg)
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_change_phone
    }

    override fun initPresenter() {
    }
}
