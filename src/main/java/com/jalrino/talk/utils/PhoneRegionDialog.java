/*
 * Shows a dialog anchored to the bottom of the screen where the user picks a phone region from a
 * searchable list. The constructor wires up the views and listeners. Then setRegions stores the
 * full list, and applyFilter narrows it by the search text and hands the result to RegionAdapter,
 * which diffs it against the rows already shown. Each keystroke reruns applyFilter and scrolls to
 * the top, and show sizes the window and scrolls to the selected code. Tapping a row dismisses the
 * dialog and passes the region to the RegionSelectListener; every dismissal hides the keyboard and
 * runs the onDismiss callback.
 */
package com.jalrino.talk.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrino.talk.R;
import com.jalrino.talk.ui.design.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

final class PhoneRegionDialog extends AppCompatDialog {
	interface RegionSelectListener {
		void onRegionSelected(String region);
	}

	private final Activity activity;
	private final EditText searchInput;

	private final TextView countText;

	private final View emptyView;

	private final RecyclerView recyclerView;

	/**
	 * Created during field initialisation, so it exists before the constructor attaches it to the
	 * list and setRegions first fills it.
	 */
	private final RegionAdapter adapter = new RegionAdapter();

	private final RegionSelectListener listener;
	/**
	 * Holds the unfiltered list in caller order; applyFilter filters from it, and row clicks check
	 * membership against it.
	 */
	private List<String> allRegions = new ArrayList<>();
	/**
	 * The code that gets the check mark. If it is not in the list, no row is checked and show does
	 * not scroll.
	 */
	private String selectedCode;

	PhoneRegionDialog(Activity activity, List<String> regions, String selectedCode, RegionSelectListener listener, Runnable onDismiss) {
		super(activity, R.style.MinaThemeModeDialog);
		this.activity = activity;
		this.listener = listener;
		setContentView(R.layout.dialog_phone_region);
		searchInput = findViewById(R.id.phone_region_search);
		countText = findViewById(R.id.phone_region_count);
		emptyView = findViewById(R.id.phone_region_empty);
		recyclerView = findViewById(R.id.phone_region_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(adapter);
		// With no item animator, the diff updates from filtering take effect at once instead of
		// animating.
		recyclerView.setItemAnimator(null);
		View clearButton = findViewById(R.id.phone_region_clear);
		clearButton.setOnClickListener(view -> searchInput.setText(""));
		findViewById(R.id.phone_region_close).setOnClickListener(view -> dismiss());
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				// INVISIBLE rather than GONE keeps the clear button's space in the layout while it
				// is hidden.
				clearButton.setVisibility(charSequence.length() == 0 ? View.INVISIBLE : View.VISIBLE);
				applyFilter();
				// Jumping to the top keeps the first matches in view after each change to the
				// results.
				recyclerView.scrollToPosition(0);
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		searchInput.setOnEditorActionListener((view, actionId, event) -> {
			// Only the search action is consumed. Other actions return false so that their default
			// handling still runs.
			if (actionId != EditorInfo.IME_ACTION_SEARCH) {
				return false;
			}
			hideKeyboard();
			return true;
		});
		setCanceledOnTouchOutside(true);
		// onDismiss is run without a null check, so callers must pass a non-null Runnable.
		setOnDismissListener(dialog -> {
			hideKeyboard();
			onDismiss.run();
		});
		// Called only after every view and listener above is assigned, because applyFilter reads
		// searchInput and updates emptyView, recyclerView and countText.
		setRegions(regions, selectedCode);
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setGravity(Gravity.BOTTOM);
		// The keyboard starts hidden, and the window resizes when the keyboard opens, so the list
		// shrinks instead of being covered.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		boolean darkSystemBar = ThemeManager.isSystemDark(activity);
		// Before API 26 the light-navigation-bar flag used below does not exist. So in a light
		// theme on those versions the bar is painted im_text_primary; in all other cases it is
		// painted im_surface.
		boolean requestDarkSystemIcons = !darkSystemBar && Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
		window.setNavigationBarColor(ContextCompat.getColor(activity, requestDarkSystemIcons ? R.color.im_text_primary : R.color.im_surface));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			var decorView = window.getDecorView();
			int systemUiVisibility = decorView.getSystemUiVisibility();
			// Clears the light-navigation-bar flag in a dark theme and sets it otherwise, leaving
			// the other system UI flags unchanged.
			decorView.setSystemUiVisibility(darkSystemBar ? systemUiVisibility & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR : systemUiVisibility | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
		}
		ViewCompat.setAccessibilityHeading(findViewById(R.id.phone_region_heading), true);
	}

	@Override
	public void show() {
		super.show();
		Rect visibleFrame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
		// Height comes from the configured screen height converted to pixels, falling back to
		// heightPixels when that is 0. For example, 800 dp at density 2.5 is 2000 px, and the
		// dialog takes 86% of it, 1720 px.
		int configuredHeight = Math.round(activity.getResources().getConfiguration().screenHeightDp * activity.getResources().getDisplayMetrics().density);
		int visibleHeight = configuredHeight > 0 ? configuredHeight : activity.getResources().getDisplayMetrics().heightPixels;
		int dialogHeight = Math.round(visibleHeight * 0.86f);
		int maxWidth = Math.round(activity.getResources().getDisplayMetrics().density * 600);
		// Width is the visible frame's width, or the display width if the frame is empty, capped
		// at 600 dp. At density 2.5 the cap is 1500 px, so a 1080 px wide screen uses 1080.
		int width = Math.min(visibleFrame.width() > 0 ? visibleFrame.width() : activity.getResources().getDisplayMetrics().widthPixels, maxWidth);
		getWindow().setLayout(width, dialogHeight);
		// Looks in the adapter's current list, which may be filtered, so a selection hidden by the
		// search text is not scrolled to.
		int selectedIndex = adapter.regions.indexOf(selectedCode);
		if (selectedIndex >= 0) {
			recyclerView.scrollToPosition(selectedIndex);
		}
	}

	private void hideKeyboard() {
		var imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		}
	}

