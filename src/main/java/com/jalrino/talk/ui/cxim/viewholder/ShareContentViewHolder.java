/*
 * Renders a shared card in one of two modes chosen from the message content. In the first mode it
 * is a tribe highlight card whose title, summary and cover follow a live state subscription from
 * the fragment. In the second it is a web link card built from cx_* JSON fields. A click opens the
 * highlight detail screen, or, after a debounce, a web view through LinkSafety.openSafely. Because
 * the holder is reused, shareBinding (a fresh token per bind), linkGeneration (bumped per click
 * and recycle) and highlightWatch (the unsubscribe action) let late callbacks detect that they are
 * stale and do nothing.
 */
package com.jalrino.talk.ui.cxim.viewholder;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.cxim.conversation.fragment.ConversationFragment;
import com.jalrino.talk.ui.chat.TribeHighlight;
import com.jalrino.talk.ui.cxim.highlight.TribeHighlightDetailActivity;
import com.jalrino.talk.ui.cxim.highlight.CardStateLoader;
import com.jalrino.talk.ui.media.LinkSafety;
import com.jalrino.talk.ui.media.MediaSessions;
import com.jalrino.talk.ui.x5.X5WebViewActivity;
import com.jalrino.talk.utils.ChatAttachmentInfo;
import com.jalrino.talk.utils.AttachmentUtils;
import com.jalrino.talk.widget.menu.annotation.RegisterViewHolder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@RegisterViewHolder
public class ShareContentViewHolder extends NormalMessageContentViewHolder {
    @BindView(R.id.textName)
    TextView textName;
    @BindView(R.id.textTitle)
    TextView textTitle;
    @BindView(R.id.textInfo)
    TextView textInfo;
    @BindView(R.id.imgBig)
    ImageView imgBig;
    @BindView(R.id.imgSmall)
    ImageView imgSmall;
    @BindView(R.id.layoutShare)
    RelativeLayout layoutShare;

    /** 点击防抖：上一次真正触发跳转的时刻（SystemClock.elapsedRealtime，防砍时间跳变）。 */
    private long lastLinkClick;
    /** 点击代际：只有最新一次点击的回调才会真正跳转；回收时递增使旧回调失效。 */
    private long linkGeneration;
    /** 每次绑定的新鲜令牌：复用 ViewHolder 后旧回调必须无声退场。 */
    private Object shareBinding;

    /**
     * 部落精华卡状态绑定：按 highlightId 订阅 fragment 提供的卡片状态，
     * 回调只在绑定令牌与视图代际仍匹配时生效；highlightWatch 用于取消订阅。
     */
    private TribeHighlight highlight;
    private Runnable highlightWatch;
    /** 下架结构化状态单独记录，不把展示标题兼作业务门禁。 */
    private boolean highlightWithdrawn;
    /** 最近一次展示的封面 URL："" 表示默认占位；相同则不重复加载。 */
    private String highlightCover;

    public ShareContentViewHolder(@NonNull ConversationFragment fragment,
                                  RecyclerView.Adapter adapter, View itemView) {
        super(fragment, adapter, itemView);
    }

