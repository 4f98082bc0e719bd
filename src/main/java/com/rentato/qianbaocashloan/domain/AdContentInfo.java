/*
 * Holds one ad entry with getters only. How content is read depends on linkType; for example, type
 * 04 makes it a web address.
 */
package com.rentato.qianbaocashloan.domain;

/**
 * 广告内容信息
 */
public class AdContentInfo {

    private String contentName; // 内容名称
    private String imageUrl; // 图片地址
    private String linkType; // 链接类型 04:网页
    private String content; // 内容（链接类型04时为网址）

    public String getContentName() {
        return contentName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getContent() {
        return content;
    }
}
