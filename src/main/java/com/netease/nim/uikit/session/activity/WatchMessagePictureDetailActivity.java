/*
 * Shows one picture in full screen, with a toolbar menu that opens a favorites action sheet.
 * onCreate reads the extras: the message bean and file path only in new-chat mode, and the collect
 * bean and position always. It then calls findViews, which fills the source and time line and
 * loads the collected image. In new-chat mode, tapping the image builds a one-item media list from
 * the message's JSON content and opens the preview. The menu button passes the collect bean,
 * message, position and path on to BottomFavoritesNewDialogFragment.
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
import android.widget.TextView;

import com.selbelia.mpImSdk.DataBase.Entities.QueryMessageBean;
import com.jalrino.common.util.ImageLoader;
import com.jalrino.talk.ui.cxim.mm.MMPreviewActivity;
import com.jalrino.talk.ui.cxim.mm.MediaEntry;
import com.jalrino.talk.ui.personal.fragment.BottomFavoritesNewDialogFragment;
import com.jalrino.talk.ui.personal.model.FavoritesListEntity;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.utils.DateUtils;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.activity.UI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchMessagePictureDetailActivity extends UI {
    private static final String TAG = WatchMessagePictureDetailActivity.class.getSimpleName();
    private static final String INTENT_EXTRA_IMAGE = "INTENT_EXTRA_IMAGE";
    private static final String INTENT_EXTRA_COLLECT_BEAN = "INTENT_EXTRA_COLLECT_BEAN";
    private static final String INTENT_EXTRA_POSITION = "INTENT_EXTRA_POSITION";
    private static final String INTENT_EXTRA_FILE_PATH = "INTENT_EXTRA_FILE_PATH";
    private static final String INTENT_EXTRA_POSTION = "INTENT_EXTRA_POSTION";
    private static final String INTENT_EXTRA_QUERY_MORE = "INTENT_EXTRA_QUERY_MORE";
    private static final String INTENT_EXTRA_IS_FROM_NEW_CHAT = "INTENT_EXTRA_IS_FROM_NEW_CHAT";
    /**
     * Menu item found in onPrepareOptionsMenu; it is null until the menu has been prepared.
     */
    private MenuItem btn_right;
    private ImageView image;
    private TextView txt_title;
    private TextView tv_name_time;
    private MyToolbar mToolbar;
    private BottomFavoritesNewDialogFragment mBottomFavoritesNewDialogFragment;
    private FavoritesListEntity.ResultDataBean.CollectsBean mCollectsBean;
    private QueryMessageBean mQueryMessageBean;
    private int mPosition;
    private String filePath;
    private boolean isFromNewChat;
    private Boolean bQueryMore;

    private void findViews() {
        image = (ImageView) findViewById(R.id.image);
        mToolbar = (MyToolbar) findViewById(R.id.mToolbar);
        txt_title = (TextView) findViewById(im.mina.chat.R.id.txt_title);
        tv_name_time = findViewById(im.mina.chat.R.id.tv_name_time);
        // The line reads source, a space, then the formatted creation time; it is left unset when
        // there is no collect bean.
        if (mCollectsBean != null) {
            tv_name_time.setText("" + mCollectsBean.getSource() + " " +
                    DateUtils.toDateString(mCollectsBean.getCreatetime()));
        }
        if (mCollectsBean != null) {
            // Prefers the thumbnail and falls back to the full file URL; without a collect bean
            // nothing is loaded here.
            ImageLoader.load(this, image, !TextUtils.isEmpty(mCollectsBean.getThumbnail()) ? mCollectsBean.getThumbnail() : mCollectsBean.getFileurl());
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {if (isFromNewChat) {
                try {
                    List<QueryMessageBean> mListQueryMessageBean = new ArrayList<>();
                    mListQueryMessageBean.add(mQueryMessageBean);
                    List<MediaEntry> mMeidas = new ArrayList<>();
                    MediaEntry mediaEntry;
                    // The message content must be JSON; malformed content throws JSONException,
                    // which is printed, and no preview opens. A missing key does not throw because
                    // optString is used.
                    JSONObject jsonObject = new JSONObject(mQueryMessageBean.getContent());
                    String url = jsonObject.optString("remotePath");
                    String path = jsonObject.optString("localPath");
                    mediaEntry = new MediaEntry();
                    mediaEntry.setType(0);
                    mediaEntry.setThumbnailUrl(jsonObject.optString("thumbUrl"));
                    mediaEntry.setMediaUrl(url);
                    mediaEntry.setMediaLocalPath(path);
                    mMeidas.add(mediaEntry);
                    // Opens the preview at index 0 of the one-item media and message lists.
                    MMPreviewActivity.MypreviewMedia(WatchMessagePictureDetailActivity.this, mMeidas, mListQueryMessageBean, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            }
        });
    }

    public static void start(Context context, QueryMessageBean mQueryMessageBean, FavoritesListEntity.ResultDataBean.CollectsBean collectsBean, int postion, String filePath, boolean isFromNewChat) {
        Intent intent = new Intent();
        // The beans travel as Serializable extras, matching the getSerializableExtra reads in
        // onCreate.
        intent.putExtra(INTENT_EXTRA_IMAGE, mQueryMessageBean);
        intent.putExtra(INTENT_EXTRA_COLLECT_BEAN, collectsBean);
        intent.putExtra(INTENT_EXTRA_POSITION, postion);
        intent.putExtra(INTENT_EXTRA_FILE_PATH, filePath);
        intent.putExtra(INTENT_EXTRA_IS_FROM_NEW_CHAT, isFromNewChat);
        intent.setClass(context, WatchMessagePictureDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(im.mina.chat.R.layout.activity_watch_picture_detail);
        // The flag is read first because it decides whether the message bean and file path are
        // read at all.
        isFromNewChat = getIntent().getBooleanExtra(INTENT_EXTRA_IS_FROM_NEW_CHAT, false);
        if (isFromNewChat) {
            mQueryMessageBean = (QueryMessageBean) getIntent().getSerializableExtra(INTENT_EXTRA_IMAGE);
            filePath = getIntent().getStringExtra(INTENT_EXTRA_FILE_PATH);
        }
        // start never puts this extra, so screens opened through start read the default, true.
        bQueryMore = getIntent().getBooleanExtra(INTENT_EXTRA_QUERY_MORE, true);
        mCollectsBean = (FavoritesListEntity.ResultDataBean.CollectsBean) getIntent().getSerializableExtra(INTENT_EXTRA_COLLECT_BEAN);
        mPosition = getIntent().getIntExtra(INTENT_EXTRA_POSITION, -1);
        // Must follow the extra reads because findViews uses mCollectsBean, and must precede
        // setSupportActionBar because it assigns mToolbar.
        findViews();
        setSupportActionBar(mToolbar);
        txt_title.setText("");
        mToolbar.setNavigationIcon(im.mina.chat.R.mipmap.app_btn_back_dark);
        mToolbar.setNavigationOnClickListener(view -> {
            finish();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(im.mina.chat.R.menu.single_item_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A fast repeat tap is consumed by returning true, so no second action sheet opens.
        if (BaseUtil.isFastDoubleClick()) {
            return true;
        }
        if (item.getItemId() == im.mina.chat.R.id.btn_right) {
            // Either bean may be null depending on the launch mode; both are handed to the dialog
            // as they are.
            mBottomFavoritesNewDialogFragment = BottomFavoritesNewDialogFragment.newInstance(mCollectsBean,mQueryMessageBean,mPosition,filePath);
            mBottomFavoritesNewDialogFragment.show(getSupportFragmentManager(), "mBottomFavoritesNewDialogFragment");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        btn_right = menu.findItem(im.mina.chat.R.id.btn_right);
        if (btn_right != null) {
            btn_right.setIcon(im.mina.chat.R.mipmap.photo_more);
            Drawable drawable = btn_right.getIcon();
            if (drawable != null) {
                // mutate gives this icon its own state, so the color filter does not tint other
                // users of the same drawable.
                drawable.mutate();
                // SRC_ATOP paints the primary text color over the icon's opaque pixels and keeps
                // its shape.
                drawable.setColorFilter(getResources().getColor(R.color.im_text_primary), PorterDuff.Mode.SRC_ATOP);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
}
