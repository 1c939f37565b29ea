/*
 * Base holder for every conversation message row. The constructor stores the fragment, adapter and
 * item view and binds annotated views. The public two-argument onBind only decides whether a time
 * separator appears above the row. Subclasses add content binding, a recycle hook and context-menu
 * text and filtering. Multi-select state is read from the adapter when it is a
 * ConversationMessageAdapter.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.adapter.ConversationMessageAdapter;
import com.jalrino.talk.ui.cxim.adapter.MessageGroupUtil;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.util.TimeZone;

public abstract class MessageContentViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.tv_messagetime)
    TextView tv_messagetime;
    @BindView(R.id.timeTextView)
    TextView timeTextView;
    @NonNull
    protected ConversationFragment fragment;
    protected View itemView;
    protected QueryMessageBean message;
    protected RecyclerView.Adapter adapter;
    protected int position;

    public MessageContentViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.itemView = itemView;
        this.adapter = adapter;
        // Binding runs after the fields are stored, and it fills the annotated views of this class
        // and any subclass.
        ButterKnife.bind(this, itemView);
    }

    /**
     * An unchecked cast that throws ClassCastException for any other adapter type, which is why
     * isMulitSelect checks the type first.
     */
    protected final ConversationMessageAdapter getMsgAdapter(){
        return (ConversationMessageAdapter)adapter;
    }
    protected boolean isMulitSelect(){
        return adapter instanceof ConversationMessageAdapter && getMsgAdapter().getbMulitSelect();
    }

    public void onBind(QueryMessageBean message, int position){
         setMessageTime(message , position);
    }

    /**
     * The first row always shows its time. Later rows show it only when needsTimeSeparator, in the
     * device's default time zone, says the previous item's send time is far enough apart. This
     * path casts the adapter without a type check.
     */
    protected void setMessageTime(QueryMessageBean message, int position) {
        long messageDate = message.getSendTime();
        String time;
        if (position>0) {
            long previousMessageDate = getMsgAdapter().getItem(position - 1).getSendTime();
            boolean display = MessageGroupUtil.needsTimeSeparator(previousMessageDate,messageDate, TimeZone.getDefault());

            if(display) {
                timeTextView.setVisibility(View.VISIBLE);
                time= TimeUtil.getTimeShowString(messageDate,false);
                timeTextView.setText(time);
            } else{
                timeTextView.setVisibility(View.GONE);
            }
        } else {
            timeTextView.setVisibility(View.VISIBLE);
            time= TimeUtil.getTimeShowString(messageDate,false);
            timeTextView.setText(time);
        }
    }
    /**
     * Empty hook that subclasses override to release per-row state when the view is recycled.
     */
    public void onViewRecycled(){

    }
    /**
     * @return 是否处理点击事件
     */
    protected boolean onItemLongClick(){
        // Returns the adapter's multi-select flag, so a long press is reported as handled only
        // while multi-select is on.
        return isMulitSelect();
    }

    /**
     * 弹出的上下文菜单的选项标题
     */
    public abstract String contextMenuTitle(Context context, String tag);

    /**
     * 弹出菜单项的选项过滤器
     */
    public abstract boolean contextMenuItemFilter(QueryMessageBean message, String tag);

    /**
     * Subclasses supply the confirmation text for the menu option identified by tag, alongside the
     * title and filter above.
     */
    public abstract String contextConfirmPrompt(Context context, String tag);
}
