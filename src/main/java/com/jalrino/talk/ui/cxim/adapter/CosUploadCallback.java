/*
 * Finishes a favorite after its file was uploaded: on success it closes the progress dialog and
 * records the favorite through startFavorites with the returned url plus the file's name, length
 * and MD5 from the owning FileUploadCallback; on failure it closes the dialog and toasts the
 * description. Every UI step goes through postFavoritesUi.
 */
package com.jalrino.talk.ui.cxim.adapter;

import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.ui.account.ApiClient;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.file.FileUtil;

/** 收藏的文件上传完成后返回url */
                    class CosUploadCallback implements ApiClient.ResultCallback<String> {
                        /**
                         * Supplies the adapter, mapped favorites type, file and message.
                         */
                        final FileUploadCallback parent;
                        CosUploadCallback(FileUploadCallback parent) { this.parent = parent; }

                        @Override
                        public void onSuccess(final String url) {
                            parent.adapter.postFavoritesUi(DialogMaker::dismissProgressDialog);
                            parent.adapter.startFavorites(parent.apiType, "", parent
                                            .file.getName(), String.valueOf(parent.file.length()), url, "",
                                    parent.bean, FileUtil.getFileMD5(parent.file.getAbsolutePath()));
                        }

                        @Override
                        public void onFailed(String error, final String description) {
                            parent.adapter.postFavoritesUi(DialogMaker::dismissProgressDialog);
                            parent.adapter.postFavoritesUi(() -> ToastUtils.show(description));
                        }
                    }
