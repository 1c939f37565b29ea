/*
 * Previews chat message text at a chosen size and stores that choice. The stored size from
 * AppPrefs is treated as pixels; it falls back to 16sp converted to pixels and is applied to three
 * sample message views. The slider starts at the level nearest that size. Moving the slider
 * converts the level's sp size to pixels, stores it in mTextSize and reapplies it, while
 * selectedSp keeps the sp value. Only the toolbar's right menu item writes selectedSp back to
 * AppPrefs, so leaving any other way drops the change.
 */
package com.jalrino.talk.ui.personal.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.account.AppPrefs;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.jalrino.talk.ui.design.TextSizeLevels;
import com.jalrino.talk.widget.FontSliderBar;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

public class FontSizeActivity extends BaseActivity {
    @BindView(R.id.txt_user_msg)
    TextView txtUserMsg;
    @BindView(R.id.img_user_avatar)
    ImageView imgUserAvatar;
    @BindView(R.id.txt_friend_msg_f)
    TextView txtFriendMsgF;
    @BindView(R.id.img_friend_avatar_f)
    ImageView imgFriendAvatarF;
    @BindView(R.id.txt_friend_msg_s)
    TextView txtFriendMsgS;
    @BindView(R.id.img_friend_avatar_s)
    ImageView imgFriendAvatarS;
    @BindView(R.id.mFontSliderBar)
    FontSliderBar mFontSliderBar;
    @BindView(im.mina.chat.R.id.mToolbar)
    MyToolbar mToolbar;

    /**
     * Preview size in pixels; a stored value of 0 means no size has been saved.
     */
    private int mTextSize;
    /**
     * sp value of the last slider level picked; it stays 0 until the slider moves, which means
     * there is nothing to save.
     */
    private float selectedSp;
    /**
     * 16sp converted to pixels; used as the default preview size and as the slider's label size.
     */
    private int mCriterionSize;

    @Override
    public int getLayoutId() {
        return R.layout.layout_font_size;
    }

    @Override
    public void initPresenter() {
        mTextSize= AppPrefs.getChatTextSize();
    }

    @Override
    public void initView() {
        setToolBar(mToolbar, new ToolBarOptions());

        // The user's own avatar loads only if a local friend record exists for the current user;
        // the two friend samples always use the fallback with no URL or id.
        FriendBean fb = ChatManager.Instance().getLocalFriendInfo(ChatManager.Instance().getUserId());
        if (null != fb) {
            AvatarLoader.loadAvatarWithFallback(imgUserAvatar, fb.getAvatar(), ChatManager.Instance().getUserId(), false);
        }
        AvatarLoader.loadAvatarWithFallback(imgFriendAvatarF, null, null, false);
        AvatarLoader.loadAvatarWithFallback(imgFriendAvatarS, null, null, false);

        float defaultSp = 16f;
        mCriterionSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, defaultSp, getResources().getDisplayMetrics());

        mTextSize = mTextSize != 0 ? mTextSize : mCriterionSize;
        setTextSize();

        // Each level's sp size is converted to pixels so it can be compared with mTextSize; e.g.
        // at a scaled density of 2.0, 16sp becomes 32px.
        int levels = 6;
        float[] levelSizes = new float[levels];
        for (int i = 0; i < levels; i++) {
            levelSizes[i] = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_SP,
                    TextSizeLevels.sizeForLevel(i),
                    getResources().getDisplayMetrics());
        }
        // The thumb starts at the level whose pixel size is nearest the stored size, so a stored
        // value between two levels still maps to a tick.
        int currentProcess = TextSizeLevels.nearestLevelIndex(mTextSize, levelSizes);

        if (mFontSliderBar != null) {
            mFontSliderBar.withTickCount(levels)
                    .withTickHeight(15.0F)
                    .withTextColor(ContextCompat.getColor(this, R.color.im_text_primary))
                    .withTextPadding((int) getResources().getDimension(R.dimen.x70))
                    .withTextSize(mCriterionSize)
                    .withBarColor(ContextCompat.getColor(this, R.color.im_control_outline))
                    .withThumbColorNormal(Color.WHITE)
                    .withThumbColorPressed(Color.WHITE)
                    .withThumbIndex(currentProcess)
                    .withThumbRadius(40.0F)
                    .withAnimation(false)
                    .withListener(new FontSliderBar.OnSliderBarChangeListener() {
                        @Override
                        public void onIndexChanged(FontSliderBar fontSliderBar, int level) {
                            if (fontSliderBar != null) {
                                selectedSp = TextSizeLevels.sizeForLevel(level);
                                // Rounded to whole pixels because mTextSize is an int and
                                // setTextSize applies it in pixel units.
                                mTextSize = Math.round(TypedValue.applyDimension(
                                        TypedValue.COMPLEX_UNIT_SP,
                                        selectedSp,
                                        getResources().getDisplayMetrics()));
                                setTextSize();
                            }
                        }
                    })
                    .apply();
        }
    }

    /**
     * Loads the avatar URL, or resId when the URL is empty, into the view with a fixed placeholder
     * drawable; a null view is ignored.
     */
    private void loadAvatar(ImageView imageView, String avatar, Integer resId){
        if(imageView == null){
            return;
        }
        Glide.with(this)
                .load(TextUtils.isEmpty(avatar) ? resId : avatar)
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.toux2).error(R.drawable.toux2).circleCrop())
                .into(imageView);
    }

    /**
     * Set layout textSize.
     */
    private void setTextSize() {
        // COMPLEX_UNIT_PX is used because mTextSize has already been converted from sp, so the
        // density is not applied a second time.
        if (txtUserMsg != null) {
            txtUserMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
        if (txtFriendMsgF != null) {
            txtFriendMsgF.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
        if (txtFriendMsgS != null) {
            txtFriendMsgS.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.single_item_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Relabels the single inflated menu item as the finish action.
        MenuItem item = menu.findItem(R.id.btn_right);
        if (item != null) {
            item.setTitle("完成");
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.btn_right) {
            // Persist only when the user explicitly finishes.
            if (selectedSp > 0) {
                AppPrefs.setChatTextScale(selectedSp);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
