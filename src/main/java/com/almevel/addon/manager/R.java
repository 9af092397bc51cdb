package com.almevel.addon.manager;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}
        public static final int ic_launcher         = 0x7f07006f;
    }

    public static final class string {
    		public static final int app_name                    = 0x7f0d001d;
        public static final int addon_manager_remote_exception = 0x7f0d001c;
		public static final int steps_prov_error_prov_wifi_activate = 0x7f0d007b;
        private string() {}
    }
}
