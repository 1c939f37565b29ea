/*
 * Carries one upload's request data back to GroupPreparationViewModel. Either outcome deletes the
 * temp file and calls complete with the original version, so an upload that finishes after a
 * timeout or a newer start is dropped.
 */
package com.jalrino.talk.ui.cxim.viewmodel;

import com.jalrino.talk.ui.account.ApiClient;

import java.io.File;
import java.util.ArrayList;

class AvatarUploadCallback
        implements ApiClient.ResultCallback<String> {

    final File temp;
    final int version;
    final String account;
    final String name;
    final ArrayList<String> members;
    final GroupPreparationViewModel outer;

    AvatarUploadCallback(GroupPreparationViewModel outer,
                         File temp, int version, String account,
                         String name, ArrayList<String> members) {
        this.temp = temp;
        this.version = version;
        this.account = account;
        this.name = name;
        this.members = members;
        this.outer = outer;
    }

    /**
     * A blank URL becomes an error result through nullIfBlank.
     */
    @Override public void onSuccess(String avatar) {
        GroupPreparationViewModel.remove(temp);
        outer.complete(version, account, name, avatar,
                GroupPreparationViewModel.nullIfBlank(avatar), members);
    }

    /**
     * A null or blank server message is replaced by the default upload-failed text.
     */
    @Override public void onFailed(String code1, String message) {
        GroupPreparationViewModel.remove(temp);
        outer.complete(version, account, name, null,
                message == null || message.trim().isEmpty() ? "群头像上传失败，请重试" : message,
                members);
    }
}
