/*
 * Shared user-facing text, here the prompt shown when the network fails.
 */
package com.zl.mb.comm;

/**
 * 公共提示信息
 */
public class GlobalMsg {
    public static final String M0001 = "网络连接失败，请稍后再试";
}
