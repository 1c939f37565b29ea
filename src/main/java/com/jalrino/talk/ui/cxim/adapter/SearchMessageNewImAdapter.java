/*
 * Lists message search results, and each row shows the sender's name, the message content, the
 * avatar and the formatted send time. setQueryMessageList swaps in a new result list and keyword,
 * then redraws every row. Tapping a row opens ConversationActivity on the hosting activity's
 * target and conversation type, passing that result's mid and a fromSearch flag, then finishes the
 * search screen.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.activity.SearchMessageNewImActivity;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchMessageNewImAdapter extends RecyclerView.Adapter<SearchMessageNewImAdapter.ViewHolder> {

    List<QueryMessageBean> queryMessageList;
    String keyWord;

    /**
     * Computed once at class initialisation, so NimUIKit's context must be available before this
     * adapter is first loaded.
     */
    public static final int DEFAULT_AVATAR_THUMB_SIZE = (int) NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size);
    /**
     * Supplies target and convType when a row is tapped, and is finished after the conversation
     * opens.
     */
    private SearchMessageNewImActivity activity;

    public SearchMessageNewImAdapter(SearchMessageNewImActivity activity) {
        this.activity= activity;
    }

    @NonNull
    @Override
    public SearchMessageNewImAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_message_new_im, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Looks up each row's views once at inflation so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        HeadImageView portraitImageView;
        TextView nameTextView;
        TextView contentTextView;
        TextView tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            portraitImageView = itemView.findViewById(R.id.img_portrait);
            nameTextView = itemView.findViewById(R.id.tv_name);
            contentTextView = itemView.findViewById(R.id.tv_content);
            tv_time = itemView.findViewById(R.id.tv_time);

        }


    }


    /**
     * 高亮指定关键词
     *
     * @param text    需要处理的文本
     * @param keyword 需要高亮关键词
     */
    public static Spanned highStr2(String text, String keyword) {
        // The keyword is quoted so regex characters match literally: text "a.b xa.b" with keyword
        // "a.b" colours [0,3) and [5,8), not every three-character run.
        SpannableString str = new SpannableString(text);
        Pattern p = Pattern.compile(Pattern.quote(keyword));
        Matcher m = p.matcher(str);
        while (m.find()) {
            int start = m.start();
            int end = m.end();
            // An exclusive-exclusive span stays the same size, so text inserted at its edges is
            // not coloured.
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#398EFB")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return str;
    }


    @Override
    public int getItemCount() {
        return queryMessageList == null ? 0 : queryMessageList.size();
    }

    /**
     * Stores both references and redraws every row. A null list gives zero rows.
     */
    public void setQueryMessageList(List<QueryMessageBean> queryMessageList, String keyWord) {
        this.queryMessageList=queryMessageList;
        this.keyWord=keyWord;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull SearchMessageNewImAdapter.ViewHolder holder, int position) {
        holder.nameTextView.setText(queryMessageList.get(position).getDisplay_name());
        holder.contentTextView.setText(queryMessageList.get(position).getContent());
        AvatarLoader.loadAvatar(holder.portraitImageView, queryMessageList.get(position).getAvatar(), queryMessageList.get(position).getFrom(), false);
        holder.tv_time.setText(TimeUtil.getTimeShowString(queryMessageList.get(position).getSendTime(), false));

        // A new listener is made on each bind and captures this bind's position. Every row opens
        // the same conversation, the activity's target, and rows differ only in the mid they pass.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, ConversationActivity.class);
                intent.putExtra("target",activity.target);
                intent.putExtra("convType",activity.convType);
                intent.putExtra("fromTargetMid",queryMessageList.get(position).getMid());
                intent.putExtra("fromSearch",true);
                activity.startActivity(intent);
                // Finishing the search screen means going back from the conversation skips the
                // search results.
                activity.finish();
            }
        });

    }


}
