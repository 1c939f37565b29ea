/*
 * ViewModel keeping a tribe list's query, loaded rows, page, scroll state and update time across
 * configuration changes; defaults are category -1 and page 1.
 */
package com.jalrino.talk.ui.tribe;

import android.os.Parcelable;

import androidx.lifecycle.ViewModel;

import com.jalrino.talk.bean.TribeListBean;

import java.util.ArrayList;
import java.util.List;

public final class TribeListLoadState extends ViewModel {
    public String scope;
    public String keyword = "";
    public int category = -1;
    public int page = 1;
    public List<TribeListBean.ResultDataBean.ListBean> rows = new ArrayList<>();
    public Parcelable scroll;
    public long updatedAt;
}
