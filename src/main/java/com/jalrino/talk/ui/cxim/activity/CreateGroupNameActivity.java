/*
 * Lets the user name a new group, starting from a suggested name built out of the members' names.
 * Member ids, names and avatars arrive as parallel intent lists, and the current account is put in
 * front of them. A single background thread then looks up local contact records for names and
 * avatars. Until that finishes, the name field and the Create action stay disabled. Submitting
 * returns the chosen name as a result and closes the screen. Saved state lets a recreated screen
 * skip the lookup, and a change of account cancels both the lookup's update and the submit.
 */
package com.jalrino.talk.ui.cxim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selbelia.mpImSdk.DataBase.Entities.FriendBean;
import com.selbelia.mpImSdk.Remote.ChatManager;
import com.jalrino.common.util.ToastUtils;
import com.jalrino.talk.R;
import com.jalrino.talk.base.BaseActivity;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.cxim.TextFormatter;
import com.jalrino.talk.ui.cxim.adapter.CreateGroupMembersAdapter;
import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.model.ToolBarOptions;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 创建群组 - 名字输入页。
 */
public class CreateGroupNameActivity extends BaseActivity {
    /**
     * Intent extra keys. NAMES and AVATARS line up index by index with MEMBERS, the other members'
     * ids. NAME is read as a prefilled name and is also the result key.
     */
    public static final String MEMBERS = "mina.group.members";
    public static final String NAMES = "mina.group.names";
    public static final String AVATARS = "mina.group.avatars";
    public static final String NAME = "mina.group.name";

