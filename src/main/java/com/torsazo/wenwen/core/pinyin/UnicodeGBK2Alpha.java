package com.torsazo.wenwen.core.pinyin;

/**
 * Initials of Chinese text.
 */
public class UnicodeGBK2Alpha {

    /**
     * The lowercase pinyin initial of each Chinese character. Other characters are kept as they
     * are, so "张三abc" gives "zsabc".
     */
    public static String getSimpleCharsOfString(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            String[] pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
                sb.append(Character.toLowerCase(pinyins[0].charAt(0)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
