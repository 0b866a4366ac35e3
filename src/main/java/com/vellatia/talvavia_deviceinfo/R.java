package com.vellatia.talvavia_deviceinfo;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int alpha = 2130903082;
        public static int coordinatorLayoutStyle = 2130903225;
        public static int font = 2130903285;
        public static int fontProviderAuthority = 2130903287;
        public static int fontProviderCerts = 2130903288;
        public static int fontProviderFetchStrategy = 2130903290;
        public static int fontProviderFetchTimeout = 2130903291;
        public static int fontProviderPackage = 2130903292;
        public static int fontProviderQuery = 2130903293;
        public static int fontStyle = 2130903295;
        public static int fontVariationSettings = 2130903296;
        public static int fontWeight = 2130903297;
        public static int keylines = 2130903343;
        public static int layout_anchor = 2130903349;
        public static int layout_anchorGravity = 2130903350;
        public static int layout_behavior = 2130903351;
        public static int layout_dodgeInsetEdges = 2130903395;
        public static int layout_insetEdge = 2130903404;
        public static int layout_keyline = 2130903405;
        public static int statusBarBackground = 2130903512;
        public static int ttcIndex = 2130903611;

        private attr() {
        }
    }

    public static final class color {
        public static int notification_action_color_filter = 2131034335;
        public static int notification_icon_bg_color = 2131034336;
        public static int ripple_material_light = 2131034352;
        public static int secondary_text_default_material_light = 2131034354;

        private color() {
        }
    }

    public static final class dimen {
        public static int compat_button_inset_horizontal_material = 2131099755;
        public static int compat_button_inset_vertical_material = 2131099756;
        public static int compat_button_padding_horizontal_material = 2131099757;
        public static int compat_button_padding_vertical_material = 2131099758;
        public static int compat_control_corner_material = 2131099759;
        public static int compat_notification_large_icon_max_height = 2131099760;
        public static int compat_notification_large_icon_max_width = 2131099761;
        public static int notification_action_icon_size = 2131099882;
        public static int notification_action_text_size = 2131099883;
        public static int notification_big_circle_margin = 2131099884;
        public static int notification_content_margin_start = 2131099885;
        public static int notification_large_icon_height = 2131099886;
        public static int notification_large_icon_width = 2131099887;
        public static int notification_main_column_padding_top = 2131099888;
        public static int notification_media_narrow_margin = 2131099889;
        public static int notification_right_icon_size = 2131099890;
        public static int notification_right_side_padding_top = 2131099891;
        public static int notification_small_icon_background_padding = 2131099892;
        public static int notification_small_icon_size_as_large = 2131099893;
        public static int notification_subtext_size = 2131099894;
        public static int notification_top_pad = 2131099895;
        public static int notification_top_pad_large_text = 2131099896;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int notification_action_background = 2131165584;
        public static int notification_bg = 2131165585;
        public static int notification_bg_low = 2131165586;
        public static int notification_bg_low_normal = 2131165587;
        public static int notification_bg_low_pressed = 2131165588;
        public static int notification_bg_normal = 2131165589;
        public static int notification_bg_normal_pressed = 2131165590;
        public static int notification_icon_background = 2131165591;
        public static int notification_template_icon_bg = 2131165593;
        public static int notification_template_icon_low_bg = 2131165594;
        public static int notification_tile_bg = 2131165595;
        public static int notify_panel_notification_icon_bg = 2131165596;

        private drawable() {
        }
    }

    public static final class id {
        public static int action_container = 2131230767;
        public static int action_divider = 2131230769;
        public static int action_image = 2131230770;
        public static int action_text = 2131230777;
        public static int actions = 2131230778;
        public static int async = 2131230810;
        public static int blocking = 2131230819;
        public static int bottom = 2131230820;
        public static int chronometer = 2131230847;
        public static int end = 2131230893;
        public static int forever = 2131230905;
        public static int icon = 2131230916;
        public static int icon_group = 2131230917;
        public static int info = 2131230924;
        public static int italic = 2131230929;
        public static int left = 2131230936;
        public static int line1 = 2131230938;
        public static int line3 = 2131230939;
        public static int none = 2131231155;
        public static int normal = 2131231156;
        public static int notification_background = 2131231157;
        public static int notification_main_column = 2131231158;
        public static int notification_main_column_container = 2131231159;
        public static int right = 2131231186;
        public static int right_icon = 2131231187;
        public static int right_side = 2131231188;
        public static int start = 2131231236;
        public static int tag_transition_group = 2131231253;
        public static int tag_unhandled_key_event_manager = 2131231254;
        public static int tag_unhandled_key_listeners = 2131231255;
        public static int text = 2131231257;
        public static int text2 = 2131231258;
        public static int time = 2131231275;
        public static int title = 2131231276;
        public static int top = 2131231280;

        private id() {
        }
    }

    public static final class integer {
        public static int google_play_services_version = 2131296264;
        public static int status_bar_notification_info_maxnum = 2131296274;

        private integer() {
        }
    }

    public static final class layout {
        public static int notification_action = 2131427459;
        public static int notification_action_tombstone = 2131427460;
        public static int notification_template_custom_big = 2131427467;
        public static int notification_template_icon_group = 2131427468;
        public static int notification_template_part_chronometer = 2131427472;
        public static int notification_template_part_time = 2131427473;

        private layout() {
        }
    }

    public static final class string {
        public static int common_google_play_services_unknown_issue = 2131689570;
        public static int status_bar_notification_info_overflow = 2131689769;

        private string() {
        }
    }

    public static final class style {
        public static int TextAppearance_Compat_Notification = 2131755299;
        public static int TextAppearance_Compat_Notification_Info = 2131755300;
        public static int TextAppearance_Compat_Notification_Line2 = 2131755302;
        public static int TextAppearance_Compat_Notification_Time = 2131755305;
        public static int TextAppearance_Compat_Notification_Title = 2131755307;
        public static int Widget_Compat_NotificationActionContainer = 2131755482;
        public static int Widget_Compat_NotificationActionText = 2131755483;
        public static int Widget_Support_CoordinatorLayout = 2131755530;

        private style() {
        }
    }

    public static final class styleable {
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        public static int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static int CoordinatorLayout_Layout_layout_anchor = 1;
        public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static int CoordinatorLayout_Layout_layout_behavior = 3;
        public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static int CoordinatorLayout_Layout_layout_keyline = 6;
        public static int CoordinatorLayout_keylines = 0;
        public static int CoordinatorLayout_statusBarBackground = 1;
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
        public static int[] ColorStateListItem = new int[]{16843173, 16843551, 16844359, 2130903082, 2130903344};
        public static int[] CoordinatorLayout = new int[]{2130903343, 2130903512};
        public static int[] CoordinatorLayout_Layout = new int[]{16842931, 2130903349, 2130903350, 2130903351, 2130903395, 2130903404, 2130903405};
        public static int[] FontFamily = new int[]{2130903287, 2130903288, 2130903289, 2130903290, 2130903291, 2130903292, 2130903293, 2130903294};
        public static int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903285, 2130903295, 2130903296, 2130903297, 2130903611};
        public static int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static int[] GradientColorItem = new int[]{16843173, 16844052};

        private styleable() {
        }
    }
}
