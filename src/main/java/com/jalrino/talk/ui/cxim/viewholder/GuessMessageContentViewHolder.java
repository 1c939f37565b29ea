/*
 * Renders a rock-paper-scissors message by reading an integer "value" from the message's JSON
 * content and showing the matching hand drawable. Values 1, 2 and 3 map to rock, scissors and
 * paper.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.widget.menu.annotation.RegisterViewHolder;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

@RegisterViewHolder
public class GuessMessageContentViewHolder extends NormalMessageContentViewHolder {

    @BindView(R.id.message_rock_paper_scissors_body)
    ImageView imageView;

    public GuessMessageContentViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);

    }

    @Override
    protected void onBind(QueryMessageBean message) {
        try {
            JSONObject jsonObject = new JSONObject(message.getContent());
            // optInt returns 0 when "value" is missing or not numeric, so no case matches and the
            // image keeps whatever it last showed.
            int value = jsonObject.optInt("value");
            switch (value) {
                case 1:
                    imageView.setImageResource(R.drawable.message_view_rock);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.message_view_scissors);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.message_view_paper);
                    break;
            }
            // The 6dp left inset is applied for every parsed message, including values outside 1
            // to 3.
            imageView.setPadding(ScreenUtil.dip2px(6.0F),0,0,0);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }
}
