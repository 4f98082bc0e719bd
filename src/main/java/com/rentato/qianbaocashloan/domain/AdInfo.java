/*
 * Wraps the ad entries of one ad position. The list stays null until something sets it.
 */
package com.rentato.qianbaocashloan.domain;

import java.util.List;

/**
 * 广告位信息
 */
public class AdInfo {

    private List<AdContentInfo> contentList; // 广告内容列表

    public List<AdContentInfo> getContentList() {
        return contentList;
    }
}
