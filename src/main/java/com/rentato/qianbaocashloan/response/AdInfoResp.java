/*
 * Response whose only own field is the ad position; its entries come from AdInfo.getContentList().
 */
package com.rentato.qianbaocashloan.response;

import com.rentato.qianbaocashloan.domain.AdInfo;
import com.zl.mb.domain.BaseResponse;

/**
 * 广告位信息返回
 */
public class AdInfoResp extends BaseResponse {

    private AdInfo positionInfo; // 广告位信息

    public AdInfo getPositionInfo() {
        return positionInfo;
    }
}
