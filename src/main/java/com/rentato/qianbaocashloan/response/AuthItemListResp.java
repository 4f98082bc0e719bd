/*
 * Extends BaseResponse even when used as a list element inside AuthItemGroupsResp, so each group
 * also carries the common response fields. pname and authItemList describe the group, and
 * processCode is carried beside them.
 */
package com.rentato.qianbaocashloan.response;

import com.rentato.qianbaocashloan.domain.AuthItemListInfo;
import com.zl.mb.domain.BaseResponse;

import java.util.List;

/**
 * 认证项列表返回（认证分组，以及认证过程的流程码）
 */
public class AuthItemListResp extends BaseResponse {

    private String pname; // 分组名称，如"必选认证"
    private List<AuthItemListInfo> authItemList; // 分组内的认证项
    private String processCode; // 认证流程码

    public String getPname() {
        return pname;
    }

    public List<AuthItemListInfo> getAuthItemList() {
        return authItemList;
    }

    public String getProcessCode() {
        return processCode;
    }
}
