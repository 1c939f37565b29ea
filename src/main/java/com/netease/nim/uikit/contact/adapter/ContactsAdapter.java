/*
 * Backs a RecyclerView of contacts followed by one footer row, binding each ContactEntity to a row
 * whose header, description, avatar and action button depend on the mode flags. In the default
 * mode, rows are grouped under first-letter headers. With showAddFriend, rows are grouped by
 * registration state instead, and a button lets the user message, request or invite the contact.
 * In multi mode, a HashSet of friend_uid strings records which rows are checked and is read back
 * by getSelectedItem. The flags and listeners are plain fields that take effect on the next bind,
 * so callers set them before the list is shown or then call notifyDataSetChanged.
 */
package com.netease.nim.uikit.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;
import com.jalrino.talk.ui.cxim.conversation.activity.ConversationActivity;
import com.jalrino.talk.ui.design.AvatarLoader;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Computed once when the class loads, so NimUIKit.getContext() must already return a usable
     * context by the first reference to this class.
     */
    public final static int DEFAULT_AVATAR_THUMB_SIZE = (int) NimUIKit.getContext().getResources().getDimension(R.dimen.avatar_max_size);
    /**
     * Row view types returned by getItemViewType and switched on in onCreateViewHolder; any value
     * other than ITEM_TYPE inflates the footer.
     */
    private static final int ITEM_TYPE = 2;
    private static final int FOOTER_TYPE = 1;
    private Context mContext;
    private List<ContactEntity> mContactBeans;
    private boolean multi;
    private boolean showFooter;
    private List<String> mDisableFilter;
    /**
     * Holds friend_uid strings rather than positions, so selections survive reordering, and adding
     * the same account twice keeps one entry.
     */
    private HashSet<String> selects = new HashSet<>();
    private boolean mHeadCanClick = true;
    /**
     * Scratch counter, reset and recomputed each time the footer is bound.
     */
    private int contactCount;
    private boolean isLoadContacts = false;  //是否显示好友账号信息
    private boolean showAddFriend = false; // 是否显示添加好友按钮
    /**
     * Receives the entity itself, not a position, because the click handler checks that the
     * contact is still in the list at click time.
     */
    public interface OnInviteClickListener {
        void onInviteClick(ContactEntity contact);
    }

    /**
     * Receives the contact's current index, found with indexOf when the button is clicked.
     */
    public interface OnAddFriendClickListener {
        void onAddFriendClick(int position);
    }

    private OnInviteClickListener mOnInviteClickListener;
    private OnAddFriendClickListener mOnAddFriendClickListener;

    // 监听联系人子项点击与长按
    public interface OnItemClickListener {
        void onItemClick(int position);
        void onItemLongClick(int position);
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * @param context      context.
     * @param contactBeans contactBeans.
     * @param multi        是否多选模式
     * @param showFooter   是否显示通讯录总数
     */
    public ContactsAdapter(Context context, List<ContactEntity> contactBeans, boolean multi, boolean showFooter) {
        this.mContext = context;
        this.mContactBeans = contactBeans;
        this.multi = multi;
        this.showFooter = showFooter;
    }

    /**
     * 获取列表中首字母首次出现的位置
     */
    public int getPositionForSection(int s) {
        for (int i = 0; i < mContactBeans.size(); i++) {
            String sortStr = mContactBeans.get(i).getLetters().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == s) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据当前位置获取分类首字母的char值
     */
    public int getSectionForPosition(int position) {
        return mContactBeans.get(position).getLetters().toUpperCase().charAt(0);
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, which is counted even when the list is empty or
        // showFooter is false; in those cases only its text is hidden.
        return mContactBeans.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer occupies the index equal to the list size, one past the last contact.
        if (position == mContactBeans.size()) {
            return FOOTER_TYPE;
        }
        return ITEM_TYPE;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holders, int position) {
        if (holders instanceof ItemViewHolder) {
            ItemViewHolder holder = (ItemViewHolder) holders;

            // 获取当前position所代表的值
            int section = showAddFriend ? 0 : getSectionForPosition(position);

            // 如果当前位置等于该字母首次出现的位置，则表明要将此字母显示出来
            if (showAddFriend) {
                // 注册状态变化处显示分组标题
                boolean isRegister = mContactBeans.get(position).isRegistered();
                // A header is shown at the first row and wherever the registered flag changes from
                // the row above. Flags [true, true, false] give headers at rows 0 and 2, so the
                // list is expected to be ordered by registration state.
                if (position == 0 || isRegister != mContactBeans.get(position-1).isRegistered()) {
                    holder.tag.setVisibility(View.VISIBLE);
                } else {
                    holder.tag.setVisibility(View.GONE);
                }
                holder.tag.setText(isRegister ? "已在使用 Mina" : "邀请加入 Mina");
            } else if (position == getPositionForSection(section)) {
                holder.tag.setVisibility(View.VISIBLE);
                holder.tag.setText(mContactBeans.get(position).getLetters());
            } else {
                holder.tag.setVisibility(View.GONE);
            }

            ContactEntity contactEntity = mContactBeans.get(position);
            // For an unregistered contact in add-friend mode, the phone number is passed as the
            // fallback key, since such a contact is identified by phone rather than account.
            String email = showAddFriend && !contactEntity.isRegistered() ? contactEntity.getPhone() :contactEntity.getFriend_uid();
            AvatarLoader.loadAvatarWithFallback(holder.head_image, contactEntity.getAvatar(), email, contactEntity.getType() == 1);

            // The alias takes priority over the display name when it is non-empty.
            if (!TextUtils.isEmpty(mContactBeans.get(position).getAlias())) {
                holder.contacts_item_name.setText(mContactBeans.get(position).getAlias());
            } else {
                holder.contacts_item_name.setText(mContactBeans.get(position).getDisplay_name());
            }

            if (showAddFriend) {
                final ContactEntity contact = mContactBeans.get(position);
                if (contact.isRegistered()) {
                    holder.head_image.setVisibility(View.VISIBLE);
                    holder.contacts_item_desc.setVisibility(View.VISIBLE);
                    // With no display name, the phone number is shown; otherwise the nickname is
                    // shown with a label.
                    holder.contacts_item_desc.setText(TextUtils.isEmpty(contact.getDisplay_name()) ? contact.getPhone() : "Mina昵称："+contact.getDisplay_name());
                    holder.btn_add_friend.setVisibility(View.VISIBLE);
                    holder.btn_add_friend.setBackgroundResource(im.mina.chat.R.drawable.im_contact_match_action);
                    // The activated state and text colour together encode the three states:
                    // friend, pending and neither.
                    holder.btn_add_friend.setActivated(contact.isFriend());
                    holder.btn_add_friend.setTextColor(ContextCompat.getColor(mContext,
                            contact.isFriend() ? R.color.im_on_primary :
                                    contact.isPending() ? R.color.im_text_secondary : R.color.im_primary));
                    if (contact.isFriend()) {
                        holder.tv_added_tag.setVisibility(View.VISIBLE);
                        holder.btn_add_friend.setText("发消息");
                        holder.btn_add_friend.setEnabled(true);
                        holder.btn_add_friend.setOnClickListener(view -> {
                            // The lambda captures the entity, not the position; if the list has
                            // since dropped it, the click does nothing.
                            if (!mContactBeans.contains(contact)) return;
                            Intent intent = new Intent(mContext, ConversationActivity.class);
                            intent.putExtra("target", contact.getFriend_uid());
                            intent.putExtra("convType", 0);
                            intent.putExtra("fromTargetMid", 0);
                            mContext.startActivity(intent);
                        });
                    } else if (contact.isPending()) {
                        holder.tv_added_tag.setVisibility(View.GONE);
                        holder.btn_add_friend.setText("已申请");
                        // A pending request is shown disabled, and its listener is cleared so a
                        // recycled view cannot fire an earlier handler.
                        holder.btn_add_friend.setEnabled(false);
                        holder.btn_add_friend.setOnClickListener(null);
                    } else {
                        holder.tv_added_tag.setVisibility(View.GONE);
                        holder.btn_add_friend.setText("加好友");
                        holder.btn_add_friend.setEnabled(true);
                        holder.btn_add_friend.setOnClickListener(view -> {
                            // The index is looked up at click time so it stays correct after
                            // inserts or removals; -1 means the contact is gone and no callback is
                            // made.
                            int idx = mContactBeans.indexOf(contact);
                            if (mOnAddFriendClickListener != null && idx >= 0) {
                                mOnAddFriendClickListener.onAddFriendClick(idx);
                            }
                        });
                    }
                } else {
                    holder.head_image.setVisibility(View.VISIBLE);
                    holder.contacts_item_desc.setVisibility(View.VISIBLE);
                    holder.contacts_item_desc.setText(contact.getPhone());
                    holder.btn_add_friend.setVisibility(View.VISIBLE);
                    holder.btn_add_friend.setBackgroundResource(im.mina.chat.R.drawable.im_contact_match_action);
                    // Invite rows always use the non-activated, enabled style, overwriting
                    // whatever a recycled view held.
                    holder.btn_add_friend.setActivated(false);
                    holder.btn_add_friend.setEnabled(true);
                    holder.btn_add_friend.setTextColor(ContextCompat.getColor(mContext, R.color.im_primary));
                    holder.btn_add_friend.setText("邀请");
                    holder.btn_add_friend.setOnClickListener(view -> {
                        if (mOnInviteClickListener != null && mContactBeans.contains(contact)) {
                            mOnInviteClickListener.onInviteClick(contact);
                        }
                    });
                    holder.tv_added_tag.setVisibility(View.GONE);
                }
            } else if (isLoadContacts) {
                // In contact-loading mode, the avatar and button are hidden and the friend_uid is
                // shown as the description.
                holder.btn_add_friend.setVisibility(View.GONE);
                holder.tv_added_tag.setVisibility(View.GONE);
                holder.contacts_item_desc.setVisibility(View.VISIBLE);
                holder.head_image.setVisibility(View.GONE);
                holder.contacts_item_desc.setText(mContactBeans.get(position).getFriend_uid());
            } else {
                holder.btn_add_friend.setVisibility(View.GONE);
                holder.tv_added_tag.setVisibility(View.GONE);
                holder.contacts_item_desc.setVisibility(View.GONE);
                holder.head_image.setVisibility(View.VISIBLE);
            }

            // The disabled state is checked first, so an account that is both disabled and
            // selected shows the grey checkbox.
            if (multi) {
                boolean disable = isDisable(position);
                boolean select = isSelected(position);
                if (disable) {
                    holder.imgSelect.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_grey);
                } else if (select) {
                    holder.imgSelect.setBackgroundResource(R.drawable.nim_contact_checkbox_checked_green);
                } else {
                    holder.imgSelect.setBackgroundResource(R.drawable.nim_contact_checkbox_unchecked);
                }
            } else {
                holder.imgSelect.setVisibility(View.GONE);
            }

            holder.rl_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is read at click time instead of the bound position,
                    // which may be stale. The range check rejects NO_POSITION (-1) and the footer
                    // index.
                    int pos = holders.getAdapterPosition();
                    if (mOnItemClickListener != null && pos >= 0 && pos < mContactBeans.size()) {
                        mOnItemClickListener.onItemClick(pos);
                    }
                }
            });
            holder.rl_root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holders.getAdapterPosition();
                    if (mOnItemClickListener != null && pos >= 0 && pos < mContactBeans.size()) {
                        mOnItemClickListener.onItemLongClick(pos);
                    }
                    // Always consumes the long press, even with no listener set, so no normal
                    // click follows.
                    return true;
                }
            });
            holder.head_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = holders.getAdapterPosition();
                    // A head click opens a conversation only when mHeadCanClick is true; it does
                    // not go through mOnItemClickListener.
                    if (mHeadCanClick && pos >= 0 && pos < mContactBeans.size()
                            && !(showAddFriend && !mContactBeans.get(pos).isRegistered())) {
                        Intent intent = new Intent(mContext, ConversationActivity.class);
                        intent.putExtra("target", mContactBeans.get(pos).getFriend_uid());
                        intent.putExtra("convType", 0);
                        intent.putExtra("fromTargetMid", 0);
                        mContext.startActivity(intent);
                    }
                }
            });
        } else {
            FootViewHolder footViewHolder = (FootViewHolder) holders;
            if (showFooter) {
                // The count is rebuilt on every footer bind. With 10 contacts of which 4 are star
                // friends, it gives 4, and the text shows 10 - 4/2 = 8. Integer division makes 5
                // star friends subtract 2.
                contactCount = 0;
                for (ContactEntity contactEntity : mContactBeans) {
                    if (FriendDataCache.getInstance().isStarFriend(contactEntity.getExtra())) {
                        contactCount = contactCount + 1;
                    }
                }
                footViewHolder.contactCountText.setText("共" + ((mContactBeans.size()) - (contactCount / 2)) + "位联系人");
            } else {
                // The footer row still exists and takes its slot; only its text is hidden.
                footViewHolder.contactCountText.setVisibility(View.GONE);
            }

        }
    }

    /*
     item view
      */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rl_root;
        public TextView tag;
        public HeadImageView head_image;
        public TextView contacts_item_name;
        public TextView contacts_item_desc;
        public ImageView imgSelect;
        public TextView btn_add_friend;
        public TextView tv_added_tag;

        public ItemViewHolder(View view) {
            super(view);
            // Some ids come from the app's R and others from the uikit R; both must exist in the
            // item_my_friend_new layout, or the fields are null.
            rl_root = (RelativeLayout) view.findViewById(im.mina.chat.R.id.rl_root);
            tag = (TextView) view.findViewById(im.mina.chat.R.id.tag);
            head_image = (HeadImageView) view.findViewById(R.id.head_image);
            contacts_item_name = (TextView) view.findViewById(R.id.contacts_item_name);
            contacts_item_desc = (TextView) view.findViewById(R.id.contacts_item_desc);
            imgSelect = (ImageView) view.findViewById(R.id.imgSelect);
            btn_add_friend = (TextView) view.findViewById(im.mina.chat.R.id.btn_add_friend);
            tv_added_tag = (TextView) view.findViewById(im.mina.chat.R.id.tv_added_tag);
        }
    }

    public  static class FootViewHolder extends RecyclerView.ViewHolder{
        public TextView contactCountText;
        public FootViewHolder(@NonNull View itemView) {
            super(itemView);
            contactCountText = itemView.findViewById(R.id.contactCountText);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Only ITEM_TYPE inflates a contact row; every other view type gets the count footer.
        if (viewType == ITEM_TYPE) {
            View view = LayoutInflater.from(mContext).inflate(im.mina.chat.R.layout.item_my_friend_new, parent, false);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.nim_contacts_count_item, parent, false);
            return new FootViewHolder(view);
        }
    }

    /**
     * 多选模式
     * 选择部分数据
     */
    public final void selectItem(int position) {
        // Marks the row by friend_uid and then redraws every row to refresh the checkboxes. The
        // position must be within the contact list, not the footer.
        ContactEntity value = mContactBeans.get(position);
        if (value != null) {
            this.selects.add(value.getFriend_uid());
        }
        notifyDataSetChanged();
    }

    /**
     * 多选模式
     * 设置预选账号
     */
    public final void setAlreadySelectedAccounts(List<String> accounts) {
        // A null list adds nothing. Unlike selectItem, this does not call notifyDataSetChanged, so
        // it is meant to be set before the list is bound.
        this.selects.addAll(accounts == null ? new ArrayList<>() : accounts);
    }

    /**
     * 多选模式
     * 获取选择数据
     */
    public final List<ContactEntity> getSelectedItem() {
        // Returns null, not an empty list, when nothing is selected, so callers must check for
        // null.
        List<ContactEntity> result = null;
        if (selects.isEmpty()) {
            return result;
        }
        result = new ArrayList<>();
        // Each selected account maps to the first entity with that friend_uid; accounts not in the
        // current list are skipped. The order follows HashSet iteration, not list order.
        for (String account : this.selects) {
            for (int j = 0; j < mContactBeans.size(); j++) {
                if (TextUtils.equals(account, mContactBeans.get(j).getFriend_uid())) {
                    result.add(mContactBeans.get(j));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 多选模式
     * 单项否决选中
     */
    public final void cancelItem(int position) {
        // Removes the row's account from the selection and then redraws all rows.
        this.cancelItem(mContactBeans.get(position));
        notifyDataSetChanged();
    }

    /**
     * 多选模式
     * 单项否决选中
     */
    public final void cancelItem(ContactEntity beanCancel) {
        // Does not call notifyDataSetChanged, unlike the position overload, so the caller must
        // refresh the view.
        if (beanCancel != null) {
            this.selects.remove(beanCancel.getFriend_uid());
        }
    }

    /**
     * @return whether the item is disabled.
     */
    public boolean isDisable(int position) {
        ContactEntity value = mContactBeans.get(position);
        // With no filter set, no row is disabled.
        return mDisableFilter != null && mDisableFilter.contains(value.getFriend_uid());
    }

    /**
     * 多选模式
     * 判断是否选择该账户
     *
     * @return whether the item is selected.
     */
    public final boolean isSelected(int position) {
        ContactEntity value = mContactBeans.get(position);
        // Selection is matched by friend_uid, so two entities sharing an account are both shown as
        // selected.
        return value != null && selects.contains(value.getFriend_uid());
    }

    /**
     * 设置不可操作的账户列表
     */
    public void setSetDisableFilter(List<String> accounts) {
        // Stores the caller's list itself, so later changes to that list affect isDisable on the
        // next bind.
        this.mDisableFilter = accounts;
    }

    /**
     * @param mHeadCanClick true 头像可点击 false 头像不可点击
     */
    public void setHeadCanClick(boolean mHeadCanClick) {
        // Read when the avatar is clicked, so a change takes effect without rebinding.
        this.mHeadCanClick = mHeadCanClick;
    }

    public void setLoadContacts(boolean loadContacts) {
        // Read only during binding; the list must be refreshed for the change to show.
        isLoadContacts = loadContacts;
    }

    public void setShowAddFriend(boolean showAddFriend) {
        // Turns on registration grouping and the action button; it takes precedence over
        // isLoadContacts in onBindViewHolder.
        this.showAddFriend = showAddFriend;
    }

    public void setOnInviteClickListener(OnInviteClickListener listener) {
        // Can be null; the invite click then does nothing.
        this.mOnInviteClickListener = listener;
    }

    public void setOnAddFriendClickListener(OnAddFriendClickListener listener) {
        // Can be null; the add-friend click then does nothing.
        this.mOnAddFriendClickListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        // Can be null; row clicks and long presses then do nothing, but a long press is still
        // consumed.
        this.mOnItemClickListener = onItemClickListener;
    }
}
