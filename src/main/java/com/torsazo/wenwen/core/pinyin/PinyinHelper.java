package com.torsazo.wenwen.core.pinyin;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Hanyu pinyin of a string, through pinyin4j.
 */
public class PinyinHelper {

    /**
     * The pinyin of each Chinese character, joined by separate. Other characters are kept as
     * they are.
     */
    public static String toHanyuPinyinString(String str, HanyuPinyinOutputFormat outputFormat,
            String separate) throws BadHanyuPinyinOutputFormatCombination {
        return net.sourceforge.pinyin4j.PinyinHelper.toHanYuPinyinString(str, outputFormat,
                separate, true);
    }
}
