package com.almevel.afw.manager;

public final class R {
    private R() {
        // This should not be instantiated.
    }

    public static final class drawable {
        private drawable() {
            // This should not be instantiated.
        }

        public static final int ic_launcher = 0x7f07006f;
    }

    public static final class string {
        private string() {
            // This should not be instantiated.
        }

        public static final int app_name = 0x7f0d001d;

        public static final int addon_manager_remote_exception = 0x7f0d001c;
    }

    public static final class style {
        private style() {
            // This should not be instantiated.
        }

        public static final int AppBaseTheme = 0x7f0e0008;

        public static final int AppTheme = 0x7f0e0009;
    }
}
