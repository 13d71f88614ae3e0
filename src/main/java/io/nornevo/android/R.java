package io.nornevo.android;

public final class R {

    private R() {}

    public static final class drawable {
        private drawable() {}

        public static int ninepatch = 2131231343;
        public static int ninepatch_borders = 2131231344;
        public static int reload = 2131231380;
        public static int close = 2131230887;
        public static int close_notif = 2131230888;
        public static int logo = 2131231077;
        public static int grip_vertical = 2131231022;
        public static int grip_horizontal = 2131231021;
        public static int round_corners = 2131231389;
        public static int customborder = 2131230909;
        public static int inset_customborder = 2131231075;
    }

    public static final class id {
        private id() {}

        public static int textViewError = 2131362777;
        public static int escs_progressWebView = 2131362083;
        public static int escs_webView_grip_root = 2131362088;
        public static int escs_webView_grip_horizontal = 2131362087;
        public static int escs_webView_grip_vertical = 2131362089;
        public static int escs_webView_closeButton = 2131362085;
        public static int escs_webView_reloadButton = 2131362090;
        public static int escs_webview_error = 2131362093;
        public static int escs_webView_reloadErrorButton = 2131362091;
        public static int escs_webView_container = 2131362086;
        public static int escs_webview = 2131362092;
        public static int escs_notification = 2131362078;
        public static int escs_notification_text = 2131362080;
        public static int escs_button = 2131362077;
        public static int escs_root_button = 2131362084;
        public static int escs_notifications = 2131362081;
        public static int escs_notification_close_btn = 2131362079;
        public static int escs_notifications_root = 2131362082;
    }

    public static final class layout {
        private layout() {}

        public static int escs_webview_landscape = 2131558468;
        public static int escs_webview_portrait = 2131558469;
        public static int escs_webview_grip = 2131558467;
        public static int escs_notifications = 2131558466;
        public static int escs_notification = 2131558465;
        public static int escs_button = 2131558464;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131886125;
    }

}
