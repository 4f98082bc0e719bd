/*
 * Holds the inputs for PermissionManager.request, set once through the nested Builder. The builder
 * starts with an empty permission array and null messages. Calling build() with no setters
 * therefore gives options that PermissionManager treats as already granted, calling onGranted at
 * once.
 */
package com.rentato.qianbaocashloan.permission;

/**
 * 权限申请参数
 */
public class PermissionOptions {

    private final String[] permissions;
    private final boolean special;
    private final String rationalMessage;
    private final String deniedMessage;

    private PermissionOptions(Builder builder) {
        // The array is kept by reference from the builder, so later changes to the caller's array
        // show through getPermissions.
        permissions = builder.permissions;
        special = builder.special;
        rationalMessage = builder.rationalMessage;
        deniedMessage = builder.deniedMessage;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public boolean isSpecial() {
        return special;
    }

    /**
     * 需要向用户解释时（之前被拒绝过）在申请前显示；null 表示不显示
     */
    public String getRationalMessage() {
        return rationalMessage;
    }

    /**
     * 被拒绝时显示给用户；null 表示不显示
     */
    public String getDeniedMessage() {
        return deniedMessage;
    }

    public static class Builder {

        private String[] permissions = new String[0];
        private boolean special;
        private String rationalMessage;
        private String deniedMessage;

        /**
         * Varargs accepts separate names or a ready array. A second call replaces the earlier
         * value rather than adding to it.
         */
        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Builder setSpecial(boolean special) {
            this.special = special;
            return this;
        }

        public Builder setRationalMessage(String rationalMessage) {
            this.rationalMessage = rationalMessage;
            return this;
        }

        public Builder setDeniedMessage(String deniedMessage) {
            this.deniedMessage = deniedMessage;
            return this;
        }

        /**
         * Can be called more than once; each call creates new options from the builder's current
         * values.
         */
        public PermissionOptions build() {
            return new PermissionOptions(this);
        }
    }
}
