/*
 * Shows a detail page for a video that came either from a chat message or from a favorites entry.
 * The page has a thumbnail, a line with the source and time, and a more-menu. start packs the
 * message, the favorites entry, the file path and the origin flag into the intent. onCreate reads
 * them back in parseIntent and only then builds the views in findViews. Tapping the thumbnail
 * opens the full media preview only on the chat-message path, and the menu opens a bottom dialog
 * holding the same parsed data.
 */
package com.netease.nim.uikit.session.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.common.image.ImageLoader;
import com.jalrino.talk.ui.cxim.mm.MMPreviewActivity;
import com.jalrino.talk.ui.cxim.mm.MediaEntry;
import com.jalrino.talk.ui.personal.fragment.BottomFavoritesNewDialogFragment;
import com.jalrino.talk.ui.personal.model.FavoritesListEntity;
import com.jalrino.talk.utils.DateUtils;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.activity.UI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchVideoDetailActivity extends UI {
    /**
     * bundle arguments
     */
    /**
     * 消息正文
     */
    public static final String INTENT_EXTRA_DATA = "EXTRA_DATA";
    /**
     * 收藏条目数据
     */
    private static final String INTENT_EXTRA_COLLECT_BEAN = "INTENT_EXTRA_COLLECT_BEAN";
    /**
     * 文件所在的路径
     */
    private static final String INTENT_EXTRA_FILE_PATH = "INTENT_EXTRA_FILE_PATH";
    /**
     * 是否来自会话消息
     */
    private static final String INTENT_EXTRA_IS_FROM_NEW_CHAT = "INTENT_EXTRA_IS_FROM_NEW_CHAT";


    private TextView tv_name_time;
    /**
     * MyToolbar标题
     */
    private TextView txt_title;
    private MyToolbar myToolbar;
    private ImageView videoIcon;
    private RelativeLayout rlSur;
    /**
     * [右上角菜单]菜单按钮
     */
    private MenuItem btn_right;

    /**
     * Set only when the page comes from a chat message. Its content is the JSON string that is
     * parsed when the thumbnail is tapped.
     */
    private QueryMessageBean mQueryMessageBean;

    /**
     * start never puts this extra, so a page opened through start reads the default position of
     * -1.
     */
    private static final String INTENT_EXTRA_POSITION = "INTENT_EXTRA_POSITION";

    /**
     * 区别来自收藏还是来自会话消息
     */
    private boolean isFromNewChat;
    /**
     * 文件路径
     */
    private String filePath;
    /**
     * 当前收藏条目data
     */
    private FavoritesListEntity.ResultDataBean.CollectsBean mCollectsBean;
    /**
     * 条目位置
     */
    private int mPosition;
    /**
     * 底部弹出的Dialog
     */
    private BottomFavoritesNewDialogFragment mBottomFavoritesNewDialogFragment;
    private static final String INTENT_EXTRA_CREATE_MESSAGE = "INTENT_EXTRA_CREATE_MESSAGE";
    private boolean createMessage;

    /**
     * Binds the toolbar and the views, and reads mCollectsBean, so it must run after parseIntent.
     * Without a favorites entry, the source and time line and the thumbnail stay as the layout
     * defines them.
     */
    private void findViews() {
        myToolbar = (MyToolbar) findViewById(R.id.myToolbar);
        setSupportActionBar(myToolbar);
        txt_title = (TextView) findViewById(im.mina.chat.R.id.txt_title);
        tv_name_time = (TextView) findViewById(im.mina.chat.R.id.tv_name_time);
        videoIcon = (ImageView) findViewById(R.id.videoIcon);
        rlSur = (RelativeLayout) findViewById(R.id.rlSur);
        txt_title.setText("详情");
        myToolbar.setNavigationIcon(im.mina.chat.R.mipmap.app_btn_back_dark);
        myToolbar.setNavigationOnClickListener(v -> WatchVideoDetailActivity.this.finish());
        if (mCollectsBean != null) {
            tv_name_time.setText("来自 " + mCollectsBean.getSource() + " " + DateUtils.toDateString(mCollectsBean.getCreatetime()));
            // Loads the thumbnail URL when it is present. Otherwise it falls back to the file URL
            // itself, so an entry with an empty thumbnail still shows an image.
            ImageLoader.load(this, videoIcon, TextUtils.isEmpty(mCollectsBean.getThumbnail()) ? mCollectsBean.getFileurl() : mCollectsBean.getThumbnail());
        }
        //点击图片显示视频
        rlSur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a favorites-only page a tap does nothing, because the preview needs the chat
                // message.
                if (isFromNewChat) {
                    try {
                        // The preview receives the message as a one-element list, together with
                        // one matching MediaEntry, and opens at index 0.
                        ArrayList<QueryMessageBean> list = new ArrayList<>();
                        list.add(mQueryMessageBean);

                        List<MediaEntry> dataList = new ArrayList<>();
                        MediaEntry mediaEntry = new MediaEntry();

                        // The message content is parsed as a JSON object. optString yields an
                        // empty string for any of the three keys that is absent. Content that is
                        // not JSON lands in the catch below, and no preview is shown.
                        JSONObject dd = new JSONObject(mQueryMessageBean.getContent());
                        String remotePath = dd.optString("remotePath");
                        String localPath = dd.optString("localPath");
                        String thumbVideoUrl = dd.optString("thumbVideoUrl");
                        mediaEntry.setType(1);
                        mediaEntry.setThumbnailUrl(thumbVideoUrl);
                        mediaEntry.setMediaUrl(remotePath);
                        mediaEntry.setMediaLocalPath(localPath);
                        dataList.add(mediaEntry);
                        MMPreviewActivity.MypreviewMedia(WatchVideoDetailActivity.this, dataList, list, 0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The message and the file path are read only when the origin flag is true, so on a favorites
     * page they stay null. The favorites entry is read in both cases and may be null.
     */
    private void parseIntent() {
        isFromNewChat = getIntent().getBooleanExtra(INTENT_EXTRA_IS_FROM_NEW_CHAT, false);
        if (isFromNewChat) {
            mQueryMessageBean = (QueryMessageBean) getIntent().getSerializableExtra(INTENT_EXTRA_DATA);
            filePath = getIntent().getStringExtra(INTENT_EXTRA_FILE_PATH);
        }
        mCollectsBean = (FavoritesListEntity.ResultDataBean.CollectsBean) getIntent().getSerializableExtra(INTENT_EXTRA_COLLECT_BEAN);
        mPosition = getIntent().getIntExtra(INTENT_EXTRA_POSITION, -1);
        createMessage = getIntent().getBooleanExtra(INTENT_EXTRA_CREATE_MESSAGE, false);
    }

    /**
     * 启动视频详情页面
     *
     * @param imagePath 文件路径
     */
    public static void start(Context ctx, QueryMessageBean queryMessageBean, FavoritesListEntity.ResultDataBean.CollectsBean collectsBean, String imagePath, boolean isFromNewChat) {
        // Every argument is put in as given, nulls included. The receiving activity uses the
        // boolean to decide whether the message and the path are read at all.
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_DATA, queryMessageBean);
        intent.putExtra(INTENT_EXTRA_COLLECT_BEAN, collectsBean);
        intent.putExtra(INTENT_EXTRA_FILE_PATH, imagePath);
        intent.putExtra(INTENT_EXTRA_IS_FROM_NEW_CHAT, isFromNewChat);
        intent.setClass(ctx, WatchVideoDetailActivity.class);
        ctx.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(im.mina.chat.R.layout.activity_watch_video_detail);
        //解析intent数据
        parseIntent();
        findViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(im.mina.chat.R.menu.single_item_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the bottom dialog only if it is still showing, then drops the reference to it.
        if (mBottomFavoritesNewDialogFragment != null && mBottomFavoritesNewDialogFragment.isVisible()) {
            mBottomFavoritesNewDialogFragment.dismiss();
            mBottomFavoritesNewDialogFragment = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == im.mina.chat.R.id.btn_right) {
            //点击菜单操作
            mBottomFavoritesNewDialogFragment = BottomFavoritesNewDialogFragment.newInstance(mCollectsBean, mQueryMessageBean, mPosition, filePath);
            mBottomFavoritesNewDialogFragment.show(getSupportFragmentManager(), "mBottomFavoritesNewDialogFragment");
        }
        // Every item falls through to the superclass, including the one that just showed the
        // dialog.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the icon and its tint are applied again whenever
        // the menu is invalidated.
        btn_right = menu.findItem(im.mina.chat.R.id.btn_right);
        if (btn_right != null) {
            btn_right.setIcon(im.mina.chat.R.mipmap.photo_more);
            Drawable drawable = btn_right.getIcon();
            if (drawable != null) {
                // mutate gives this item's drawable its own state, so the color filter below does
                // not tint other uses of the same icon resource.
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.im_text_primary), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

}
