/*
 * Holds a user's profile as strings: identifiers, mobile number, avatar, name, ID number, score,
 * transaction-password state and an account total. It extends BaseResponse, so it also carries
 * that class's fields, and it is Serializable. Two fields start at "0" instead of null.
 */
package com.rentato.qianbaocashloan.domain;

import com.zl.mb.domain.BaseResponse;

import java.io.Serializable;

/**
 * 用户相关信息
 */
public class UserInfo extends BaseResponse implements Serializable {

    /**
     * Keep this at 1L while older serialized UserInfo objects must still load, because a different
     * UID makes them fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String userNo;
    private String alias;
    private String personNo;
    private String sourceOrganizationNo;
    private String mobile; // 手机号
    private String face; // 用户头像
    private String personName; // 姓名
    private String certNo; // 身份证号
    private String score; // 评分
    /**
     * Starts at "0", so a new object reads as not set until setBusinessPwd is called. The setter
     * accepts any string, including null.
     */
    private String businessPwd = "0"; // 交易密码设置状态 1已设置，0未设置
    /**
     * Also defaults to "0", so getAccountTotal returns "0" rather than null before it is set. The
     * value stays text and must be parsed before any arithmetic.
     */
    private String accountTotal="0";

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPersonNo() {
        return personNo;
    }

    public void setPersonNo(String personNo) {
        this.personNo = personNo;
    }

    public String getSourceOrganizationNo() {
        return sourceOrganizationNo;
    }

    public void setSourceOrganizationNo(String sourceOrganizationNo) {
        this.sourceOrganizationNo = sourceOrganizationNo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getCertNo() {
        return certNo;
    }

    public void setCertNo(String certNo) {
        this.certNo = certNo;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getBusinessPwd() {
        return businessPwd;
    }

    public void setBusinessPwd(String businessPwd) {
        this.businessPwd = businessPwd;
    }

    public String getAccountTotal() {
        return accountTotal;
    }

    public void setAccountTotal(String accountTotal) {
        this.accountTotal = accountTotal;
    }

    public String getUserNo() {
        return userNo;
    }

    public void setUserNo(String userNo) {
        this.userNo = userNo;
    }
}
