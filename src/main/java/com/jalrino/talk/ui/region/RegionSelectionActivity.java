/*
 * Lets the user pick a province and a city or country from the region catalog, optionally with a
 * 全部 row that browses every entry at once, and returns the pick through setResult. The screen
 * stays disabled behind a status line until CatalogLoader delivers the catalog. The listener then
 * builds RegionSelectionState from the pending prefill and restores the search text and browse
 * mode. After that, clicks on either list and every change to the search text update the state and
 * call render, which recomputes the visible options and refreshes both adapters. loadToken and the
 * subscription are reset on each request and in onDestroy, so only the latest request's callback
 * takes effect.
 */
package com.jalrino.talk.ui.region;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 省市两级地区选择，左侧为省份（可选“全部”），右侧为城市／国家。
 * 当前省市、搜索词及是否浏览“全部”随页面重建一并保存。
 */
public final class RegionSelectionActivity extends BaseActivity {

    /**
     * Callers match this request code in onActivityResult; on confirm the result intent carries
     * PROVINCE and CITY, on cancel it has no data.
     */
    public static final int REQUEST_CODE = 114;
    public static final String PROVINCE = "region_province";
    public static final String CITY = "region_city";
    private static final String ALLOW_ALL = "region_allow_all";

    /**
     * Null until the catalog arrives; click handlers and render check it before use.
     */
    private RegionSelectionState state;
    // Whether the 全部 entry is offered in the province list.
    private boolean allowAll;

    private RegionListAdapter groupsAdapter;

    private RegionListAdapter optionsAdapter;
    /**
     * The options currently listed on the right. The adapter and the click handler index into this
     * list, and render reassigns it.
     */
    private List<RegionCatalog.RegionOption> visible = new ArrayList<>();
    private RegionCatalog catalog;

    private TextView heading;
    private TextView selection;
    private TextView confirm;
    private View empty;
    private View clear;
    private TextView status;
    private View content;
    private EditText search;
    private TextWatcher searchWatcher;

    // Values from the intent or saved state, applied once the catalog is loaded.
    private String pendingProvince;
    private String pendingCity;
    private String pendingQuery = "";
    /**
     * Null when nothing was saved; only a saved false changes the state built after loading.
     */
    private Boolean pendingAllGroup;
    /**
     * Set in onCreate when a saved state exists, so initPresenter keeps the saved province and
     * city instead of the intent's.
     */
    private boolean restored;

    private CatalogLoader.CatalogSubscription catalogSubscription;
    /**
     * Kept in a field because CatalogLoader holds listeners only weakly; without this strong
     * reference the lambda could be collected before the catalog is delivered.
     */
    private CatalogLoader.CatalogListener catalogListener;
    // Bumped per request so that callbacks of older requests are ignored.
    private long loadToken;

    /**
     * Recomputes visible and all labels from state and the search text. With an empty query and a
     * single province it lists that province's options; otherwise it searches the whole catalog.
     * Because an empty query matches everything, the 全部 group with no query lists every option.
     */
    private void render() {
        if (state == null) return;
        search.setHint("搜索省份、城市或国家（支持拼音／英文）");
        String query = search.getText().toString();
        boolean found = !query.trim().isEmpty();
        visible = !found && !state.isAllGroup() ? catalog.entriesOf(state.provinceIndex())
                : catalog.search(query);
        heading.setText(found ? "全部地区 · 搜索结果 " + visible.size()
                : state.isAllGroup() ? "全部地区 · 城市／国家"
                : catalog.provinces.get(state.provinceIndex()).name + " · 城市／国家");
        selection.setText(state.hasSelection() ? "已选择：" + state.selectionLabel()
                : state.selectionLabel());
        // Only actionable once a selection exists.
        confirm.setEnabled(state.hasSelection());
        confirm.setAlpha(state.hasSelection() ? 1f : 0.6f);
        confirm.setTextColor(ContextCompat.getColor(this, state.hasSelection()
                ? R.color.im_on_primary : R.color.im_text_secondary));
        clear.setVisibility(query.isEmpty() ? View.GONE : View.VISIBLE);
        empty.setVisibility(visible.isEmpty() ? View.VISIBLE : View.GONE);
        groupsAdapter.notifyDataSetChanged();
        optionsAdapter.notifyDataSetChanged();
    }

