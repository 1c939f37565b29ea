/*
 * Lists the account's login devices with their name and last login time, plus a delete button on
 * each row that is shown only while mDeleteTag is set. A press sends a delete request with the
 * stored user id, account and session. On success the row is looked up again by id and removed
 * with a removal notification, and the ItemRemovedListener receives the shortened list; on failure
 * a toast is shown.
 */
package com.jalrino.talk.ui.personal.adapter;

import android.view.View;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.bean.EquipmentBean;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.net.account.AccountApi;

import java.util.List;

public class EquipmentAdapter extends BaseQuickAdapter<EquipmentBean.resultDataEntity, BaseViewHolder> {

    /**
     * Read only in convert, so toggling it takes effect once rows are bound again.
     */
    public boolean mDeleteTag;
    private ItemRemovedListener mItemRemovedListener;

    public EquipmentAdapter(List<EquipmentBean.resultDataEntity> data) {
        super(R.layout.item_equipment_management, data);

    }

    @Override
    protected void convert(BaseViewHolder holder, final EquipmentBean.resultDataEntity item) {
        if (item == null) {
            return;
        }
        if (holder == null) {
            return;
        }
        holder.setText(R.id.text_equipment_id, item.getDevice_name());
        // The prefix reads "Most recent login:" and createtime is shown unformatted.
        holder.setText(R.id.text_login_time, "最近登录：" + item.getCreatetime());

        Button btn = holder.getView(R.id.btn_equipment_delete);
        if (btn != null) {
            btn.setVisibility(mDeleteTag ? View.VISIBLE : View.GONE);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is sent and later matched as a string, e.g. id 42 becomes "42".
                    deleteItem("" + item.getId(), holder.getAdapterPosition());
                }
            });
        }
    }


    /**
     * Optional; without a listener, removals still update the list but nothing is notified.
     */
    public void setmItemRemovedListener(ItemRemovedListener mItemRemovedListener) {
        this.mItemRemovedListener = mItemRemovedListener;
    }

    public interface ItemRemovedListener<T> {
        void onDataChanged(List<T> data);
    }

    private void deleteItem(final String id, final int position) {
        AccountApi.deleteDevice(
                UserPrefs.getIntUserId(), id, UserPrefs.getStringAccount(), UserPrefs.getSessionId(), new ServerApi.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // The list may have changed while the request was pending. The row is looked
                        // up by id; if it is gone, nothing is removed and the listener is not notified.
                        if (getData() == null) {
                            return;
                        }
                        int index = indexOfId(id);
                        if (index < 0) {
                            return;
                        } else {
                            getData().remove(index);
                            notifyItemRemoved(index);
                            if (mItemRemovedListener != null) {
                                mItemRemovedListener.onDataChanged(getData());
                            }
                        }
                    }

                    @Override
                    public void onFailed(String code, String errorMsg) {
                        // The toast text is the message followed by the code, e.g. "timeout:504".
                        ToastUtils.show(errorMsg + ":" + code);
                    }
                }
        );
    }

    /**
     * Linear scan that returns the first index whose entity id, turned into a string, equals id,
     * or -1 when none matches. Null entries are skipped.
     */
    private int indexOfId(String id) {
        List<EquipmentBean.resultDataEntity> data = getData();
        for (int i = 0; i < data.size(); i++) {
            EquipmentBean.resultDataEntity entity = data.get(i);
            if (entity != null && id.equals("" + entity.getId())) {
                return i;
            }
        }
        return -1;
    }
}
