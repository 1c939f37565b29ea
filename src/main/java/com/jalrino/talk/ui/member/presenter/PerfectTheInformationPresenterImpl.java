/*
 * Profile-completion presenter whose submit, compress and upload methods all have empty bodies, so
 * calling them touches neither the view nor the data source.
 */
package com.jalrino.talk.ui.member.presenter;

import com.jalrino.talk.ui.member.contract.PerfectTheInformationContract;

import java.util.List;

public class PerfectTheInformationPresenterImpl extends PerfectTheInformationContract.PerfectTheInformationPresenter{
    @Override
    public void submitInformation(String data) {
    }

    @Override
    public void compressPhotos(List<String> imagePath) {

    }

    @Override
    public void uploadPhoto(String photoRes) {

    }
}
