/*
 * Checks whether a string is a valid 15- or 18-character ID number. It must be all digits except
 * an 18th check character, hold a real birth date not after today, and for 18 characters pass a
 * weighted checksum.
 */
package com.zl.mb.tools.rulecheck;

import java.util.Calendar;

/**
 * 身份证号校验
 */
public class IdcardTool {

    public static class IdcardValidator {
        // 18位身份证前17位的加权因子
        private static final int[] POWER = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        // 校验码（ISO 7064 MOD 11-2）
        private static final char[] CHECK_CODE = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

        public IdcardValidator() {
        }

        /**
         * 校验15位或18位身份证号
         */
        public boolean isValidatedAllIdcard(String idcard) {
            if (idcard == null) {
                return false;
            }
            if (idcard.length() == 15) {
                return isValidate15Idcard(idcard);
            }
            if (idcard.length() == 18) {
                return isValidate18Idcard(idcard);
            }
            return false;
        }

        private boolean isValidate18Idcard(String idcard) {
            String body = idcard.substring(0, 17);
            if (!isDigits(body)) {
                return false;
            }
            // Characters 6 to 13 hold the birth date as yyyyMMdd.
            if (!isValidDate(idcard.substring(6, 14))) {
                return false;
            }
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (body.charAt(i) - '0') * POWER[i];
            }
            char check = Character.toUpperCase(idcard.charAt(17));
            // The weighted sum mod 11 picks the expected check character. A sum of 189 gives 189 %
            // 11 = 2, so the 18th character must be X, and lowercase x also passes through
            // toUpperCase.
            return check == CHECK_CODE[sum % 11];
        }

        private boolean isValidate15Idcard(String idcard) {
            if (!isDigits(idcard)) {
                return false;
            }
            // 15位身份证出生年份为两位，均为19xx年
            return isValidDate("19" + idcard.substring(6, 12));
        }

        private boolean isDigits(String s) {
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                    return false;
                }
            }
            return true;
        }

        /**
         * yyyyMMdd 是否为有效且不晚于今天的日期
         */
        private boolean isValidDate(String yyyyMMdd) {
            // parseInt cannot fail here because both callers check that these characters are
            // digits first.
            int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
            int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
            int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
            if (month < 1 || month > 12 || day < 1) {
                return false;
            }
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(year, month - 1, 1);
            // getActualMaximum accounts for leap years, so 19000229 fails because February 1900
            // has 28 days.
            if (day > cal.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                return false;
            }
            cal.set(Calendar.DAY_OF_MONTH, day);
            // The birth date sits at midnight and is compared with the current moment, so today
            // passes and any later day fails.
            return !cal.after(Calendar.getInstance());
        }
    }
}
