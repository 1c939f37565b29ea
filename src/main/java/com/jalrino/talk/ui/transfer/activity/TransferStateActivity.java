/*
 * Read-only detail screen for one transfer: initView takes the TransferStateEntity from the
 * transferDetails extra, maps its status through statusText, joins its note and times into one
 * text block, and the done button closes the screen.
 */
package com.jalrino.talk.ui.transfer.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.transfer.entity.TransferStateEntity;
import com.netease.nim.uikit.model.ToolBarOptions;

/**
 * 转账详情：状态（40001 待收款，40002 已收款，40005 已退还）、金额、说明与时间。extras：
 * transferInfo、mMsgID 与查询到的 transferDetails。
 */
public class TransferStateActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.wallet_activity_state;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        ToolBarOptions options = new ToolBarOptions();
        options.titleId = R.string.wallet_title_transfer_state;
        setToolBar((Toolbar) findViewById(R.id.wallet_toolbar), options);
        Intent intent = getIntent();
        // A missing extra or one of another type is treated as no data, which blanks the status
        // and hides the amount.
        Object extra = intent.getSerializableExtra("transferDetails");
        TransferStateEntity.ResultDataBean data = extra instanceof TransferStateEntity
                ? ((TransferStateEntity) extra).getResultData() : null;
        TextView txtState = findViewById(R.id.wallet_txt_state);
        TextView txtAmount = findViewById(R.id.wallet_txt_amount);
        TextView txtDetail = findViewById(R.id.wallet_txt_detail);
        if (data == null) {
            txtState.setText("");
            txtAmount.setVisibility(View.GONE);
        } else {
            txtState.setText(statusText(data.getStatus()));
            if (data.getMoney() != null) {
                // The amount is cut, not rounded, to two decimals: 12.345 shows as ￥12.34.
                txtAmount.setText("￥" + data.getMoney().setScale(2, java.math.RoundingMode.DOWN).toPlainString());
            } else {
                txtAmount.setVisibility(View.GONE);
            }
            // Only non-empty parts are joined, one per line, in the order note, transfer time, end
            // time.
            StringBuilder detail = new StringBuilder();
            append(detail, data.getContent());
            append(detail, data.getTransfertime());
            append(detail, data.getEndtime());
            txtDetail.setText(detail);
        }
        findViewById(R.id.wallet_btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Unknown codes are shown as they come, and null becomes an empty string.
     */
    static String statusText(String status) {
        if (TextUtils.equals("40001", status)) {
            return "待收款";
        }
        if (TextUtils.equals("40002", status)) {
            return "已收款";
        }
        if (TextUtils.equals("40005", status)) {
            return "已退还";
        }
        return status == null ? "" : status;
    }

    /**
     * Skips null or empty text and puts a newline only between entries, so there is no leading or
     * trailing blank line.
     */
    private static void append(StringBuilder sb, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('\n');
        }
        sb.append(text);
    }
}