    private EditText nameInput;
    /**
     * Stays null until a suggested name exists. It serves as the ready flag for the menu, for
     * submit and for saving state.
     */
    private String initialName;
    private String account;
    private ArrayList<String> rosterNames;
    private ArrayList<String> rosterAvatars;
    private CreateGroupMembersAdapter membersAdapter;
    /**
     * Holds the saved bundle so the restore branch in initView can read it.
     */
    private Bundle restored;
    /**
     * Once true, later taps on Create are ignored.
     */
    private boolean submitted;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_group_name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stored before super.onCreate, which may lead to initView, so the restore branch can see
        // the bundle.
        restored = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved before the lookup finishes. A recreated screen then finds no "initial"
        // key and runs the lookup again.
        if (initialName != null) {
            outState.putString("initial", initialName);
            outState.putString("draft", nameInput.getText().toString());
            outState.putStringArrayList("member.names", rosterNames);
            outState.putStringArrayList("member.avatars", rosterAvatars);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initView() {
        MyToolbar toolbar = findViewById(R.id.myToolbar);
        setToolBar(toolbar, new ToolBarOptions());

        nameInput = findViewById(R.id.group_name_input);
        account = UserPrefs.getAccount();
        ArrayList<String> members = getIntent().getStringArrayListExtra(MEMBERS);
        ArrayList<String> initNames = getIntent().getStringArrayListExtra(NAMES);
        ArrayList<String> initAvatars = getIntent().getStringArrayListExtra(AVATARS);
        // Closes the screen when there are no members or no signed-in account. The return matters
        // because finish does not stop this method.
        if (members == null || members.isEmpty() || TextUtils.isEmpty(account)) {
            finish();
            return;
        }
        TextView count = findViewById(R.id.group_name_count);
        // Adds one for the current user. For example, 3 members shows "4 位成员（包含你）".
        count.setText((members.size() + 1) + " 位成员（包含你）");

        // Index 0 is always the current account. rosterNames and rosterAvatars follow the same
        // order, and the own avatar starts as null.
        ArrayList<String> all = new ArrayList<>();
        all.add(account);
        all.addAll(members);
        rosterNames = new ArrayList<>();
        rosterAvatars = new ArrayList<>();
        rosterNames.add(UserPrefs.getName());
        rosterAvatars.add(null);
        for (int i = 0; i < members.size(); i++) {
            // Missing or short name and avatar lists are padded so all lists keep the same size.
            // With 3 members but 2 names, the third name is "".
            rosterNames.add(initNames != null && i < initNames.size() ? initNames.get(i) : "");
            rosterAvatars.add(initAvatars != null && i < initAvatars.size() ? initAvatars.get(i) : null);
        }
        RecyclerView members_view = findViewById(R.id.group_name_members);
        members_view.setLayoutManager(new LinearLayoutManager(this));
        members_view.setItemAnimator(null);
        float dp = getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams lp = members_view.getLayoutParams();
        // Each row counts as 76dp plus 8dp, capped at 320dp. For example, 4 entries give 312dp,
        // and 5 entries give 388dp, which is capped to 320dp.
        lp.height = Math.round(Math.min(all.size() * 76 + 8, 320) * dp);
        members_view.setLayoutParams(lp);
        membersAdapter = new CreateGroupMembersAdapter(all);
        members_view.setAdapter(membersAdapter);

        // On restore, the saved suggestion, draft and roster are reused and no lookup runs. The
        // input is never disabled on this path.
        if (restored != null && restored.containsKey("initial")) {
            initialName = restored.getString("initial", "");
            nameInput.setText(restored.getString("draft", initialName));
            ArrayList<String> nextNames = restored.getStringArrayList("member.names");
            ArrayList<String> nextAvatars = restored.getStringArrayList("member.avatars");
            if (nextNames != null) rosterNames = nextNames;
            if (nextAvatars != null) rosterAvatars = nextAvatars;
            membersAdapter.update(rosterNames, rosterAvatars);
            return;
        }

        membersAdapter.update(rosterNames, rosterAvatars);
        // Disabled so the suggestion arriving later cannot overwrite what the user has typed.
        nameInput.setEnabled(false);
        worker.execute(() -> {
            // Works on copies, so the lists the adapter shows are never changed off the UI thread.
            ArrayList<String> names = new ArrayList<>(rosterNames);
            ArrayList<String> avatars = new ArrayList<>(rosterAvatars);
            try {
                for (int i = 0; i < all.size(); i++) {
                    // The current account at index 0 is looked up too, so a local record can
                    // replace the name taken from UserPrefs. An empty display name keeps the
                    // existing name, but a found record always sets the avatar.
                    FriendBean contact = ChatManager.Instance().getLocalFriendInfo(all.get(i));
                    if (contact != null && !TextUtils.isEmpty(contact.getDisplay_name())) {
                        names.set(i, contact.getDisplay_name());
                    }
                    if (contact != null) {
                        avatars.set(i, contact.getAvatar());
                    }
                }
            } catch (RuntimeException ignored) {
            }
            String name = TextFormatter.joinNames(names);
            runOnUiThread(() -> {
                // The result is dropped if the screen is closing or the signed-in account changed
                // during the lookup.
                if (isFinishing() || isDestroyed() || !TextUtils.equals(account, UserPrefs.getAccount())) {
                    return;
                }
                initialName = name;
                String saved = getIntent().getStringExtra(NAME);
                // A NAME passed in the intent takes precedence in the field, while initialName
                // keeps the computed suggestion that submit compares against.
                nameInput.setText(!TextUtils.isEmpty(saved) ? saved : name);
                nameInput.setEnabled(true);
                nameInput.setSelection(nameInput.length());
                rosterNames = names;
                rosterAvatars = avatars;
                membersAdapter.update(rosterNames, rosterAvatars);
                // Rebuilds the menu so Create becomes enabled now that initialName is set.
                invalidateOptionsMenu();
            });
        });
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is the same id onOptionsItemSelected checks for.
        MenuItem item = menu.add(0, 1, 0, "创建");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        item.setEnabled(initialName != null && !submitted);
        // With an action view, taps go to that view rather than onOptionsItemSelected, so the
        // listener below calls submit directly. The enabled state and its 50% dimming are copied
        // onto the view by hand.
        item.setActionView(R.layout.im_group_create_action);
        TextView create = (TextView) item.getActionView();
        create.setEnabled(item.isEnabled());
        create.setAlpha(item.isEnabled() ? 1f : 0.5f);
        create.setOnClickListener(v -> submitGroupName());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            submitGroupName();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void submitGroupName() {
        // Ignores repeat taps and taps made before a suggestion is ready.
        if (submitted || initialName == null) {
            return;
        }
        if (!TextUtils.equals(account, UserPrefs.getAccount())) {
            ToastUtils.show("账号已变化，请重新选择成员");
            finish();
            return;
        }
        // Set before finish so a second tap during closing does nothing.
        submitted = true;
        Intent result = new Intent();
        // Passes the suggestion and the typed text to TextFormatter.trimIfChanged and returns its
        // result under NAME.
        result.putExtra(NAME, TextFormatter.trimIfChanged(initialName, nameInput.getText().toString()));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Interrupts a lookup still running. A UI callback that was already posted is still
        // stopped by its isDestroyed check.
        worker.shutdownNow();
        super.onDestroy();
    }
}
