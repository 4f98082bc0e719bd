package com.rentato.qianbaocashloan.response;

import com.zl.mb.domain.BaseResponse;

/**
 * 登录返回
 */
public class LoginResp extends BaseResponse {
}