	void setRegions(List<String> regions, String selectedCode) {
		// Copies the list, so later changes to the caller's list do not affect filtering or the
		// membership check on row clicks.
		this.allRegions = new ArrayList<>(regions);
		this.selectedCode = selectedCode;
		applyFilter();
	}

	private void applyFilter() {
		List<String> matchedRegions = new ArrayList<>();
		for (String region : allRegions) {
			// An empty or whitespace-only query matches every region.
			if (PhoneRegionUtils.matchesSearch(region, searchInput.getText().toString())) {
				matchedRegions.add(region);
			}
		}
		adapter.updateItems(matchedRegions, selectedCode);
		emptyView.setVisibility(matchedRegions.isEmpty() ? View.VISIBLE : View.GONE);
		recyclerView.setVisibility(matchedRegions.isEmpty() ? View.GONE : View.VISIBLE);
		// length() counts raw characters, so a query of only spaces shows the results label with
		// the full count, even though nothing is filtered out.
		countText.setText(searchInput.length() == 0 ? "国家与地区" : "搜索结果 · " + matchedRegions.size());
	}

	private final class RegionAdapter extends RecyclerView.Adapter<RegionViewHolder> {
		private List<String> regions = new ArrayList<>();
		private String selectedCode;

		void updateItems(List<String> items, String selectedCode) {
			// The callback uses these snapshots as the old side of the diff. For the new side it
			// uses the parameters items and selectedCode, which shadow the fields.
			final List<String> oldItems = this.regions;
			final String oldSelectedCode = this.selectedCode;
			DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
				@Override
				public int getOldListSize() {
					return oldItems.size();
				}

				@Override
				public int getNewListSize() {
					return items.size();
				}

				@Override
				public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
					return oldItems.get(oldItemPosition).equals(items.get(newItemPosition));
				}

				// A row counts as changed only when its checked state flips; moving the selection
				// from CN to HK rebinds just those two rows. The label is derived from the code
				// alone, so it cannot differ for the same code.
				@Override
				public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
					boolean oldChecked = oldItems.get(oldItemPosition).equals(oldSelectedCode);
					boolean newChecked = items.get(newItemPosition).equals(selectedCode);
					return oldChecked == newChecked;
				}
			});
			// The fields are replaced before dispatching, so the rebinds that dispatchUpdatesTo
			// triggers read the new list and selection.
			this.regions = new ArrayList<>(items);
			this.selectedCode = selectedCode;
			diffResult.dispatchUpdatesTo(this);
		}

		@Override
		public RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			var view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phone_region, parent, false);
			return new RegionViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RegionViewHolder holder, int position) {
			var region = regions.get(position);
			var selected = region.equals(selectedCode);
			var label = PhoneRegionUtils.getDisplayLabel(region);
			var spannableString = new SpannableString(label);
			int nameLength = PhoneRegionUtils.getChineseCountryName(region).length();
			// nameLength marks where the Chinese name ends in a label built as name, " · ", code,
			// so both spans cover the " · CODE" suffix. For "日本 · JP" they run from 2 to 7.
			spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.im_text_secondary)), nameLength, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannableString.setSpan(new RelativeSizeSpan(0.8f), nameLength, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.nameView.setText(spannableString);
			holder.codeView.setText("+" + PhoneNumberUtils.getCountryCode(region));
			holder.checkView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
			holder.itemView.setSelected(selected);
			// The whole row is announced as one item that combines the name, code, dialing code
			// and selection state, which is why the view holder hides nameView from accessibility.
			holder.itemView.setContentDescription(PhoneRegionUtils.getChineseCountryName(region) + "，" + region + "，区号" + holder.codeView.getText() + (selected ? "，已选择" : "，未选择"));
			// A new delegate is set on each bind. It reports the row as a checkable radio button
			// and reads its checked state from isSelected, which is set just above.
			ViewCompat.setAccessibilityDelegate(holder.itemView, new AccessibilityDelegateCompat() {
				@Override
				public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
					super.onInitializeAccessibilityNodeInfo(host, info);
					info.setClassName("android.widget.RadioButton");
					info.setCheckable(true);
					info.setChecked(host.isSelected());
				}
			});
			holder.itemView.setOnClickListener(view -> {
				// Ignores taps while the activity is finishing or destroyed, or when a later
				// setRegions has removed the region from allRegions.
				if (activity.isFinishing() || activity.isDestroyed() || !allRegions.contains(region)) {
					return;
				}
				// Dismissing also triggers the onDismiss callback set in the constructor, in
				// addition to onRegionSelected.
				dismiss();
				listener.onRegionSelected(region);
			});
		}

		@Override
		public int getItemCount() {
			return regions.size();
		}
	}

	private static final class RegionViewHolder extends RecyclerView.ViewHolder {
		final TextView nameView;

		final TextView codeView;

		final ImageView checkView;

		RegionViewHolder(View view) {
			super(view);
			nameView = view.findViewById(R.id.phone_region_name);
			codeView = view.findViewById(R.id.phone_region_code);
			checkView = view.findViewById(R.id.phone_region_check);
			nameView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		}
	}
}
