/*
 * Profile-completion data source whose information request and photo upload both return null for
 * every input, so callers get no stream from either.
 */
package com.jalrino.talk.ui.member.model;

import com.jalrino.talk.greendao.Entity.UserItem;
import com.jalrino.talk.ui.member.contract.PerfectTheInformationContract;

import rx.Observable;

public class PerfectTheInformationModel implements PerfectTheInformationContract.PerfectTheInformationDataSource {
    @Override
    public Observable<UserItem> requestPerfectTheInformation(String data) {
        return null;
    }

    @Override
    public Observable<Object> requestUploadingPhoto(String image) {
        return null;
    }
}
