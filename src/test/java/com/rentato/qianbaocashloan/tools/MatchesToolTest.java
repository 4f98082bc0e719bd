/*
 * Fixes the input rules in MatchesTool for mobile numbers, login passwords and trade passwords,
 * each with accepted and refused examples.
 */
package com.rentato.qianbaocashloan.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatchesToolTest {

    @Test
    public void mobileNumbers() {
        // Eleven digits starting with 13 pass. A second digit of 2 fails, and so do ten or twelve
        // digits.
        assertTrue(MatchesTool.isMobile("13812345678"));
        assertFalse(MatchesTool.isMobile("12812345678"));
        assertFalse(MatchesTool.isMobile("1381234567"));
        assertFalse(MatchesTool.isMobile("138123456789"));
    }

    @Test
    public void loginPasswordMixesLettersAndDigitsInSixToTwelve() {
        // Six to twelve characters are required, with both letters and digits and nothing else.
        // Thirteen characters, a symbol or null return false.
        assertTrue(MatchesTool.isLoginPassword("abc123"));
        assertFalse(MatchesTool.isLoginPassword("123456"));
        assertFalse(MatchesTool.isLoginPassword("abcdef"));
        assertFalse(MatchesTool.isLoginPassword("ab12"));
        assertFalse(MatchesTool.isLoginPassword("abc123abc1234"));
        assertFalse(MatchesTool.isLoginPassword("abc12!"));
        assertFalse(MatchesTool.isLoginPassword(null));
    }

    @Test
    public void tradePasswordIsSixDigitsNeitherRepeatedNorAscending() {
        // A descending run like 654321 passes; only equal digits and ascending runs are refused,
        // besides wrong length, letters and the empty string.
        assertTrue(MatchesTool.isPayPassword("135790"));
        assertTrue(MatchesTool.isPayPassword("654321"));
        assertFalse(MatchesTool.isPayPassword("111111"));
        assertFalse(MatchesTool.isPayPassword("123456"));
        assertFalse(MatchesTool.isPayPassword("13579"));
        assertFalse(MatchesTool.isPayPassword("13579a"));
        assertFalse(MatchesTool.isPayPassword(""));
    }
}
