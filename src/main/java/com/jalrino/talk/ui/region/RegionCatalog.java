/*
 * Builds an immutable province-and-city catalog from a JSON array, appends a generated overseas
 * group of countries, and answers substring searches over precomputed pinyin keys. fromJson
 * filters and deduplicates the input and hands the province list to the private constructor, which
 * flattens every city into a RegionOption tagged with its province index. search, entriesOf and
 * searchCities then scan those lists linearly. Each City and RegionOption carries a SearchKey
 * built by pinyinKey, and matchesTokens requires every whitespace-separated query token to occur
 * in one of that key's two forms.
 */
package com.jalrino.talk.ui.region;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Province and city catalog with pinyin search, followed by an overseas
 * group that lists countries.
 */
public final class RegionCatalog {

    public static final String overseasName = "海外";

    public final List<Province> provinces;
    private final List<RegionOption> options;

    private RegionCatalog(List<Province> provinces) {
        this.provinces = Collections.unmodifiableList(new ArrayList<>(provinces));
        List<RegionOption> snapshot = new ArrayList<>();
        // Options follow province order and then city order, and provinceIndex is the position in
        // provinces, so the overseas group appended last has the highest index.
        for (int i = 0; i < provinces.size(); i++) {
            for (City city : provinces.get(i).cities) {
                snapshot.add(new RegionOption(i, provinces.get(i).name, city));
            }
        }
        this.options = Collections.unmodifiableList(snapshot);
    }

    /**
     * Builds the catalog from the region JSON array and appends the overseas
     * group of ISO countries other than CN, HK, MO and TW.
     */
    public static RegionCatalog fromJson(String json) {
        List<Province> data = new ArrayList<>();
        try {
            JsonArray roots = new JsonParser().parse(json).getAsJsonArray();
            for (JsonElement value : roots) {
                if (!value.isJsonObject()) continue;
                JsonObject root = value.getAsJsonObject();
                String name = readString(root, "name");
                // An input entry named like the overseas group is dropped, so that group only ever
                // holds the generated country list.
                if (name.isEmpty() || overseasName.equals(name)) continue;
                if (!root.has("city") || !root.get("city").isJsonArray()) continue;
                List<City> cities = new ArrayList<>();
                Set<String> duplicate = new HashSet<>();
                for (JsonElement element : root.getAsJsonArray("city")) {
                    if (!element.isJsonObject()) continue;
                    JsonObject city = element.getAsJsonObject();
                    String cityName = readString(city, "name");
                    // Duplicate names are dropped within one province only; the same city name may
                    // still appear under two provinces.
                    if (!cityName.isEmpty() && duplicate.add(cityName)) {
                        cities.add(new City(cityName, ""));
                    }
                }
                if (!cities.isEmpty()) data.add(new Province(name, cities));
            }
        } catch (RuntimeException e) {
            // Covers Gson parse errors and a top level that is not an array, so callers see a
            // single exception type for bad input.
            throw new IllegalArgumentException("Invalid region catalog", e);
        }
        if (data.isEmpty()) throw new IllegalArgumentException("Empty region catalog");

        List<City> countries = new ArrayList<>();
        Set<String> excluded = new HashSet<>(Arrays.asList("CN", "HK", "MO", "TW"));
        for (String code : Locale.getISOCountries()) {
            if (excluded.contains(code)) continue;
            // Each country is listed under its Simplified Chinese name, with its English name and
            // ISO code as search aliases, so a query such as "japan" or "jp" also finds it.
            Locale country = new Locale("", code);
            countries.add(new City(
                    country.getDisplayCountry(Locale.SIMPLIFIED_CHINESE),
                    country.getDisplayCountry(Locale.ENGLISH) + " " + code));
        }
        Collator collator = Collator.getInstance(Locale.SIMPLIFIED_CHINESE);
        // Countries are ordered by a Simplified Chinese collator on the displayed name, not by
        // code.
        Collections.sort(countries, (left, right) -> collator.compare(left.name, right.name));
        data.add(new Province(overseasName, countries));
        return new RegionCatalog(data);
    }

