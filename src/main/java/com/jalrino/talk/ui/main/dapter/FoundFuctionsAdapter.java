/*
 * Binds each discovery entry into an item_found row. The item's type picks a placeholder icon, a
 * subtitle and the icon size. The icon is then loaded, the title set, and for type 1 a status line
 * is shown. An unread badge is set from the unread count or new-content flag, and a spoken
 * description is built from the same values. Because rows are recycled, every view that one type
 * changes is reset or rewritten on each bind.
 */
package com.jalrino.talk.ui.main.dapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.common.image.ImageLoader;
import com.jalrino.tablayout.utils.MsgViewUtil;
import com.jalrino.tablayout.widget.MsgView;
import com.jalrino.talk.R;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.ui.personal.model.FoundResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页功能入口适配器
 */

public class FoundFuctionsAdapter extends BaseQuickAdapter<FoundResponse.ResultDataEntity, BaseViewHolder> {

    private final List<String> categoryNames = new ArrayList<>();
    private int iMargin = (int) AppApplication.getInstance().getResources().getDimension(R.dimen.y61);

    public FoundFuctionsAdapter(List<FoundResponse.ResultDataEntity> data) {
        super(R.layout.item_found, data);
    }

    /**
     * Copies the given names into the adapter's own list, so later changes to the caller's list
     * are not seen here. A null argument just empties it. The list is then rebound in full.
     */
    public void setCategoryNames(List<String> categoryNames) {
        this.categoryNames.clear();
        if (categoryNames != null) {
            this.categoryNames.addAll(categoryNames);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, FoundResponse.ResultDataEntity item) {
        if (item == null) {
            return;
        }
        // Only types 1 and 9 get their own placeholder and subtitle. Any other type keeps the
        // generic loading drawable and an empty subtitle, which hides the subtitle view below.
        int defRes = R.drawable.ic_image_loading;
        String subtitle = "";
        if (item.getType() == 1) {
            defRes = R.drawable.ic_im_illustration_discover_circle;
            subtitle = "看看朋友的新动态";
        } else if (item.getType() == 9) {
            defRes = R.drawable.ic_im_interest_community;
            subtitle = "找到聊得来的伙伴";
        }
        ImageView imgIcon = (ImageView) helper.getView(R.id.img_fuction_found_icon);
        ViewGroup.LayoutParams iconLayoutParams = imgIcon.getLayoutParams();
        float density = mContext.getResources().getDisplayMetrics().density;
        // Sizes are in dp and turned into pixels: type 1 is 68×64 dp, all others 72×72. At density
        // 2.0 a type 1 icon becomes 136×128 px. This is set on every bind so a recycled row never
        // keeps another type's size.
        iconLayoutParams.width = Math.round((item.getType() == 1 ? 68 : 72) * density);
        iconLayoutParams.height = Math.round((item.getType() == 1 ? 64 : 72) * density);
        imgIcon.setLayoutParams(iconLayoutParams);
        imgIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The same type-specific drawable serves as both the placeholder and the error image.
        ImageLoader.loadImage(mContext, imgIcon, item.getIcon(), defRes, defRes);
        helper.setText(R.id.txt_found_fuction_name, item.getTitle());

        TextView txtSubtitle = (TextView) helper.getView(R.id.txt_found_fuction_subtitle);
        txtSubtitle.setText(subtitle);
        txtSubtitle.setVisibility(subtitle.isEmpty() ? android.view.View.GONE : android.view.View.VISIBLE);

        TextView txtDetail = (TextView) helper.getView(R.id.im_discover_row_detail);
        LinearLayout categoriesLayout = (LinearLayout) helper.getView(R.id.im_discover_row_categories);
        // Both views are hidden and emptied before the type check, so a row recycled from a type 1
        // item does not keep its detail text.
        txtDetail.setVisibility(android.view.View.GONE);
        categoriesLayout.removeAllViews();
        categoriesLayout.setVisibility(android.view.View.GONE);
        if (item.getType() == 1) {
            String detail;
            // Priority is count, then flag, then default text; for example, an unread count of 3
            // gives "3条新互动" even if new content is also flagged.
            if (item.getUnreadCount() > 0) {
                detail = item.getUnreadCount() + "条新互动";
            } else if (item.isHasNewContent()) {
                detail = "有新的城友动态";
            } else {
                detail = "发布和浏览城友动态";
            }
            txtDetail.setText(detail);
            txtDetail.setVisibility(android.view.View.VISIBLE);
        }

        MsgView msgView = (MsgView) helper.getView(R.id.rtv_msg_tip);
        if (msgView != null) {
            // Any nonzero count is passed to the badge as is, negative values included. With a
            // zero count, the new-content flag shows the badge with -1. Otherwise it is hidden.
            if (item.getUnreadCount() != 0) {
                MsgViewUtil.show(msgView, item.getUnreadCount());
            } else if (item.isHasNewContent()) {
                MsgViewUtil.show(msgView, -1);
            } else {
                msgView.setVisibility(android.view.View.GONE);
            }
        }

        // Builds the accessibility label: a title "X" with 2 unread becomes "X，2条未读互动". A negative
        // count or the new-content flag adds a type 9 phrase or the general new-content phrase
        // instead.
        String suffix = "";
        if (item.getUnreadCount() > 0) {
            suffix = "，" + item.getUnreadCount() + "条未读互动";
        } else if (item.getUnreadCount() < 0 || item.isHasNewContent()) {
            suffix = item.getType() == 9 ? "，有新部落上线" : "，有新动态";
        }
        helper.getConvertView().setContentDescription(item.getTitle() + suffix);
    }
}
