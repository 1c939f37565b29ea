/*
 * Displays a three-step, full-screen guide in which each step's button hides the current panel and
 * shows the next. The last button hides every panel, stores 0 under the "square_guide" key through
 * PreferenceStore, and dismisses the dialog. The panels and buttons are looked up in onCreate,
 * only after the layout has been set, and all three buttons share this dialog as their click
 * listener.
 */
package com.jalrino.talk.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.jalrino.talk.R;
import com.jalrino.talk.utils.PreferenceStore;

public class GuideDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout firstLayout;
    private RelativeLayout nextLayout;
    private RelativeLayout lastlayout;

    /**
     * Kept for the PreferenceStore write when the guide finishes.
     */
    private Context context;

    public GuideDialog(@NonNull Context context) {
        super(context, R.style.CommonDialog);
        this.context = context;
    }

    private void bindViews() {
        firstLayout = (RelativeLayout) findViewById(R.id.first);
        nextLayout = (RelativeLayout) findViewById(R.id.next);
        lastlayout = (RelativeLayout) findViewById(R.id.last);

        Button firstBtn = (Button) findViewById(R.id.btn_first);
        Button nextBtn = findViewById(R.id.btn_next);
        Button lastBtn = findViewById(R.id.btn_last);

        firstBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        lastBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The starting visibility of the panels comes from the layout. Each branch sets all three
        // panels, so exactly one is visible after a step and none after the last.
        int id = v.getId();
        if (id == R.id.btn_first) {
            firstLayout.setVisibility(View.GONE);
            nextLayout.setVisibility(View.VISIBLE);
            lastlayout.setVisibility(View.GONE);

        } else if (id == R.id.btn_next) {
            firstLayout.setVisibility(View.GONE);
            nextLayout.setVisibility(View.GONE);
            lastlayout.setVisibility(View.VISIBLE);

        } else if (id == R.id.btn_last) {
            firstLayout.setVisibility(View.GONE);
            nextLayout.setVisibility(View.GONE);
            lastlayout.setVisibility(View.GONE);
            // The value is written only when the last button is pressed; closing the dialog by any
            // other means writes nothing.
            PreferenceStore.putInt(context, "square_guide", 0);
            dismiss();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guide);
        // 只有加载了布局，bindViews() 才能找到对应的 ID

        // 绑定控件
        bindViews();

        // 配置 Dialog 窗口参数
        Window window = getWindow();

        // 1000 对应 WindowManager.LayoutParams.FIRST_SUB_WINDOW（TYPE_APPLICATION_PANEL）
        window.setType(1000);

        // FLAG_FULLSCREEN：隐藏状态栏
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        // 宽高都填满屏幕（-1 即 MATCH_PARENT）
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, -1);
    }

    public GuideDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }
}