    /**
     * Loads the catalog. Until it arrives, a status line is shown and search
     * and confirmation are disabled; on failure the status line offers a retry.
     */
    private void requestCatalog() {
        // Incrementing first makes any callback of an earlier request fail the token check.
        long token = ++loadToken;
        if (catalogSubscription != null) catalogSubscription.cancel();
        status.setText("正在加载地区…");
        status.setVisibility(View.VISIBLE);
        status.setEnabled(false);
        content.setVisibility(View.GONE);
        search.setEnabled(false);
        confirm.setEnabled(false);
        selection.setText("加载完成后可选择地区");
        catalogListener = loaded -> {
            // The token comparison also rejects callbacks after onDestroy, which bumps loadToken.
            if (token != loadToken || isFinishing() || isDestroyed()) return;
            if (loaded == null) {
                status.setText("地区加载失败，点按重试");
                // Enabling the status view activates its click listener, which calls
                // requestCatalog again; a failed read is not cached, so the retry reads the asset
                // anew.
                status.setEnabled(true);
                return;
            }
            // catalog is assigned before state because render, reached through the text watcher
            // when the query is restored below, reads both.
            catalog = loaded;
            state = new RegionSelectionState(
                    catalog, pendingProvince, pendingCity, allowAll);
            // Re-selects the current province only when the saved state recorded that 全部 was not
            // being browsed; a missing or true value leaves the state as its constructor built it.
            if (Boolean.FALSE.equals(pendingAllGroup)) {
                state.selectProvince(state.provinceIndex());
            }
            status.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            search.setEnabled(true);
            // Setting the text runs the watcher's render, so catalog and state must already be
            // assigned at this point.
            search.setText(pendingQuery);
            render();
            revealSelection();
        };
        catalogSubscription = CatalogLoader.subscribe(
                getApplicationContext(), catalogListener);
    }

