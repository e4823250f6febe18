/*
 * Maps the integer codes for rental options to English and Chinese display labels: property,
 * building, bedroom and bathroom type, utilities, status, cooking, furnishing and pets. The tables
 * are static HashMaps filled once by a static initializer when the class loads. Lookups return the
 * Chinese text when the default locale's language is zh and a Chinese label exists, and the
 * English text otherwise. A null or unknown code gives an empty string. Public lookups are
 * provided here only for property and building types.
 */
package com.solnevel.android.restfulapi.property.model.rental;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RentalOptionLabels {


    /**
     * Each table maps a code to its pair of labels. Codes start at 1 in every table except
     * utilityOptions, which uses 0 and 1.
     */
    static Map<Integer, LocalizedText> propertyTypes = new HashMap<>();
    static Map<Integer, LocalizedText> buildingTypes = new HashMap<>();
    static Map<Integer, LocalizedText> bedroomTypes = new HashMap<>();
    static Map<Integer, LocalizedText> bathroomTypes = new HashMap<>();
    static Map<Integer, LocalizedText> utilityOptions = new HashMap<>();
    static Map<Integer, LocalizedText> statuses = new HashMap<>();
    static Map<Integer, LocalizedText> cookingOptions = new HashMap<>();
    static Map<Integer, LocalizedText> furnishingOptions = new HashMap<>();
    static Map<Integer, LocalizedText> petOptions = new HashMap<>();

    static {
        propertyTypes.put(1, new LocalizedText("Entire unit", "整租"));
        propertyTypes.put(2, new LocalizedText("Private room", "单间"));
        propertyTypes.put(3, new LocalizedText("Shared room", "床位"));


        buildingTypes.put(1, new LocalizedText("HDB", "组屋"));
        buildingTypes.put(2, new LocalizedText("Condo/Apt", "公寓"));
        buildingTypes.put(3, new LocalizedText("House", "排屋／别墅"));
        buildingTypes.put(4, new LocalizedText("Others", "其他"));


        bedroomTypes.put(1, new LocalizedText("Master room", "主卧"));
        bedroomTypes.put(2, new LocalizedText("Common room", "普通房"));

        bathroomTypes.put(1, new LocalizedText("Private bath", "独立浴室"));
        bathroomTypes.put(2, new LocalizedText("Shared bath", "公用浴室"));

        utilityOptions.put(0, new LocalizedText("Not included", "不包括"));
        utilityOptions.put(1, new LocalizedText("Included", "包括"));

        // Status labels have no Chinese text, so lookupLabel falls back to the English label even
        // in a zh locale.
        statuses.put(1, new LocalizedText("Published", ""));
        statuses.put(2, new LocalizedText("Pending", ""));
        statuses.put(3, new LocalizedText("Inactive", ""));
        statuses.put(4, new LocalizedText("Rented", ""));
        statuses.put(5, new LocalizedText("Moved", ""));
        statuses.put(6, new LocalizedText("Cancelled", ""));

        cookingOptions.put(1, new LocalizedText("Cooking Allowed", "大煮"));
        cookingOptions.put(2, new LocalizedText("Cooking Not allowed", "不可烹饪"));
        cookingOptions.put(3, new LocalizedText("Light cooking", "小煮"));
        furnishingOptions.put(1, new LocalizedText("Fully furnished", "精装"));
        furnishingOptions.put(2, new LocalizedText("Partially furnished", "简装"));
        furnishingOptions.put(3, new LocalizedText("Unfurnished", "无家具"));
        petOptions.put(1, new LocalizedText("Pets Allowed", "允许养宠物"));
        petOptions.put(2, new LocalizedText("Pets Not allowed", "不允许养宠物"));
    }

    public static String getPropertyTypeLabel(Integer key) {
        return lookupLabel(key, propertyTypes);
    }

    public static String getBuildingTypeLabel(Integer key) {
        return lookupLabel(key, buildingTypes);
    }

    /**
     * Example: key 2 with buildingTypes under a zh locale returns the Chinese condo label, while
     * key 9 or null returns "". The containsKey check matters because get would return null for a
     * missing key, and encode is dereferenced below.
     */
    private static String lookupLabel(Integer key, Map<Integer, LocalizedText> labels) {
        if (key == null || !labels.containsKey(key))
            return "";

        LocalizedText encode = labels.get(key);
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to English.
        if (isChinese() && !TextUtils.isEmpty(encode.chineseText))
            return encode.chineseText;
        return encode.englishText;
    }

    public static boolean isChinese(){
        // Only the language part is compared, so zh_CN, zh_TW and any other zh variant count as
        // Chinese. The default locale is read on each call, so a locale change applies from the
        // next lookup.
        return Locale.getDefault().getLanguage().equalsIgnoreCase("zh");
    }

    /**
     * Pairs one English and one Chinese label. The constructor sets both fields and lookupLabel
     * reads them directly.
     */
    static class LocalizedText{
        String englishText;
        String chineseText;

        public LocalizedText(String eng, String chn){
            englishText = eng;
            chineseText = chn;
        }
    }
}
