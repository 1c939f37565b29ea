package com.jalrino.talk.ui.region;

import android.text.TextUtils;

/**
 * What the region page shows and has picked: the browsed group (one province, or the 全部 group
 * when the page allows it) and the chosen province and city. It starts in the 全部 group when that
 * is allowed, browsing the initial province (or the first one), with the initial pair selected
 * when the catalog has it. province() and city() are "" while nothing is selected.
 */
final class RegionSelectionState {
    private final RegionCatalog catalog;
    private final boolean allowAll;
    private boolean allGroup;
    private int provinceIndex;
    private String province = "";
    private String city = "";

    RegionSelectionState(RegionCatalog catalog, String initialProvince, String initialCity, boolean allowAll) {
        this.catalog = catalog;
        this.allowAll = allowAll;
        this.allGroup = allowAll;
        int index = indexOf(initialProvince);
        provinceIndex = Math.max(0, index);
        if (index >= 0 && !TextUtils.isEmpty(initialCity)) {
            for (RegionCatalog.City item : catalog.provinces.get(index).cities) {
                if (item.name.equals(initialCity)) {
                    province = initialProvince;
                    city = initialCity;
                    break;
                }
            }
        }
    }

    private int indexOf(String name) {
        if (TextUtils.isEmpty(name)) return -1;
        for (int i = 0; i < catalog.provinces.size(); i++) {
            if (catalog.provinces.get(i).name.equals(name)) return i;
        }
        return -1;
    }

    boolean isAllGroup() {
        return allGroup;
    }

    int provinceIndex() {
        return provinceIndex;
    }

    String province() {
        return province;
    }

    String city() {
        return city;
    }

    boolean hasSelection() {
        return !TextUtils.isEmpty(city);
    }

    void selectAll() {
        if (allowAll) allGroup = true;
    }

    void selectProvince(int index) {
        if (index < 0 || index >= catalog.provinces.size()) return;
        allGroup = false;
        provinceIndex = index;
    }

    /** False when the province index or the city is not in the catalog. */
    boolean selectCity(int index, String name) {
        if (index < 0 || index >= catalog.provinces.size() || TextUtils.isEmpty(name)) return false;
        RegionCatalog.Province group = catalog.provinces.get(index);
        for (RegionCatalog.City item : group.cities) {
            if (item.name.equals(name)) {
                province = group.name;
                city = name;
                if (!allGroup) provinceIndex = index;
                return true;
            }
        }
        return false;
    }

    String selectionLabel() {
        return hasSelection() ? RegionFormatter.format(province, city) : "请选择城市或国家／地区";
    }
}
