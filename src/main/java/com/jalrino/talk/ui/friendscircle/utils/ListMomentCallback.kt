/*
 * Parses a page of the moments list into a FriendsCircleListEntity after closing the progress
 * dialog. It differs from the other callbacks only in cleaning the decrypted text before fastjson
 * reads it.
 */
package com.jalrino.talk.ui.friendscircle.utils

import com.alibaba.fastjson.JSON
import com.google.gson.Gson
import com.jalrino.talk.ui.api.ServerApi
import com.jalrino.talk.ui.friendscircle.entity.FriendsCircleListEntity
import com.netease.nim.uikit.common.http.NimHttpClient
import com.netease.nim.uikit.common.ui.dialog.DialogMaker

internal class ListMomentCallback(private val callback: ServerApi.ResultCallback<FriendsCircleListEntity>) :
    NimHttpClient.NimHttpCallback {
    override fun onResponse(de: String?, statusCode: Int, error: Throwable?) {
        DialogMaker.dismissProgressDialog()
        try {
            // Removes every literal "images":, so a key with no value does not break parsing; for
            // example, {"images":,"id":1} becomes {"id":1}. An "images": with no value just before
            // a closing brace is not matched.
            val s = ServerApi.decryptResponse(de).replace("\"images\":,", "")
            val jsonObject = JSON.parseObject(s)
            val code = jsonObject.getString("code")
            val msg = jsonObject.getString("msg")
            if (ServerApi.isSuccessCode(code)) {
                val gson = Gson()
                val datas = gson.fromJson(jsonObject.toJSONString(), FriendsCircleListEntity::class.java)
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
