/*
 * Builds one tappable text row per entry of REASONS inside the layout's reason container, in array
 * order. initPresenter reads the account extra that startAction sets, and each row's click hands
 * that account and the row's code to the submit screen, then closes this one, so going back skips
 * the chooser.
 */
package com.jalrino.talk.ui.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

/**
 * 投诉用户: picks the reason for reporting a one-to-one chat partner (opened from the chat info
 * screen) and goes on to SessionReportAndComplaintSubmitActivity with the reason code and the
 * account. The codes are the ones that screen labels for a one-to-one session ("1" to "7").
 */
public class P2PReportAndComplaintChooseActivity extends BaseActivity {

    /**
     * Each pair is a reason code and its label. Rows follow the array order, so code "7" comes
     * first, and codes are passed on as strings.
     */
    private static final String[][] REASONS = {
            {"7", "发布骚扰内容"},
            {"1", "存在反动与政治言论"},
            {"2", "存在淫秽色情信息"},
            {"3", "存在赌博行为"},
            {"4", "存在欺诈骗钱行为"},
            {"5", "存在暴力血腥或涉恐内容"},
            {"6", "存在出售假冒伪劣商品行为"},
    };

    private String account;

    public static void startAction(Activity activity, String account) {
        Intent intent = new Intent(activity, P2PReportAndComplaintChooseActivity.class);
        intent.putExtra("account", account);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.contacts_activity_report_choose;
    }

    @Override
    public void initPresenter() {
        // Null if the activity was started without startAction's extra; it is passed on unchanged.
        account = getIntent().getStringExtra("account");
    }

    @Override
    public void initView() {
        setToolBar((MyToolbar) findViewById(R.id.myToolbar), new ToolBarOptions());
        ((TextView) findViewById(R.id.contacts_report_hint)).setText("请选择投诉该用户的原因");
        LinearLayout list = findViewById(R.id.contacts_report_reasons);
        // 16 dp converted to pixels: at a density of 3.0 this gives 48 px of padding on each side.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        for (String[] reason : REASONS) {
            TextView row = new TextView(this);
            row.setText(reason[1]);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setPadding(padding, padding, padding, padding);
            // The lambda captures this iteration's reason array, so each row sends its own code.
            row.setOnClickListener(v -> {
                SessionReportAndComplaintSubmitActivity.startAction(this, true, reason[0], account);
                // Finishing right after starting the submit screen removes the chooser from the
                // back stack.
                finish();
            });
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
