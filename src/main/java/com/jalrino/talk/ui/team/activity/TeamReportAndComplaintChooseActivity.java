/*
 * Builds one tappable row per entry of a fixed reason table when the view is set up. A tap sends
 * that row's code and the group id to the submit screen, then closes this chooser. The group id
 * comes from the launching intent and is kept in a field, and the click lambda reads that field at
 * tap time rather than when the row is built.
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
 * 群投诉: picks the reason for reporting a group (opened from the group info screen) and goes on to
 * SessionReportAndComplaintSubmitActivity with the reason code and the group id. The codes are the
 * ones that screen labels for a group session ("1" to "6").
 */
public class TeamReportAndComplaintChooseActivity extends BaseActivity {

    /**
     * Each entry is {code, label}: index 0 is sent and index 1 is shown. The table's order is the
     * order of the rows on screen.
     */
    private static final String[][] REASONS = {
            {"1", "存在反动与政治言论"},
            {"2", "存在淫秽色情信息"},
            {"3", "存在赌博行为"},
            {"4", "存在欺诈骗钱行为"},
            {"5", "存在暴力血腥或涉恐内容"},
            {"6", "存在出售假冒伪劣商品行为"},
    };

    private String teamId;

    /**
     * Puts the id under the "teamId" extra that initPresenter reads back, so the two keys must
     * stay identical.
     */
    public static void startAction(Activity activity, String teamId) {
        Intent intent = new Intent(activity, TeamReportAndComplaintChooseActivity.class);
        intent.putExtra("teamId", teamId);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.contacts_activity_report_choose;
    }

    @Override
    public void initPresenter() {
        teamId = getIntent().getStringExtra("teamId");
    }

    @Override
    public void initView() {
        setToolBar((MyToolbar) findViewById(R.id.myToolbar), new ToolBarOptions());
        LinearLayout list = findViewById(R.id.contacts_report_reasons);
        // Converts 16 dp to pixels; for example, a density of 2.75 gives round(44.0) = 44 px of
        // padding on every side.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        for (String[] reason : REASONS) {
            TextView row = new TextView(this);
            row.setText(reason[1]);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setPadding(padding, padding, padding, padding);
            row.setOnClickListener(v -> {
                // Sends reason[0], for example "3" for the third row, together with the group id.
                // finish() then drops this chooser, so going back from the submit screen skips it.
                SessionReportAndComplaintSubmitActivity.startAction(this, false, reason[0], teamId);
                finish();
            });
            // Rows fill the list's width and wrap their height, so the padded text sets each row's
            // height.
            list.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
