/*
 * Concrete presenter for PerfectInfoContract, binding the profile-completion view and model types
 * into BasePresenter through the contract's abstract class.
 */
package com.jalrino.talk.ui.account.presenter;

import com.jalrino.talk.ui.account.mvp.PerfectInfoContract.PerfectInfoPresenter;

import java.util.List;

public class PerfectInfoPresenterImpl extends PerfectInfoPresenter {
    @Override
    public void submit(String json) {

    }

    @Override
    public void compressPhotos(List<String> filePaths) {

    }

    @Override
    public void uploadPhoto(String file) {

    }
}
