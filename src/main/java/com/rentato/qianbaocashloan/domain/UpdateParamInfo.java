package com.rentato.qianbaocashloan.domain;

/**
 * 版本更新参数 force_update_version latest_version size
 */
public class UpdateParamInfo {

    private String code; // 参数代码
    private String value; // 参数值

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
