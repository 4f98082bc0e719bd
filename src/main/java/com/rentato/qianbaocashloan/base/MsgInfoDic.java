/*
 * Holds the read-status codes used by messages as fields of a lazily created singleton, so callers
 * read them as Status.getInstance().READED and so on.
 */
package com.rentato.qianbaocashloan.base;

/**
 * 消息字典
 */
public class MsgInfoDic {

    /**
     * 消息读取状态
     */
    public static class Status {

        private static Status instance;

        /** 已读 */
        public final String READED = "1";
        /** 未读 */
        public final String UNREAD = "0";
        /** 已删除 */
        public final String DELETE = "2";

        private Status() {
        }

        public static synchronized Status getInstance() {
            if (instance == null) {
                instance = new Status();
            }
            return instance;
        }
    }
}
