/*
 * Lets the user pick entries from the device phone book and invite them by text message. initView
 * must run parseIntentData, initAdapter, initContactSelectArea and initData in that order: option
 * feeds every later step, and the adapter must exist before the selection area and data code use
 * it. initData fills mContactEntities and allData once. search then refills mContactEntities, the
 * list given to the adapter, from allData. Taps either send at once (single mode) or toggle
 * mSelectContactEntities (multi mode). In multi mode the bottom panel opens a confirmation dialog,
 * and confirming passes the chosen numbers to onSelected, which builds the SMS intent.
 */
package com.netease.nim.uikit.contact.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.jalrino.common.util.ToastUtils;
import com.jalrino.common.baseapp.BaseApplication;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.cxim.contact.entity.ContactEntity;
import com.jalrino.talk.ui.cxim.ContactLetterComparator;
import com.jalrino.talk.utils.BaseUtil;
import com.jalrino.talk.widget.ClearEditText;
import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.widget.SideBar;
import com.netease.nim.uikit.R;
import com.netease.nim.uikit.contact.adapter.ContactsAdapter;
import com.netease.nim.uikit.contact_selector.activity.ContactSelectNewActivity;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddressSelectNewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key for the serialized ContactSelectNewActivity.Option, read in parseIntentData and
     * written by the static startActivity.
     */
    public final static String EXTRA_DATA = "EXTRA_DATA";
    public final static String RESULT_DATA = "RESULT_DATA";

    @BindView(R.id.myToolbar)
    MyToolbar myToolbar;
    @BindView(R.id.textTitle)
    TextView textTitle;
    @BindView(R.id.edt_search)
    ClearEditText edt_search;

    @BindView(im.mina.chat.R.id.recyclerview)
    RecyclerView recyclerview;

    @BindView(im.mina.chat.R.id.dialog)
    TextView dialog;
    @BindView(im.mina.chat.R.id.sideBar)
    SideBar sideBar;

    /**
     * 确定按钮
     */
    @BindView(R.id.rlCtrl)
    LinearLayout bottomPanel;
    @BindView(R.id.btnSelect)
    TextView btnSelect;


    /**
     * 通讯录列表适配器
     */
    private ContactsAdapter mContactsAdapter;

    /**
     * 排序工具类
     */
    private ContactLetterComparator mPinyinComparator;

    /**
     * 联系人列表
     */
    private List<ContactEntity> mContactEntities = new ArrayList<>();

    /**
     * Entries picked in multi mode, in tap order; its size drives the button text and the min/max
     * check.
     */
    private List<ContactEntity> mSelectContactEntities = new ArrayList<>();

    /**
     * Scratch list that search rebuilds on every text change before copying it into
     * mContactEntities.
     */
    private List<ContactEntity> searchData = new ArrayList<>();
    /**
     * Full sorted phone book, kept so an emptied search box can restore every row.
     */
    private List<ContactEntity> allData = new ArrayList<>();
    private LinearLayoutManager manager;

    private ContactSelectNewActivity.Option option;

    @Override
    public int getLayoutId() {
        return im.mina.chat.R.layout.activity_address_select_new;
    }

    @Override
    public void initView() {
        setToolBar(myToolbar, new ToolBarOptions());
        //实例化排序比较器
        mPinyinComparator = new ContactLetterComparator();
        sideBar.setTextView(dialog);
        parseIntentData();
        initAdapter();
        initContactSelectArea();
        initData();
        initListener();
    }

    @Override
    public void initPresenter() {

    }

    /**
     * 设置数据
     */
    private void initData() {
        //读取通讯录中的姓名和号码
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        // Phone rows give one entry per phone number, so a contact with two numbers appears twice.
        // If the cursor is null, nothing is loaded and the adapter is not refreshed.
        Cursor cursor = BaseApplication.getAppContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null);
        if (cursor != null) {
            //遍历数据
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                int columnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int columnIndex2 = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String display_name = cursor.getString(columnIndex);
                String number = cursor.getString(columnIndex2);

                ContactEntity contactEntity = new ContactEntity();

                //name可能为空，或者是空字符串
                if (!TextUtils.isEmpty(display_name)) {
                    //获取汉字的拼音
                    String pingyin = BaseUtil.getPinyin(display_name);
                    // The group letter is the upper-cased first character of the pinyin. For
                    // example, pinyin "li" gives "L", while pinyin starting with a digit or an
                    // empty name gives "#".
                    if (!TextUtils.isEmpty(pingyin)) {
                        //字段开头的第一个字符
                        String sortStr = pingyin.substring(0, 1).toUpperCase();
                        //首字母为A-Z时作为分组字母，否则归入#
                        if (sortStr.matches("[A-Z]")) {
                            contactEntity.setLetters(sortStr.toUpperCase());
                        } else {
                            contactEntity.setLetters("#");
                        }
                    } else {
                        contactEntity.setLetters("#");
                    }
                } else {
                    contactEntity.setLetters("#");
                }
                contactEntity.setDisplay_name(display_name);
                // The phone number is stored as the uid, so every later selection and the SMS
                // recipients are phone numbers.
                contactEntity.setFriend_uid(number);
                mContactEntities.add(contactEntity);
            }
            cursor.close();
            //根据a-z进行排序
            Collections.sort(mContactEntities, mPinyinComparator);
            // Copied after sorting, so both allData and any search result keep the letter order.
            allData.addAll(mContactEntities);
            mContactsAdapter.setSetDisableFilter(option.itemDisableFilter);
            mContactsAdapter.setAlreadySelectedAccounts(option.alreadySelectedAccounts);
            mContactsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 配置已选择的联系人
     */
    @SuppressLint("WrongViewCast")
    private void initContactSelectArea() {
        // Sets the button's starting state. arrangeSelected re-evaluates it after each tap.
        if (!option.allowSelectEmpty) {
            btnSelect.setEnabled(false);
        } else {
            btnSelect.setEnabled(true);
        }
        bottomPanel.setOnClickListener(this);

        if (option.multi) {
            bottomPanel.setVisibility(View.VISIBLE);
            // getOKBtnText(0) hides the panel again, so in multi mode the panel stays hidden until
            // something is selected.
            btnSelect.setText(getOKBtnText(0));
        } else {
            bottomPanel.setVisibility(View.GONE);
        }

        List<String> alreadySelectedAccounts = option.alreadySelectedAccounts;
        if (alreadySelectedAccounts != null && !alreadySelectedAccounts.isEmpty()) {
            mContactsAdapter.setAlreadySelectedAccounts(alreadySelectedAccounts);
            // Refreshes the list so accounts passed in as already selected show as marked before
            // the contacts load.
            arrangeSelected();
        }
    }

    /**
     * 初始化适配器
     */
    private void initAdapter() {
        mContactsAdapter = new ContactsAdapter(this, mContactEntities, option.multi, false);
        manager = new LinearLayoutManager(this);
        recyclerview.setLayoutManager(manager);
        recyclerview.setAdapter(mContactsAdapter);
        //是否可以点击头像
        mContactsAdapter.setHeadCanClick(option.headCanClick);
        // The adapter is created over mContactEntities while that list is still empty. initData
        // fills it later and notifies.
        mContactsAdapter.setLoadContacts(true);
        mContactsAdapter.setSetDisableFilter(option.itemDisableFilter);
    }

    private void initListener() {
        sideBar.setOnTouchingLetterChangedListener(s -> {
            //该字母首次出现的位置
            int position = mContactsAdapter.getPositionForSection(s.charAt(0));
            // getPositionForSection returns -1 when no row has that letter; in that case the list
            // does not scroll.
            if (position != -1) {
                manager.scrollToPositionWithOffset(position, 0);
            }
        });

        mContactsAdapter.setOnItemClickListener(new ContactsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the currently shown list, which may be a search result
                // rather than the full book.
                ContactEntity contactEntity = mContactEntities.get(position);
                if (option.multi) {
                    if (mContactsAdapter.isDisable(position)) {
                        return;
                    }
                    if (mContactsAdapter.isSelected(position)) {
                        mContactsAdapter.cancelItem(position);
                        mSelectContactEntities.remove(contactEntity);
                    } else {
                        mContactsAdapter.selectItem(position);
                        mSelectContactEntities.add(contactEntity);
                    }
                } else {
                    // Single mode skips the selection list and invites the tapped number
                    // immediately.
                    ArrayList<String> selected = new ArrayList<>();
                    selected.add(contactEntity.getFriend_uid());
                    onSelected(selected);
                }
                // Runs for both modes. In single mode only the list refresh has an effect.
                arrangeSelected();
            }

            @Override
            public void onItemLongClick(int position) {

            }
        });

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s);
            }
        });
    }

    /**
     * 按联系人名称搜索
     */
    private void search(Editable s) {
        mContactEntities.clear();
        searchData.clear();
        if (TextUtils.isEmpty(s)) {
            mContactEntities.addAll(allData);
        } else {
            for (ContactEntity contactEntity : allData) {
                // Matches the name against the text as typed, in upper case or in lower case.
                // Typing "li" finds names containing "li" or "LI". Null names never match.
                if (contactEntity.getDisplay_name() != null && (contactEntity.getDisplay_name().contains(s) || contactEntity.getDisplay_name().contains(s.toString().toUpperCase()) || contactEntity.getDisplay_name().contains(s.toString().toLowerCase()))) {
                    searchData.add(contactEntity);
                }
            }
            mContactEntities.addAll(searchData);
        }

        mContactsAdapter.notifyDataSetChanged();
    }

    /**
     * 刷新列表，并按已选数量更新确定按钮
     */
    private void arrangeSelected() {
        // Notifies the adapter first so row checkmarks match the adapter's selection, then updates
        // the button.
        mContactsAdapter.notifyDataSetChanged();
        if (option.multi) {
            int count = mSelectContactEntities.size();
            if (!option.allowSelectEmpty) {
                btnSelect.setEnabled(count > 0);
            } else {
                btnSelect.setEnabled(true);
            }
            btnSelect.setText(getOKBtnText(count));
        }
    }

    /**
     * Returns false after showing the matching toast when size is out of range. For example, with
     * min 1 and max 9, a size of 0 shows the min tip and a size of 10 shows the max tip.
     */
    private boolean checkMinMaxSelection(int size) {
        if (option.minSelectNum > size) {
            return showMaxMinSelectTip(true);
        }
        if (option.maxSelectNum < size) {
            return showMaxMinSelectTip(false);
        }
        return true;
    }

    /**
     * Besides giving the label, this hides the bottom panel when count is 0. A count of 3 yields
     * "3" and a visible panel.
     */
    private String getOKBtnText(int count) {
        bottomPanel.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        return count + "";
    }

    /**
     * 解析请求数据
     */
    private void parseIntentData() {
        option = (ContactSelectNewActivity.Option) getIntent().getSerializableExtra(EXTRA_DATA);
        // Empty tips get defaults built from the limits. For example, maxSelectNum 9 gives
        // "最多选择9人".
        if (TextUtils.isEmpty(option.maxSelectedTip)) {
            option.maxSelectedTip = "最多选择" + option.maxSelectNum + "人";
        }

        if (TextUtils.isEmpty(option.minSelectedTip)) {
            option.minSelectedTip = "至少选择" + option.minSelectNum + "人";
        }
        setTitle(option.title);
        textTitle.setText(option.title);
        mPinyinComparator = new ContactLetterComparator();
    }

    private boolean showMaxMinSelectTip(boolean isMin) {
        if (isMin) {
            ToastUtils.show(option.minSelectedTip);
        } else {
            ToastUtils.show(option.maxSelectedTip);
        }

        return false;
    }

    public static void startActivity(Context activity, ContactSelectNewActivity.Option option) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_DATA, option);
        intent.setClass(activity, AddressSelectNewActivity.class);
        // The Context is cast to Activity, so callers must pass an Activity or a
        // ClassCastException is thrown.
        Activity activity1 = (Activity) activity;
        activity1.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.rlCtrl) {
            // The send happens only inside this dialog callback, after the user sees the cost
            // warning.
            ShowAleryDialog("发送短信",
                    "是否要发送短信邀请好友，短信将可能产生资费。", "取消", "发送",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The min/max limits are enforced only when an empty selection is
                            // disallowed. When empty is allowed, any count is sent, and an empty
                            // list makes onSelected do nothing.
                            if (!option.allowSelectEmpty && !checkMinMaxSelection(mSelectContactEntities.size())) {
                                return;
                            }
                            ArrayList<String> selected = new ArrayList<>();
                            for (ContactEntity contactEntity : mSelectContactEntities) {
                                selected.add(contactEntity.getFriend_uid());
                            }
                            onSelected(selected);
                        }
                    });
        }
    }

    /**
     * 确定选择联系人事件处理
     */
    public void onSelected(ArrayList<String> selected) {
        // Null or empty input is ignored.
        if (selected != null && !selected.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            // Numbers are joined with ";". For example, ["111","222"] becomes "smsto:111;222".
            for (String mobile : selected) {
                if (builder.length() > 0) {
                    builder.append(";");
                }
                builder.append(mobile);
            }
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + builder));
                intent.putExtra("sms_body", "我正在使用 Chatter，更安全便捷的同城聊天软件，一起来玩：https://chatter.example");
                startActivity(intent);
            } catch (Exception e) {//邀请短信发送失败。
                // If launching the SMS intent throws, for instance because no app handles it, the
                // same text is shared through a chooser with no recipients.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "我正在使用 Chatter，更安全便捷的同城聊天软件，一起来玩：https://chatter.example");
                startActivity(Intent.createChooser(i, "邀请好友"));
            }
        }
    }


}
