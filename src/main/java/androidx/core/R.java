package androidx.core;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 2130837504;
        public static final int font = 2130837509;
        public static final int fontProviderAuthority = 2130837510;
        public static final int fontProviderCerts = 2130837511;
        public static final int fontProviderFetchStrategy = 2130837512;
        public static final int fontProviderFetchTimeout = 2130837513;
        public static final int fontProviderPackage = 2130837514;
        public static final int fontProviderQuery = 2130837515;
        public static final int fontStyle = 2130837516;
        public static final int fontVariationSettings = 2130837517;
        public static final int fontWeight = 2130837518;
        public static final int ttcIndex = 2130837530;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968591;
        public static final int notification_icon_bg_color = 2130968592;
        public static final int ripple_material_light = 2130968598;
        public static final int secondary_text_default_material_light = 2130968599;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131034112;
        public static final int compat_button_inset_vertical_material = 2131034113;
        public static final int compat_button_padding_horizontal_material = 2131034114;
        public static final int compat_button_padding_vertical_material = 2131034115;
        public static final int compat_control_corner_material = 2131034116;
        public static final int compat_notification_large_icon_max_height = 2131034117;
        public static final int compat_notification_large_icon_max_width = 2131034118;
        public static final int notification_action_icon_size = 2131034122;
        public static final int notification_action_text_size = 2131034123;
        public static final int notification_big_circle_margin = 2131034124;
        public static final int notification_content_margin_start = 2131034125;
        public static final int notification_large_icon_height = 2131034126;
        public static final int notification_large_icon_width = 2131034127;
        public static final int notification_main_column_padding_top = 2131034128;
        public static final int notification_media_narrow_margin = 2131034129;
        public static final int notification_right_icon_size = 2131034130;
        public static final int notification_right_side_padding_top = 2131034131;
        public static final int notification_small_icon_background_padding = 2131034132;
        public static final int notification_small_icon_size_as_large = 2131034133;
        public static final int notification_subtext_size = 2131034134;
        public static final int notification_top_pad = 2131034135;
        public static final int notification_top_pad_large_text = 2131034136;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099723;
        public static final int notification_bg = 2131099724;
        public static final int notification_bg_low = 2131099725;
        public static final int notification_bg_low_normal = 2131099726;
        public static final int notification_bg_low_pressed = 2131099727;
        public static final int notification_bg_normal = 2131099728;
        public static final int notification_bg_normal_pressed = 2131099729;
        public static final int notification_icon_background = 2131099730;
        public static final int notification_template_icon_bg = 2131099731;
        public static final int notification_template_icon_low_bg = 2131099732;
        public static final int notification_tile_bg = 2131099733;
        public static final int notify_panel_notification_icon_bg = 2131099734;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_container = 2131165187;
        public static final int action_divider = 2131165188;
        public static final int action_image = 2131165189;
        public static final int action_text = 2131165190;
        public static final int actions = 2131165191;
        public static final int async = 2131165197;
        public static final int blocking = 2131165205;
        public static final int chronometer = 2131165245;
        public static final int forever = 2131165259;
        public static final int icon = 2131165265;
        public static final int icon_group = 2131165266;
        public static final int info = 2131165272;
        public static final int italic = 2131165273;
        public static final int line1 = 2131165280;
        public static final int line3 = 2131165281;
        public static final int normal = 2131165289;
        public static final int notification_background = 2131165290;
        public static final int notification_main_column = 2131165291;
        public static final int notification_main_column_container = 2131165292;
        public static final int right_icon = 2131165312;
        public static final int right_side = 2131165313;
        public static final int tag_transition_group = 2131165325;
        public static final int tag_unhandled_key_event_manager = 2131165326;
        public static final int tag_unhandled_key_listeners = 2131165327;
        public static final int text = 2131165328;
        public static final int text2 = 2131165329;
        public static final int time = 2131165332;
        public static final int title = 2131165334;

        private id() {
        }
    }

    public static final class integer {
        public static final int status_bar_notification_info_maxnum = 2131230721;

        private integer() {
        }
    }

    public static final class layout {
        public static final int notification_action = 2131296274;
        public static final int notification_action_tombstone = 2131296275;
        public static final int notification_template_custom_big = 2131296276;
        public static final int notification_template_icon_group = 2131296277;
        public static final int notification_template_part_chronometer = 2131296278;
        public static final int notification_template_part_time = 2131296279;

        private layout() {
        }
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131558604;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131623939;
        public static final int TextAppearance_Compat_Notification_Info = 2131623940;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131623941;
        public static final int TextAppearance_Compat_Notification_Time = 2131623942;
        public static final int TextAppearance_Compat_Notification_Title = 2131623943;
        public static final int Widget_Compat_NotificationActionContainer = 2131623944;
        public static final int Widget_Compat_NotificationActionText = 2131623945;

        private style() {
        }
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int[] ColorStateListItem = new int[]{16843173, 16843551, 2130837504};
        public static final int[] FontFamily = new int[]{2130837510, 2130837511, 2130837512, 2130837513, 2130837514, 2130837515};
        public static final int[] FontFamilyFont = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130837509, 2130837516, 2130837517, 2130837518, 2130837530};
        public static final int[] GradientColor = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
        public static final int[] GradientColorItem = new int[]{16843173, 16844052};

        private styleable() {
        }
    }
}
