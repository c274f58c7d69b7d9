/*
 * Holds int identifiers in nested string, style and layout holder classes, each with a private
 * constructor so none can be instantiated; callers read the static fields directly.
 */
package com.cyrarix.sdk;

public final class AppResources {

    private AppResources() {
    }

    public static final class string {

        public static int dpi_qualifier = 2131624017;
        public static int size_qualifier = 2131624037;
        public static int screen_width_class = 2131624035;

        private string() {
        }
    }

    public static final class style {
        public static int PermissionActivityTheme = 2131689654;

        private style() {
        }

    }

    public static final class layout {
        public static int pemission_activity = 2131427389;
        public static int pemss_activity = 2131427390;

        private layout() {
        }
    }
}
