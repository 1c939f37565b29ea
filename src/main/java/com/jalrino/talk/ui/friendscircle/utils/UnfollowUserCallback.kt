/*
 * Reports an unfollow request as true or as the server's failure code and message, after closing
 * the progress dialog and decrypting the response body.
 */
package com.jalrino.talk.ui.friendscircle.utils

import com.alibaba.fastjson.JSON
import com.jalrino.talk.ui.api.ServerApi
import com.netease.nim.uikit.common.http.NimHttpClient
import com.netease.nim.uikit.common.ui.dialog.DialogMaker

internal class UnfollowUserCallback(private val callback: ServerApi.ResultCallback<Boolean>) :
    NimHttpClient.NimHttpCallback {
    override fun onResponse(de: String?, statusCode: Int, error: Throwable?) {
        DialogMaker.dismissProgressDialog()
        try {
            val jsonObject = JSON.parseObject(ServerApi.decryptResponse(de))
            val code = jsonObject.getString("code")
            val msg = jsonObject.getString("msg")
            if (ServerApi.isSuccessCode(code)) {
                // Only true is ever passed to onSuccess, so the Boolean carries no extra
                // information; failures go through onFailed.
                callback.onSuccess(true)
            } else {
                callback.onFailed(code, msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onFailed("-1", "数据异常！")
        }
    }
}
