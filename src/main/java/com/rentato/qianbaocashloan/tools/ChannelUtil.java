/*
 * Reads the channel name from the application's manifest meta-data and returns the caller's
 * default when that entry is absent or empty, or when the package lookup fails.
 */
package com.rentato.qianbaocashloan.tools;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：取 manifest 中 application 的 meta-data "UMENG_CHANNEL"
 */
public class ChannelUtil {

    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    public static String getChannel(Context context, String defaultChannel) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                Object channel = ai.metaData.get(CHANNEL_KEY);
                // Any meta-data type is accepted through toString, so a numeric channel value such
                // as 1001 comes back as "1001".
                if (channel != null && channel.toString().length() > 0) {
                    return channel.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultChannel;
    }
}
