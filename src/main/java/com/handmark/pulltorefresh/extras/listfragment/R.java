package com.handmark.pulltorefresh.extras.listfragment;

public final class R {

    public static final class styleable {
        public static final int[] PullToRefresh = {2130903265, 2130903266, 2130903267, 2130903268, 2130903269, 2130903270, 2130903271, 2130903272, 2130903273, 2130903274, 2130903275, 2130903276, 2130903277, 2130903278, 2130903279, 2130903280, 2130903281, 2130903282, 2130903283};
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableEnd = 4;
        public static final int PullToRefresh_ptrDrawableStart = 5;
        public static final int PullToRefresh_ptrDrawableTop = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 7;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
        public static final int PullToRefresh_ptrHeaderTextColor = 10;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
        public static final int PullToRefresh_ptrMode = 12;
        public static final int PullToRefresh_ptrOverScroll = 13;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
        public static final int PullToRefresh_ptrShowIndicator = 17;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
    }

    public static final class string {
        public static final int pull_to_refresh_from_bottom_pull_label = 2131689656;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131689657;
        public static final int pull_to_refresh_from_bottom_release_label = 2131689658;
        public static final int pull_to_refresh_pull_label = 2131689659;
        public static final int pull_to_refresh_refreshing_label = 2131689660;
        public static final int pull_to_refresh_release_label = 2131689661;
    }

    public static final class layout {
        public static final int need_this_for_maven = 2131427395;
        public static final int pull_to_refresh_header_horizontal = 2131427420;
        public static final int pull_to_refresh_header_vertical = 2131427421;
    }

    public static final class id {
        public static final int both = 2131296322;
        public static final int disabled = 2131296384;
        public static final int fl_inner = 2131296415;
        public static final int flip = 2131296416;
        public static final int gridview = 2131296426;
        public static final int manualOnly = 2131296484;
        public static final int pullDownFromTop = 2131296535;
        public static final int pullFromEnd = 2131296536;
        public static final int pullFromStart = 2131296537;
        public static final int pullUpFromBottom = 2131296538;
        public static final int pull_to_refresh_image = 2131296540;
        public static final int pull_to_refresh_progress = 2131296541;
        public static final int pull_to_refresh_sub_text = 2131296542;
        public static final int pull_to_refresh_text = 2131296543;
        public static final int rotate = 2131296554;
        public static final int scrollview = 2131296559;
        public static final int webview = 2131296666;
    }

    public static final class drawable {
        public static final int default_ptr_flip = 2131165329;
        public static final int default_ptr_rotate = 2131165330;
        public static final int indicator_arrow = 2131165347;
        public static final int indicator_bg_bottom = 2131165348;
        public static final int indicator_bg_top = 2131165349;
    }

    public static final class dimen {
        public static final int header_footer_left_right_padding = 2131099753;
        public static final int header_footer_top_bottom_padding = 2131099754;
        public static final int indicator_corner_radius = 2131099762;
        public static final int indicator_internal_padding = 2131099763;
        public static final int indicator_right_padding = 2131099764;
    }

    public static final class attr {
        public static final int ptrAdapterViewBackground = 2130903265;
        public static final int ptrAnimationStyle = 2130903266;
        public static final int ptrDrawable = 2130903267;
        public static final int ptrDrawableBottom = 2130903268;
        public static final int ptrDrawableEnd = 2130903269;
        public static final int ptrDrawableStart = 2130903270;
        public static final int ptrDrawableTop = 2130903271;
        public static final int ptrHeaderBackground = 2130903272;
        public static final int ptrHeaderSubTextColor = 2130903273;
        public static final int ptrHeaderTextAppearance = 2130903274;
        public static final int ptrHeaderTextColor = 2130903275;
        public static final int ptrListViewExtrasEnabled = 2130903276;
        public static final int ptrMode = 2130903277;
        public static final int ptrOverScroll = 2130903278;
        public static final int ptrRefreshableViewBackground = 2130903279;
        public static final int ptrRotateDrawableWhilePulling = 2130903280;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130903281;
        public static final int ptrShowIndicator = 2130903282;
        public static final int ptrSubHeaderTextAppearance = 2130903283;
    }

    public static final class anim {
        public static final int slide_in_from_bottom = 2130771980;
        public static final int slide_in_from_top = 2130771981;
        public static final int slide_out_to_bottom = 2130771982;
        public static final int slide_out_to_top = 2130771983;
    }
}
