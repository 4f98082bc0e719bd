/*
 * Gives today's date as a year-month-day string in the device's default time zone.
 */
package com.rentato.qianbaocashloan.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * 当前日期，如 "2016-09-01"
     */
    public static String getSimpleCurrentDate1() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
