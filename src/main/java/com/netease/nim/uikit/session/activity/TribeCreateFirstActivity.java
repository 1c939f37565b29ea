/*
 * First step of creating a tribe: the user picks a tribe type from a paged grid, accepts the
 * management rules through a check box, and taps Next. initView builds the pager adapter over
 * mListBeans, wires the listeners, starts loading the types through TribeApi and sets up the
 * clickable rules link. When types arrive they are appended to mListBeans, the adapter is notified
 * and the page indicator is built. The adapter's item click and the pager's page listener share
 * mListBean and the Next button state, and onClick hands the chosen type to
 * TribeCreateNextActivity only once the box is ticked.
 */
package com.netease.nim.uikit.session.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.bean.TribeTypeBean;
import com.jalrino.talk.ui.api.ServerApi;
import com.jalrino.talk.ui.team.tribeapi.TribeApi;
import com.jalrino.talk.ui.x5.X5WebViewActivity;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.model.ToolBarOptions;
import com.netease.nim.uikit.session.adapter.TribeTypePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TribeCreateFirstActivity extends BaseActivity {
    public static final String TAG = TribeCreateFirstActivity.class.getSimpleName();
    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.actions_page_indicator)
    LinearLayout actions_page_indicator;

    @BindView(im.mina.chat.R.id.ll_privacy_container)
    LinearLayout ll_privacy_container;

    @BindView(R.id.checkbox)
    CheckBox checkbox;

    @BindView(im.mina.chat.R.id.tv_agree)
    TextView tv_agree;

    @BindView(im.mina.chat.R.id.btn_next)
    Button btn_next;

    private TribeTypePagerAdapter mTribeTypePagerAdapter;
    /**
     * Passed to the adapter in initView; the load callback only appends to this instance and then
     * notifies the adapter.
     */
    private List<TribeTypeBean.ResultDataBean.ListBean> mListBeans = new ArrayList<>();
    /**
     * Mirrors the check box; onClick reads it to decide whether to continue.
     */
    private boolean agreeTribePrivacy;
    /**
     * The type last tapped in the pager, or null after a page change; it is what onClick hands to
     * the next screen.
     */
    private TribeTypeBean.ResultDataBean.ListBean mListBean;

    /**
     * Must run after the adapter exists, since it registers the item-click callback on it.
     */
    private void initListener() {
        checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            agreeTribePrivacy = isChecked;
        });
        // Picking a type records it and enables Next; changing pages undoes both.
        mTribeTypePagerAdapter.setOnViewPagerItemClick(listBean -> {
            mListBean = listBean;
            btn_next.setEnabled(true);
            btn_next.setBackgroundResource(im.mina.chat.R.drawable.im_page_action);
        });
    }

    /**
     * count is fixed when the listener is created, so the dots match the adapter size at load
     * time. The final call draws the dots for page 0 at once, as no page-selected event fires for
     * the first page.
     */
    private void initPageListener(LinearLayout mIndicator, int count, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Leaving a page drops the current choice: Next is disabled, and if a type had
                // been picked the adapter is asked to redraw before mListBean is cleared.
                setIndicator(mIndicator, count, position);

                btn_next.setEnabled(false);
                btn_next.setBackgroundResource(im.mina.chat.R.drawable.im_page_action);

                if (mListBean != null) {
                    mTribeTypePagerAdapter.notifyDataSetChanged();
                    mListBean = null;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        setIndicator(mIndicator, count, 0);
    }

    /**
     * Rebuilds the indicator from scratch on every call. With one page or none the row is emptied
     * and hidden; otherwise one dot per page is added, the one at currentPosition drawn as
     * selected. Example: totalNum 3, currentPosition 1 gives unselected, selected, unselected,
     * each with x10 margins on both sides.
     */
    private void setIndicator(LinearLayout viewGroup, int totalNum, int currentPosition) {
        if (totalNum <= 1) {
            viewGroup.removeAllViews();
            viewGroup.setVisibility(View.GONE);
        } else {
            viewGroup.removeAllViews();
            viewGroup.setVisibility(View.VISIBLE);
            for (int i = 0; i < totalNum; i++) {
                ImageView imageView = new ImageView(this);
                if (i == currentPosition) {
                    imageView.setBackgroundResource(im.mina.chat.R.drawable.ic_dot_tribe_create_selected);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.x10);
                    layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.x10);
                    imageView.setLayoutParams(layoutParams);
                } else {
                    imageView.setBackgroundResource(im.mina.chat.R.drawable.ic_dot_tribe_create_unselected);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.rightMargin = (int) getResources().getDimension(R.dimen.x10);
                    layoutParams.leftMargin = (int) getResources().getDimension(R.dimen.x10);
                    imageView.setLayoutParams(layoutParams);
                }
                viewGroup.addView(imageView);
            }
        }
    }

    private void setTribeMangerNorm() {
        // The span starts at index 3 and ends at the length of the text tv_agree shows at this
        // point, which is read here before setText below replaces it.
        SpannableStringBuilder style = new SpannableStringBuilder(getResources().getString(im.mina.chat.R.string.tribe_manger_norm));
        style.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(TribeCreateFirstActivity.this, X5WebViewActivity.class);
                intent.putExtra("title", "Nuvo兴趣部落管理规范");
                intent.putExtra("url", "https://app.example/tribe-rules.html");
                TribeCreateFirstActivity.this.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(TribeCreateFirstActivity.this, R.color.im_primary));
                ds.bgColor = 0;
                ds.setUnderlineText(false);
            }
        }, 3, tv_agree.getText().toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_agree.setText(style);
        tv_agree.setMovementMethod(LinkMovementMethod.getInstance());
        // A zero highlight colour keeps the pressed link from showing a highlight.
        tv_agree.setHighlightColor(0);
    }

    /**
     * Shows a progress dialog, then loads the types asynchronously; both callbacks leave the views
     * alone if the activity is finishing or destroyed by the time the result arrives.
     */
    private void getTribeTypeList() {
        DialogMaker.showProgressDialog(this, "加载中...", true);
        TribeApi.getTribeTypes(new ServerApi.ResultCallback<TribeTypeBean>() {
            @Override
            public void onFailed(String code, String msg) {
                // On failure the status text reports the error and the server message is shown as
                // a toast.
                if (!isFinishing() && !isDestroyed()) {
                    TextView im_tribe_v3_category_status = findViewById(im.mina.chat.R.id.im_tribe_v3_category_status);
                    im_tribe_v3_category_status.setText("类别加载失败，请返回后重试");

                    ToastUtils.show(msg);
                }
            }

            @Override
            public void onSuccess(TribeTypeBean response) {
                List<TribeTypeBean.ResultDataBean.ListBean> list = null;
                // A null response or null result data is treated like an empty list.
                if (response != null && response.getResultData() != null) {
                    list = response.getResultData().getList();
                }

                if (!isFinishing() && !isDestroyed()) {
                    TextView im_tribe_v3_category_status = findViewById(im.mina.chat.R.id.im_tribe_v3_category_status);
                    // Only a non-empty list hides the status text and fills the pager; the page
                    // listener and indicator are set up here because their page count comes from
                    // the adapter after the data is in.
                    if (list != null && !list.isEmpty()) {
                        im_tribe_v3_category_status.setVisibility(View.GONE);

                        mListBeans.addAll(list);
                        mTribeTypePagerAdapter.notifyDataSetChanged();
                        initPageListener(actions_page_indicator, mTribeTypePagerAdapter.getCount(), viewPager);
                    } else {
                        im_tribe_v3_category_status.setText("暂无可选类别");
                    }
                }
            }
        });
    }

    /**
     * Plain entry point; the screen takes no extras.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, TribeCreateFirstActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return im.mina.chat.R.layout.activity_tribe_create_first;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        // Order matters: the adapter is created before initListener registers on it and before the
        // load callback notifies it.
        setToolBar(myToolbar, new ToolBarOptions());
        mTribeTypePagerAdapter = new TribeTypePagerAdapter(this, viewPager, mListBeans);
        viewPager.setAdapter(mTribeTypePagerAdapter);
        initListener();
        getTribeTypeList();
        setTribeMangerNorm();
    }

    @OnClick(im.mina.chat.R.id.btn_next)
    public void onClick(View v) {
        if (v.getId() == im.mina.chat.R.id.btn_next) {
            // Ticking the box is required to go on; the type passed along is whatever the last
            // item tap stored in mListBean.
            if (!agreeTribePrivacy) {
                ToastUtils.show("请先同意 《Nuvo兴趣部落管理规范》");
            } else {
                TribeCreateNextActivity.start(this, mListBean);
            }
        }
    }
}