    private void censusClick(String appId){
        try{
            new HashMap<>().put("appid", appId);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onBind(QueryMessageBean bean) {
        // RecyclerView 复用新位置：先注销旧状态订阅，再按本条内容重算一切。
        if (highlightWatch != null) {
            // Unsubscribes the watch from the previous bind and clears it, so it is never run
            // twice and its callbacks stop arriving.
            highlightWatch.run();
            highlightWatch = null;
        }
        // Callbacks compare this token by reference. If bind A creates t1 and a rebind creates t2,
        // a late callback from A sees shareBinding != t1 and returns.
        Object binding = new Object();
        shareBinding = binding;
        // The highlight state is reset so a link message bound into a holder that last showed a
        // highlight does not inherit its withdrawn flag or cover key.
        highlight = null;
        highlightWithdrawn = false;
        highlightCover = "";

        // The colours treat only direction 1 as outgoing, while the background below treats every
        // direction except 0 as outgoing.
        boolean out = bean.getDirection() == 1;
        this.textTitle.setTextColor(ContextCompat.getColor(itemView.getContext(),
                out ? R.color.im_on_message_outgoing : R.color.im_text_primary));
        int sub = ContextCompat.getColor(itemView.getContext(),
                out ? R.color.im_on_message_outgoing : R.color.im_text_secondary);
        textInfo.setTextColor(sub);
        textName.setTextColor(sub);
        if (bean.getDirection() == 0) {
            // receive
            layoutShare.setBackgroundResource(R.drawable.im_chat_file_incoming);
            layoutShare.setPadding(0, 0, 0, 0);
        } else {
            // send
            layoutShare.setBackgroundResource(R.drawable.im_chat_file_outgoing);
            layoutShare.setPadding(0, 0, 0, 0);
        }
        // The card takes its drawable state, such as pressed, from its parent item view.
        layoutShare.setDuplicateParentStateEnabled(true);
        ((ImageView) itemView.findViewById(R.id.chatShareAction))
                .setImageTintList(ColorStateList.valueOf(sub));
        View divider = itemView.findViewById(R.id.chatShareDivider);
        divider.setBackgroundColor(sub);
        divider.setAlpha(0.16f);
        // 卡片宽度取气泡最大宽度，高度自适应。
        ViewGroup.LayoutParams shareParams = layoutShare.getLayoutParams();
        // The card always takes the bubble's maximum width whatever its content, and its height
        // wraps.
        shareParams.width = AttachmentUtils.getBubbleMaxWidth(itemView.getContext());
        shareParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutShare.setLayoutParams(shareParams);

        // Highlight messages take this branch and return early, so link parsing below never runs
        // for them.
        if (bean!=null && TribeHighlight.isHighlightJson(bean.getContent())) {
            TribeHighlight tribeHighlight= TribeHighlight.parse(bean.getContent());
            this.highlight=tribeHighlight;
            textName.setText("部落精华");
            textTitle.setText("部落精华");
            // Placeholder text and default images stay until the first state callback arrives.
            textInfo.setText("正在读取内容状态");
            textInfo.setVisibility(View.VISIBLE);
            Glide.with(fragment).load(Integer.valueOf(R.mipmap.link)).into(imgBig);
            Glide.with(fragment).load(Integer.valueOf(R.mipmap.link)).into(imgSmall);
            // A watch is registered only when the card matches the current conversation type and
            // target. Otherwise highlightWatch stays null and the card shows unavailable text.
            if (tribeHighlight != null && tribeHighlight.matchesRequest(fragment.getConvType(), fragment.getTarget())) {
                // The generation captured here is handed to runForViewGeneration along with the
                // callback body.
                int viewGeneration = fragment.getConversationViewGeneration();
                highlightWatch = fragment.highlightCardStates()
                        .registerListener(tribeHighlight.highlightId, state -> fragment.runForViewGeneration(viewGeneration, () -> {
                            // The callback is dropped if the holder was rebound (new token) or the
                            // highlight object changed since this watch was registered.
                            if (shareBinding != binding || this.highlight != tribeHighlight) {
                                return;
                            }
                            // The withdrawn flag is kept apart from the displayed title;
                            // onItemClick reads it to block opening.
                            highlightWithdrawn = "withdrawn".equals(state.status);
                            boolean live = "active".equals(state.status);
                            // Title choice: for an active state, a non-empty state title is used;
                            // an empty one gives the generic label if parameterized, else the
                            // highlight's own title. A withdrawn state gives withdrawn text, and
                            // any other status gives the generic label.
                            textTitle.setText(live
                                    ? (state.title.isEmpty()
                                    ? (state.managedContent ? "部落精华" : tribeHighlight.title) : state.title)
                                    : (highlightWithdrawn ? "精华已下架" : "部落精华"));
                            // Summary choice: for an active state, the summary is used or a tap
                            // hint if it is empty. A withdrawn state gives the removal notice,
                            // "loading" gives the loading text, and any other status gives the
                            // retry hint.
                            textInfo.setText(live
                                    ? (state.intro.isEmpty() ? "点击查看完整内容与评论" : state.intro)
                                    : (highlightWithdrawn
                                    ? "该内容已由管理员下架"
                                    : ("loading".equals(state.status)
                                    ? "正在读取内容状态" : "暂无法读取，点击重试")));
                            // 封面请求是昂贵副作用：只在 URL 真变化时重绑（同 URL 不重复加载）。
                            // 无封面（空串）时回落到默认链接图。
                            if (live) {
                                // A parameterized state takes its cover from CardStateLoader,
                                // otherwise from the highlight; toString of either becomes the
                                // dedupe key.
                                Object cover = state.managedContent
                                        ? CardStateLoader.resolveAssetUrl(tribeHighlight.tid, state)
                                        : tribeHighlight.resolveImage();
                                String coverKey = cover.toString();
                                // highlightCover starts as "" on each bind, so an empty cover on
                                // the first callback loads nothing and the default from the
                                // highlight branch stays. A second callback with the same URL is
                                // skipped, and a new URL replaces the image.
                                if (!coverKey.equals(highlightCover)) {
                                    highlightCover = coverKey;
                                    Glide.with(fragment).load(coverKey.isEmpty() ? Integer.valueOf(R.mipmap.link) : cover)
                                            .apply(new RequestOptions().centerCrop().placeholder(R.mipmap.link).error(R.mipmap.link)).into(imgBig);
                                }
                            } else if (!highlightCover.isEmpty()) {
                                highlightCover = "";
                                Glide.with(fragment).load(Integer.valueOf(R.mipmap.link)).into(imgBig);
                            }
                        }));
            } else {
                // No watch is registered here, so the card stays static until rebound.
                textTitle.setText("精华卡片不可用");
                textInfo.setText("请在所属部落查看");
            }
            return;
        }
        if(bean!=null){
            try{
                // Empty content is parsed as "{}", so every field becomes an empty string and the
                // card shows default texts and images.
                String text = TextUtils.isEmpty(bean.getContent()) ? "{}" : bean.getContent();
                JSONObject messageObj=new JSONObject(text);
                String cx_title=messageObj.optString("cx_title");
                String cx_content=messageObj.optString("cx_content");
                String cx_app_name=messageObj.optString("cx_app_name");
                String cx_page_image=messageObj.optString("cx_page_image");

                String cx_app_icon=messageObj.optString("cx_app_icon");

                // An asset entry replaces cx_page_image with a URL from MediaSessions, and a
                // RuntimeException clears it to the default image. A missing assetId,
                // assetRevision or mime throws JSONException instead, which goes to the outer
                // catch and resets the whole card.
                if(messageObj.has("cx_page_asset")){
                    JSONObject asset=messageObj.getJSONObject("cx_page_asset");
                    try{
                        cx_page_image= MediaSessions.getInstance().buildUrlWithScene(bean.getType(),bean.getConvId(),asset.getString("assetId"),asset.getLong("assetRevision"),asset.getString("mime"));
                    }catch (RuntimeException ignored){
                        cx_page_image="";
                    }
                }
                String cx_page_url=messageObj.optString("cx_page_url");
                LinkSafety.prefetchCheck(cx_page_url);
                String mainName="";
                String appName="";
                // appName prefers the link's host, then cx_app_name, then the generic share-link
                // string; mainName keeps the host alone for the title fallback.
                Uri link=Uri.parse(ChatAttachmentInfo.normalizeUrl(cx_page_url));
                if(link!=null){
                    mainName=link.getHost();
                    if(!TextUtils.isEmpty(mainName)){
                        appName=mainName;
                    }else if(!TextUtils.isEmpty(cx_app_name)){
                        appName=cx_app_name;
                    }else{
                        appName=fragment.getString(R.string.share_web_link);
                    }
                }
                // The title falls back from cx_title to the host, then to the generic share-link
                // string.
                if(TextUtils.isEmpty(cx_title)){
                    textTitle.setText(!TextUtils.isEmpty(mainName)?mainName:fragment.getString(R.string.share_web_link));
                }else{
                    textTitle.setText(cx_title);
                }
                textInfo.setText(cx_content);
                // The info line is hidden when there is no content text.
                textInfo.setVisibility(TextUtils.isEmpty(cx_content) ? View.GONE : View.VISIBLE);
                textName.setText(appName);
                // An empty image or icon URL loads the default link image rather than leaving an
                // old image in the reused view.
                if(TextUtils.isEmpty(cx_page_image)){
                    Glide.with(fragment.getContext()).load(Integer.valueOf(R.mipmap.link)).into(imgBig);
                }else{
                    Glide.with(fragment.getContext()).load(cx_page_image).apply(new RequestOptions().centerCrop().placeholder(R.mipmap.link).error(R.mipmap.link)).into(imgBig);
                }
                if(TextUtils.isEmpty(cx_app_icon)){
                    Glide.with(fragment.getContext()).load(Integer.valueOf(R.mipmap.link)).into(imgSmall);
                }else{
                    Glide.with(fragment.getContext()).load(cx_app_icon).apply(new RequestOptions().centerCrop().placeholder(R.mipmap.link).error(R.mipmap.link)).into(imgSmall);
                }
            }catch (JSONException e){
                // Any JSON failure resets all four fields and both images to defaults.
                textTitle.setText(R.string.share_web_link);
                textInfo.setText("");
                textInfo.setVisibility(View.GONE);
                textName.setText(R.string.share_web_link);
                Glide.with(fragment.getContext()).load(Integer.valueOf(R.mipmap.link)).into(imgBig);
                Glide.with(fragment.getContext()).load(Integer.valueOf(R.mipmap.link)).into(imgSmall);
            }
        }
    }
    @Override
    protected void onItemClick() {
        // The parent click handling runs first, before the message null check.
        super.onItemClick();
        if (message == null) {
            return;
        }
        // 精华卡：不走外链路径，打开精华详情页；未就绪或不匹配时只提示。
        if (TribeHighlight.isHighlightJson(message.getContent())) {
            TribeHighlight tribeHighlight = highlight;
            if (tribeHighlight != null && tribeHighlight.matchesRequest(fragment.getConvType(), fragment.getTarget())) {
                // A withdrawn card only shows a toast and never opens the detail screen.
                if (highlightWithdrawn) {
                    ToastUtils.show("精华已下架");
                    return;
                }
                TribeHighlightDetailActivity.startAction(fragment.requireContext(),
                        tribeHighlight.tid, tribeHighlight.highlightId);
            } else {
                ToastUtils.show("请在精华所属部落查看");
            }
            return;
        }
        try{
            JSONObject messageObj = new JSONObject(message.getContent());
            String appId=messageObj.optString("cx_app_ID");
            String pageUrl=messageObj.optString("cx_page_url");
            censusClick(appId);
            pageUrl= ChatAttachmentInfo.normalizeUrl(pageUrl);
            // The URL is normalized, and an empty result shows the invalid-link toast with no
            // navigation.
            if (TextUtils.isEmpty(pageUrl)) {
                ToastUtils.show(fragment.getString(R.string.chat_invalid_link));
                return;
            }
            Intent intent=new Intent(fragment.getContext(), X5WebViewActivity.class);
            intent.putExtra("url",pageUrl);
            long now = SystemClock.elapsedRealtime();
            // A click within 600 ms of the last accepted click is dropped, and 0 means no click
            // has been accepted yet. For example, a click at 1000 is accepted, 1400 is dropped
            // (400 < 600) and 1700 is accepted.
            if (lastLinkClick != 0L && now - lastLinkClick < 600L) {
                return;
            }
            lastLinkClick = now;
            // The generation and token are captured so the callback starts the activity only if no
            // newer click came, the holder was not rebound or recycled, and the fragment is still
            // added.
            long generation = ++linkGeneration;
            Object binding = shareBinding;
            Context context = fragment.requireContext();
            LinkSafety.openSafely(context, pageUrl, () -> {
                if (generation == linkGeneration && binding == shareBinding && fragment.isAdded()) {
                    context.startActivity(intent);
                }
            });
        }catch (JSONException e){
            // A JSON failure is logged and shows the invalid-link toast, and nothing is opened.
            e.printStackTrace();
            ToastUtils.show(fragment.getString(R.string.chat_invalid_link));
        }

    }

    @Override
    public void onViewRecycled() {
        // Unsubscribing, bumping linkGeneration and clearing the token before super makes every
        // pending state or link callback from this holder fail its checks.
        if (highlightWatch != null) {
            highlightWatch.run();
            highlightWatch = null;
        }
        linkGeneration++;
        shareBinding = null;
        highlight = null;
        highlightWithdrawn = false;
        highlightCover = "";
        super.onViewRecycled();
    }
}
