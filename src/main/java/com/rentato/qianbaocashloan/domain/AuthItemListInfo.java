package com.rentato.qianbaocashloan.domain;

/**
 * 认证项信息
 */
public class AuthItemListInfo {

    private String authName; // 认证项名称
    private String authType; // 认证类型 01运营商 11京东 21芝麻分 31通讯录
    private String authStatus; // 认证状态 01未认证 02已认证

    public String getAuthName() {
        return authName;
    }

    public String getAuthType() {
        return authType;
    }

    public String getAuthStatus() {
        return authStatus;
    }
}
