/*
 * Fills each row of a share target list with a recent conversation: its title, its avatar and a
 * corner mark. Conversation type 0 is drawn as a single contact with the mark hidden. Any other
 * type is drawn as a group, and the mark's visibility is decided only when an asynchronous
 * group-info request answers. Each bind tags the mark and starts its own request; an answer whose
 * tag no longer matches the row is ignored.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.text.TextUtils;
import android.view.View;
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
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.utils.ErrorMessageHelper;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class BottomShareContactNewAdapter extends BaseQuickAdapter<ConversationListBean, BaseViewHolder> {
    public BottomShareContactNewAdapter() {
        super(R.layout.item_share_recent_contact);
    }


    @Override
    protected void convert(BaseViewHolder helper, ConversationListBean item) {
        HeadImageView portrait = helper.getView(R.id.headImage);
        TextView name = helper.getView(R.id.textName);
        ImageView angleMark = helper.getView(R.id.iv_angle_mark);
        name.setText(item.getTitle());
        final Object bindToken = new Object();
        angleMark.setTag(bindToken);

        String logMessage = "convert: " + item.getTitle();

        // Type 0 takes this branch, so the last argument, convType != 0, is always false here and
        // always true in the else branch.
        if (item.getConvType() == 0) {
            AvatarLoader.loadAvatarWithFallback(portrait, item.getPortrait(), item.getConvId(), item.getConvType() != 0);
            angleMark.setVisibility(View.GONE);
        } else {
            AvatarLoader.loadAvatarWithFallback(portrait, item.getPortrait(), item.getConvId(), item.getConvType() != 0);
            // The mark is not changed before this call, so it keeps whatever visibility the row
            // already had until onSuccess runs. The group id is the conversation id.
            ChatManager.Instance().getGroupInfo(false, item.getConvId(), new GetGroupInfoWithMemberTotalCallBack() {
                @Override
                public void onSuccess(GroupDB groupInfo, int memberCount) {
                    if (angleMark.getTag() != bindToken) {
                        return;
                    }
                    // The angle mark is shown only for tribe groups
                    String remoteExt = groupInfo.getRemoteExt();

                    // The decision rests only on the group's remote ext string as TeamDataCache
                    // reads it; member count is not used.
                    if (TeamDataCache.getInstance().isTribe(remoteExt)) {
                        angleMark.setVisibility(View.VISIBLE);
                    } else {
                        angleMark.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFail(int error, String msg) {
                    // On failure the server's message is preferred; an empty or null message falls
                    // back to the text ErrorMessageHelper maps from the error code. The mark's
                    // visibility is left unchanged.
                    if (!TextUtils.isEmpty(msg)){
                        ToastUtils.show(msg);
                    }else {
                        ToastUtils.show(ErrorMessageHelper.getInstance(AppApplication.getInstance()).getErrorMessage(error));
                    }
                }

            });

        }

    }
}
