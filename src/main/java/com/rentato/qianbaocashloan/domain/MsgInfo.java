/*
 * One user message. Every field is read-only except readStatus, which can be changed in place; how
 * content is used depends on contentType.
 */
package com.rentato.qianbaocashloan.domain;

/**
 * 消息信息
 */
public class MsgInfo {

    private String messageNo; // 消息编号
    private String type; // 消息类型
    private String title; // 标题
    private String content; // 内容（内容类型02时为网址）
    private String contentType; // 内容类型 01文字 02网址 03应用
    /**
     * Kept as a raw string, so parsing it as a time is up to the reader.
     */
    private String effectiveTime; // 生效时间 yyyyMMddHHmm...
    private String readStatus; // 阅读状态 见MsgInfoDic.Status

    public String getMessageNo() {
        return messageNo;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getContentType() {
        return contentType;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public String getReadStatus() {
        return readStatus;
    }

    /**
     * The only mutator. It changes this object alone and sends nothing to the server.
     */
    public void setReadStatus(String readStatus) {
        this.readStatus = readStatus;
    }
}
