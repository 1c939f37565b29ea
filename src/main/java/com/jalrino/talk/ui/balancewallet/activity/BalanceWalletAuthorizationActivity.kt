/*
 * Shows the consent screen for opening the payment wallet: a text with two clickable agreement
 * titles that open X5WebViewActivity, plus confirm and cancel handlers. Two intent extras read at
 * start decide how the screen exits. When it was opened from the X5 web page, every exit sets
 * RESULT_OK with a KEY_OPEN_SXY_TAG boolean that is true only after a successful open. Otherwise a
 * successful open may go on to BalanceWalletActivity. The wallet id returned by
 * RedPacketApi.openWallet is stored in UserPrefs before the screen finishes.
 */
package com.jalrino.talk.ui.balancewallet.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import com.jalrino.common.base.BaseModel
import com.jalrino.common.base.BasePresenterKT
import com.jalrino.talk.R
import com.jalrino.talk.app.AppApplication
import com.jalrino.talk.base.BaseActivity
import com.jalrino.talk.ui.wallet.api.RedPacketApi
import com.jalrino.talk.ui.api.ServerApi
import com.jalrino.talk.ui.api.UserPrefs
import com.jalrino.talk.ui.x5.X5WebViewActivity
import com.jalrino.talk.utils.DialogUtils
import com.jalrino.talk.widget.MyToolbar
import com.netease.nim.uikit.common.ui.dialog.DialogMaker
import com.netease.nim.uikit.model.ToolBarOptions

/**
 * 首信易支付开通（同意用户协议）
 */
class BalanceWalletAuthorizationActivity : BaseActivity<BasePresenterKT, BaseModel>() {

    /**
     * Extra key read in initPresenter; bSkipWallet falls back to true when the extra is absent.
     */
    val KEY_TAG = "KEY_TAG"
    /**
     * When true and not in the web-page flow, a successful open continues to
     * BalanceWalletActivity; when false, the screen just finishes.
     */
    var bSkipWallet: Boolean = true
    /**
     * Set from the "fromX5Web" extra; it makes every exit path return a result to the caller and
     * turns off swipe-back.
     */
    var fromX5Web: Boolean = false

    override fun initPresenter() {

        // Both flags are read here and used later by initView and the click handlers.
        bSkipWallet = intent!!.getBooleanExtra(KEY_TAG, true)

        fromX5Web = intent!!.getBooleanExtra("fromX5Web",false)
    }

