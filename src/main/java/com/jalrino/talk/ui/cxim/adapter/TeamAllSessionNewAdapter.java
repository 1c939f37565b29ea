/*
 * Binds rows of a conversation picker. Each row gets an avatar, a title, an optional official
 * label, a type line and a checkbox. A row is checked when its item is in the list passed to the
 * constructor. Type 0 rows are finished at once. Other rows start an asynchronous group-info
 * request, and its callback rewrites the type line with tribe or group wording plus the member
 * count and toggles the corner mark. A key tag stored on the mark view stops a callback from
 * writing into a recycled row that now shows another conversation.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.selbelia.mpImSdk.Remote.GetGroupInfoWithMemberTotalCallBack;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.sharing.ShareKeys;
import com.jalrino.talk.ui.tribe.OfficialBadgeHelper;
import com.jalrino.talk.utils.ErrorMessageHelper;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.List;

public class TeamAllSessionNewAdapter extends BaseQuickAdapter<ConversationListBean, BaseViewHolder> {

    public static final int DEFAULT_AVATAR_THUMB_SIZE = (int) NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size);
    /**
     * Only controls checkbox visibility; the setter doesn't refresh rows, so callers must notify
     * the adapter for a change to appear.
     */
    private boolean bMulitSelect;
    //被选择
    private List<ConversationListBean> mSelectedData;

    public void setbMulitSelect(boolean bMulitSelect) {
        this.bMulitSelect = bMulitSelect;
    }

    public TeamAllSessionNewAdapter(List<ConversationListBean> data) {
        super(R.layout.adapter_all_seesion);
        bMulitSelect = false;
        // The list passed in is kept as the selected set, not as displayed data, since super
        // receives only the layout; rows are checked with contains, which uses the item's equals.
        mSelectedData = data;
    }


    @Override
    protected void convert(BaseViewHolder helper, ConversationListBean item) {
        final HeadImageView head = helper.getView(R.id.headImage);
        final ImageView ivMark = helper.getView(R.id.iv_angle_mark);
        final TextView tvName = helper.getView(R.id.textName);
        CheckBox checkBox = helper.getView(R.id.ckb_if_select);
        checkBox.setVisibility(bMulitSelect ? View.VISIBLE : View.GONE);
        // Both branches must set the state because holders are recycled; without the else a
        // previous row's check would carry over.
        if (mSelectedData != null && !mSelectedData.isEmpty() && mSelectedData.contains(item)) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }

        // The key is built from conversation type and id and stored on the mark view before the
        // asynchronous call, so both callbacks can detect a row rebound meanwhile.
        final String tag = ShareKeys.makeKey(item.getConvType(), item.getConvId());
        ivMark.setTag(tag);
        // Hidden up front so a recycled row never shows a stale mark while the lookup is pending.
        ivMark.setVisibility(View.GONE);
        final TextView tvDetail = helper.getView(R.id.im_account_recipient_detail);
        tvDetail.setVisibility(View.VISIBLE);
        tvDetail.setText(item.getConvType() == 0 ? "Lumo 联系人" : "群聊");

        AvatarLoader.loadAvatar(head, item.getPortrait(), item.getConvId(), item.getConvType() == 1);
        tvName.setText(item.getTitle());
        OfficialBadgeHelper.applyBadge(tvName, item.getConvType() == 1 ? item.getConvId() : null,
                false);
        // Type 0 rows need no group lookup, so binding ends here.
        if (item.getConvType() == 0) {
            ivMark.setVisibility(View.GONE);
            return;
        }
        ChatManager.Instance().getGroupInfo(false, item.getConvId(), new GetGroupInfoWithMemberTotalCallBack() {
            @Override
            public void onFail(int errCode, String tips) {
                // A mismatched tag means the row now shows another conversation, so no toast is
                // raised for this stale request.
                if (!ShareKeys.matchesKey(ivMark.getTag(), tag)) {
                    return;
                }
                if (!TextUtils.isEmpty(tips)) {
                    ToastUtils.show(tips);
                } else {
                    // Empty tips fall back to a message looked up from the error code.
                    ToastUtils.show(ErrorMessageHelper.getInstance(mContext).getErrorMessage(errCode));
                }
            }

            @Override
            public void onSuccess(GroupDB gd, int total) {

                if (!ShareKeys.matchesKey(ivMark.getTag(), tag)) {
                    return;
                }
                if (gd == null) {
                    return;
                }
                final String remotExt = gd.getRemoteExt();
                final boolean tribe = TeamDataCache.getInstance().isTribe(remotExt);
                // For example, a tribe with total 12 reads "部落 · 12 位成员"; a negative total drops
                // the count and leaves only "部落" or "群聊".
                tvDetail.setText((tribe ? "部落" : "群聊") + (total >= 0 ? " · " + total + " 位成员" : ""));
                // The mark shows only when the remote ext is non-empty and TeamDataCache
                // classifies it as a tribe.
                if (TextUtils.isEmpty(remotExt)) {
                    ivMark.setVisibility(View.GONE);
                } else {
                    if (TeamDataCache.getInstance().isTribe(remotExt)) {
                        ivMark.setVisibility(View.VISIBLE);
                    } else {
                        ivMark.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
