/*
 * Defines the MVP contract for completing a user's profile. The presenter submits profile JSON,
 * compresses a list of photo paths and uploads one file. The model returns Observables for the
 * profile request and for the upload. The view receives results back as a UserItem, an untyped
 * upload result and a list of compressed file paths.
 */
package com.jalrino.talk.ui.account.mvp;

import com.jalrino.common.base.BaseModel;
import com.jalrino.common.base.BasePresenter;
import com.jalrino.common.base.BaseView;
import com.jalrino.talk.greendao.Entity.UserItem;

import java.util.List;

import rx.Observable;

public interface PerfectInfoContract {

    /**
     * 视图类
     */
    interface PerfectInfoView extends BaseView {

        String setPerfectTheInformationData();

        void returnPerfectTheInformationData(UserItem loginItem);

        /**
         * The upload result is untyped here, matching requestUploadingPhoto's Observable<Object>.
         */
        void returnUploadingPhotoData(Object uploadingPhotoItem);

        void returnPhotoCompressDetail(List<String> compressFilePath);

    }

    /**
     * 逻辑处理层
     */
    abstract class PerfectInfoPresenter extends BasePresenter<PerfectInfoView, PerfectInfoModel> {

        public abstract void submit(String json);

        public abstract void compressPhotos(List<String> filePaths);

        public abstract void uploadPhoto(String file);

    }

    /**
     * 数据交互层
     */
    interface PerfectInfoModel extends BaseModel {

        Observable<UserItem> requestPerfectTheInformation(String json);

        Observable<Object> requestUploadingPhoto(String file);

    }
}
