/*
 * Builds and immediately shows a bottom sheet of share actions for one piece of content, laid out
 * as a four-column grid. The constructor stores the title, URL, content and image URL, then
 * initDialog asks buildShareItems for the item list and binds it to a RecyclerView used as the
 * dialog content. Which items appear depends on the user's houseauth, the allowDelete and
 * allowCollect flags and the collect helper. For privileged users the shape of shareUrl also
 * matters: a content type and id are parsed from it into shareType and shareId.
 */
package com.jalrino.talk.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.talk.R;
import com.jalrino.talk.app.AppApplication;
import com.jalrino.talk.bean.ShareBean;
import com.jalrino.talk.utils.CollectHelper;
import com.wevey.selector.dialog.BottomContentDialog;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    private BottomContentDialog shareDialog;
    private Boolean collected=false;
    /**
     * shareType and shareId are not passed in; buildShareItems fills them from shareUrl.
     */
    private String shareTitle,shareUrl,shareContent,shareSubtitle,shareImageUrl,shareType,shareId;
    private boolean allowDelete,allowCollect;
    private Context context;
    private CollectHelper collectHelper;
    public ShareDialog(Context context,String shareTitle,String shareUrl,String shareContent,String shareImageUrl){
        this.context=context;
        this.shareTitle=shareTitle;
        this.shareUrl=shareUrl;
        this.shareContent=shareContent;
        this.shareImageUrl=shareImageUrl;
        initDialog();
    }


    /**
     * 创建分享项
     */
    private List<ShareBean> buildShareItems(){
        List<ShareBean> shareItems = new ArrayList<>();

        ShareBean qqShare = new ShareBean();
        qqShare.setName("QQ好友");
        qqShare.setIcon(R.mipmap.share_qq);
        shareItems.add(qqShare);

        ShareBean qzoneShare = new ShareBean();
        qzoneShare.setName("QQ空间");
        qzoneShare.setIcon(R.mipmap.share_kongjian);
        shareItems.add(qzoneShare);

        // The collect item needs both a collect helper and allowCollect; its label switches
        // between collect and uncollect by the collected flag.
        if (collectHelper != null && allowCollect){
            ShareBean collectShare = new ShareBean();
            if (collected){
                collectShare.setName("取消收藏");
            }else {
                collectShare.setName("收藏");
            }
            collectShare.setIcon(R.mipmap.thread_info_collect);
            collectShare.setAction("collect");
            shareItems.add(collectShare);
        }

        ShareBean shareLink = new ShareBean();
        shareLink.setName("复制链接");
        shareLink.setIcon(R.mipmap.share_lianjie);
        shareLink.setAction("copy");
        shareItems.add(shareLink);

        ShareBean shareReport = new ShareBean();
        shareReport.setName("举报");
        shareReport.setIcon(R.mipmap.share_jubao);
        shareReport.setAction("report");
        shareItems.add(shareReport);
        // A houseauth of "1", or allowDelete, adds delete and, by URL, management items;
        // getUserItem must return a user here.
        if (TextUtils.equals(AppApplication.getUserItem().getHouseauth(), "1") || allowDelete){
            ShareBean shareDelete = new ShareBean();
            shareDelete.setName("删除");
            shareDelete.setIcon(R.mipmap.share_delete);
            shareDelete.setAction("delete");
            shareItems.add(shareDelete);
            // The URL checks run in this order and the first match wins. For
            // "…mod=viewthread&tid=123&page=2", splitting on "tid=" then "&" gives id 123 and type
            // 1, the only type that also adds the move item.
            if (shareUrl.contains("mod=viewthread")){
                shareType="1";
                shareId=shareUrl.split("tid=")[1].split("&")[0];
                ShareBean shareMove = new ShareBean();
                shareMove.setName("移动板块");
                shareMove.setIcon(R.mipmap.share_move);
                shareMove.setAction("move");
                shareItems.add(shareMove);
            }else if (shareUrl.contains("sharecircle/post")){
                shareType="2";
                shareId=shareUrl.split("post_detail_share/")[1].split("/")[0];
            }else if (shareUrl.contains("article/share2")){
                shareType="3";
                shareId=shareUrl.split("article/share2/")[1].split("/")[0];
            }else if (shareUrl.contains("article/vshare/")){
                shareType="4";
                shareId=shareUrl.split("article/vshare/")[1].split("/")[0];
            }
            // Push is offered for any recognised URL; otherwise shareType stays null and no push
            // item is added.
            if (!TextUtils.isEmpty(shareType)){
                ShareBean shareMove = new ShareBean();
                shareMove.setName("推入内容池");
                shareMove.setIcon(R.mipmap.share_push);
                shareMove.setAction("push");
                shareItems.add(shareMove);
            }
        }
        return shareItems;
    }

    private void initDialog(){
        BottomContentDialog.Builder builder = new BottomContentDialog.Builder(context)
                .setTitleVisible(true)
                .setTitleText("分享给好友")
                .setCancleButtonText("取消")
                .setCanceledOnTouchOutside(true);
        shareDialog = builder.build();

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));

        // Vertical scrolling is off, so the grid lays out every item at full height inside the
        // dialog.
        GridLayoutManager gridLayout = new GridLayoutManager(context,4){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayout);
        // Each share item shows its icon above its name.
        recyclerView.setAdapter(new BaseQuickAdapter<ShareBean, BaseViewHolder>(R.layout.share_item, buildShareItems()) {
            @Override
            protected void convert(BaseViewHolder helper, ShareBean item) {
                helper.setText(R.id.tv_name, item.getName());
                ((TextView) helper.getView(R.id.tv_name)).setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
            }
        });

        shareDialog.setContentView(recyclerView);

        // The dialog is shown as soon as the object is built; there is no separate show call.
        shareDialog.show();
    }
}
