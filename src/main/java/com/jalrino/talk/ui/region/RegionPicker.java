/*
 * Tracks one selection in a two-level tree of named groups and their regions: a current group
 * index, a region name that stays null until a region is matched, and a flag saying an unset
 * choice is pending. Selecting a region makes the group it was found in current. Switching groups
 * by index drops the region. The display text joins the group and region names, or falls back to a
 * prompt.
 */
package com.jalrino.talk.ui.region;

/** UI state for a grouped city/country picker. */
public final class RegionPicker {
    private final RegionTree groups;
    private final boolean allowUnset;
    private int groupIndex;
    private String regionName;
    private boolean unsetPending;

    public RegionPicker(RegionTree groups, String initialGroup,
                        String initialRegion) {
        this(groups, initialGroup, initialRegion, false);
    }

    public RegionPicker(RegionTree groups, String initialGroup,
                        String initialRegion, boolean allowUnset) {
        this.groups = groups;
        this.allowUnset = allowUnset;
        // Starts true only for pickers that allow unset; any later setGroupIndex call clears it.
        this.unsetPending = allowUnset;
        // When no group has initialGroup's name, groupIndex stays 0 and no region is selected; the
        // same happens when initialRegion is not in the matched group.
        for (int i = 0; i < groups.groups.size(); i++) {
            if (groups.groups.get(i).name.equals(initialGroup)) {
                groupIndex = i;
                selectRegion(initialRegion);
                break;
            }
        }
    }

    public void setGroupIndex(int index) {
        if (index < 0 || index >= groups.groups.size()) {
            throw new IllegalArgumentException("Unknown region group");
        }
        // Choosing the group that is already current keeps its region; only a real change clears
        // it.
        if (groupIndex != index) {
            groupIndex = index;
            regionName = null;
        }
        unsetPending = false;
    }

    public boolean hasRegion() {
        return regionName != null;
    }

    public boolean enableUnset() {
        if (!allowUnset) return false;
        unsetPending = true;
        return true;
    }

    public boolean selectRegion(String name) {
        return selectRegionInGroup(groupIndex, name);
    }

    /**
     * Selects a region from an explicit group index; the group becomes current only
     * when the region is found in it.
     */
    public boolean selectRegionInGroup(int index, String name) {
        if (index < 0 || index >= groups.groups.size()) return false;
        for (RegionTree.Region region : groups.groups.get(index).regions) {
            if (region.name.equals(name)) {
                groupIndex = index;
                regionName = region.name;
                return true;
            }
        }
        return false;
    }

    public String getRegionName() {
        return regionName;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public boolean isUnsetPending() {
        return unsetPending;
    }

    public String getDisplayText() {
        return hasRegion()
                ? RegionFormatter.format(getGroupName(), getRegionName())
                : "请选择城市或国家／地区";
    }

    public String getGroupName() {
        return groups.groups.get(groupIndex).name;
    }
}
