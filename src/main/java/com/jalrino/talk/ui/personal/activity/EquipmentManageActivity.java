/*
 * Shows the signed-in user's devices in a vertical list and lets the user switch an edit mode from
 * a toolbar menu item. initView gives an empty list to EquipmentAdapter, then requests the devices
 * with the stored user id, account and token. The success callback fills the list and refreshes
 * the adapter. The menu item btn_right is captured in onPrepareOptionsMenu and shown only while
 * the list has entries, both after loading and after the adapter reports a removal.
 */
package com.jalrino.talk.ui.personal.activity;

import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.bean.EquipmentBean;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.helper.request.AccountApi;
import com.jalrino.talk.ui.personal.adapter.EquipmentAdapter;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import im.mina.chat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理
 */
public class EquipmentManageActivity extends BaseActivity {

    @BindView(R.id.mToolbar)
    MyToolbar mToolbar;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;


    private EquipmentAdapter equipmentAdapter;
    /**
     * Backing list shared with the adapter; onSuccess may replace it with a fresh list, passed to
     * the adapter via setNewData before it is filled.
     */
    private List<EquipmentBean.resultDataEntity> lists;

    /**
     * Edit/done menu item; it stays null until onPrepareOptionsMenu runs, so every use checks it
     * for null first.
     */
    private MenuItem btn_right;

    @Override
    public void initPresenter() {

    }

    @Override
    public int getLayoutId() {
        return com.jalrino.talk.R.layout.activity_equipment_manage;
    }

    @Override
    public void initView() {

        setToolBar(mToolbar, new ToolBarOptions());

        lists = new ArrayList<>();

        equipmentAdapter = new EquipmentAdapter(lists);

        // Keeps the edit item's visibility in step with the adapter's data, so the item hides once
        // the last device is removed.
        equipmentAdapter.setmItemRemovedListener(new EquipmentAdapter.ItemRemovedListener() {
            @Override
            public void onDataChanged(List datas) {
                if (btn_right != null && datas != null) {
                    btn_right.setVisible(!datas.isEmpty());
                }
            }
        });

        recyclerview.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false));
        recyclerview.setAdapter(equipmentAdapter);

        equipmentAdapter.bindToRecyclerView(recyclerview);

        equipmentAdapter.setEmptyView(com.jalrino.talk.R.layout.empty_equipment_manage);

        getEquipmentShow();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.jalrino.talk.R.menu.single_item_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == com.jalrino.talk.R.id.btn_right) {
            //编辑
            if (equipmentAdapter != null) {
                // The title names the next action: when mDeleteTag is false the title becomes 完成
                // and the flag turns true; the next tap reverts to 编辑 and false.
                btn_right.setTitle(equipmentAdapter.mDeleteTag ? "编辑" : "完成");
                equipmentAdapter.mDeleteTag = !equipmentAdapter.mDeleteTag;
                equipmentAdapter.notifyDataSetChanged();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu is prepared, the item is reset to hidden with the title 编辑; after
        // that only the load callback and the removal listener change its visibility.
        btn_right = menu.findItem(com.jalrino.talk.R.id.btn_right);
        if (btn_right != null) {
            btn_right.setTitle("编辑");
            btn_right.setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void getEquipmentShow() {
        String userid = UserPrefs.getId();
        String account = UserPrefs.getAccount();
        String token = UserPrefs.getToken();

        // Any empty credential stops here with a toast, so no request is sent and the list stays
        // empty.
        if (TextUtils.isEmpty(userid) || TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            ToastUtils.show("请求失败，参数错误");
            return;
        }


        AccountApi.getEquipmentList(userid, account, token, new ServerApi.ResultCallback<EquipmentBean>() {
            @Override
            public void onSuccess(EquipmentBean data) {

                // A null body or a null result list leaves the current rows and the menu item
                // untouched.
                if (data == null) {
                    return;
                }

                if (data.getResultData() == null) {
                    return;
                }

                // An empty result skips the refill but still reaches the visibility update below.
                if (!data.getResultData().isEmpty()) {

                    if (lists != null) {
                        lists = new ArrayList<>();
                        if (equipmentAdapter != null) {
                            equipmentAdapter.setNewData(lists);
                        }
                    }

                    lists.clear();
                    lists.addAll(data.getResultData());

                    if (equipmentAdapter != null) {
                        equipmentAdapter.notifyDataSetChanged();
                    }
                }

                // If the response arrives before the menu is prepared, the item is still null
                // here, and onPrepareOptionsMenu later hides it whatever rows were loaded.
                if (btn_right != null) {
                    btn_right.setVisible(!lists.isEmpty());
                }
            }

            @Override
            public void onFailed(String msgCode, String msg) {
                // Shows the server message followed by its code, e.g. msg "expired" and code "401"
                // give "expired:401".
                ToastUtils.show(msg + ":" + msgCode);
            }
        });
    }
}