    /** Scrolls both lists close to the current selection. */
    private void revealSelection() {
        // Adds one for the 全部 row when it is shown and backs off two rows so the selection is not
        // flush with the top; for example, with allowAll and province 5 the list scrolls to row 4.
        groups.setSelection(state.isAllGroup() ? 0
                : Math.max(0, state.provinceIndex() + (allowAll ? 1 : 0) - 2));
        // Scrolls the options list to two rows above the first visible entry that matches the
        // selected province and city, if there is one.
        for (int i = 0; i < visible.size(); i++) {
            if (visible.get(i).provinceIndex == state.provinceIndex()
                    && visible.get(i).city.name.equals(state.city())) {
                options.setSelection(Math.max(0, i - 2));
                break;
            }
        }
    }

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest pixel; at density 2,
     * dp(18) is 36.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private ListView options;
    private ListView groups;
    /**
     * One adapter class serves both lists: in groupsMode it lists provinces behind an optional 全部
     * row, otherwise it lists visible.
     */
    private final class RegionListAdapter extends BaseAdapter {
        private final boolean groupsMode;
        RegionListAdapter(boolean groupsMode) {
            this.groupsMode = groupsMode;
        }
        @Override public int getCount() {
            // Stays empty until the catalog arrives; state is assigned right after catalog in the
            // same callback, so getView never runs without a state.
            if (catalog == null) return 0;
            return groupsMode ? catalog.provinces.size() + (allowAll ? 1 : 0) : visible.size();
        }
        @Override public Object getItem(int position) {
            if (groupsMode) return allowAll && position == 0 ? "全部"
                    : catalog.provinces.get(position - (allowAll ? 1 : 0));
            return visible.get(position);
        }
        @Override public long getItemId(int position) { return position; }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            if (!groupsMode) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(RegionSelectionActivity.this)
                            .inflate(R.layout.item_region_option, parent, false);
                }
                RegionCatalog.RegionOption option = visible.get(position);
                boolean selected = option.provinceIndex == state.provinceIndex()
                        && option.city.name.equals(state.city());
                // Province names are shown only when rows may come from several provinces, that is
                // while browsing 全部 or showing search results.
                boolean showProvince = state.isAllGroup()
                        || !search.getText().toString().trim().isEmpty();
                TextView province = convertView.findViewById(R.id.region_option_province);
                TextView name = convertView.findViewById(R.id.region_option_name);
                province.setText(option.provinceName);
                province.setVisibility(showProvince ? View.VISIBLE : View.GONE);
                name.setText(option.city.name);
                name.setTextColor(ContextCompat.getColor(RegionSelectionActivity.this,
                        selected ? R.color.im_primary : R.color.im_text_primary));
                name.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
                convertView.findViewById(R.id.region_option_check)
                        .setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
                convertView.setBackgroundResource(selected
                        ? R.color.im_selected_surface : android.R.color.transparent);
                convertView.setContentDescription(option.provinceName + "，"
                        + option.city.name + (selected ? "，已选择" : ""));
                convertView.setSelected(selected);
                return convertView;
            }
            // Group rows are plain TextViews built in code and reused when the recycled view is
            // one.
            TextView item = convertView instanceof TextView
                    ? (TextView) convertView : new TextView(RegionSelectionActivity.this);
            String label;
            int provinceIndex = position - (allowAll ? 1 : 0);
            if (provinceIndex < 0) label = "全部";
            else label = catalog.provinces.get(provinceIndex).name;
            // The 全部 row is highlighted only in all-group mode, and a province row only outside
            // it, so at most one group row is marked.
            boolean selected = provinceIndex < 0 ? state.isAllGroup()
                    : !state.isAllGroup() && state.provinceIndex() == provinceIndex;
            item.setText(label);
            item.setTextSize(15);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setMinHeight(dp(56));
            item.setPadding(dp(12), dp(12), dp(12), dp(12));
            item.setTextColor(ContextCompat.getColor(RegionSelectionActivity.this, selected
                    ? R.color.im_primary : R.color.im_text_primary));
            item.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            item.setBackgroundResource(selected
                    ? R.color.im_selected_surface : android.R.color.transparent);
            Drawable check = selected
                    ? ContextCompat.getDrawable(RegionSelectionActivity.this, R.drawable.ic_im_check)
                    : null;
            if (check != null) check.setBounds(0, 0, dp(18), dp(18));
            item.setCompoundDrawablePadding(dp(6));
            item.setCompoundDrawablesRelative(null, null, check, null);
            item.setContentDescription(label + (selected ? "，已选择" : ""));
            item.setSelected(selected);
            item.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return item;
        }
    }

    /**
     * Opens the picker without the 全部 row.
     */
    public static void start(Activity activity, String title, String province, String city) {
        start(activity, title, province, city, false);
    }

    public static void start(Activity activity, String title, String province, String city,
                             boolean allowAll) {
        Intent intent = new Intent(activity, RegionSelectionActivity.class);
        intent.putExtra(ALLOW_ALL, allowAll);
        intent.putExtra("region_title", title)
                .putExtra(PROVINCE, province)
                .putExtra(CITY, city);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_region_selection;
    }

    @Override
    public void initPresenter() {
        // allowAll is read from the intent every time, including after a rebuild, since it is not
        // part of the saved state.
        allowAll = getIntent().getBooleanExtra(ALLOW_ALL, false);
        if (!restored) {
            // A fresh entry takes its prefill from the intent; on rebuild the
            // saved selection wins over the original one.
            pendingProvince = getIntent().getStringExtra(PROVINCE);
            pendingCity = getIntent().getStringExtra(CITY);
        }
    }

    @Override
    public void initView() {
        MyToolbar toolbar = findViewById(R.id.myToolbar);
        setToolBar(toolbar, new ToolBarOptions());
        toolbar.setNavigationIcon(R.drawable.ic_im_back);
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("region_title"));
        toolbar.setNavigationOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        search = findViewById(R.id.im_region_search);
        heading = findViewById(R.id.im_region_heading);
        selection = findViewById(R.id.im_region_selection);
        confirm = findViewById(R.id.im_region_confirm);
        empty = findViewById(R.id.im_region_empty);
        clear = findViewById(R.id.im_region_clear);
        status = findViewById(R.id.im_region_status);
        content = findViewById(R.id.im_region_content);
        // Clicks take effect only while the status view is enabled, which the listener turns on
        // after a failed load.
        status.setOnClickListener(v -> requestCatalog());
        groups = findViewById(R.id.im_region_groups);
        options = findViewById(R.id.im_region_options);
        findViewById(R.id.im_region_cancel).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        groupsAdapter = new RegionListAdapter(true);
        optionsAdapter = new RegionListAdapter(false);
        groups.setAdapter(groupsAdapter);
        options.setAdapter(optionsAdapter);
        groups.setOnItemClickListener((parent, view, position, id) -> {
            if (state == null) return;
            // Position 0 is the 全部 row when allowAll is set, so subtracting the offset gives -1
            // for it and the province index otherwise.
            int province = position - (allowAll ? 1 : 0);
            if (province < 0) state.selectAll();
            else state.selectProvince(province);
            // Clearing the query makes render show the chosen group rather than search results;
            // the options list is then scrolled back to the top.
            search.setText("");
            render();
            options.setSelection(0);
        });
        options.setOnItemClickListener((parent, view, position, id) -> {
            if (state == null) return;
            // Ignores positions outside visible, and when selectCity returns false no render
            // follows.
            if (position >= visible.size()
                    || !state.selectCity(visible.get(position).provinceIndex,
                    visible.get(position).city.name)) return;
            render();
        });
        clear.setOnClickListener(v -> search.setText(""));
        searchWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Every edit, including setText calls from code such as the clear button, re-renders
            // with the new query.
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                render();
            }
            @Override public void afterTextChanged(Editable s) {}
        };
        search.addTextChangedListener(searchWatcher);
        confirm.setOnClickListener(v -> {
            if (state == null || !state.hasSelection()) return;
            // The result carries the selected names taken from the state, not list indices.
            setResult(RESULT_OK, new Intent()
                    .putExtra(PROVINCE, state.province())
                    .putExtra(CITY, state.city()));
            finish();
        });
        requestCatalog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Saved values are read before super.onCreate, so the fields are already filled for
        // anything that call sets up.
        if (savedInstanceState != null) {
            restored = true;
            pendingProvince = savedInstanceState.getString(PROVINCE);
            pendingCity = savedInstanceState.getString(CITY);
            pendingQuery = savedInstanceState.getString("region_query", "");
            if (savedInstanceState.containsKey("region_browse_all")) {
                pendingAllGroup = savedInstanceState.getBoolean("region_browse_all");
            }
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Bumping the token and cancelling the subscription leave a catalog that arrives later
        // with no views to touch.
        loadToken++;
        if (catalogSubscription != null) catalogSubscription.cancel();
        catalogListener = null;
        if (search != null && searchWatcher != null) {
            search.removeTextChangedListener(searchWatcher);
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Before the catalog has loaded, the pending values are passed through unchanged, so a
        // second rebuild still keeps the original prefill.
        outState.putString(PROVINCE, state == null ? pendingProvince : state.province());
        outState.putString(CITY, state == null ? pendingCity : state.city());
        outState.putString("region_query", state == null || search == null
                ? pendingQuery : search.getText().toString());
        // When no state exists yet, falls back to the saved browse mode and then to allowAll.
        outState.putBoolean("region_browse_all", state == null
                ? pendingAllGroup != null ? pendingAllGroup : allowAll : state.isAllGroup());
        super.onSaveInstanceState(outState);
    }
}
