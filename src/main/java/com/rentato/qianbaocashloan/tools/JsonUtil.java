package com.rentato.qianbaocashloan.tools;

import com.google.gson.Gson;

/**
 * JSON 工具（gson）
 */
public class JsonUtil {

    public static String toJson(Object obj) {
        return new Gson().toJson(obj);
    }
}
