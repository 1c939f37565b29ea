/*
 * Turns a loader snapshot into a flat RecyclerView list. The list always starts with one header,
 * then has either one state card (when the snapshot has no items) or one row per item, and always
 * ends with a footer. submitState builds this list and hands it to ListAdapter for diffing. Rows
 * are inflated from a layout. Header, state and footer share a plain vertical LinearLayout whose
 * children are cleared and rebuilt on every bind. Taps go to the HubActions given at construction.
 */
package com.jalrino.talk.ui.agent;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.design.AvatarLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

final class AssistantHubAdapter extends ListAdapter<AssistantHubAdapter.RowItem, AssistantHubAdapter.RowViewHolder> {

    /**
     * These view type ids come back from getItemViewType. onCreateViewHolder only tells TYPE_ROW
     * apart from the rest; the other three share one column container.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;
    private static final int TYPE_STATE = 2;
    private static final int TYPE_FOOTER = 3;

    /**
     * These callbacks are supplied by the owner. open gets the tapped row's HubItem, add is wired
     * to the footer's main button, refresh to the footer's borderless button, and retry to the
     * retry buttons in both the header and the state card.
     */
    interface HubActions {
        void open(AssistantHubLoader.AgentEntry row);
        void add();
        void refresh();
        void retry();
    }

    private final HubActions actions;

    AssistantHubAdapter(HubActions actions) {
        super(new DiffUtil.ItemCallback<RowItem>() {
            @Override
            public boolean areItemsTheSame(@NonNull RowItem oldItem, @NonNull RowItem newItem) {
                // Keys are "header", "state", "footer" or "row:" plus the item key, so a row keeps
                // its identity across snapshots even when its position moves.
                return oldItem.key.equals(newItem.key);
            }

            @Override
            public boolean areContentsTheSame(@NonNull RowItem oldItem, @NonNull RowItem newItem) {
                // A row cell depends only on its HubItem and its background. When a row moves from
                // middle to bottom, backgroundRes changes and forces a rebind, so its corners and
                // bottom margin update.
                if (oldItem.viewType == TYPE_ROW) {
                    return oldItem.backgroundRes == newItem.backgroundRes
                            && (oldItem.row == newItem.row || sameRowContent(oldItem.row, newItem.row));
                }
                // Non-row cells draw only from the snapshot: the tab picks texts, loading and
                // error pick messages, and item emptiness decides where those messages go.
                // Comparing emptiness instead of the whole list is enough because no non-row cell
                // shows item content.
                return oldItem.state.tab == newItem.state.tab
                        && oldItem.state.loading == newItem.state.loading
                        && Objects.equals(oldItem.state.error, newItem.state.error)
                        && oldItem.state.items.isEmpty() == newItem.state.items.isEmpty();
            }
        });
        this.actions = actions;
    }

