/*
 * Delivers the result of a like request as a FirendCircleLikeUnlikeEntity. The progress dialog is
 * closed first on every response, then the body is decrypted and its code checked. The statusCode
 * and error arguments are never read, so only the decrypted body decides the outcome.
 */
package com.jalrino.talk.ui.friendscircle.utils

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.jalrino.talk.ui.api.ServerApi
import com.jalrino.talk.ui.friendscircle.entity.FirendCircleLikeUnlikeEntity
import com.netease.nim.uikit.common.http.NimHttpClient
import com.netease.nim.uikit.common.ui.dialog.DialogMaker

internal class AddLikeCallback(private val callback: ServerApi.ResultCallback<FirendCircleLikeUnlikeEntity>) :
    NimHttpClient.NimHttpCallback {
    override fun onResponse(de: String?, statusCode: Int, error: Throwable?) {
        DialogMaker.dismissProgressDialog()
        try {
            val jsonObject = JSON.parseObject(ServerApi.decryptResponse(de))
            val code = jsonObject.getString("code")
            val msg = jsonObject.getString("msg")
            if (ServerApi.isSuccessCode(code)) {
                val gson = Gson()
                // The entity is built from the whole top-level object, code and msg included,
                // which fastjson re-serializes for Gson.
                val datas = gson.fromJson(
                    jsonObject.toJSONString(),
                    FirendCircleLikeUnlikeEntity::class.java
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
