package com.rentato.qianbaocashloan.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.zl.mb.tools.crypt.CryptTool;
import com.zl.mb.tools.log.LogTool;

import java.util.UUID;

/**
 * 收集设备参数信息
 */
public class CollectDeviceInfo {

    /**
     * Tag for every log line below; it is the class's simple name.
     */
    private static String TAG = CollectDeviceInfo.class.getSimpleName();
    private Context context;

    /**
     * 保存上下文
     *
     * @param context
     */
    public CollectDeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * 获得设备硬件标识并存入公共信息
     */
    public void getDeviceInfo() {
        // 取得相关系统服务
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // #IMEI
        String ANDROID_IMEI = tm.getDeviceId();
        LogTool.i(TAG, "IMEI：" + ANDROID_IMEI);

        // 手机型号
        String MODEL = android.os.Build.MODEL;
        LogTool.i(TAG, "手机型号：" + MODEL);

        // 系统版本
        String RELEASE = android.os.Build.VERSION.RELEASE;
        LogTool.i(TAG, "系统版本：" + RELEASE);

        // API版本
        int SDK_INT = android.os.Build.VERSION.SDK_INT;
        LogTool.i(TAG, "API版本：" + SDK_INT);

        // 手机品牌
        String BRAND = android.os.Build.BRAND;
        LogTool.i(TAG, "手机品牌：" + BRAND);

        // 手机号码，有的可得，有的不可得
        String MOBILE = tm.getLine1Number();
        LogTool.i(TAG, "手机号码：" + MOBILE);

        // 运营商
        String SIM_OPERATOR = tm.getSimOperatorName();
        LogTool.i(TAG, "运营商：" + SIM_OPERATOR);

        // ANDROID_ID
        String ANDROID_ID = "" + android.provider.Settings.Secure.getString(
                context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        // The "" + prefix turns a null ANDROID_ID into the text "null", so it is never null and
        // hashCode below cannot throw.
        LogTool.i(TAG, "ANDROID_ID：" + ANDROID_ID);

        // 获取UUID
        String UUID;
        // Without an IMEI, the UUID comes from the ANDROID_ID and MODEL+RELEASE hashes alone and
        // the word "IMEI" is stored, so neither CommInfo field is left null.
        if (ANDROID_IMEI == null) {
            UUID = new UUID(ANDROID_ID.hashCode(),
                    (MODEL + RELEASE).hashCode() & 0xffffffffL).toString();
            ANDROID_IMEI = "IMEI";
        } else {
            // High 64 bits come from the ANDROID_ID hash. Low bits are the IMEI hash shifted left
            // 32, OR'd with the MODEL+RELEASE hash taken unsigned into the low 32 bits. For
            // example, hashes 1 and 2 give 0x0000000100000002. The same device gives the same UUID
            // on every run.
            UUID = new UUID(ANDROID_ID.hashCode(),
                    ((long) tm.getDeviceId().hashCode() << 32)
                            | (MODEL + RELEASE)
                            .hashCode() & 0xffffffffL).toString();
        }
        LogTool.i(TAG, "UUID：" + UUID);

        // These must be stored before setTerminalType runs, because it reads BRAND, MODEL and
        // RELEASE back from CommInfo.
        CommInfo.getInstance().setANDROID_IMEI(ANDROID_IMEI);
        CommInfo.getInstance().setMODEL(MODEL);
        CommInfo.getInstance().setRELEASE(RELEASE);
        CommInfo.getInstance().setSDK_INT(SDK_INT);
        CommInfo.getInstance().setBRAND(BRAND);
        CommInfo.getInstance().setMOBILE(MOBILE);
        CommInfo.getInstance().setSIM_OPERATOR(SIM_OPERATOR);
        CommInfo.getInstance().setANDROID_ID(ANDROID_ID);
        CommInfo.getInstance().setUUID(UUID);

        // The alias is the MD5 of package name + UUID. If hashing throws, the alias keeps its
        // previous value and collection still continues.
        try {
            CommInfo.getInstance().setJPUSH_ALIAS(
                    CryptTool.MD5.toMd5(context.getPackageName() + UUID));
            LogTool.i(TAG,
                    "极光推送alias：" + CryptTool.MD5.toMd5(context.getPackageName() + UUID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both calls depend on the fields just stored above.
        setVersion();
        setTerminalType();

    }

    /**
     * 获得并保存APP版本号
     */
    private void setVersion() {
        String VERSION;
        // If the package lookup throws, VERSION in CommInfo is left unchanged.
        try {
            // 获得包管理器
            PackageManager manager = context.getPackageManager();
            // 获得包信息
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),
                    0);
            VERSION = info.versionName;
            LogTool.i(TAG, "APP版本号：" + VERSION);
            CommInfo.getInstance().setVERSION(VERSION);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置APP手机基本信息
     */
    private void setTerminalType() {
        String BRAND = CommInfo.getInstance().getBRAND(); // 手机品牌
        String MODEL = CommInfo.getInstance().getMODEL(); // 手机型号
        String RELEASE = CommInfo.getInstance().getRELEASE(); // 系统版本

        // The result is comma-separated: "android,<brand>,<model>,<release>". A part that is null
        // appears as the text "null".
        String TERMINALTYPE = "android," + BRAND + "," + MODEL + "," + RELEASE;
        CommInfo.getInstance().setTERMINALTYPE(TERMINALTYPE);

        LogTool.i(TAG, "APP基本信息：" + TERMINALTYPE);
    }
}
