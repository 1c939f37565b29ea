/*
 * Previews the members of a group being created, with the ids fixed at construction. Names and
 * avatars arrive later through update, as parallel lists matched to ids by position, and at() lets
 * either list be shorter. No rows show while names is empty; the first update inserts all rows,
 * and later ones notify only positions whose name or avatar changed. Row 0 also shows a role
 * label.
 */
package com.jalrino.talk.ui.cxim.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jalrino.talk.R;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.netease.nim.uikit.glide.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview grid of the members of a group being created. List updates go through {@link DiffUtil}.
 */
public final class CreateGroupMembersAdapter
        extends RecyclerView.Adapter<CreateGroupMembersAdapter.MemberViewHolder> {

    /**
     * A copy of the caller's list, never changed afterwards, so old and new lists in the diff hold
     * the same ids.
     */
    private final List<String> ids;
    private List<String> names = new ArrayList<>();
    private List<String> avatars = new ArrayList<>();

    public CreateGroupMembersAdapter(@NonNull List<String> ids) {
        this.ids = new ArrayList<>(ids);
    }

    /**
     * Returns null past the end instead of throwing, so a shorter name or avatar list gives null
     * for the rest.
     */
    private static String at(@NonNull List<String> list, int pos) {
        return pos < list.size() ? list.get(pos) : null;
    }

    /**
     * While names are empty a list's size is 0, so the first non-empty call dispatches every id as
     * an insert and an empty call removes every row. Otherwise both sizes equal ids.size(),
     * identity always matches by position, and only content changes are notified.
     */
    public void update(@NonNull List<String> newNames, @NonNull List<String> newAvatars) {
        List<String> oldNames = names;
        List<String> oldAvatars = avatars;
        // Copies keep the diff and the stored state the same even if the caller edits its lists
        // later.
        List<String> iteratedNames = new ArrayList<>(newNames);
        List<String> iteratedAvatars = new ArrayList<>(newAvatars);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                // nothing was shown while no names were set
                return oldNames.isEmpty() ? 0 : ids.size();
            }

            @Override
            public int getNewListSize() {
                // nothing is shown while no names are set
                return iteratedNames.isEmpty() ? 0 : ids.size();
            }

            @Override
            public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                return ids.get(oldItemPosition).equals(ids.get(newItemPosition));
            }

            @Override
            public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                return TextUtils.equals(at(oldNames, oldItemPosition), at(iteratedNames, newItemPosition))
                        && TextUtils.equals(at(oldAvatars, oldItemPosition), at(iteratedAvatars, newItemPosition));
            }
        });
        // Stored before dispatch so that rebinds caused by dispatchUpdatesTo read the new data.
        names = iteratedNames;
        avatars = iteratedAvatars;
        result.dispatchUpdatesTo(CreateGroupMembersAdapter.this);
    }

    @Override
    public int getItemCount() {
        // nothing is shown until names are set
        return names.isEmpty() ? 0 : ids.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final MemberViewHolder holder, final int position) {
        String nickname = at(names, position);
        // A null or empty nickname falls back to a fixed placeholder label.
        holder.name.setText(TextUtils.isEmpty(nickname) ? "\u6210\u5458" : nickname);
        // Only the first id's row shows the role label.
        holder.role.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // false marks a single member's avatar; the id is the fallback key when the avatar is
        // null.
        AvatarLoader.loadAvatarWithFallback(holder.avatar, at(avatars, position), ids.get(position), false);
    }

    @Override
    @NonNull
    public MemberViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        return new MemberViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_create_group_member, parent, false));
    }

    @Override
    public void onViewRecycled(@NonNull MemberViewHolder holder) {
        // Cancel any pending avatar load for the recycled view.
        if (ImageLoaderUtils.assertValidRequest(holder.avatar.getContext())) {
            Glide.with(holder.avatar).clear(holder.avatar);
        }
        super.onViewRecycled(holder);
    }

    /**
     * Looks up the three views once per holder so binds do not search the view tree again.
     */
    static final class MemberViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final TextView role;

        MemberViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.create_member_avatar);
            name = itemView.findViewById(R.id.create_member_name);
            role = itemView.findViewById(R.id.create_member_role);
        }
    }
}
