/*
 * Ties a phone EditText to a region selector label that shows the current region's name and
 * calling code, and lets the user pick another region from a dialog. The region is remembered per
 * activity class in the 'phone_region' preferences. It is re-resolved from the typed text on every
 * edit and whenever the region catalog delivers a list. Each of these paths updates regionCode,
 * saves it and refreshes the label. Callers build the editor with create and read the number
 * through getPhone, getFormattedNumber or hasInput.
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

public final class PhoneRegionEditor {

    private final EditText editText;
    private String regionCode;
    private RegionCatalog.RegionListener regionListener;
    private PhoneRegionDialog regionDialog;
    /**
     * Starts as the fixed list and is replaced by whatever list the catalog hands the listener;
     * dialog selections outside it are ignored.
     */
    private List<String> regionCodes = RegionUtil.COUNTRY_CODES;

    private PhoneRegionEditor(Activity activity, EditText editText) {
        this.editText = editText;
        SharedPreferences prefs =
                activity.getSharedPreferences("phone_region", Activity.MODE_PRIVATE);
        String activityKey = activity.getClass().getSimpleName();
        regionCode = prefs.getString(activityKey, "CN");
        if (!PhoneNumberUtils.isSupportedRegion(regionCode)) regionCode = "CN";
        editText.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(40)
        });
        TextView regionSelector = activity.findViewById(R.id.phone_region_selector);
        // Tagging the field with this editor lets the catalog listener detect that a newer editor
        // now owns the same field, and then stop updating it.
        editText.setTag(R.id.phone_region_selector, this);
        updateRegionLabel(regionSelector);
        editText.addOnAttachStateChangeListener(
                new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View view) {}

                    @Override
                    public void onViewDetachedFromWindow(View view) {
                        if (regionDialog != null && regionDialog.isShowing()) {
                            regionDialog.dismiss();
                        }
                    }
                });
        regionListener = regions -> {
            if (activity.isFinishing()
                    || activity.isDestroyed()
                    || editText.getTag(R.id.phone_region_selector) != this) {
                return;
            }
            regionCodes = regions;
            // Order matters: first fall back if the saved code is missing from the delivered list,
            // then let the typed number override it. regionChanged records only the first step, so
            // a change caused purely by the text does not force the text to be set again.
            String updatedRegion = RegionUtil.regionOrDefault(regionCode, regions);
            boolean regionChanged = !updatedRegion.equals(regionCode);
            regionCode = updatedRegion;
            regionCode = PhoneRegionUtils.resolveRegion(editText.getText().toString(),
                    regionCode, regionCodes);
            prefs.edit().putString(activityKey, regionCode).apply();
            updateRegionLabel(regionSelector);
            if (regionDialog != null && regionDialog.isShowing()) {
                regionDialog.setRegions(regionCodes, regionCode);
            }
            if (regionChanged) keepCursorAfterReformat();
        };
        RegionCatalog.requestRegions(activity.getApplicationContext(), regionListener);
        editText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(
                            CharSequence s, int start, int before, int count) {
                        String updatedRegion = PhoneRegionUtils.resolveRegion(
                                s.toString(), regionCode, regionCodes);
                        // Returning early on an unchanged region avoids a preferences write and a
                        // label refresh on every keystroke.
                        if (updatedRegion.equals(regionCode)) return;
                        regionCode = updatedRegion;
                        prefs.edit().putString(activityKey, regionCode).apply();
                        updateRegionLabel(regionSelector);
                        if (regionDialog != null && regionDialog.isShowing()) {
                            regionDialog.setRegions(regionCodes, regionCode);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                });
        // Runs once after the watcher is attached, so text already in the field picks the region
        // before the first keystroke.
        regionCode = PhoneRegionUtils.resolveRegion(editText.getText().toString(), regionCode,
                regionCodes);
        updateRegionLabel(regionSelector);
        regionSelector.setOnClickListener(
                view -> {
                    if (activity.isFinishing() || activity.isDestroyed()) return;
                    // A second tap while the dialog is open does nothing, so only one dialog
                    // exists at a time.
                    if (regionDialog != null && regionDialog.isShowing()) return;
                    // Asks the catalog again so that an open dialog can be refreshed through
                    // regionListener when a list arrives.
                    RegionCatalog.requestRegions(activity.getApplicationContext(),
                            regionListener);
                    regionDialog = new PhoneRegionDialog(activity, regionCodes, regionCode,
                            selectedRegion -> {
                                if (!regionCodes.contains(selectedRegion)) return;
                                regionCode = selectedRegion;
                                prefs.edit().putString(activityKey, regionCode).apply();
                                updateRegionLabel(regionSelector);
                                keepCursorAfterReformat();
                            },
                            () -> {
                                // Clearing the field lets the next tap open a fresh dialog; focus
                                // returns to the selector only while the activity and the view are
                                // still alive.
                                regionDialog = null;
                                if (!activity.isFinishing()
                                        && !activity.isDestroyed()
                                        && regionSelector.isAttachedToWindow()) {
                                    regionSelector.requestFocus();
                                }
                            });
                    regionDialog.show();
                });
    }

    public static PhoneRegionEditor create(Activity activity, EditText editText) {
        return new PhoneRegionEditor(activity, editText);
    }

    public String getPhone() {
        String formatted = getFormattedNumber();
        // Unformattable input is still returned as typed, minus surrounding spaces.
        return formatted.isEmpty() ? editText.getText().toString().trim() : formatted;
    }

    public String getFormattedNumber() {
        return PhoneNumberUtils.formatToE164(editText.getText().toString(), regionCode);
    }

    /**
     * True only when the text formats under the current region, so a non-empty but invalid entry
     * counts as no input.
     */
    public boolean hasInput() {
        return !getFormattedNumber().isEmpty();
    }

    private void keepCursorAfterReformat() {
        int selection = editText.getSelectionStart();
        // Setting the same text again fires the TextWatchers, so anything that depends on the
        // region runs once more. The cursor is then restored and clamped to the new length; e.g. a
        // saved position of 12 in 9 characters becomes 9.
        editText.setText(editText.getText().toString());
        editText.setSelection(Math.max(0, Math.min(selection, editText.length())));
    }

    private static String formatRegionLabel(String code) {
        return PhoneRegionUtils.getChineseCountryName(code)
                + "  +" + PhoneNumberUtils.getCountryCode(code);
    }

    private void updateRegionLabel(TextView regionSelector) {
        regionSelector.setText(formatRegionLabel(regionCode));
        regionSelector.setContentDescription("国家或地区，" + formatRegionLabel(regionCode) + "，点按选择");
    }
}
