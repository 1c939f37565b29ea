/*
 * Writes one text line per moment into the row's first text view: the date parts, then either a
 * new-post prompt or the moment's text and picture count.
 */
package com.jalrino.talk.ui.friendscircle.adapter;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.ui.friendscircle.entity.MomentsBean;

import java.util.List;

/**
 * One user's moments as a dated list: the display date (mShowTime), the text and the number of
 * pictures. The own-feed placeholder dated "今天" invites a new post.
 */
public class FriendCirclePreviewAdapter extends BaseQuickAdapter<MomentsBean, BaseViewHolder> {

    public FriendCirclePreviewAdapter(int layoutResId, List<MomentsBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MomentsBean item) {
        if (item == null) return;
        StringBuilder text = new StringBuilder();
        String[] showTime = item.getmShowTime();
        if (showTime != null) {
            // Non-empty date parts are joined with spaces; the trailing space is trimmed at the
            // end.
            for (String part : showTime) {
                if (!TextUtils.isEmpty(part)) text.append(part).append(' ');
            }
        }
        // The placeholder prompt appears only when the item has no published id, no text and no
        // pictures.
        if (!item.hasPublishedId() && TextUtils.isEmpty(item.getContent())
                && (item.getImages() == null || item.getImages().isEmpty())) {
            text.append("发表新动态");
        } else {
            if (!TextUtils.isEmpty(item.getContent())) text.append(item.getContent());
            int count = item.getImages() == null ? 0 : item.getImages().size();
            // e.g. 3 pictures append " [共3张]"; none appends nothing.
            if (count > 0) text.append(" [共").append(count).append("张]");
        }
        CircleRowText.set(helper.itemView, text.toString().trim());
    }
}