    /** Lower-cased search key: the text, its full pinyin and its pinyin initials. */
    private static String pinyinKey(String value) {
        StringBuilder whole = new StringBuilder();
        StringBuilder initials = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char character = value.charAt(i);
            String[] options = PinyinHelper.toHanyuPinyinStringArray(character);
            // Characters with no pinyin reading, such as Latin letters, digits and spaces, are
            // kept as they are; otherwise the first reading is used with its tone digit removed.
            String syllable = options == null || options.length == 0
                    ? String.valueOf(character) : options[0].replaceAll("[0-9]", "");
            // Forces the first syllable of names starting with 重庆 to chong, since otherwise the
            // helper's first listed reading of 重 is used.
            if (i == 0 && value.startsWith("重庆")) syllable = "chong";
            whole.append(syllable);
            // Spaces add to the full pinyin but give no initial; for 广州 the key comes out as "广州
            // guangzhou gz".
            if (!syllable.isEmpty() && !Character.isWhitespace(character)) {
                initials.append(syllable.charAt(0));
            }
        }
        return (value + " " + whole + " " + initials).toLowerCase(Locale.ROOT);
    }

    private static String[] tokenize(String query) {
        // A null or blank query yields no tokens, and matchesTokens then accepts every entry, so
        // search returns all options.
        String trimmed = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
    }

    private static String readString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || !element.isJsonPrimitive() ? "" : element.getAsString().trim();
    }

    private static boolean matchesTokens(SearchKey key, String[] tokens) {
        for (String token : tokens) {
            // compact is the key with whitespace removed, so a token like "newzealand" matches the
            // alias "New Zealand NZ" even though the text form has a space.
            if (!key.text.contains(token) && !key.compact.contains(token)) {
                return false;
            }
        }
        return true;
    }

    public List<RegionOption> search(String query) {
        List<RegionOption> result = new ArrayList<>();
        String[] tokens = tokenize(query);
        for (RegionOption option : options) {
            if (matchesTokens(option.key, tokens)) result.add(option);
        }
        return result;
    }

    /**
     * Returns the province's options in catalog order; an out-of-range index simply yields an
     * empty list.
     */
    public List<RegionOption> entriesOf(int provinceIndex) {
        List<RegionOption> result = new ArrayList<>();
        for (RegionOption option : options) {
            if (option.provinceIndex == provinceIndex) result.add(option);
        }
        return result;
    }

    public List<City> searchCities(int provinceIndex, String query) {
        List<City> result = new ArrayList<>();
        String[] tokens = tokenize(query);
        // Unlike entriesOf, this indexes provinces directly, so an out-of-range provinceIndex
        // throws.
        for (City city : provinces.get(provinceIndex).cities) {
            if (matchesTokens(city.key, tokens)) result.add(city);
        }
        return result;
    }

    private static final class SearchKey {
        final String text;
        final String compact;

        SearchKey(String text) {
            this.text = text;
            this.compact = text.replaceAll("\\s+", "");
        }
    }

    public static final class RegionOption {
        public final int provinceIndex;
        public final String provinceName;
        public final City city;
        private final SearchKey key;

        RegionOption(int provinceIndex, String provinceName, City city) {
            this.provinceIndex = provinceIndex;
            this.provinceName = provinceName;
            this.city = city;
            // The key joins the province's pinyin key, the city's own key, and the key of province
            // and city run together. A query can therefore mix both, for example "gdgz" for 广州 in
            // 广东.
            this.key = new SearchKey(
                    pinyinKey(provinceName) + " "
                            + city.key.text + " "
                            + pinyinKey(provinceName + city.name));
        }
    }

    public static final class Province {
        public final String name;
        public final List<City> cities;

        Province(String name, List<City> cities) {
            this.name = name;
            this.cities = Collections.unmodifiableList(new ArrayList<>(cities));
        }
    }

    public static final class City {
        public final String name;
        private final SearchKey key;

        City(String name, String aliases) {
            this.name = name;
            this.key = new SearchKey(pinyinKey(name + " " + aliases));
        }
    }
}
