/*
 * Builds the category filter items for the tribe list: a fixed "all" entry, a brand entry when
 * official tribes are shown, then the server's types with invalid or repeated ids dropped. Up to
 * four of these are picked for the top bar, in default order or in a saved id order.
 */
package com.jalrino.talk.ui.tribe;

import com.jalrino.talk.bean.TribeTypeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TribeFilters {

    public static final int ALL_ID = -1;
    public static final int BRAND_ID = -2;

    private TribeFilters() {
    }

    private static TribeTypeBean.ResultDataBean.ListBean newItem(int id, String name) {
        TribeTypeBean.ResultDataBean.ListBean item = new TribeTypeBean.ResultDataBean.ListBean();
        item.setId(id);
        item.setName(name);
        return item;
    }

    public static List<TribeTypeBean.ResultDataBean.ListBean> pickTopItems(
            List<TribeTypeBean.ResultDataBean.ListBean> types, boolean showOfficial) {
        List<TribeTypeBean.ResultDataBean.ListBean> picked = new ArrayList<>();
        for (TribeTypeBean.ResultDataBean.ListBean item : buildItems(types, showOfficial)) {
            // Skips the "all" entry and one category matched by its fixed name; with showOfficial
            // the brand entry takes the first slot.
            if (item.getId() == ALL_ID || "运动健身".equals(item.getName())) {
                continue;
            }
            picked.add(item);
            if (picked.size() == 4) {
                break;
            }
        }
        return picked;
    }

    public static List<TribeTypeBean.ResultDataBean.ListBean> buildItems(
            List<TribeTypeBean.ResultDataBean.ListBean> types, boolean showOfficial) {
        List<TribeTypeBean.ResultDataBean.ListBean> items = new ArrayList<>();
        items.add(newItem(ALL_ID, "全部"));
        if (showOfficial) {
            items.add(newItem(BRAND_ID, "品牌"));
        }
        Set<Integer> seen = new HashSet<>();
        // Keeps items with a positive id and a non-blank name, and the first occurrence of an id
        // wins: ids [3, 3, 0, 5] give "all", then 3 and 5.
        if (types != null) {
            for (TribeTypeBean.ResultDataBean.ListBean item : types) {
                if (item != null && item.getId() > 0
                        && item.getName() != null && !item.getName().trim().isEmpty()
                        && seen.add(item.getId())) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    public static List<TribeTypeBean.ResultDataBean.ListBean> orderItems(
            List<TribeTypeBean.ResultDataBean.ListBean> types, boolean showOfficial,
            List<Integer> saved) {
        // Null means nothing was saved, so the default pick applies; an empty saved list gives an
        // empty result.
        if (saved == null) {
            return pickTopItems(types, showOfficial);
        }
        Map<Integer, TribeTypeBean.ResultDataBean.ListBean> byId = new HashMap<>();
        for (TribeTypeBean.ResultDataBean.ListBean item : buildItems(types, showOfficial)) {
            if (item.getId() != ALL_ID) {
                byId.put(item.getId(), item);
            }
        }
        List<TribeTypeBean.ResultDataBean.ListBean> picked = new ArrayList<>();
        Set<Integer> chosen = new HashSet<>();
        // Follows the saved order and skips ids no longer offered and repeats: saved [7, -2, 7, 9]
        // without showOfficial gives 7, then 9.
        for (Integer id : saved) {
            if (byId.containsKey(id) && chosen.add(id)) {
                picked.add(byId.get(id));
            }
            if (picked.size() == 4) {
                break;
            }
        }
        return picked;
    }
}