    override fun initView() {

        // Swipe-back is off in the web-page flow, which leaves the toolbar, the back key and the
        // cancel button as the exits, and each of those sets a result first.
        getSwipeBackLayout().setEnableGesture(!fromX5Web)

        setToolBar(findViewById<MyToolbar>(R.id.mToolbar), ToolBarOptions(), View.OnClickListener {
            // The navigation click mirrors onBackPressed: in the web-page flow the caller gets
            // RESULT_OK with KEY_OPEN_SXY_TAG false, meaning not opened.
            if (fromX5Web) {
                val intent = Intent()
                intent.putExtra(KEY_OPEN_SXY_TAG, false)
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        })

        // LinkMovementMethod routes touches to the ClickableSpans set below; without it the titles
        // would not react to clicks.
        findViewById<TextView>(R.id.txt_agreement).movementMethod = LinkMovementMethod.getInstance()
        // A highlight color of 0 is transparent, so no colored block is drawn behind a title while
        // it is pressed.
        findViewById<TextView>(R.id.txt_agreement).setHighlightColor(0)

        // The text is 33 characters: 8 of lead-in, the 11-character bracketed privacy title, one
        // separator, and the 13-character bracketed service agreement title.
        var ssb = SpannableStringBuilder("确定开通视为同意《首信易支付隐私政策》、《首信易支付用户服务协议》")

        // The last 13 characters are the service agreement title
        ssb.setSpan(object :ClickableSpan(){
            // Opens the service agreement in X5WebViewActivity, passing title and url extras; this
            // span covers indices 20 to 33 of the 33-character text.
            override fun onClick(widget: View) {
                var intent = Intent(this@BalanceWalletAuthorizationActivity, X5WebViewActivity::class.java)
                intent.putExtra("title","首信易支付用户服务协议")
                intent.putExtra("url","https://merchant.5upay.com/webox/agreement/serviceAgreement.html")
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Both titles draw in the primary color with no background and no underline, so
                // they stand out as links by color alone.
                ds.color =
                        AppApplication.getInstance().getResources().getColor(R.color.colorPrimary)
                ds.bgColor = 0
                ds
                        .setUnderlineText(false)
            }
        },ssb.length - 13,ssb.length,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The privacy policy title sits before the separator
        ssb.setSpan(object :ClickableSpan(){
            // Opens the privacy policy page; the range 33 - 25 = 8 to 33 - 14 = 19 covers indices
            // 8 to 18, the bracketed privacy title, and stops before the separator at index 19.
            override fun onClick(widget: View) {
                var intent = Intent(this@BalanceWalletAuthorizationActivity, X5WebViewActivity::class.java)
                intent.putExtra("title","首信易支付隐私政策")
                intent.putExtra("url","https://merchant.5upay.com/webox/agreement/privacyPolicy.html")
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color =
                        AppApplication.getInstance().getResources().getColor(R.color.colorPrimary)
                ds.bgColor = 0
                ds
                        .setUnderlineText(false)
            }
        },ssb.length - 25,ssb.length - 14,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        findViewById<TextView>(R.id.txt_agreement).text = ssb
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_balance_wallet_authorization
    }

    /**
     * Gives the same result as the toolbar and cancel paths: in the web-page flow the caller is
     * told the wallet was not opened.
     */
    override fun onBackPressed() {
        if (fromX5Web) {
            val intent = Intent()
            intent.putExtra(KEY_OPEN_SXY_TAG, false)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
        super.onBackPressed()
    }

    companion object{
        val KEY_OPEN_SXY_TAG = "KEY_OPEN_SXY_TAG"
    }

    /**
     * 确认开通
     */
    fun onClickAuth(view: View) {

        DialogMaker.showProgressDialog(this@BalanceWalletAuthorizationActivity, "加载中...", false)

        RedPacketApi.openWallet(object:ServerApi.ResultCallback<String>{
            override fun onSuccess(message: String) {

                // Only a non-empty message, which is the wallet id, counts as success; an empty
                // message leaves the screen open with nothing changed.
                if (!TextUtils.isEmpty(message)) {
                    // Bind state "1" and the wallet id are saved before any navigation, so the
                    // next screen already sees the wallet as opened.
                    UserPrefs.setSxyBindState("1")
                    UserPrefs.setSxyWalletId(message)
                    // The web-page flow takes priority: it only reports true to the caller and
                    // does not open BalanceWalletActivity, even when bSkipWallet is true.
                    if (fromX5Web) {
                        val intent = Intent()
                        intent.putExtra(KEY_OPEN_SXY_TAG, true)
                        setResult(Activity.RESULT_OK, intent)
                    } else if (bSkipWallet) {
                        val bundle = Bundle()
                        // The new wallet id is handed on under "sxyAccount".
                        bundle.putString("sxyAccount", message)
                        startActivity(BalanceWalletActivity::class.java, bundle)
                    }
                    finish()
                }
            }

            override fun onFailed(code: String, errorMsg: String) {
                // A failure keeps the user on this screen with a confirm dialog; code and errorMsg
                // are not shown, and the only button just dismisses the dialog.
                DialogUtils.showConfirmDialog(this@BalanceWalletAuthorizationActivity,"开通失败","请再次确认下个人信息是否有误，如手机号、姓名等信息","","确定",DialogInterface.OnClickListener { dialog, which -> dialog?.dismiss() })
            }

        })

    }

    /**
     * 取消开通
     */
    fun onClickUnAuth(view: View) {

        // Cancelling reports false in the web-page flow; otherwise the screen just closes with no
        // result set.
        if (fromX5Web) {
            val intent = Intent()
            intent.putExtra(KEY_OPEN_SXY_TAG, false)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }




}
