package com.evbetro.mobilebase;

public final class R {
    public static final class attr {
    }
    public static final class layout {
        public static int progress=0x7f020000;
    }
    public static final class style {
        public static int AppBaseTheme = 0x7f030000;
        public static int AppTheme = 0x7f030001;
        public static int dialog_fullscreen=0x7f030002;
    }
}
