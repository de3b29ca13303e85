package com.cocos.demo;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int action_bn_text_color = 2131034139;
        public static int colorAccent = 2131034155;
        public static int colorBlack = 2131034156;
        public static int colorBlue = 2131034157;
        public static int colorGray = 2131034158;
        public static int colorOrange = 2131034159;
        public static int colorPrimary = 2131034160;
        public static int colorPrimaryDark = 2131034161;
        public static int colorWhite = 2131034162;
        public static int desc_color = 2131034183;
        public static int reply_font = 2131034229;
        public static int splash_bg_color = 2131034236;
        public static int tag_font = 2131034243;
        public static int title_color = 2131034272;
    }

    public static final class drawable {
        private drawable() {}

        public static int app_icon = 2131165270;
        public static int dialog_privacy_bg = 2131165282;
        public static int splansh = 2131165516;
    }

    public static final class id {
        private id() {}

        public static int btn_enter = 2131230797;
        public static int btn_exit = 2131230798;
        public static int layout_privacy_title = 2131230885;
        public static int layout_terms_title = 2131230886;
        public static int layout_to_do = 2131230887;
        public static int line = 2131230889;
        public static int loadingTemp = 2131230898;
        public static int template_container = 2131231256;
        public static int text_privacy_title = 2131231262;
        public static int tv_note = 2131231271;
        public static int tv_privacy_tips = 2131231273;
        public static int view_ad_container = 2131231281;
        public static int web_view_container = 2131231287;
    }

    public static final class layout {
        private layout() {}

        public static int activity_privacy_policy = 2131427356;
        public static int activity_terms = 2131427357;
        public static int dialog_privacy = 2131427359;
        public static int fragment_banner_ad = 2131427360;
        public static int fragment_template = 2131427361;
        public static int logo = 2131427363;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131492864;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131558444;
        public static int confirmed = 2131558452;
        public static int game_view_content_description = 2131558462;
        public static int opt_privacy = 2131558474;
        public static int privacy_agree = 2131558481;
        public static int privacy_exit = 2131558482;
        public static int privacy_tips = 2131558483;
        public static int privacy_tips_key2 = 2131558484;
        public static int users_note = 2131558494;
    }

    public static final class style {
        private style() {}

        public static int BaseUnityTheme = 2131624099;
        public static int PrivacyThemeDialog = 2131624113;
        public static int Theme_Dialog_Custom = 2131624218;
        public static int UnityThemeSelector = 2131624219;
        public static int UnityThemeSelector_Translucent = 2131624220;
    }

    public static final class xml {
        private xml() {}

        public static int file_paths = 2131755008;
        public static int gdt_file_path = 2131755009;
        public static int mimo_file_paths = 2131755010;
        public static int network_security_config = 2131755011;
    }
}
