/*
 * Caps EditText length by content: while the text seen holds only ASCII letters, digits and the
 * listed punctuation, invalidLimit is the cap and input with other characters is refused. Once
 * another character is found, hasInvalidChars stays true and maxLength is the cap from then on.
 * filter updates that state first, then trims input to the room left.
 */
package com.xy.common.xysdk.widget;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CharLimitInputFilter implements InputFilter {

    private int maxLength;
    private int invalidLimit;
    private boolean hasInvalidChars;
    private int currentLimit;

    //匹配英文、数字及常用符号以外的字符
    Pattern invalidCharPattern = Pattern.compile("[^A-Za-z0-9：!\" # $ % & ' ( ) * + , \\- . / : ; < = > ? @ \\[ ‘\\\\'  \\] ^ _` { | } ~]+");
    Matcher matcher;
    /**
     *
     * @param invalidLimit 字符限制个数
     * @param maxLength 总文本限制个数
     */
    public CharLimitInputFilter(int invalidLimit, int maxLength) {
        this.maxLength = maxLength;
        this.invalidLimit = invalidLimit;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Detection reruns only until its first hit and only while the old text is within
        // maxLength; it checks the new text placed before the old, cut to maxLength characters.
        if (!hasInvalidChars) {//尚未检测到上述字符以外的字符时
            if (dest.length() <= maxLength) {
                if (dest.length() >= maxLength) {//如果旧文本已达到最大限制个数时
                    matcher = invalidCharPattern.matcher(dest.toString());
                } else {//如果旧文本未到达最大限制个数时
                    String tempString = source.toString() + dest.toString();
                    if (tempString.length() >= maxLength) {
                        tempString = tempString.substring(0, maxLength);
                    }
                    matcher = invalidCharPattern.matcher(tempString);
                }
                hasInvalidChars = matcher.find();
                currentLimit = hasInvalidChars ? maxLength : invalidLimit;
            }
        }

        //使用字符限制个数时，新输入含上述字符以外的字符则拒绝
        if (currentLimit == invalidLimit) {
            matcher = invalidCharPattern.matcher(source);
            if (matcher.find()) return "";
        }

        // For example, with cap 10, old text of 8 and nothing replaced, keep is 2, so "abc"
        // becomes "ab" and "a" gets null, which accepts it as typed.
        int keep = currentLimit - (dest.length() - (dend - dstart));
        if (keep <= 0) {
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {
            keep += start;
            // A trailing high surrogate is dropped so a pair is never split; if nothing is left,
            // the input is rejected.
            if (Character.isHighSurrogate(source.charAt(keep - 1))) {
                --keep;
                if (keep == start) {
                    return "";
                }
            }
            return source.subSequence(start, keep);
        }
    }


}
