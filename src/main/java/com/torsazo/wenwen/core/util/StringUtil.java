/*
 * Static string helpers that treat null, blank, the text "null" and two placeholder words as
 * missing, put the placeholders back in, parse numbers with a 0 fallback, join values, and strip
 * suffixes from place and restaurant names. isNullOrEmpty is the shared test that notNullOrEmpty,
 * both safeString methods and formatVersion build on. cityMap is filled once in the static block
 * and read by formatCity.
 */
package com.torsazo.wenwen.core.util;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class StringUtil {
	public static final String EMPTY_STRING = "";

    /**
     * Both placeholders count as missing in isNullOrEmpty, so a value produced by safeStringZhCn
     * or safeStringEn still tests as empty.
     */
    public static final String UNKNOW_STRING_ZH_CN = "不限";
    public static final String UNKNOW_STRING_EN = "undefined";

    /**
     * Maps a full region name to its short form; formatCity looks names up here only when they do
     * not end in 市.
     */
    public static final Map<String, String> cityMap = new HashMap<String, String>();

    static {
		cityMap.put("延边朝鲜族自治州", "延边");
		cityMap.put("黔西南布依族苗族自治州", "黔西南");
		cityMap.put("那曲地区", "那区");
		cityMap.put("阿坝藏族羌族自治州", "阿坝");
		cityMap.put("红河哈尼族彝族自治州", "红河");
		cityMap.put("延边朝鲜族自治州", "延边");
		cityMap.put("黔西南布依族苗族自治州", "黔西南");
		cityMap.put("白沙黎族自治县", "白沙");
		cityMap.put("西双版纳傣族自治州", "西双版纳");
		cityMap.put("迪庆藏族自治州", "迪庆");
		cityMap.put("临夏回族自治州", "临夏州");
		cityMap.put("凉山彝族自治州", "凉山");
		cityMap.put("琼中黎族苗族自治县", "琼中");
		cityMap.put("锡林郭勒盟", "锡林郭勒");
		cityMap.put("文山壮族苗族自治州", "文山州");
		cityMap.put("巴音郭楞蒙古自治州", "巴音郭楞");
		cityMap.put("香港特别行政区", "香港");
		cityMap.put("澳门特别行政区", "澳门");
		cityMap.put("海西蒙古族藏族自治州", "海西");
		cityMap.put("黄南藏族自治州", "黄南");
		cityMap.put("德宏傣族景颇族自治州", "德宏");
		cityMap.put("大兴安岭地区", "大兴安岭");
		cityMap.put("昌吉回族自治州", "昌吉州");
		cityMap.put("楚雄彝族自治州", "楚雄州");
		cityMap.put("伊犁哈萨克自治州", "伊犁");
		cityMap.put("吐鲁番地区", "吐鲁番");
		cityMap.put("博尔塔拉蒙古自治州", "博尔塔拉");
		cityMap.put("黔东南苗族侗族自治州", "黔东南");
		cityMap.put("保亭黎族苗族自治县", "保亭");
		cityMap.put("陵水黎族自治县", "陵水");
		cityMap.put("克孜勒苏柯尔克孜自治州", "克孜勒苏");
		cityMap.put("果洛藏族自治州", "果洛");
		cityMap.put("乐东黎族自治县", "乐东");
		cityMap.put("湘西土家族苗族自治州", "湘西");
		cityMap.put("大理白族自治州", "大理州");
		cityMap.put("怒江傈僳族自治州", "怒江");
		cityMap.put("玉树藏族自治州", "玉树");
	}

    //多个值 连接字符串
    public static String combineString(List<? extends Object> list, String split) {
        String resultStr = "";
        for (int i = 0; i < list.size(); i++) {
            // Each element is prefixed with "&" and the first one is dropped below, e.g. ["a","b"]
            // with "," becomes "&a&b", then "a&b", then "a,b"; an empty list gives "" and a null
            // element throws on toString.
            resultStr += "&" + list.get(i).toString();
        }
        return resultStr.replaceFirst("&", "").replace("&", split);
    }

    public static boolean isNullOrEmpty(String str) {
        // Each comparison trims first, so "  null " counts as missing; the matches are
        // case-sensitive, so "NULL" does not.
        return (str == null
                || str.trim().equals("")
                || str.trim().equals("null")
                || str.trim().equals(UNKNOW_STRING_EN)
                || str.trim().equals(UNKNOW_STRING_ZH_CN));
    }

    public static boolean notNullOrEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    public static String safeStringZhCn(String str) {
        return isNullOrEmpty(str)
                ? UNKNOW_STRING_ZH_CN
                : str;
    }

    public static String safeStringEn(String str) {
        return isNullOrEmpty(str)
                ? UNKNOW_STRING_EN
                : str;
    }

    public static int safeInt(String str) {
        int intValue = 0;
        try {
            // Null, decimals such as "12.5" and any other unparsable text throw inside the try and
            // give 0, so a result of 0 cannot be told apart from the input "0".
            intValue = Integer.valueOf(str);
        } catch (Exception ex) {

        }
        return intValue;
    }

    public static double safeDouble(String str) {
        double getDouble = 0;
        try {
            getDouble = Double.valueOf(str);
        } catch (Exception ex) {
        }
        return getDouble;
    }

    public static String notNullString(String str) {
        // Only null is replaced; unlike isNullOrEmpty, "null" and the placeholders pass through
        // unchanged.
        return str == null ? EMPTY_STRING : str;
    }

	public static String newGuid() {
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

    public static String combineString(JSONArray jsonArray, String split) throws JSONException {
        String resultStr = "";
        for (int i = 0; i < jsonArray.length(); i++) {
            resultStr += "&" + jsonArray.getString(i).toString();
        }
        return resultStr.replaceFirst("&", "").replace("&", split);
    }

    public static String formatCity(String city) {
        // The 市 check wins over the map, e.g. "北京市" gives "北京"; a null city throws here.
        if (city.endsWith("市")) {
            return city.substring(0, city.lastIndexOf("市"));
        } else if (cityMap.containsKey(city)) {
            return cityMap.get(city);
        }

        return city;
    }

    public static String formatRestaurantName(String name) {
        try {
            // The first suffix that matches wins because the loop breaks, so "饭店" being tested
            // before "店" turns "某饭店" into "某" rather than "某饭"; a null name throws inside the try
            // and is returned as null.
            String [] postfixs = {"饭店", "餐馆", "饭馆", "店", "餐厅"};
            String value = name;
            for (String postfix : postfixs) {
                if (value.endsWith(postfix)) {
                    value = value.substring(0, value.lastIndexOf(postfix));
                    break;
                }
            }
            return value;
        } catch (Exception e) {
            return name;
        }
    }

    public static String formatPosition(String position) {
        String value = position;
        if (position.endsWith("市")) {
            value = position.substring(0, position.lastIndexOf("市"));
        } else if (position.endsWith("县")) {
            value = position.substring(0, position.lastIndexOf("县"));
        } else if (position.endsWith("新区")) {
            value = position.substring(0, position.lastIndexOf("新区"));
        } else if (position.endsWith("区")) {
            value = position.substring(0, position.lastIndexOf("区"));
        }
        return value;
    }

    public static double formatRating(double originalRating) {
        // Rounds down to a multiple of 0.5 using integer division, e.g. 2.75 gives 27, then 27/5 =
        // 5, then 2.5; 2.25 gives 22, then 4, then 2.0.
        double rating = (int)(10 * originalRating) / 5 / 2.0;
        // Locale.US keeps "." as the decimal separator, so Double.valueOf can read the formatted
        // text back.
        String tempStr = String.format(Locale.US, "%01f", rating);
        return Double.valueOf(tempStr);
    }

    public static int formatVersion(String version) {
        // Integer.MIN_VALUE is returned for a missing version; otherwise dots are dropped, so
        // "1.2.3" becomes 123, and text with non-digits throws NumberFormatException.
        int versionInteger = Integer.MIN_VALUE;
        if (StringUtil.notNullOrEmpty(version)) {
            versionInteger = Integer.valueOf(version.replace(".", ""));
        }

        return versionInteger;
    }

    /**
     * Replace undefined string with empty string.
     * So that we don't show this string to users
     *
     * @param src   source string
     * @return replaced string
     */
    public static String toEmptyString(String src) {
        // The placeholder is used as a regular expression, but it has no special characters, so
        // every literal occurrence is removed, even inside a longer word: "xundefinedy" becomes
        // "xy". A null src throws.
        return src.replaceAll(StringUtil.UNKNOW_STRING_EN, "");
    }
}
