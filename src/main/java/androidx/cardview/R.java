package androidx.cardview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int cardBackgroundColor = 2130968693;
        public static int cardCornerRadius = 2130968694;
        public static int cardElevation = 2130968695;
        public static int cardMaxElevation = 2130968696;
        public static int cardPreventCornerOverlap = 2130968697;
        public static int cardUseCompatPadding = 2130968698;
        public static int cardViewStyle = 2130968699;
        public static int contentPadding = 2130968759;
        public static int contentPaddingBottom = 2130968760;
        public static int contentPaddingLeft = 2130968761;
        public static int contentPaddingRight = 2130968762;
        public static int contentPaddingTop = 2130968763;

        private attr() {
        }
    }

    public static final class color {
        public static int cardview_dark_background = 2131099739;
        public static int cardview_light_background = 2131099740;
        public static int cardview_shadow_end_color = 2131099741;
        public static int cardview_shadow_start_color = 2131099742;

        private color() {
        }
    }

    public static final class dimen {
        public static int cardview_compat_inset_shadow = 2131165305;
        public static int cardview_default_elevation = 2131165306;
        public static int cardview_default_radius = 2131165307;

        private dimen() {
        }
    }

    public static final class style {
        public static int Base_CardView = 2131951627;
        public static int CardView = 2131951783;
        public static int CardView_Dark = 2131951784;
        public static int CardView_Light = 2131951785;

        private style() {
        }
    }

    public static final class styleable {
        public static int[] CardView;
        public static int CardView_android_minHeight = 1;
        public static int CardView_android_minWidth = 0;
        public static int CardView_cardBackgroundColor = 2;
        public static int CardView_cardCornerRadius = 3;
        public static int CardView_cardElevation = 4;
        public static int CardView_cardMaxElevation = 5;
        public static int CardView_cardPreventCornerOverlap = 6;
        public static int CardView_cardUseCompatPadding = 7;
        public static int CardView_contentPadding = 8;
        public static int CardView_contentPaddingBottom = 9;
        public static int CardView_contentPaddingLeft = 10;
        public static int CardView_contentPaddingRight = 11;
        public static int CardView_contentPaddingTop = 12;

        private styleable() {
        }

        static {
            int[] iArr = new int[13];
            iArr[0] = 16843071;
            iArr[1] = 16843072;
            iArr[2] = 2130968693;
            iArr[3] = 2130968694;
            iArr[4] = 2130968695;
            iArr[5] = 2130968696;
            iArr[6] = 2130968697;
            iArr[7] = 2130968698;
            iArr[8] = 2130968759;
            iArr[9] = 2130968760;
            iArr[10] = 2130968761;
            iArr[11] = 2130968762;
            iArr[12] = 2130968763;
            CardView = iArr;
        }
    }
}