    /**
     * Compares the fields that bindRow displays or passes on: title, subtitle, the iconUrl shown
     * as badge text, detail used for the avatar, and status. The caller tries reference identity
     * first.
     */
    private static boolean sameRowContent(AssistantHubLoader.AgentEntry left, AssistantHubLoader.AgentEntry right) {
        return Objects.equals(left.title, right.title)
                && Objects.equals(left.subtitle, right.subtitle)
                && Objects.equals(left.iconUrl, right.iconUrl)
                && Objects.equals(left.detail, right.detail)
                && Objects.equals(left.status, right.status);
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).viewType;
    }

    /**
     * The done callback goes to submitList and runs once the new list is committed. Three items
     * give header, top, middle, bottom, footer (five entries); zero items give header, state,
     * footer.
     */
    void submitState(AssistantHubLoader.HubState state, Runnable done) {
        List<RowItem> rows = new ArrayList<>();
        rows.add(new RowItem("header", TYPE_HEADER, null, state));
        if (state.items.isEmpty()) {
            rows.add(new RowItem("state", TYPE_STATE, null, state));
        } else {
            for (int i = 0; i < state.items.size(); i++) {
                AssistantHubLoader.AgentEntry item = state.items.get(i);
                // The background is chosen by position so the items form one rounded group. With
                // one item it is single; with three, index 0 is top, index 1 is middle and index 2
                // is bottom.
                int background = state.items.size() == 1 ? R.drawable.im_page_group_single
                        : i == 0 ? R.drawable.im_page_group_top
                        : i == state.items.size() - 1 ? R.drawable.im_page_group_bottom
                        : R.drawable.im_page_group_middle;
                // The "row:" prefix keeps item keys from colliding with the fixed header, state
                // and footer keys.
                rows.add(new RowItem("row:" + item.key, TYPE_ROW, item, state, background));
            }
        }
        rows.add(new RowItem("footer", TYPE_FOOTER, null, state));
        submitList(rows, done);
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only rows use the inflated layout. Every other type gets a fresh vertical column whose
        // children are added at bind time.
        if (viewType == TYPE_ROW) {
            return new RowViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_ai_hub_row, parent, false));
        }
        LinearLayout column = new LinearLayout(parent.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(parent, 16);
        // The header gets 16dp top and 8dp bottom padding; the state and footer columns get only
        // horizontal padding.
        column.setPadding(padding, viewType == TYPE_HEADER ? padding : 0, padding,
                viewType == TYPE_HEADER ? dp(parent, 8) : 0);
        // Layout params are set by hand because this column is not inflated against the parent.
        column.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        return new RowViewHolder(column);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        RowItem item = getItem(position);
        if (item.viewType == TYPE_ROW) {
            bindRow(holder, item.row, item.backgroundRes);
            return;
        }

        // Non-row holders always wrap the column from onCreateViewHolder, so this cast holds.
        // Children are removed first because a recycled holder still has the views from its
        // previous bind.
        LinearLayout column = (LinearLayout) holder.itemView;
        column.removeAllViews();
        Context context = column.getContext();
        AgentViewFactory factory = new AgentViewFactory(context);
        boolean mcp = item.state.tab == AssistantHubLoader.Tab.MCP;
        if (item.viewType == TYPE_HEADER) {
            column.addView(factory.createText(context.getString(
                    mcp ? R.string.ai_hub_mcp_intro : R.string.ai_hub_assistant_intro), 14, true));
            // Loading and error messages show in the header only when items exist. With an empty
            // list the state card shows them instead, so they never appear twice.
            if (item.state.loading && !item.state.items.isEmpty()) {
                column.addView(factory.createText("正在更新状态…", 12, true));
            }
            if (item.state.error != null && !item.state.items.isEmpty()) {
                column.addView(factory.createText(item.state.error, 13, true));
                factory.addButton(column, "重试", false, actions::retry);
            }
        } else if (item.viewType == TYPE_STATE) {
            LinearLayout card = factory.addCard(column);
            card.setGravity(Gravity.CENTER_HORIZONTAL);
            card.setPadding(dp(column, 20), dp(column, 24), dp(column, 20), dp(column, 24));
            // With loading true the card shows a spinner, otherwise the tab icon. The title and
            // subtitle pick loading first, then error, then the empty text. So loading with an
            // error set still shows the loading texts.
            if (item.state.loading) {
                card.addView(new ProgressBar(context),
                        new LinearLayout.LayoutParams(dp(column, 28), dp(column, 28)));
            } else {
                ImageView icon = new ImageView(context);
                icon.setImageResource(mcp ? R.drawable.ic_im_mcp : R.drawable.ic_im_robot);
                LinearLayout.LayoutParams iconParams =
                        new LinearLayout.LayoutParams(dp(column, 40), dp(column, 40));
                iconParams.bottomMargin = dp(column, 16);
                card.addView(icon, iconParams);
                icon.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
            TextView title = factory.createText(item.state.loading ? "正在加载…"
                    : item.state.error != null ? "暂时无法加载" : context.getString(
                    mcp ? R.string.ai_hub_no_mcp : R.string.ai_hub_no_assistants), 17, false);
            title.setGravity(Gravity.CENTER);
            card.addView(title);
            TextView subtitle = factory.createText(item.state.loading ? "请稍候"
                    : item.state.error != null ? item.state.error : context.getString(
                    mcp ? R.string.ai_hub_empty_mcp : R.string.ai_hub_empty_assistants), 14, true);
            subtitle.setGravity(Gravity.CENTER);
            card.addView(subtitle);
            // Retry needs both an error and not loading, so the button disappears while a retry is
            // running.
            if (item.state.error != null && !item.state.loading) {
                factory.addButton(card, context.getString(R.string.ai_hub_retry), false, actions::retry);
            }
        } else {
            factory.addButton(column, context.getString(
                    mcp ? R.string.ai_hub_add_mcp : R.string.ai_hub_connect_assistant), false, actions::add);
            column.addView(factory.createText(mcp
                    ? "连接按需调用，授权状态与助理的连接状态分别管理。"
                    : "群内使用需由群主邀请，并设置调用权限。", 12, true));
            Button refresh = new Button(context);
            refresh.setText(R.string.ai_hub_refresh);
            refresh.setTextSize(13);
            refresh.setAllCaps(false);
            refresh.setMinHeight(dp(column, 48));
            refresh.setBackgroundColor(0);
            refresh.setTextColor(ContextCompat.getColor(context, R.color.im_primary));
            // Refresh is disabled while the snapshot reports loading. Because areContentsTheSame
            // compares loading, the footer is rebound and re-enabled when loading ends.
            refresh.setEnabled(!item.state.loading);
            refresh.setOnClickListener(v -> actions.refresh());
            column.addView(refresh, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * An empty serverId marks an assistant row, which loads an avatar from detail and groupId; any
     * other row shows the fixed MCP icon. Glide clear cancels a pending avatar load left from an
     * earlier bind, which could otherwise replace the icon.
     */
    private void bindRow(RowViewHolder holder, AssistantHubLoader.AgentEntry row, int background) {
        View root = holder.itemView.findViewById(R.id.ai_hub_row);
        root.setBackgroundResource(background);
        ImageView avatar = holder.itemView.findViewById(R.id.ai_hub_avatar);
        // AI 助理行加载头像；MCP 授权行显示 MCP 图标。
        if (row.serverId.isEmpty()) AvatarLoader.loadAvatarWithFallback(avatar, row.detail, row.groupId, false);
        else {
            Glide.with(avatar).clear(avatar);
            avatar.setImageResource(R.drawable.ic_im_mcp);
            avatar.setPadding(dp(avatar, 10), dp(avatar, 10), dp(avatar, 10), dp(avatar, 10));
            avatar.setBackgroundResource(R.drawable.im_assistant_status_badge);
        }
        // Assistant rows reset padding and background, because a recycled view may still carry the
        // MCP styling set above.
        if (row.serverId.isEmpty()) {
            avatar.setPadding(0, 0, 0, 0);
            avatar.setBackground(null);
        }
        ((TextView) holder.itemView.findViewById(R.id.ai_hub_name)).setText(row.title);
        ((TextView) holder.itemView.findViewById(R.id.ai_hub_subtitle)).setText(row.subtitle);
        TextView badge = holder.itemView.findViewById(R.id.ai_hub_badge);
        badge.setText(row.iconUrl);
        // The badge colour follows isOnline: primary colour when true, secondary text colour
        // otherwise.
        badge.setTextColor(ContextCompat.getColor(badge.getContext(),
                row.isOnline() ? R.color.im_primary : R.color.im_text_secondary));
        // Joins title, subtitle and badge text into one description, so the whole row is announced
        // as a single item.
        root.setContentDescription(row.title + "，" + row.subtitle + "，" + row.iconUrl);
        root.setOnClickListener(v -> actions.open(row));
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        // The last row of the group (single or bottom) gets a 12dp bottom margin and every other
        // row gets 0, so a recycled holder never keeps a stale margin.
        params.bottomMargin = background == R.drawable.im_page_group_single
                || background == R.drawable.im_page_group_bottom ? dp(root, 12) : 0;
        holder.itemView.setLayoutParams(params);
    }

    @Override
    public void onViewRecycled(@NonNull RowViewHolder holder) {
        // Non-row holders have no ai_hub_avatar, so the lookup returns null and the clear is
        // skipped.
        ImageView avatar = holder.itemView.findViewById(R.id.ai_hub_avatar);
        if (avatar != null) Glide.with(avatar).clear(avatar);
        super.onViewRecycled(holder);
    }

    /**
     * Converts dp to pixels, rounded; for example 16 dp at density 2.75 is 44 px.
     */
    private static int dp(View view, int value) {
        return Math.round(value * view.getResources().getDisplayMetrics().density);
    }

    static final class RowViewHolder extends RecyclerView.ViewHolder {
        RowViewHolder(View itemView) { super(itemView); }
    }

    /**
     * One immutable list entry. row is null and backgroundRes is 0 for non-row types, and all
     * entries from one submitState share the same snapshot.
     */
    static final class RowItem {
        final String key;
        final int viewType;
        final int backgroundRes;
        final AssistantHubLoader.AgentEntry row;
        final AssistantHubLoader.HubState state;

        RowItem(String key, int viewType, AssistantHubLoader.AgentEntry row,
                AssistantHubLoader.HubState state) {
            this(key, viewType, row, state, 0);
        }

        RowItem(String key, int viewType, AssistantHubLoader.AgentEntry row,
                AssistantHubLoader.HubState state, int backgroundRes) {
            this.key = key;
            this.viewType = viewType;
            this.row = row;
            this.state = state;
            this.backgroundRes = backgroundRes;
        }
    }
}
