/*
 * Version update response holding the server's parameter list plus the latest version, package
 * size and update log. Those three have setters, so they can be filled in after parsing. isGreater
 * is a standalone helper that compares two dotted version strings numerically.
 */
package com.rentato.qianbaocashloan.response;

import android.text.TextUtils;

import com.rentato.qianbaocashloan.domain.UpdateParamInfo;
import com.zl.mb.domain.BaseResponse;

import java.util.List;

/**
 * 版本更新返回（classCodes=ANDROID_CASH_VERSION）
 */
public class UpdateResponse extends BaseResponse {

    private List<UpdateParamInfo> ANDROID_CASH_VERSION; // 版本参数
    private String latest_version; // 最新版本
    /**
     * The byte count is kept as a string, so converting it for display is left to the caller.
     */
    private String size; // 安装包大小（字节）
    private String update_log; // 更新内容

    public List<UpdateParamInfo> getANDROID_CASH_VERSION() {
        return ANDROID_CASH_VERSION;
    }

    public String getLatest_version() {
        return latest_version;
    }

    public void setLatest_version(String latest_version) {
        this.latest_version = latest_version;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUpdate_log() {
        return update_log;
    }

    public void setUpdate_log(String update_log) {
        this.update_log = update_log;
    }

    /**
     * 比较点分版本号，逐段按数字比较，缺少的段按0计，如"1.2"等于"1.2.0"、"1.10"大于"1.9"。
     * a或b为空时返回false；orEqual为true时相等也返回true；含非数字段时抛出NumberFormatException。
     */
    public boolean isGreater(String a, String b, boolean orEqual) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return false;
        }
        String[] as = a.trim().split("\\.");
        String[] bs = b.trim().split("\\.");
        int len = Math.max(as.length, bs.length);
        // Example with a="2.0.1" and b="2.0": len is 3, the segments 2=2 and 0=0 match, then 1 is
        // compared with the padded 0 and the method returns true.
        for (int i = 0; i < len; i++) {
            int av = i < as.length ? Integer.parseInt(as[i].trim()) : 0;
            int bv = i < bs.length ? Integer.parseInt(bs[i].trim()) : 0;
            if (av != bv) {
                return av > bv;
            }
        }
        // When every segment is equal, only orEqual decides the result; for example,
        // isGreater("1.2", "1.2.0", false) is false.
        return orEqual;
    }
}
