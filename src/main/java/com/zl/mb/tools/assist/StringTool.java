/*
 * Masking helpers that replace characters with '*' for display.
 */
package com.zl.mb.tools.assist;

public class StringTool {

    /**
     * 将 [start, end) 位置的字符替换为 *
     */
    public static String coverString(String s, int start, int end) {
        if (s == null) {
            return null;
        }
        // Bounds are clamped to the string, so out-of-range indices mask only the overlap: "abc"
        // with 1 and 10 gives "a**"; no overlap returns the input as is.
        int from = Math.max(0, start);
        int to = Math.min(s.length(), end);
        if (from >= to) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s);
        for (int i = from; i < to; i++) {
            sb.setCharAt(i, '*');
        }
        return sb.toString();
    }

    /**
     * 手机号隐藏中间四位，如 138****1234
     */
    public static String coverPhoneNumber(String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        // Keeps the first three and last four characters: 11 digits mask four, while a 7-character
        // input masks none because start and end are both 3.
        return coverString(phone, 3, phone.length() - 4);
    }
}
