/*
 * Shows team members for selection in a list grouped by initial letter. convert binds the avatar,
 * display name and checkbox, and shows the letter tag only on the first row of each letter group
 * by comparing the row's data index with getPositionForSection. The checkbox listener writes the
 * new selection into the bound item and into fullData when that list holds it. checkBoxEnable both
 * hides the checkbox and blocks updates, and adapter positions become data indexes by subtracting
 * the header count.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.bean.TeamMemberBeanNew;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.List;

public class SelectMemberNewAdapter extends BaseQuickAdapter<TeamMemberBeanNew, BaseViewHolder> {
    public static final int DEFAULT_AVATAR_THUMB_SIZE = (int) NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size);

    private boolean checkBoxEnable = true;

    private List<TeamMemberBeanNew> fullData;


    /**
     * Returns the first data index whose letters start with the given uppercase char code, or -1
     * if none does. For example, section 66 ('B') matches the first entry starting with 'b' or
     * 'B'. Each entry needs non-empty letters, because charAt(0) is read.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = getData().get(i).getContactEntity().getLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * The position is a data index, not an adapter position. The uppercased char is returned as its
     * int code.
     */
    public int getSectionForPosition(int position) {
        return getData().get(position).getContactEntity().getLetters().toUpperCase().charAt(0);
    }

    public boolean isCheckBoxEnable() {
        return checkBoxEnable;
    }

    public void setCheckBoxEnable(boolean checkBoxEnable) {
        this.checkBoxEnable = checkBoxEnable;
    }

    public SelectMemberNewAdapter() {
        super(R.layout.item_select_member_new);
    }


    @Override
    protected void convert(BaseViewHolder helper, TeamMemberBeanNew item) {
        if (item == null) return;
        if (helper == null) return;

        //头像
        if (item.getContactEntity() != null) {
            AvatarLoader.loadAvatar((HeadImageView) helper.getView(R.id.img_avatar), item.getContactEntity().getAvatar(),
                    item.getContactEntity().getFriend_uid(), false);
        }
        TextView tv_letter = helper.getView(R.id.tag);
        //昵称
        helper.setText(R.id.txt_nickName, item.getContactEntity().getDisplay_name());
        helper.setChecked(R.id.mCheckBox, item.isSelected());
        helper.setVisible(R.id.mCheckBox, checkBoxEnable);

        // The row's data index selects its section. A row whose index equals the first index of
        // that section starts a group, so for letters A, A, B the tag shows on rows 0 and 2.
        int section = getSectionForPosition(helper.getBindingAdapterPosition() - getHeaderLayoutCount());

        //判断首字母是否显示
        if (helper.getBindingAdapterPosition() - getHeaderLayoutCount() == getPositionForSection(section)) {
            tv_letter.setVisibility(View.VISIBLE);
            tv_letter.setText(mData.get(helper.getBindingAdapterPosition() - getHeaderLayoutCount()).getContactEntity().getLetters());
        } else {
            tv_letter.setVisibility(View.GONE);
        }

        // A recycled holder can fire for a different row, so the item at the holder's current
        // position must still equal the bound item before any state changes.
        helper.setOnCheckedChangeListener(R.id.mCheckBox, (buttonView, isChecked) -> {
            if (!checkBoxEnable) {
                return;
            }

            if (getData() == null ||
                    helper.getAdapterPosition() - getHeaderLayoutCount() >= getData().size()) {
                return;
            }

            if (!getData().get(helper.getAdapterPosition() - getHeaderLayoutCount()).equals(item)) {
                return;
            }

            item.setSelected(isChecked);

            getData().set(helper.getAdapterPosition() - getHeaderLayoutCount(), item);

            int index = -1;
            // indexOf relies on equals, so only a matching item already in fullData has its slot
            // reassigned. An empty or null fullData is left untouched.
            if (null != fullData && !fullData.isEmpty()) {
                index = fullData.indexOf(item);
            }

            if (-1 != index) {
                fullData.set(index, item);
            }


        });
    }
}
