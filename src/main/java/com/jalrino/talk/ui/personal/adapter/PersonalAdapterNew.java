/*
 * Builds the personal page list from PersonalTemplate rows, with the view type choosing the
 * layout. Type 3 is the profile header (avatar, name, verified badge, account number, QR code), 4
 * is a 16dp transparent spacer, 5 is a row with all content hidden, and any other value is a
 * titled function row with an arrow and an icon. Because rows are recycled, convert first returns
 * every shared view to a neutral state, then applies the type's setup, then tints the icon picked
 * by item id. Adjacent rows of view type 0 form groups whose first, middle, last or single member
 * gets a matching background.
 */
package com.jalrino.talk.ui.personal.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.R;
import com.jalrino.talk.bean.PersonalTemplate;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.personal.activity.QRCodeActivity;
import com.jalrino.talk.ui.square.DragPhotoNewActivity;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.PrefsUtils;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.UserCache;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalAdapterNew extends BaseQuickAdapter<PersonalTemplate, BaseViewHolder> {


    /**
     * Evaluated once when the class loads, through the NIM UI kit context, which must already be
     * set up.
     */
    public static final int DEFAULT_AVATAR_THUMB_SIZE = (int) (NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size));

    public PersonalAdapterNew(int layoutResId, List<PersonalTemplate> data) {
        super(layoutResId, data);
    }

    /**
     * Holds the row's views for one convert call. A new instance is built each time and is never
     * stored on the row.
     */
    private class ItemViews {
        private View container;

        private HeadImageView headImage;

        private ImageView icon;

        private TextView certification;

        private TextView headTitle;

        private TextView titleLabel;

        private TextView headDetail;

        private ImageView rightArrow;

        private View divider;

        private ImageView qrCode;

    }


    @Override
    protected void convert(BaseViewHolder helper, PersonalTemplate item) {
        ItemViews holder = new ItemViews();
        holder.container = helper.getConvertView();
        holder.headImage = helper.getView(R.id.head_image);
        holder.titleLabel = helper.getView(R.id.title_label);
        holder.divider = helper.getView(R.id.line);
        holder.icon = helper.getView(R.id.img_icon);
        holder.headTitle = helper.getView(R.id.head_title_label);
        holder.certification = helper.getView(R.id.txt_certification);
        holder.headDetail = helper.getView(R.id.head_detail_label);
        holder.rightArrow = helper.getView(R.id.img_right);
        holder.qrCode = helper.getView(R.id.img_qrcode);

        // Rows are recycled, so everything a previous bind may have changed is reset here: first
        // the selector background and the visibility of the optional views, then the height and
        // divider margins below.
        holder.container.setBackgroundResource(R.drawable.nim_semitransparency_selector);
        holder.headImage.setVisibility(View.GONE);
        holder.titleLabel.setVisibility(View.GONE);
        holder.headTitle.setVisibility(View.GONE);
        holder.certification.setVisibility(View.GONE);
        holder.headDetail.setVisibility(View.GONE);
        holder.qrCode.setVisibility(View.GONE);

        // 恢复无样式的item时,将容器的高度重设为WRAP_CONTENT
        LayoutParams params = holder.container.getLayoutParams();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.container.setLayoutParams(params);
        }
        // 恢复全局的divider样式
        if (holder.divider != null) {
            LayoutParams dividerParams = holder.divider.getLayoutParams();
            if (dividerParams != null && dividerParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams dividerlayoutParams = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
                dividerlayoutParams.setMargins(0, 0, 0, 0);
                holder.divider.setLayoutParams(dividerlayoutParams);
            }
        }

        // Exactly one setup method runs. Only updateDefaultItem leaves the icon visible and the
        // others hide it, so the tinting below applies to default rows only.
        if (item.getViewType() == 3) {
            updateHeadItem(holder);
        } else if (item.getViewType() == 4) {
            updateSeperatorItem(holder, helper.getAdapterPosition());
        } else if (item.getViewType() == 5) {
            addLineItem(holder);
        } else {
            updateDefaultItem(holder, item);
        }

        if (holder.icon.getVisibility() == View.VISIBLE) {
            int itemId = 0;
            int code = item.getItemId();
            // Several ids share an icon (2 and 19, 5 and 9). An id without a case leaves itemId at
            // 0, so no image is set and the colour filter is cleared instead.
            switch (code) {
                case 2:
                case 19:
                    itemId = R.mipmap.icon_change_new;
                    break;
                case 7:
                    itemId = R.drawable.ic_im_help;
                    break;
                case 3:
                    itemId = R.drawable.ic_im_qr;
                    break;
                case 4:
                    itemId = R.drawable.ic_im_notification;
                    break;
                case 5:
                case 9:
                    itemId = R.drawable.ic_im_shield;
                    break;
                case 20:
                    itemId = R.drawable.ic_im_star;
                    break;
                case 8:
                    itemId = R.drawable.ic_im_edit;
                    break;
                case 6:
                    itemId = R.drawable.ic_im_settings;
                    break;
                case 17:
                    itemId = R.mipmap.icon_order_center;
                    break;
                case 21:
                    itemId = R.mipmap.icon_ad_money;
                    break;
                default:
                    break;
            }
            // 新的icon需要染成主题色
            if (itemId != 0) {
                holder.icon.setImageResource(itemId);
                holder.icon.setColorFilter(ContextCompat.getColor(mContext, R.color.im_primary));
            } else {
                holder.icon.clearColorFilter();
            }
        }
    }

    private void updateHeadItem(final ItemViews holder) {
        LayoutParams params = holder.container.getLayoutParams();
        // The background colour is applied only when layout params exist; otherwise the row keeps
        // the selector background set in convert.
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.container.setLayoutParams(params);
            holder.container.setBackgroundColor(ContextCompat.getColor(mContext, R.color.im_surface));
        }
        holder.headImage.setVisibility(View.VISIBLE);

        String userCertification = UserPrefs.getUserAuthState();

        // The badge shows only for the exact string "1"; null or any other state hides it.
        if (TextUtils.equals(userCertification, "1")) {
            holder.certification.setVisibility(View.VISIBLE);
        } else {
            holder.certification.setVisibility(View.GONE);
        }

        holder.headTitle.setVisibility(View.VISIBLE);

        // 其他资料
        final FriendBean info
                = ChatManager.Instance().getLocalFriendInfo(
                        UserCache.getAccount());

        // The name comes from the friend record of the cached account, while the avatar below uses
        // a second lookup by ChatManager's user id.
        holder.headTitle.setText(null != info ? info.getDisplay_name() : "");

        holder.titleLabel.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);
        //设置头像
        final FriendBean self = ChatManager.Instance().getLocalFriendInfo(ChatManager.Instance().getUserId());
        // The avatar, the preview click and the saved head_url all need a self record with a
        // non-empty uid.
        if (null != self && !TextUtils.isEmpty(self.getFriend_uid())) {
            AvatarLoader.loadAvatar(holder.headImage, self.getAvatar(), self.getFriend_uid(), false);
            final ImageView avatarView = holder.headImage;
            final Context context = mContext;
            // Every header bind writes the current avatar URL to preferences under "head_url".
            PrefsUtils.putString(context, "head_url", self.getAvatar());
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter's context is cast to Activity, so the adapter must be given an
                    // Activity context or this tap throws ClassCastException.
                    DragPhotoNewActivity.start((Activity) context, avatarView, null != self ? self.getAvatar() : "", true);
                }
            });
        }
        // 用户号
        JSONObject json = null;
        try {
            // The account number is the "cxh" key of the JSON in remoteExt. A missing remoteExt, a
            // missing key (optString then returns an empty string) or a blank value hides the
            // line. Malformed JSON throws first, which leaves headDetail GONE as convert set it.
            if (null != self && !TextUtils.isEmpty(self.getRemoteExt())) {
                json = new JSONObject(self.getRemoteExt());
            }
            String cxh = "";
            if (null != json) {
                cxh = json.optString("cxh");
            }

            if (BaseUtil.isBlank(cxh)) {
                holder.headDetail.setVisibility(View.GONE);
            } else {
                holder.headDetail.setVisibility(View.VISIBLE);
                holder.headDetail.setText("Mina号：" + cxh);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        holder.rightArrow.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.GONE);
        holder.qrCode.setVisibility(View.VISIBLE);
        // 点击二维码进入用户二维码
        holder.qrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time: the QR page opens only with a cached account and a self
                // uid, and a tap without them does nothing.
                if (!TextUtils.isEmpty(UserCache.getAccount()) && null != self && !TextUtils.isEmpty(self.getFriend_uid())) {
                    QRCodeActivity.startActivity(mContext, true, self.getFriend_uid());
                }
            }
        });
    }

    private void updateSeperatorItem(final ItemViews holder, int position) {
        // 重设该类目下的样式
        LayoutParams params = holder.container.getLayoutParams();
        if (params != null) {
            // 16dp converted to pixels and rounded; e.g. density 2.75 gives 44px.
            int defaultHeight = Math.round(mContext.getResources().getDisplayMetrics().density * 16);
            params.height = defaultHeight;
            holder.container.setLayoutParams(params);
            holder.container.setBackgroundColor(Color.TRANSPARENT);
        }

        holder.headImage.setVisibility(View.GONE);
        holder.titleLabel.setVisibility(View.GONE);
        holder.rightArrow.setVisibility(View.GONE);
        holder.icon.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);
    }

    /**
     * Hides the content views that convert does not already hide, so the row becomes a
     * wrap-content strip showing only the selector background.
     */
    private void addLineItem(final ItemViews holder) {
        holder.headImage.setVisibility(View.GONE);
        holder.titleLabel.setVisibility(View.GONE);
        holder.rightArrow.setVisibility(View.GONE);
        holder.icon.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);
    }

    private void updateDefaultItem(final ItemViews holder,PersonalTemplate item) {
        // The position comes from indexOf, which uses equals, so equal templates all get the
        // position of the first of them.
        int position = getData().indexOf(item);

        if (holder.container != null) {
            // Example with view types [3, 4, 0, 0, 0, 4]: position 2 follows a spacer and gets the
            // top background, 3 gets middle and 4 gets bottom, while a lone type 0 row gets
            // single. A default row whose view type is not 0 is neither first nor last, so it gets
            // middle.
            if (!isFirstInGroup(position)) {
                if (isLastInGroup(position)) {
                    holder.container.setBackgroundResource(R.drawable.im_page_group_bottom);
                } else {
                    holder.container.setBackgroundResource(R.drawable.im_page_group_middle);
                }
            } else {
                if (isLastInGroup(position)) {
                    holder.container.setBackgroundResource(R.drawable.im_page_group_single);
                } else {
                    holder.container.setBackgroundResource(R.drawable.im_page_group_top);
                }

            }
        }
        // 设置标题
        setTextView(holder.titleLabel, item.getTitle());
        holder.rightArrow.setVisibility(View.VISIBLE);
        holder.icon.setVisibility(View.VISIBLE);
        // Both branches hide the divider. For the listed ids it also gets a 30dp left margin,
        // which convert resets to 0 on the next bind.
        if (item.getItemId() == 6
                || item.getItemId() == 5
                || item.getItemId() == 8
                || item.getItemId() == 16
                || item.getItemId() == 2
                || item.getItemId() == 17) {
            holder.divider.setVisibility(View.GONE);
            LayoutParams params = holder.divider.getLayoutParams();
            // These early returns skip only the margin change, since it is the method's last step.
            if (params == null) {
                return;
            }
            if (!(params instanceof RelativeLayout.LayoutParams)) {
                return;
            }
            RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) holder.divider.getLayoutParams();
            dividerParams.setMargins((int) BaseUtil.dpToPx(30, mContext), 0, 0, 0);
            holder.divider.setLayoutParams(dividerParams);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
    }

    private void setTextView(TextView textView, String content) {
        // Empty or null content leaves the view untouched, so the title stays GONE from convert's
        // reset and never shows old text.
        if (textView == null || TextUtils.isEmpty(content)) {
            return;
        }
        if (textView.getVisibility() != View.VISIBLE) {
            textView.setVisibility(View.VISIBLE);
        }
        textView.setText(content);
    }

    /**
     * Only view type 0 counts for grouping, and a null item counts as outside any group.
     */
    private boolean isFunctionItem(PersonalTemplate item) {
        return item != null && item.getViewType() == 0;
    }

    private boolean isFirstInGroup(int pos) {
        // A non-function row is never first. A function row at position 0 always is; otherwise the
        // row before it decides.
        if (!isFunctionItem(getItem(pos))) {
            return false;
        }
        if (pos == 0) { // 第一个item肯定位于组内的第一个
            return true;
        }
        // 前面的位置的item非该组的item,则也是第一个
        if (!isFunctionItem(getItem(pos - 1))) {
            return true;
        }
        return false;
    }

    private boolean isLastInGroup(int pos) {
        // Mirror of isFirstInGroup: the last index always ends a group, and otherwise the row
        // after decides. pos + 1 is read only below the last index.
        if (!isFunctionItem(getItem(pos))) {
            return false;
        }
        if (pos == (getData().size() - 1)) { // 最后一个item肯定位于组内的最后一个
            return true;
        }
        // 后面的位置的item非该组的item,则也是最后一个
        if (!isFunctionItem(getItem(pos + 1))) {
            return true;
        }
        return false;
    }

}
