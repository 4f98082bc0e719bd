/*
 * Turns raw values into display strings: rounded amounts, masked card and identity numbers, and
 * formatted dates, and it also converts dp to pixels and spaces out a phone number in an EditText
 * 3-4-4 while it is typed. Every amount overload ends in BigDecimal rounding half up, and the
 * String forms share formatAmount's handling of empty and non-numeric input.
 */
package com.rentato.qianbaocashloan.tools;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 显示格式化工具
 */
public class FormatUtil {

    /**
     * 金额/利率保留 scale 位小数（四舍五入）；空值按 0 处理，非数字原样返回
     */
    public static String formatAmount(int scale, String amount) {
        if (TextUtils.isEmpty(amount)) {
            amount = "0";
        }
        try {
            // For example, scale 2 turns "12.345" into "12.35" and an empty or null amount into
            // "0.00". Text such as "abc" fails to parse and is returned unchanged.
            return new BigDecimal(amount.trim()).setScale(scale, BigDecimal.ROUND_HALF_UP)
                    .toPlainString();
        } catch (NumberFormatException e) {
            return amount;
        }
    }

    /**
     * 金额保留 scale 位小数（四舍五入）
     */
    public static String formatcash(double cash, int scale) {
        // BigDecimal.valueOf goes through the double's decimal string, so 2.675 with scale 2
        // rounds to 2.68.
        return BigDecimal.valueOf(cash).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * 金额保留 scale 位小数（四舍五入）；空值按 0 处理，非数字原样返回
     */
    public static String formatcash(String cash, int scale) {
        return formatAmount(scale, cash);
    }

    /**
     * 银行卡号显示：只显示后四位，如 "**** **** **** 1234"
     */
    public static String formatBankno(String bankno) {
        if (TextUtils.isEmpty(bankno)) {
            return "";
        }
        // Spaces are stripped first, so "1234 5678 9012 3456" shows as "**** **** **** 3456". Four
        // or fewer characters come back as they are.
        bankno = bankno.replace(" ", "");
        if (bankno.length() <= 4) {
            return bankno;
        }
        return "**** **** **** " + bankno.substring(bankno.length() - 4);
    }

    /**
     * 身份证号显示：保留前四位和后四位，中间用 * 代替
     */
    public static String formatCertno(String certno) {
        if (TextUtils.isEmpty(certno)) {
            return "";
        }
        if (certno.length() <= 8) {
            return certno;
        }
        StringBuilder sb = new StringBuilder(certno.substring(0, 4));
        // Every character between the first four and the last four is starred, so the 10-character
        // "ABCDEFGHIJ" becomes "ABCD**GHIJ". Eight or fewer characters are returned unmasked.
        for (int i = 4; i < certno.length() - 4; i++) {
            sb.append('*');
        }
        sb.append(certno.substring(certno.length() - 4));
        return sb.toString();
    }

    /**
     * 手机号输入时按 3-4-4 插入空格，如 "138 1234 5678"。在 TextWatcher.onTextChanged 中调用；
     * 文字需要调整时重设文字，光标保持在原来的数字之后。删除分隔空格时连同它前面的数字一起删除。
     */
    public static void formatMobile(CharSequence s, int start, int before, EditText et) {
        if (s == null) {
            return;
        }
        String text = s.toString();
        int cursor = et.getSelectionEnd();
        if (cursor < 0 || cursor > text.length()) {
            cursor = text.length();
        }
        StringBuilder digits = new StringBuilder();
        int digitsBeforeCursor = 0;
        // digitsBeforeCursor counts the non-space characters left of the cursor, which fixes where
        // the cursor belongs after the digits are regrouped.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                continue;
            }
            digits.append(c);
            if (i < cursor) {
                digitsBeforeCursor++;
            }
        }
        // 删掉的是第3或第8位的分隔空格
        boolean spaceDeleted = before == 1 && cursor == start && (start == 3 || start == 8)
                && digitsBeforeCursor == (start == 3 ? 3 : 7) && digits.length() > digitsBeforeCursor;
        // For example, deleting the space after the 8 in "138 1234 5678" leaves "1381234 5678"
        // with start 3 and cursor 3. The 8 is then removed as well, which gives "131 2345 678"
        // with the cursor after "13".
        if (spaceDeleted) {
            digits.deleteCharAt(digitsBeforeCursor - 1);
            digitsBeforeCursor--;
        }
        StringBuilder formatted = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                formatted.append(' ');
            }
            formatted.append(digits.charAt(i));
        }
        String result = formatted.toString();
        // This comparison ends the recursion: setText fires this watcher again, and on that second
        // pass the text already matches, so nothing is reset.
        if (!result.equals(text)) {
            // One slot is added for each space left of the cursor. For example, typing "1381"
            // gives "138 1" with the cursor at 4 + 1 = 5.
            int selection = digitsBeforeCursor + (digitsBeforeCursor > 3 ? 1 : 0)
                    + (digitsBeforeCursor > 7 ? 1 : 0);
            et.setText(result);
            et.setSelection(Math.min(selection, result.length()));
        }
    }

    /**
     * 按 pattern 格式化时间
     */
    public static String formatDateTime(long millis, String pattern) {
        // A new formatter is made on each call, so no formatter is shared between threads. The
        // device's default time zone applies.
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
        // 0.5, which gives 5 px.
        return (int) (dp * density + 0.5f);
    }
}
