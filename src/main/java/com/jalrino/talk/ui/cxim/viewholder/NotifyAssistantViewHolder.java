/*
 * Renders a broadcast notification row whose message content is a JSON object. onBind first runs
 * the parent's binding, then parses the content. It fills the title, time and link-enabled body
 * views from the title, time and content keys, and makes URL clicks open X5WebViewActivity with
 * the matched text as the url extra. It then resets the top margin of the content block and sizes
 * the bubble from the display width. The views come from the @BindView fields, which
 * NotifyAssistantViewHolder_ViewBinding fills.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.luseen.autolinklibrary.AutoLinkMode;
import com.luseen.autolinklibrary.AutoLinkOnClickListener;
import com.luseen.autolinklibrary.AutoLinkTextView;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.x5.X5WebViewActivity;
import com.netease.nim.uikit.common.util.sys.ScreenUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyAssistantViewHolder extends NotificationViewHolder {


    private String TAG = "lxlxlx";

    @BindView(R.id.aa_msg_bg)
    LinearLayout aa_msg_bg;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.receiveTime)
    TextView receiveTime;

    @BindView(R.id.info)
    AutoLinkTextView info;

    @BindView(R.id.lin_content)
    LinearLayout lin_content;

    public NotifyAssistantViewHolder(@NonNull ConversationFragment fragment, RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }


    @Override
    public void onBind(QueryMessageBean messageBean, int position) {
        super.onBind(messageBean, position);
        String msg = messageBean.getContent();
        String result = "渲染广播消息： " + msg;
        //@-------------------------------------------广播消息逻辑 开始-------------------------------------------------------------
        try {
            // Null or empty content skips every view update below, so no parsing happens and no
            // exception is raised.
            if (!TextUtils.isEmpty(messageBean.getContent())) {
                JSONObject jsonObj = new JSONObject(messageBean.getContent());
                // optString yields an empty string for a missing key, so a JSON object lacking any
                // of these keys still renders, with those fields blank.
                String titleString = jsonObj.optString("title");
                final String timeString = jsonObj.optString("time");
                String content = jsonObj.optString("content");

                title.setText(titleString);
                receiveTime.setText(timeString);
                info.addAutoLinkMode(AutoLinkMode.MODE_URL);
                info.enableUnderLine();
                info.setText(content);
                info.setAutoLinkOnClickListener(new AutoLinkOnClickListener() {
                    @Override
                    public void onAutoLinkTextClick(AutoLinkMode autoLinkMode, String matchedText) {
                        // Only URL matches are handled; the intent is built from the fragment's
                        // activity and carries the matched text under the key url.
                        if (autoLinkMode == AutoLinkMode.MODE_URL) {
                            //打开X5webview
                            Intent intent = new Intent(fragment.getActivity(), X5WebViewActivity.class);
                            intent.putExtra("url", matchedText);
                            fragment.getActivity().startActivity(intent);
                        }
                    }
                });

                LinearLayout.LayoutParams layoutParams = null;
                // Reuses the existing params when they are LinearLayout params and otherwise
                // builds MATCH_PARENT by WRAP_CONTENT params, so the margin below always has a
                // target.
                if (lin_content.getLayoutParams() != null && lin_content.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    layoutParams = (LinearLayout.LayoutParams) lin_content.getLayoutParams();
                }
                if (layoutParams == null) {
                    layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }

                // Only the top margin is set, to dimension y30 in pixels; the left, right and
                // bottom margins become zero.
                layoutParams.setMargins(0, (int) fragment.getContext().getResources().getDimensionPixelOffset(R.dimen.y30), 0, 0);
                lin_content.setLayoutParams(layoutParams);

                info.setGravity(Gravity.LEFT);

                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) this.aa_msg_bg.getLayoutParams();
                // The bubble width is the display width less 48 pixels, so a 1080-pixel display
                // gives 1032, while the height follows the content.
                layoutParams1.width = ScreenUtil.getDisplayWidth() - 3 * 16;
                layoutParams1.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                this.aa_msg_bg.setLayoutParams(layoutParams1);
            }
            //@-------------------------------------------广播消息逻辑 结束-------------------------------------------------------------
        } catch (JSONException e) {
            // Malformed JSON is logged and the row's text is cleared.
            e.printStackTrace();
            title.setText("");
            receiveTime.setText("");
            info.setText("");
        }
    }
}
