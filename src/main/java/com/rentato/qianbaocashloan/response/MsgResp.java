/*
 * One page of user messages, wrapped in result. lastPage tells a paging list whether another page
 * can be requested.
 */
package com.rentato.qianbaocashloan.response;

import com.rentato.qianbaocashloan.domain.MsgInfo;
import com.zl.mb.domain.BaseResponse;

import java.util.List;

/**
 * 用户消息返回（分页）
 */
public class MsgResp extends BaseResponse {

    private MsgResult result; // 当前页

    public MsgResult getResult() {
        return result;
    }

    /**
     * 一页消息
     */
    public static class MsgResult {

        private List<MsgInfo> items; // 消息集合
        /**
         * If this is never set, it keeps the Java default of false.
         */
        private boolean lastPage; // 是否是最后一页

        public List<MsgInfo> getItems() {
            return items;
        }

        public boolean isLastPage() {
            return lastPage;
        }
    }
}
