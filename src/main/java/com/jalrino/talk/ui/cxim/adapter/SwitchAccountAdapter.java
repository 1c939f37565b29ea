/*
 * Binds each account's phone number and name into the two text views of the item_switch_account
 * row, while BaseQuickAdapter manages the list and view holders.
 */
package com.jalrino.talk.ui.cxim.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.bean.AccountEntity;

public class SwitchAccountAdapter extends BaseQuickAdapter<AccountEntity, BaseViewHolder> {

    public SwitchAccountAdapter() {
        super(R.layout.item_switch_account);
    }

    @Override
    protected void convert(BaseViewHolder holder, AccountEntity item) {
        holder.setText(R.id.phone, item.getPhone());
        holder.setText(R.id.name, item.getName());
    }
}
