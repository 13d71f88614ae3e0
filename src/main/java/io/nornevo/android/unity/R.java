package io.nornevo.android.unity;

public final class R {
    private R() {}

    public static final class string {
        public static int app_name;

        static {
            app_name = 2131886125;
        }

        private string() {}
    }

    public static final class layout {
        public static int activity_transparent;

        static {
            activity_transparent = 2131558429;
        }

        private layout() {}
    }

    public static final class style {
        public static int TransparentCompat;

        static {
            TransparentCompat = 2131952011;
        }

        private style() {}
    }
}
