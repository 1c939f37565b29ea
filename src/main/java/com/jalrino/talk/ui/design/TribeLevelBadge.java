/*
 * Lists the tribe levels, each pairing a lowercase code, a Chinese display name and a drawable
 * resource. A static block builds a lookup map from code to level and a fixed list in declaration
 * order. Callers read these through find, icon and displayOrder.
 */
package com.jalrino.talk.ui.design;

import com.jalrino.talk.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum TribeLevelBadge {
    TRIBE("tribe", "部落", R.drawable.im_tribe_level_tribe),
    VILLAGE("village", "村落", R.drawable.im_tribe_level_village),
    TOWN("town", "小镇", R.drawable.im_tribe_level_town),
    CITY("city", "城邦", R.drawable.im_tribe_level_city),
    EMPIRE("empire", "帝国", R.drawable.im_tribe_level_empire),
    CONTINENT("continent", "大陆", R.drawable.im_tribe_level_continent),
    PLANET("planet", "星球", R.drawable.im_planet),
    GALAXY("galaxy", "星系", R.drawable.im_tribe_level_galaxy),
    SUPERGALAXY("supergalaxy", "超级星系", R.drawable.im_tribe_level_supergalaxy),
    UNIVERSE("universe", "宇宙", R.drawable.im_tribe_level_universe);

    private static final Map<String, TribeLevelBadge> BY_CODE;
    private static final List<TribeLevelBadge> ORDER;

    static {
        // Runs after all constants exist, so values() is complete; every code is distinct, so no
        // map entry overwrites another.
        Map<String, TribeLevelBadge> map = new HashMap<>();
        for (TribeLevelBadge value : values()) {
            map.put(value.code, value);
        }
        BY_CODE = Collections.unmodifiableMap(map);
        ORDER = Collections.unmodifiableList(Arrays.asList(values()));
    }

    public final String code, name;
    public final int drawable;

    TribeLevelBadge(String c, String n, int d) {
        code = c;
        name = n;
        drawable = d;
    }

    public static List<TribeLevelBadge> displayOrder() {
        return ORDER;
    }

    public static TribeLevelBadge find(String code) {
        // Returns null for an unknown code or a null code, since a HashMap lookup accepts a null
        // key.
        return BY_CODE.get(code);
    }

    public static int icon(String code) {
        TribeLevelBadge level = find(code);
        // Unknown codes fall back to TRIBE's icon: icon("moon") gives im_tribe_level_tribe, while
        // icon("city") gives im_tribe_level_city.
        return (level == null ? TRIBE : level).drawable;
    }
}
