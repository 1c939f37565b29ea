/*
 * Binds conversations into avatar cells for a multi-forward view. Each avatar is loaded from the
 * portrait and conversation id, and the corner mark is shown only when the content type is 1 and
 * TeamDataCache reports the remote extension as a tribe.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class MultiForwardSessionAvatarAdapter extends BaseQuickAdapter<ConversationListBean, BaseViewHolder> {

    /**
     * Read once when the class initialises, so NimUIKit's context must exist before this class is
     * first used.
     */
    public static final int DEFAULT_AVATAR_THUMB_SIZE = (int) NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size);

    public MultiForwardSessionAvatarAdapter() {
        super(R.layout.adapter_multi_forward_seesion);
    }

    @Override
    protected void convert(BaseViewHolder holder, ConversationListBean conversationListBean) {
        HeadImageView headImageView = holder.getView(R.id.headImage);
        ImageView ivAngleMark = holder.getView(R.id.iv_angle_mark);

        int conversationType = conversationListBean.getContentType();
        String remoteExt = conversationListBean.getRemoteExt();
        // The group flag comes from convType being non-zero, which is separate from the content
        // type that decides the corner mark below.
        AvatarLoader.loadAvatar(headImageView, conversationListBean.getPortrait(), conversationListBean.getConvId(), conversationListBean.getConvType() != 0 /* isGroup */);

        switch (conversationType) {
            case 1:
                // An empty extension skips the tribe lookup. Every path sets the mark's
                // visibility, so a recycled cell never shows a stale mark.
                if (TextUtils.isEmpty(remoteExt)){
                    ivAngleMark.setVisibility(View.GONE);
                }else {
                    if (TeamDataCache.getInstance().isTribe(remoteExt)){
                        ivAngleMark.setVisibility(View.VISIBLE);
                    }else {
                        ivAngleMark.setVisibility(View.GONE);
                    }

                }
                break;

            default:
                ivAngleMark.setVisibility(View.GONE);
        }

    }
}
