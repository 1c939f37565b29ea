/*
 * Receives the server's answer to the MD5 check that checkMD5Upload starts for a file being added
 * to favorites. If the server already holds the file, the favorite is created at once with the
 * returned url; otherwise an upload progress dialog is posted and the file is uploaded, with
 * CosUploadCallback finishing the favorite. A failed check only toasts the message.
 */
package com.jalrino.talk.ui.cxim.adapter;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.storage.CosUploader;
import com.jalrino.talk.ui.account.ApiClient;
import com.jalrino.talk.ui.friendscircle.utils.FileUploadHelper;
import com.jalrino.talk.ui.personal.model.UpLoadFavoritesResultEntity;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.file.FileUtil;

import java.io.File;

/** 收藏文件前的检查回调：服务器已有该文件则直接收藏，否则先上传 */
                class FileUploadCallback implements ApiClient.ResultCallback<UpLoadFavoritesResultEntity> {
                    /**
                     * apiType is the favorites type already mapped by checkMD5Upload and is passed
                     * unchanged to startFavorites.
                     */
                    final ConversationMessageAdapter adapter; final int apiType; final File file; final QueryMessageBean bean;
                    FileUploadCallback(ConversationMessageAdapter adapter, int apiType, File file, QueryMessageBean bean) {
                        this.adapter = adapter; this.apiType = apiType; this.file = file; this.bean = bean;
                    }

                    @Override
                    public void onSuccess(UpLoadFavoritesResultEntity data) {
                        // Existing file: no upload, so no upload progress dialog is shown on this
                        // path.
                        if (data.getResultData().isFile_exists()) {
                            String remoteUrl = data.getResultData().getUrl();
                            adapter.startFavorites(apiType, "", file.getName(), String.valueOf(file.length()), remoteUrl, "", bean, FileUtil.getFileMD5(file.getAbsolutePath()));
                            return;
                        }
                        // 文件上传
                        adapter.postFavoritesUi(() ->DialogMaker.showProgressDialog(adapter.fragment.getActivity(), "文件上传中...", false));
                        // The upload callback reaches back through this object for the adapter,
                        // file, type and message.
                        FileUploadHelper.uploadFileAsync(CosUploader.Scene.MISC, file.getPath(), new CosUploadCallback(this));
                    }

                    @Override
                    public void onFailed(String code, final String msg) { adapter.postFavoritesUi(() -> ToastUtils.show(msg)); }
                }
