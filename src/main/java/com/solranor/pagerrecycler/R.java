package com.solranor.pagerrecycler;

public final class R {
    public static final class anim {
        public static final int amin_load = 2131034122;
    }
    public static final class animator {
        public static final int scale_with_alpha = 2131099648;
    }
    public static final class attr {
        public static final int ci_animator = 2130772150;
        public static final int ci_animator_reverse = 2130772151;
        public static final int ci_background = 2130772157;
        public static final int ci_drawable = 2130772152;
        public static final int ci_drawable_unselected = 2130772153;
        public static final int ci_gravity = 2130772155;
        public static final int ci_height = 2130772148;
        public static final int ci_margin = 2130772149;
        public static final int ci_mode = 2130772159;
        public static final int ci_orientation = 2130772154;
        public static final int ci_radius = 2130772156;
        public static final int ci_selected_background = 2130772158;
        public static final int ci_width = 2130772147;
        public static final int layoutManager = 2130772227;
        public static final int reverseLayout = 2130772229;
        public static final int spanCount = 2130772228;
        public static final int stackFromEnd = 2130772230;
    }
    public static final class dimen {
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131361897;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131361898;
        public static final int item_touch_helper_swipe_escape_velocity = 2131361899;
    }
    public static final class drawable {
        public static final int free_bow = 2130837852;
        public static final int oval = 2130837888;
        public static final int selected = 2130837908;
        public static final int unselected = 2130838044;
        public static final int white_radius = 2130838048;
    }
    public static final class id {
        public static final int auto_page = 2131624168;
        public static final int bottom = 2131623965;
        public static final int center = 2131623966;
        public static final int center_horizontal = 2131623967;
        public static final int center_vertical = 2131623968;
        public static final int clip_horizontal = 2131623969;
        public static final int clip_vertical = 2131623970;
        public static final int end = 2131623971;
        public static final int fill = 2131623972;
        public static final int fill_horizontal = 2131623973;
        public static final int fill_vertical = 2131623974;
        public static final int horizontal = 2131623963;
        public static final int indicator = 2131624106;
        public static final int inside = 2131623979;
        public static final int item_touch_helper_previous_elevation = 2131623941;
        public static final int iv_auto_page = 2131624173;
        public static final int iv_progress = 2131624172;
        public static final int left = 2131623975;
        public static final int outside = 2131623980;
        public static final int right = 2131623976;
        public static final int solo = 2131623981;
        public static final int start = 2131623977;
        public static final int top = 2131623978;
        public static final int vertical = 2131623964;
    }
    public static final class layout {
        public static final int item_auto_pager_group = 2130968644;
        public static final int item_head_horizontal = 2130968649;
        public static final int item_head_vertical = 2130968650;
        public static final int item_header = 2130968651;
    }
    public static final class mipmap {
        public static final int arch_00 = 2130903040;
        public static final int arch_01 = 2130903041;
        public static final int arch_02 = 2130903042;
        public static final int arch_03 = 2130903043;
        public static final int arch_04 = 2130903044;
        public static final int arch_05 = 2130903045;
        public static final int arch_06 = 2130903046;
        public static final int arch_07 = 2130903047;
        public static final int arch_08 = 2130903048;
        public static final int arch_09 = 2130903049;
        public static final int arch_10 = 2130903050;
        public static final int arch_11 = 2130903051;
        public static final int arch_12 = 2130903052;
        public static final int arch_13 = 2130903053;
        public static final int arch_14 = 2130903054;
        public static final int arch_15 = 2130903055;
        public static final int arch_16 = 2130903056;
        public static final int arch_17 = 2130903057;
        public static final int arch_18 = 2130903058;
        public static final int arch_19 = 2130903059;
        public static final int arch_20 = 2130903060;
        public static final int arch_21 = 2130903061;
        public static final int arch_22 = 2130903062;
        public static final int arch_23 = 2130903063;
        public static final int arch_24 = 2130903064;
        public static final int arch_25 = 2130903065;
        public static final int arch_26 = 2130903066;
        public static final int arch_27 = 2130903067;
        public static final int arch_28 = 2130903068;
        public static final int arch_29 = 2130903069;
        public static final int arch_30 = 2130903070;
        public static final int arch_31 = 2130903071;
        public static final int arch_32 = 2130903072;
        public static final int arch_33 = 2130903073;
        public static final int refresh_moment = 2130903075;
    }
    public static final class string {
        public static final int app_name = 2131296278;
    }
    public static final class styleable {
        /**  Attributes that can be used within a CircleIndicator.
         */
        public static final int[] CircleIndicator = {
            2130772147, 2130772148, 2130772149, 2130772150,
            2130772151, 2130772152, 2130772153, 2130772154,
            2130772155, 2130772156, 2130772157, 2130772158,
            2130772159
        };
        public static final int CircleIndicator_ci_animator = 3;
        public static final int CircleIndicator_ci_animator_reverse = 4;
        public static final int CircleIndicator_ci_background = 10;
        public static final int CircleIndicator_ci_drawable = 5;
        public static final int CircleIndicator_ci_drawable_unselected = 6;
        public static final int CircleIndicator_ci_gravity = 8;
        public static final int CircleIndicator_ci_height = 1;
        public static final int CircleIndicator_ci_margin = 2;
        public static final int CircleIndicator_ci_mode = 12;
        public static final int CircleIndicator_ci_orientation = 7;
        public static final int CircleIndicator_ci_radius = 9;
        public static final int CircleIndicator_ci_selected_background = 11;
        public static final int CircleIndicator_ci_width = 0;
        /**  Attributes that can be used within a RecyclerView.
         */
        public static final int[] RecyclerView = {
            16842948, 16842993, 2130772227, 2130772228,
            2130772229, 2130772230
        };
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 2;
        public static final int RecyclerView_reverseLayout = 4;
        public static final int RecyclerView_spanCount = 3;
        public static final int RecyclerView_stackFromEnd = 5;
    };
}
