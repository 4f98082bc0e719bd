/*
 * Holds device, app and loan-catalogue values in one shared object that callers reach through
 * getInstance. CollectDeviceInfo.getDeviceInfo fills the device fields, the app version and the
 * terminal string, and each setter keeps the reference it is given. Until its setter runs, each
 * getter returns the field's default.
 */
package com.rentato.qianbaocashloan.base;

import com.rentato.qianbaocashloan.domain.BankInfo;
import com.rentato.qianbaocashloan.domain.LoanInfoDic;
import com.rentato.qianbaocashloan.domain.LoanParameterInfoDic;

import java.util.List;

/**
 * 存储公共信息
 */
public class CommInfo {

    /**
     * Public and mutable: whatever is assigned here is what getInstance returns from then on, and
     * assigning null makes the next call build a fresh, empty instance.
     */
    public static CommInfo commInfo = null;
    /**
     * 当前页面块
     */
    public static final String MAIN_SCREEN = "MainScreen";

    /**
     * Starts as an empty string, while every other String field starts as null and SDK_INT as 0.
     * getDeviceInfo replaces it with the device ID or the word IMEI.
     */
    private String ANDROID_IMEI = ""; // #IMEI
    private String MODEL; // 设备型号
    private String RELEASE; // 系统版本
    private int SDK_INT; // API版本
    private String BRAND; // 设备品牌
    private String MOBILE;
    private String SIM_OPERATOR;
    private String ANDROID_ID;
    private String UUID;
    private String VERSION; // 版本号
    private String JPUSH_ALIAS; // 极光推送别名
    private List<LoanInfoDic> productList;
    private List<LoanParameterInfoDic> parameterList;
    private List<BankInfo> supportBankList;
    private String TERMINALTYPE;

    private CommInfo() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * values set by one caller are seen by all others.
     */
    public static CommInfo getInstance() {
        if (null == commInfo) {
            commInfo = new CommInfo();
        }
        return commInfo;
    }

    public String getANDROID_IMEI() {
        return ANDROID_IMEI;
    }

    public void setANDROID_IMEI(String aNDROID_IMEI) {
        ANDROID_IMEI = aNDROID_IMEI;
    }

    public String getMODEL() {
        return MODEL;
    }

    public void setMODEL(String mODEL) {
        MODEL = mODEL;
    }

    public String getRELEASE() {
        return RELEASE;
    }

    public void setRELEASE(String rELEASE) {
        RELEASE = rELEASE;
    }

    public int getSDK_INT() {
        return SDK_INT;
    }

    public void setSDK_INT(int sDK_INT) {
        SDK_INT = sDK_INT;
    }

    public String getBRAND() {
        return BRAND;
    }

    public void setBRAND(String bRAND) {
        BRAND = bRAND;
    }

    public String getMOBILE() {
        return MOBILE;
    }

    public void setMOBILE(String mOBILE) {
        MOBILE = mOBILE;
    }

    public String getSIM_OPERATOR() {
        return SIM_OPERATOR;
    }

    public void setSIM_OPERATOR(String sIM_OPERATOR) {
        SIM_OPERATOR = sIM_OPERATOR;
    }

    public String getANDROID_ID() {
        return ANDROID_ID;
    }

    public void setANDROID_ID(String aNDROID_ID) {
        ANDROID_ID = aNDROID_ID;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String uUID) {
        UUID = uUID;
    }

    public String getVERSION() {
        return VERSION;
    }

    public void setVERSION(String vERSION) {
        VERSION = vERSION;
    }

    public String getJPUSH_ALIAS() {
        return JPUSH_ALIAS;
    }

    public void setJPUSH_ALIAS(String jPUSH_ALIAS) {
        this.JPUSH_ALIAS = jPUSH_ALIAS;
    }

    public List<LoanInfoDic> getProductList() {
        return productList;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through getProductList.
     */
    public void setProductList(List<LoanInfoDic> productList) {
        this.productList = productList;
    }

    public List<LoanParameterInfoDic> getParameterList() {
        return parameterList;
    }

    public void setParameterList(List<LoanParameterInfoDic> parameterList) {
        this.parameterList = parameterList;
    }

    public List<BankInfo> getSupportBankList() {
        return supportBankList;
    }

    public void setSupportBankList(List<BankInfo> supportBankList) {
        this.supportBankList = supportBankList;
    }

    /**
     * CollectDeviceInfo.setTerminalType builds this from this object's BRAND, MODEL and RELEASE,
     * so it is correct only after those three setters have run. For example, brand X, model Y100
     * and release 9 give android,X,Y100,9.
     */
    public String getTERMINALTYPE() {
        return TERMINALTYPE;
    }

    public void setTERMINALTYPE(String tERMINALTYPE) {
        TERMINALTYPE = tERMINALTYPE;
    }
}
