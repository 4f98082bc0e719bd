/*
 * Response whose only field is the address of the credit authorization page to load.
 */
package com.rentato.qianbaocashloan.response;

import com.zl.mb.domain.BaseResponse;

/**
 * 芝麻信用授权地址返回（URL011_3）
 */
public class ZmxyAuthUrlResp extends BaseResponse {

    private String url; // 芝麻信用授权页面地址

    public String getUrl() {
        return url;
    }
}
