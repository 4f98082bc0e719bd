/*
 * Response listing verification groups. Each group is an AuthItemListResp holding a group name and
 * its items.
 */
package com.rentato.qianbaocashloan.response;

import com.zl.mb.domain.BaseResponse;

import java.util.List;

/**
 * 认证项分组列表返回（认证中心 URL011、钱包分提升 URL012）
 */
public class AuthItemGroupsResp extends BaseResponse {

    private List<AuthItemListResp> authGroupList; // 认证分组

    public List<AuthItemListResp> getAuthGroupList() {
        return authGroupList;
    }
}
