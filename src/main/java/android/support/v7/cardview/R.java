package android.support.v7.cardview;

public final class R {

    public static final class color {

        public static final int cardview_dark_background = 0x7f0e0013;
        public static final int cardview_light_background = 0x7f0e0014;
        public static final int cardview_shadow_end_color = 0x7f0e0015;
        public static final int cardview_shadow_start_color = 0x7f0e0016;

    }

    public static final class dimen {
    	
    	public static final int cardview_compat_inset_shadow = 0x7f0a0062;
        public static final int cardview_default_elevation = 0x7f0a0063;
        public static final int cardview_default_radius = 0x7f0a0064;
    }

    public static final class style {
        public static final int Base_CardView = 0x7f0b00a5;
        public static final int CardView = 0x7f0b008a;
        public static final int CardView_Dark = 0x7f0b00cf;
        public static final int CardView_Light = 0x7f0b00d0;
    }

    public static final class styleable {
        public static final int[] CardView = {
                16843071, 16843072, 2130772153, 2130772154, 2130772155,
                2130772156, 2130772157, 2130772158, 2130772159,
                2130772160, 2130772161, 2130772162, 2130772163
        };

        public static final int CardView_android_minWidth = 0;
        public static final int CardView_android_minHeight = 1;
        public static final int CardView_cardBackgroundColor = 2;
        public static final int CardView_cardCornerRadius = 3;
        public static final int CardView_cardElevation = 4;
        public static final int CardView_cardMaxElevation = 5;
        public static final int CardView_cardUseCompatPadding = 6;
        public static final int CardView_cardPreventCornerOverlap = 7;
        public static final int CardView_contentPadding = 8;
        public static final int CardView_contentPaddingLeft = 9;
        public static final int CardView_contentPaddingRight = 10;
        public static final int CardView_contentPaddingTop = 11;
        public static final int CardView_contentPaddingBottom = 12;
    }
}
