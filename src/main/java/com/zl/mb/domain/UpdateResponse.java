/*
 * Response to an update check: the nested Version holds, for both the APK and the web resource
 * package, a version string, download path, size and force flag, all as strings. There are only
 * getters, so the fields are filled by something that sets fields directly, such as Gson's
 * reflection; version is null when the response has no such object.
 */
package com.zl.mb.domain;

import java.io.Serializable;

/**
 * 版本更新返回：APK 或 web 资源包
 */
public class UpdateResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;

    private Version version;

    public Version getVersion() {
        return version;
    }

    /**
     * Static and Serializable so it can be serialized as part of the enclosing response.
     */
    public static class Version implements Serializable {
        private static final long serialVersionUID = 1L;

        private String apkVersion;
        private String apkPath;
        private String apkSize;
        private String apkForce;
        private String webVersion;
        private String webPath;
        private String webSize;
        private String webForce;

        public String getApkVersion() {
            return apkVersion;
        }

        public String getApkPath() {
            return apkPath;
        }

        public String getApkSize() {
            return apkSize;
        }

        public String getApkForce() {
            return apkForce;
        }

        public String getWebVersion() {
            return webVersion;
        }

        public String getWebPath() {
            return webPath;
        }

        public String getWebSize() {
            return webSize;
        }

        public String getWebForce() {
            return webForce;
        }
    }
}
