/*
 * Ties a phone number EditText to a region selector label that is found in the activity by id. One
 * current region is kept, and it is restored from per-activity preferences, inferred from typed
 * text, updated from a region list delivered by RegionProvider, or picked in a dialog. Every
 * change follows the same steps: save the region, relabel the selector and refresh an open picker.
 * The number is read back normalized for the current region.
 */
package com.jalrino.talk.utils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrino.talk.R;

import java.util.List;

public final class PhoneRegionField {
  private final EditText input;
  private RegionPickerDialog regionDialog;

  private String region;
  private RegionProvider.Listener regionListener;
  /**
   * This default list is used until RegionProvider delivers one.
   */
  private List<String> regions = RegionCodes.DEFAULT_REGIONS;

  private PhoneRegionField(Activity activity, EditText inputView) {
    input = inputView;
    SharedPreferences preferences =
        activity.getSharedPreferences("phone_region", Activity.MODE_PRIVATE);
    // Each activity class keeps its own saved region under its simple name. An unsupported stored
    // value falls back to CN.
    final String storageKey = activity.getClass().getSimpleName();
    region = preferences.getString(storageKey, "CN");
    if (!PhoneNumbers.isSupported(region)) {
      region = "CN";
    }
    // Replaces any filters already on the field with a 40-character limit.
    inputView.setFilters(new InputFilter[] {new InputFilter.LengthFilter(40)});

    final TextView selector = activity.findViewById(R.id.phone_region_selector);
    // The tag marks this instance as the input's owner. A later instance on the same input
    // overwrites it, and the provider callback then ignores results for the old one.
    inputView.setTag(R.id.phone_region_selector, this);
    updateRegionLabel(selector);
    inputView.addOnAttachStateChangeListener(
        new View.OnAttachStateChangeListener() {
          @Override
          public void onViewAttachedToWindow(View v) {}

          @Override
          public void onViewDetachedFromWindow(View v) {
            if (regionDialog != null && regionDialog.isShowing()) {
              regionDialog.dismiss();
            }
          }
        });
    // When the new list drops the current region, resolve picks another one and the text is reset
    // so its watchers run again. Detection from the typed text still takes priority over the
    // resolved value.
    regionListener =
        providerRegions -> {
          if (activity.isFinishing()
              || activity.isDestroyed()
              || inputView.getTag(R.id.phone_region_selector) != this) {
            return;
          }
          regions = providerRegions;
          String updated = RegionCodes.resolve(region, providerRegions);
          boolean released = !updated.equals(region);
          region = updated;
          region = PhoneFormatter.detectRegion(inputView.getText().toString(), region, regions);
          preferences.edit().putString(storageKey, region).apply();
          updateRegionLabel(selector);
          if (regionDialog != null && regionDialog.isShowing()) {
            regionDialog.update(regions, region);
          }
          if (released) refreshTextKeepCursor();
        };
    RegionProvider.request(activity.getApplicationContext(), regionListener);
    inputView.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Runs on every edit, so typing a number whose prefix points to another region
            // switches the selector at once. Saving and relabelling happen only on a real change.
            String detected = PhoneFormatter.detectRegion(s.toString(), region, regions);
            if (!detected.equals(region)) {
              region = detected;
              preferences.edit().putString(storageKey, region).apply();
              updateRegionLabel(selector);
              if (regionDialog != null && regionDialog.isShowing()) {
                regionDialog.update(regions, region);
              }
            }
          }

          @Override
          public void afterTextChanged(Editable s) {}
        });
    // Detects once from text already in the field, since the watcher only sees later edits.
    region = PhoneFormatter.detectRegion(inputView.getText().toString(), region, regions);
    updateRegionLabel(selector);
    selector.setOnClickListener(
        view -> {
          if (activity.isFinishing() || activity.isDestroyed()) return;
          if (regionDialog != null && regionDialog.isShowing()) return;
          // Each open asks the provider again, so a newer list can reach the shown dialog through
          // regionListener.
          RegionProvider.request(activity.getApplicationContext(), regionListener);
          regionDialog =
              new RegionPickerDialog(
                  activity,
                  regions,
                  region,
                  selected -> {
                    // Ignores a choice that a list update has since removed.
                    if (!regions.contains(selected)) return;
                    region = selected;
                    preferences.edit().putString(storageKey, region).apply();
                    updateRegionLabel(selector);
                    refreshTextKeepCursor();
                  },
                  () -> {
                    // Clearing this lets the next tap open a new dialog.
                    regionDialog = null;
                    if (activity.isFinishing() || activity.isDestroyed()) return;
                    if (selector.isAttachedToWindow()) selector.requestFocus();
                  });
          regionDialog.show();
        });
  }

  private void refreshTextKeepCursor() {
    // getSelectionStart can be -1 and the text can change, so the cursor is clamped to 0..length
    // after setText.
    int cursor = input.getSelectionStart();
    input.setText(input.getText().toString());
    input.setSelection(Math.max(0, Math.min(cursor, input.length())));
  }

  public String getNumber() {
    return PhoneNumbers.normalize(input.getText().toString(), region);
  }

  /**
   * An empty normalized result means the text did not parse for the current region.
   */
  public boolean hasNumber() {
    return !getNumber().isEmpty();
  }

  /**
   * Falls back to the trimmed raw text when it does not normalize.
   */
  public String getPhoneOrRaw() {
    String parsed = getNumber();
    return parsed.isEmpty() ? input.getText().toString().trim() : parsed;
  }

  public static PhoneRegionField create(Activity activity, EditText inputView) {
    return new PhoneRegionField(activity, inputView);
  }

  private static String regionLabel(String regionCode) {
    return PhoneFormatter.displayName(regionCode) + "  +" + PhoneNumbers.dialCode(regionCode);
  }

  private void updateRegionLabel(TextView selector) {
    // A selector tagged compact_phone_prefix shows a short label with an arrow; otherwise it shows
    // the name and dial code. The accessibility text always uses the full form.
    boolean compact = "compact_phone_prefix".equals(selector.getTag());
    selector.setText(compact ? PhoneFormatter.shortLabel(region) + " ▾" : regionLabel(region));
    selector.setContentDescription(
        "国家或地区，" + regionLabel(region) + "，点按选择");
  }
}
