/*
 * Converts text to pinyin with pinyin4j for sorting and indexing. A single output format is set to
 * lower case without tones in the constructor and reused for every character. getSelling maps each
 * char to the first pinyin reading the library gives and keeps chars that have none. For example,
 * "a中" gives "azhong".
 */
package com.edu.todo.ielts.business.user.login.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese characters into toneless lower-case pinyin ("中国" gives "zhongguo"); other
 * characters are kept as they are.
 */
public class CharacterParserUtil {
    /**
     * Shared by every call, so one instance converts consistently.
     */
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public CharacterParserUtil() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public String getSelling(String chs) {
        StringBuilder sb = new StringBuilder();
        // Works per Java char, so a character outside the BMP is handled as two separate chars.
        for (char c : chs.toCharArray()) {
            String[] pinyin = null;
            try {
                // pinyin4j returns null for a non-Chinese character, which leads to the char being
                // kept as it is.
                pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination ignored) {
            }
            if (pinyin != null && pinyin.length > 0) {
                // A character with several readings contributes only its first.
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
