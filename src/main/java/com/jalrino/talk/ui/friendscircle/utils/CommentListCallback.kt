/*
 * Converts a page of replies from the server into a CommentPaginationEntity for the caller. It
 * closes the progress dialog before any parsing, so the dialog goes away on success and failure
 * alike. A success code leads to Gson mapping of the full object, and other codes go to onFailed.
 */
package com.jalrino.talk.ui.friendscircle.utils

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.jalrino.talk.ui.api.ServerApi
import com.jalrino.talk.ui.friendscircle.entity.CommentPaginationEntity
import com.netease.nim.uikit.common.http.NimHttpClient
import com.netease.nim.uikit.common.ui.dialog.DialogMaker

internal class CommentListCallback(private val callback: ServerApi.ResultCallback<CommentPaginationEntity>) :
    NimHttpClient.NimHttpCallback {
    override fun onResponse(de: String?, statusCode: Int, error: Throwable?) {
        DialogMaker.dismissProgressDialog()
        try {
            val jsonObject = JSON.parseObject(ServerApi.decryptResponse(de))
            val code = jsonObject.getString("code")
            val msg = jsonObject.getString("msg")
            if (ServerApi.isSuccessCode(code)) {
                val gson = Gson()
                // If the JSON does not fit CommentPaginationEntity, Gson throws here and the catch
                // reports code "-1".
                val datas = gson.fromJson(
                    jsonObject.toJSONString(),
                    CommentPaginationEntity::class.java
                )
                callback.onSuccess(datas)
            } else {
                callback.onFailed(code, msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            callback.onFailed("-1", "数据异常！")
        }
    }
}
