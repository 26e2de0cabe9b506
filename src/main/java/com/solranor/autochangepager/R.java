package com.solranor.autochangepager;

public final class R {
    public static final class animator {
        public static final int scale_with_alpha=0x7f060000;
    }
    public static final class attr {
        public static final int ci_animator=0x7f0100b6;
        public static final int ci_animator_reverse=0x7f0100b7;
        public static final int ci_background=0x7f0100bd;
        public static final int ci_drawable=0x7f0100b8;
        public static final int ci_drawable_unselected=0x7f0100b9;
        public static final int ci_gravity=0x7f0100bb;
        public static final int ci_height=0x7f0100b4;
        public static final int ci_margin=0x7f0100b5;
        public static final int ci_mode=0x7f0100bf;
        public static final int ci_orientation=0x7f0100ba;
        public static final int ci_radius=0x7f0100bc;
        public static final int ci_selected_background=0x7f0100be;
        public static final int ci_width=0x7f0100b3;
    }
    public static final class drawable {
        public static final int selected=0x7f020194;
        public static final int unselected=0x7f02021c;
        public static final int white_radius=0x7f020220;
    }
    public static final class id {
        public static final int auto_page=0x7f0e00e8;
        public static final int bottom=0x7f0e001d;
        public static final int center=0x7f0e001e;
        public static final int center_horizontal=0x7f0e001f;
        public static final int center_vertical=0x7f0e0020;
        public static final int clip_horizontal=0x7f0e0021;
        public static final int clip_vertical=0x7f0e0022;
        public static final int end=0x7f0e0023;
        public static final int fill=0x7f0e0024;
        public static final int fill_horizontal=0x7f0e0025;
        public static final int fill_vertical=0x7f0e0026;
        public static final int horizontal=0x7f0e001b;
        public static final int indicator=0x7f0e00aa;
        public static final int inside=0x7f0e002b;
        public static final int iv_auto_page=0x7f0e00ed;
        public static final int left=0x7f0e0027;
        public static final int outside=0x7f0e002c;
        public static final int right=0x7f0e0028;
        public static final int solo=0x7f0e002d;
        public static final int start=0x7f0e0029;
        public static final int top=0x7f0e002a;
        public static final int vertical=0x7f0e001c;
    }
    public static final class layout {
        public static final int item_auto_pager_group=0x7f040044;
        public static final int item_header=0x7f04004b;
    }
    public static final class string {
        public static final int app_name=0x7f090016;
    }
    public static final class styleable {
        public static final int[] CircleIndicator = {
            0x7f0100b3, 0x7f0100b4, 0x7f0100b5, 0x7f0100b6,
            0x7f0100b7, 0x7f0100b8, 0x7f0100b9, 0x7f0100ba,
            0x7f0100bb, 0x7f0100bc, 0x7f0100bd, 0x7f0100be,
            0x7f0100bf
        };
        public static final int CircleIndicator_ci_width = 0;
        public static final int CircleIndicator_ci_height = 1;
        public static final int CircleIndicator_ci_margin = 2;
        public static final int CircleIndicator_ci_animator = 3;
        public static final int CircleIndicator_ci_animator_reverse = 4;
        public static final int CircleIndicator_ci_drawable = 5;
        public static final int CircleIndicator_ci_drawable_unselected = 6;
        public static final int CircleIndicator_ci_orientation = 7;
        public static final int CircleIndicator_ci_gravity = 8;
        public static final int CircleIndicator_ci_radius = 9;
        public static final int CircleIndicator_ci_background = 10;
        public static final int CircleIndicator_ci_selected_background = 11;
        public static final int CircleIndicator_ci_mode = 12;
    }
}
