/*
 * Informational screen titled with the change-phone string. Its only action, onClickKnow, calls
 * finish(), which closes it and returns to the activity below it in the back stack.
 */
package com.jalrino.talk.ui.personal.activity

import android.view.View
import android.widget.TextView
import com.jalrino.common.base.BaseModel
import com.jalrino.common.base.BasePresenterKT
import com.jalrino.talk.R
import com.jalrino.talk.base.BaseActivity
import com.jalrino.talk.widget.MyToolbar
import com.netease.nim.uikit.model.ToolBarOptions

class ChangePhoneStateActivity : BaseActivity<BasePresenterKT, BaseModel>() {

    override fun initView() {
        setToolBar(findViewById<View>(R.id.mToolbar) as MyToolbar, ToolBarOptions())
        findViewById<TextView>(R.id.txt_title).setText(R.string.change_phone)
    }


    fun onClickKnow(view: View) {
        finish()
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_change_phone_state
    }

    override fun initPresenter() {
    }
}
