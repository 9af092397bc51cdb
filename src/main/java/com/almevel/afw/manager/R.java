package com.almevel.afw.manager;

public final class R {

    public static final class drawable {
        public static final int ic_launcher = 2131165295;

        private drawable() {
        }
    }

    public static final class string {
        public static final int addon_manager_remote_exception = 2131558428;
        public static final int app_name = 2131558429;

        private string() {
        }
    }

    private R() {
    }

    public static final class style {
        public static final int AppBaseTheme = 2131623944;
        public static final int AppTheme = 2131623945;

        private style() {
        }
    }
}
