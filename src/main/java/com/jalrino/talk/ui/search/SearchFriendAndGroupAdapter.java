/*
 * Renders grouped search results as a header row carrying each group's title, followed by its
 * child rows. Data arrives through setmGroups together with the keyword, and that call refreshes
 * the whole list. setbMulitSelect switches rows into checkbox mode and supplies the conversations
 * that count as selected; it does not refresh on its own, so the caller must refresh afterwards.
 * Child binding adds keyword highlighting, a summary for message hits, tribe-aware avatars and the
 * selection state.
 */
package com.jalrino.talk.ui.search;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.selbelia.mpImSdk.DataBase.Entities.ConversationListBean;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.tribe.TribePortraitCache;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.ArrayList;
import java.util.List;

//搜索列表的adapter, 这个地方用的是groupadapter的框架
public class SearchFriendAndGroupAdapter extends GroupedRecyclerViewAdapter {

    /**
     * Null until setmGroups is called; getGroupCount reports zero then, so the other callbacks
     * that index into it are not reached before data exists.
     */
    protected List<SearchResultGroupedEntity> mGroups;
    protected String keyWord;//查询关键字
    Context context;
    /**
     * Multi-select flag and the selected conversations, read on every child bind; both change only
     * through setbMulitSelect.
     */
    private boolean bMulitSelect;
    private ArrayList<ConversationListBean> mConversationListBean;

    public SearchFriendAndGroupAdapter(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Colors every non-overlapping, case-sensitive occurrence of the keyword. Each search resumes
     * at start plus the keyword length, so "abab" with "ab" gets spans at 0–2 and 2–4, while "aaa"
     * with "aa" gets only one span, at 0. A null text becomes an empty string, and an empty
     * keyword returns the text unchanged.
     */
    private CharSequence highlight(String text, String keyword) {
        if (text == null) text = "";
        if (TextUtils.isEmpty(keyword)) {
            return text;
        }
        SpannableString result = new SpannableString(text);
        int start = text.indexOf(keyword);
        while (start >= 0) {
            int color = ContextCompat.getColor(context, R.color.im_primary);
            result.setSpan(new ForegroundColorSpan(color),
                    start, start + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = text.indexOf(keyword, start + keyword.length());
        }
        return result;
    }

    /**
     * Only stores the state; rows already shown keep their old look until the adapter is
     * refreshed.
     */
    public void setbMulitSelect(boolean bMulitSelect, ArrayList<ConversationListBean> mConversationListBean) {
        this.bMulitSelect = bMulitSelect;
        this.mConversationListBean = mConversationListBean;
    }

    @Override
    public int getGroupCount() {
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<SearchResultEntity> children = mGroups.get(groupPosition).getChildren();
        return children == null ? 0 : children.size();
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.nim_contacts_abc_item;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return 0;
    }

    /**
     * 用来取item的
     */
    @Override
    public int getChildLayout(int viewType) {
        return R.layout.nim_contacts_item;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        //分组的索引头设置
        holder.setText(R.id.tv_nickname, mGroups.get(groupPosition).getHeader());
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        //取出子项
        SearchResultEntity item = mGroups.get(groupPosition).getChildren().get(childPosition);

        // Search type 3 marks a message hit from SearchResultBuilder; only those rows show the
        // description line.
        if (item.getSearchType() == 3){

            holder.get(R.id.contacts_item_desc).setVisibility(View.VISIBLE);
        }else {
            holder.get(R.id.contacts_item_desc).setVisibility(View.GONE);
        }

        List<QueryMessageBean> queryMessageBeans = item.getQueryMessageBeans();
        // For message hits the name is left plain. Several matches show a count, for example 3
        // beans give "3条相关的聊天记录", and a single match shows its content with the keyword
        // highlighted.
        if (queryMessageBeans != null && queryMessageBeans.size() > 0) {
            holder.setText(R.id.contacts_item_name, item.getName());
            if (queryMessageBeans.size() > 1) {
                holder.setText(R.id.contacts_item_desc, queryMessageBeans.size() + "条相关的聊天记录");
            } else {
                holder.setText(R.id.contacts_item_desc, highlight(queryMessageBeans.get(0).getContent(), keyWord));
            }


        } else {
            // Contact and group hits highlight the keyword in the name instead.
            holder.setText(R.id.contacts_item_name, TextUtils.isEmpty(keyWord) ? item.getName() : highlight(item.getName(), keyWord));
        }

        ImageView ivAngleMark = holder.get(R.id.iv_angle_mark);
        HeadImageView ivFriendHead = holder.get(R.id.contacts_item_head);
        CheckBox cbkIfSelect = holder.get(R.id.ckb_if_select);
        RelativeLayout head_layout = holder.get(R.id.head_layout);

        boolean isTribe = false;
        // Only group entries (type 1) can be tribes: either a portrait is registered in
        // PortraitNotifier for the target, or TeamDataCache recognises the stored remoteExt.
        if (item.getType() == 1) {
            if (!TextUtils.isEmpty(TribePortraitCache.getPortrait(item.getTarget()))
                    || (!TextUtils.isEmpty(item.getRemoteExt()) && TeamDataCache.getInstance().isTribe(item.getRemoteExt()))) {
                isTribe = true;
            }
        }

        ivAngleMark.setVisibility(isTribe ? View.VISIBLE : View.GONE);
        if (isTribe) {
            AvatarLoader.loadTribeAvatar(ivFriendHead, item.getTarget(), item.getPortrait());
        } else {
            AvatarLoader.loadAvatarWithFallback(ivFriendHead, item.getPortrait(), item.getTarget(), item.getType() == 1);

        }

        // Cleared first because views are recycled; otherwise a row could keep a check from an
        // earlier item.
        cbkIfSelect.setChecked(false);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) head_layout.getLayoutParams();

        if (bMulitSelect) {
            cbkIfSelect.setVisibility(View.VISIBLE);

            // The avatar block moves right to make room for the visible checkbox and moves back
            // when the checkbox is hidden.
            layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.x153);//左间距


            ArrayList<ConversationListBean> selectedList = mConversationListBean == null
                    ? new ArrayList<>() : mConversationListBean;

            // Checked when any selected conversation's convId equals this row's target; the loop
            // stops at the first match.
            for (ConversationListBean data : selectedList) {
                    if (TextUtils.equals(item.getTarget(), data.getConvId())) {
                        cbkIfSelect.setChecked(true);
                        break;
                    } else {

                        cbkIfSelect.setChecked(false);
                    }
            }

        } else {
            layoutParams.leftMargin = (int) context.getResources().getDimension(R.dimen.x60);//左间距
            cbkIfSelect.setVisibility(View.GONE);
        }

        // The rules are applied again on every bind, and setLayoutParams is needed for the changed
        // margin to take effect.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        head_layout.setLayoutParams(layoutParams);

    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    /**
     * Replaces the data and the keyword together and refreshes the whole list, so the highlighting
     * always matches the rows shown.
     */
    public void setmGroups(List<SearchResultGroupedEntity> mGroups, String keyWord) {
        this.mGroups = mGroups;
        this.keyWord = keyWord;
        notifyDataChanged();
    }
}
