/*
 * Collects a complaint about a chat session and submits it through ServerApi.submitComplaint. The
 * complaint carries a reason code from the intent, a written description with a 250-character
 * counter, and photo evidence shown in a three-column grid. startAction packs isP2pSession, the
 * reason code and sessionID into the intent, and initPresenter reads them back with empty or false
 * defaults. mPhotoUrls backs the grid and uses an empty string as the trailing "add" tile.
 * onActivityResult strips that tile, appends the picked paths and restores it while fewer than
 * three entries remain. Submission sends a copy of the list with the empty entries removed.
 */
package com.jalrino.talk.ui.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseViewHolder;
import com.jalrino.common.util.ToastUtil;
import com.jalrino.common.baseapp.AppManager;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.team.adapter.ComplaintPhotosAdapter;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.common.media.picker.model.PhotoInfo;
import com.netease.nim.uikit.common.media.picker.model.PickerContract;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SessionReportAndComplaintSubmitActivity extends BaseActivity {

    /**
     * Reason code as passed to startAction; reasonLabel maps "1" to "7" to text, and the raw code
     * is what gets submitted.
     */
    private String reasons;
    private boolean isP2pSession;
    private String sessionID;

    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.textSum)
    TextView textSum;
    @BindView(R.id.btnSubmit)
    TextView btnSubmit;
    @BindView(R.id.mRecyclerView_complaint_photos)
    RecyclerView mRecyclerView_complaint_photos;
    @BindView(R.id.im_complaint_reason)
    TextView selectedReason;

    private ComplaintPhotosAdapter mComplaintPhotosAdapter;
    /**
     * The same list is given to the adapter. onActivityResult changes it in place and then calls
     * notifyDataSetChanged to redraw the grid.
     */
    private List<String> mPhotoUrls = new ArrayList<>();
    /**
     * Request code that onActivityResult matches to recognise a photo-picker result.
     */
    public static final int REQ_SELECT_COMPLAINT_PHOTO = 0x1001;//选择照片


    @Override
    public void initPresenter() {
        // Each extra falls back to an empty string or false when the intent or the extra is
        // missing.
        reasons = getIntent() != null && getIntent().hasExtra("reasons") ? getIntent().getStringExtra("reasons") : "";
        isP2pSession = getIntent() != null && getIntent().hasExtra("isP2pSession") ? getIntent().getBooleanExtra("isP2pSession", false) : false;
        sessionID = getIntent() != null && getIntent().hasExtra("sessionID") ? getIntent().getStringExtra("sessionID") : "";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_session_report_complaint_submit;
    }

    @Override
    public void initView() {
        setToolBar(myToolbar,
                new ToolBarOptions());
        myToolbar.setNavigationIcon(R.drawable.ic_im_back);
        // An empty label hides the reason card. This happens for an unknown or missing code, and
        // for code "7" outside a one-to-one session.
        String reason = reasonLabel(reasons);
        selectedReason.setText(reason);
        View reasonCard = findViewById(R.id.im_complaint_reason_card);
        reasonCard.setVisibility(TextUtils.isEmpty(reason) ? View.GONE : View.VISIBLE);
        textSum.setText("0/250");
        editText.addTextChangedListener(new TextWatcher() {
            // The text captured in onTextChanged is read in afterTextChanged. For example, 250
            // characters show "250/250" in the error colour, while 249 show the secondary colour;
            // the counter does not cut off input.
            CharSequence text;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                text = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                textSum.setText(text.length() + "/250");
                if(text.length() >= 250){
                    textSum.setTextColor(ContextCompat.getColor(mContext, R.color.im_error));
                }else {
                    textSum.setTextColor(ContextCompat.getColor(mContext, R.color.im_text_secondary));
                }
            }
        });
        // The list starts with one empty entry, so the grid first shows only the add tile.
        mPhotoUrls.add("");
        // The anonymous subclass re-styles every tile after the base binding, so these layout and
        // image settings override the adapter's own.
        mComplaintPhotosAdapter = new ComplaintPhotosAdapter(mPhotoUrls) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                super.convert(helper, item);
                styleEvidenceTile(helper, item);
            }
        };
        mRecyclerView_complaint_photos.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerView_complaint_photos.setAdapter(mComplaintPhotosAdapter);
        // Tiles get 10dp gaps in a three-column layout; the count of 3 must match the
        // GridLayoutManager span above.
        mRecyclerView_complaint_photos.addItemDecoration(new RecyclerItemDecoration(dp(10), 3));
    }

    @OnClick({R.id.btnSubmit})
    public void onClick(View view) {
        if (view.getId() == R.id.btnSubmit) {
            // Only the description is required; photos are optional, and an empty description
            // shows a toast instead of submitting.
            if(editText != null && !TextUtils.isEmpty(editText.getText().toString())){
                DialogMaker.showProgressDialog(this,"提交中...",false);
                // A copy is cleaned before sending, so the adapter's list keeps its add tile if
                // submission fails.
                ServerApi.submitComplaint(isP2pSession,reasons, editText.getText().toString(), sessionID, clearEmpty(new ArrayList<>(mPhotoUrls)), new ServerApi.ResultCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        ComplaintStatusActivity.startAction(SessionReportAndComplaintSubmitActivity.this);
                        finish();
                        AppManager.getInstance().finishCurrentActivity();
                    }

                    @Override
                    public void onFailed(String code, String errorMsg) {
                        // The failure toast shows the server message followed by its code.
                        ToastUtil.show(errorMsg+"：" +code);
                    }
                });
            }else {
                ToastUtil.show("请填写举报详细信息!");
            }
        }
    }

    /**
     * Removes null and empty entries in place through the iterator, so the list is not changed
     * under a running loop. It returns the same list, and a null list comes back as null.
     */
    private List<String> clearEmpty(List<String> list){
        if (list != null) {
            Iterator<String> iterator = list.iterator();
            while (iterator.hasNext()) {
                String string = iterator.next();
                if (TextUtils.isEmpty(string)) {
                    iterator.remove();
                }
            }
        }
        return list;
    }

    /**
     * A null code gives an empty label, as does any code outside "1" to "7"; "7" gets a label only
     * in a one-to-one session.
     */
    private String reasonLabel(String code) {
        if (code == null) {
            return "";
        }
        switch (code) {
            case "1":
                return "存在反动与政治言论";
            case "2":
                return "存在淫秽色情信息";
            case "3":
                return "存在赌博行为";
            case "4":
                return "存在欺诈骗钱行为";
            case "5":
                return "存在暴力血腥或涉恐内容";
            case "6":
                return "存在出售假冒伪劣商品行为";
            case "7":
                return isP2pSession ? "发布骚扰内容" : "";
            default:
                return "";
        }
    }

    private int dp(int value) {
        // Converts dp to pixels and rounds to the nearest pixel; for example, 10dp at density 2.75
        // is 27.5, which rounds to 28px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void styleEvidenceTile(BaseViewHolder helper, String item) {
        // Stretching the tile to the full width lets it fill its grid cell, whatever width the
        // item layout declares.
        ViewGroup.LayoutParams itemParams = helper.itemView.getLayoutParams();
        if (itemParams != null) {
            itemParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            helper.itemView.setLayoutParams(itemParams);
        }
        ImageView photo = helper.getView(R.id.img_complaint_photo);
        // Every tile is a fixed 80dp tall and fills its cell's width; the outline clip keeps
        // photos inside the tile background's shape.
        FrameLayout.LayoutParams photoParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(80));
        photo.setLayoutParams(photoParams);
        photo.setBackgroundResource(R.drawable.im_complaint_evidence_tile);
        photo.setClipToOutline(true);
        // An empty item is the add tile: an icon carrying its word, inset by 22dp.
        if (TextUtils.isEmpty(item)) {
            photo.setImageResource(R.drawable.ic_im_image);
            photo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            photo.setPadding(dp(22), dp(22), dp(22), dp(22));
            photo.setContentDescription("添加图片证据，最多三张");
        } else {
            photo.clearColorFilter();
            photo.setPadding(0, 0, 0, 0);
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            photo.setContentDescription("已添加的图片证据");
        }
        ImageView remove = helper.getView(R.id.img_complaint_photo_delete);
        // The remove button is a 48dp touch target pinned to the top end, and 12dp padding on each
        // side leaves a 24dp icon.
        FrameLayout.LayoutParams removeParams = new FrameLayout.LayoutParams(dp(48), dp(48),
                Gravity.TOP | Gravity.END);
        remove.setLayoutParams(removeParams);
        remove.setPadding(dp(12), dp(12), dp(12), dp(12));
        remove.setImageResource(R.drawable.im_complaint_evidence_remove);
        remove.setContentDescription("移除这张图片证据");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is handled; a successful result with no data shows the picker
        // error toast.
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                ToastUtil.show(getResources().getString(R.string.picker_image_error));
                return;
            }
            if (requestCode == REQ_SELECT_COMPLAINT_PHOTO) {
                List<PhotoInfo> photos = PickerContract.getPhotos(data);
                if (photos == null || photos.isEmpty()) {
                    ToastUtil.show(getResources().getString(R.string.picker_image_error));
                    return;
                }
                // If the list is null, a new one is created and handed to the adapter. Otherwise
                // the add tile is stripped, so new paths follow the existing photos with no gap.
                if (mPhotoUrls == null) {
                    mPhotoUrls = new ArrayList<>();
                    mComplaintPhotosAdapter.setNewData((List) mPhotoUrls);
                } else {
                    clearEmpty(mPhotoUrls);
                }
                for (PhotoInfo photoInfo : photos) {
                    mPhotoUrls.add(photoInfo.getAbsolutePath());
                }
                // Example: [""] plus one pick gives [] then [p1], and size 1 < 3 with a non-empty
                // last entry, so it becomes [p1, ""]. Three picks give [p1, p2, p3] with no add
                // tile, which closes the grid to further additions.
                if (mPhotoUrls.size() < 3) {
                    if (!TextUtils.isEmpty(mPhotoUrls.get(mPhotoUrls.size() - 1))) {
                        mPhotoUrls.add("");
                    }
                }
                if (mComplaintPhotosAdapter != null) {
                    mComplaintPhotosAdapter.notifyDataSetChanged();
                }
            }
        }
    }



    public static void startAction(Activity activity, boolean isP2pSession, String reasons, String sessionID) {
        Intent intent = new Intent(activity, SessionReportAndComplaintSubmitActivity.class);
        intent.putExtra("isP2pSession", isP2pSession);
        intent.putExtra("reasons", reasons);
        intent.putExtra("sessionID", sessionID);
        activity.startActivity(intent);
    }

    /**
     * Gives each tile a bottom gap, and a left gap unless it starts a row. With itemNum 3,
     * positions 0 and 3 get no left offset, and positions 1, 2 and 4 get itemSpace.
     */
    public class RecyclerItemDecoration extends RecyclerView.ItemDecoration {
        private int itemSpace;
        private int itemNum;

        public RecyclerItemDecoration(int itemSpace, int itemNum) {
            this.itemSpace = itemSpace;
            this.itemNum = itemNum;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = itemSpace;
            if (parent.getChildLayoutPosition(view) % itemNum == 0) {
                outRect.left = 0;
            } else {
                outRect.left = itemSpace;
            }
        }
    }
}
