/*
 * Declares the profile-completion view, data source and presenter: the presenter submits an
 * information string, compresses chosen image paths and uploads a photo, while the view supplies
 * the submission string and receives the saved user item, the upload result and a list of image
 * paths.
 */
package com.jalrino.talk.ui.member.contract;

import com.jalrino.common.base.BaseModel;
import com.jalrino.common.base.BasePresenter;
import com.jalrino.common.base.BaseView;
import com.jalrino.talk.greendao.Entity.UserItem;

import java.util.List;

import rx.Observable;

/**
 * Des：完善个人信息相关P-V-M
 */
public interface PerfectTheInformationContract {

    interface PerfectTheInformationView extends BaseView {
        String setPerfectTheInformationData();

        void returnPerfectTheInformationData(UserItem userItem);

        void returnUploadingPhotoData(Object photoRes);

        void returnPhotoCompressDetail(List<String> imagePath);
    }

    interface PerfectTheInformationDataSource extends BaseModel {
        Observable<UserItem> requestPerfectTheInformation(String data);

        Observable<Object> requestUploadingPhoto(String image);
    }

    abstract class PerfectTheInformationPresenter extends BasePresenter<PerfectTheInformationView, PerfectTheInformationDataSource> {

        public abstract void submitInformation(String data);

        public abstract void compressPhotos(List<String> imagePath);

        public abstract void uploadPhoto(String photoRes);
    }

}
