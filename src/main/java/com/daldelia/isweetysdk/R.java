package com.daldelia.isweetysdk;

public final class R {

    public static final class layout {
        public static final int dialog_login = 0x7f0c0039;
        public static final int dialog_login_landscape = 0x7f0c003a;
        public static final int dialog_maintain = 0x7f0c003b;
        public static final int dialog_maintain_landscape = 0x7f0c003c;
        public static final int fullscreen_binding_guest = 0x7f0c003d;
        public static final int fullscreen_binding_guest_landscape = 0x7f0c003e;
        public static final int fullscreen_binding_guest_success = 0x7f0c003f;
        public static final int fullscreen_binding_guest_success_landscape = 0x7f0c0040;
        public static final int fullscreen_login = 0x7f0c0041;
        public static final int fullscreen_login_landscape = 0x7f0c0042;
        public static final int fullscreen_maintain = 0x7f0c0043;
        public static final int fullscreen_maintain_landscape = 0x7f0c0044;
        public static final int isg_webview = 0x7f0c0045;
        public static final int isg_webview_agree = 0x7f0c0046;
        public static final int isg_webview_landscape = 0x7f0c0047;
        public static final int dialog_confirm = 0x7f0c0038;
        public static final int dialog_binding_guest = 0x7f0c0034;
        public static final int dialog_binding_guest_landscape = 0x7f0c0035;
        public static final int dialog_binding_guest_success = 0x7f0c0036;
        public static final int dialog_binding_guest_success_landscape = 0x7f0c0037;
        public static final int activity_main = 0x7f0c001c;

        private layout() {}
    }

    public static final class string {
        public static final int appreciate_for_member = 0x7f0f0048;
        public static final int back_to_game = 0x7f0f0049;
        public static final int bind_explain = 0x7f0f004a;
        public static final int isg_game_notices = 0x7f0f00a5;
        public static final int login_way = 0x7f0f00c5;
        public static final int login_guest = 0x7f0f00c4;
        public static final int privacy_msg = 0x7f0f00cd;
        public static final int privacy_policy = 0x7f0f00ce;
        public static final int is_user_privacy = 0x7f0f009d;
        public static final int is_user_privacy2 = 0x7f0f009e;
        public static final int is_user_privacy_agree = 0x7f0f009f;
        public static final int isg_game_maintain_title = 0x7f0f00a4;
        public static final int isg_game_maintain_context = 0x7f0f00a3;
        public static final int isg_connect_failed = 0x7f0f00a0;
        public static final int isg_wait_for_isgame_response = 0x7f0f00a9;
        public static final int isg_dialog_confirm = 0x7f0f00a2;
        public static final int isg_login_failed = 0x7f0f00a7;
        public static final int bind_failure = 0x7f0f004b;
        public static final int isg_login_oncancel = 0x7f0f00a8;
        public static final int fl_title = 0x7f0f008c;
        public static final int fl_msg = 0x7f0f0089;
        public static final int fl_postitivebtn = 0x7f0f008b;
        public static final int fl_nagitivebtn = 0x7f0f008a;
        public static final int bind_success = 0x7f0f004c;
        public static final int here_yours_account = 0x7f0f0093;
        public static final int save_game_progress = 0x7f0f00db;
        public static final int isg_has_signin_by_other_device = 0x7f0f00a6;
        public static final int isg_dialog_cancel = 0x7f0f00a1;
        public static final int account_binding = 0x7f0f003d;

        private string() {}
    }

    public static final class id {
        public static final int ll_login_landscape_buttons = 0x7f0900dd;
        public static final int isg_webview_header_landscape = 0x7f0900b8;
        public static final int is_webview = 0x7f0900b6;
        public static final int testObjs = 0x7f090140;
        public static final int binding_success = 0x7f090049;
        public static final int binding_right_container = 0x7f090048;
        public static final int btn_confirm_yes = 0x7f090055;
        public static final int btn_game_notices = 0x7f090056;
        public static final int btn_privacy = 0x7f09005a;
        public static final int btn_privacy2 = 0x7f09005b;
        public static final int btn_agree = 0x7f090053;
        public static final int box_privacy = 0x7f09004d;
        public static final int btn_confirm_no = 0x7f090054;
        public static final int scrollView1 = 0x7f09010e;
        public static final int fb_getuserinfo = 0x7f09009e;
        public static final int btn_login_fast = 0x7f090057;
        public static final int btn_login_fb = 0x7f090058;
        public static final int btn_login_google = 0x7f090059;
        public static final int dialog_login_scroll = 0x7f09008a;
        public static final int dialog_binding_scroll = 0x7f090087;
        public static final int dialog_binding_success_scroll = 0x7f090088;
        public static final int fb_getauthfriend = 0x7f09009d;
        public static final int fb_shareslient_button = 0x7f0900a0;
        public static final int facebook_login_icon_button = 0x7f09009b;
        public static final int fb_fetchinvitablefriends = 0x7f09009c;
        public static final int viewButtons = 0x7f090166;
        public static final int back_button = 0x7f090046;
        public static final int tv_maintain_context = 0x7f09015d;
        public static final int tv_confirm_msg = 0x7f09015c;
        public static final int af_trackinappevent = 0x7f09003f;
        public static final int container = 0x7f090079;
        public static final int imageView1 = 0x7f0900b3;
        public static final int button1 = 0x7f09005d;
        public static final int saveuserinfo = 0x7f090108;
        public static final int tool_bar_cancel = 0x7f090153;
        public static final int tool_bar_back = 0x7f090152;
        public static final int fb_share_button = 0x7f09009f;
        public static final int like_view = 0x7f0900d8;
        public static final int google_login_icon_button = 0x7f0900aa;
        public static final int viewObj = 0x7f090167;
        public static final int tv_success_userplatform = 0x7f09015f;
        public static final int tv_success_username = 0x7f09015e;
        public static final int textView1 = 0x7f090146;
        public static final int textView2 = 0x7f090147;
        public static final int textView3 = 0x7f090148;
        public static final int textView4 = 0x7f090149;
        public static final int af_getconversiondata = 0x7f09003e;
        public static final int isg_webview = 0x7f0900b7;

        private id() {}
    }

    public static final class drawable {
        public static final int agree = 0x7f08005d;
        public static final int backgroundimage_portrait = 0x7f080061;
        public static final int bg_binding_guest_success_landscape = 0x7f080063;
        public static final int bg_signin_header_landscape_short = 0x7f080067;
        public static final int bg_webview_header = 0x7f080068;
        public static final int bg_webview_header_long = 0x7f080069;
        public static final int bg_binding_landscape = 0x7f080064;
        public static final int backgroundimage_portrait_sgk = 0x7f080062;
        public static final int bg_portrait = 0x7f080066;
        public static final int box = 0x7f08006a;
        public static final int btn_agree = 0x7f08006b;
        public static final int checkmark = 0x7f080083;
        public static final int btn_fb = 0x7f080070;
        public static final int btn_google = 0x7f080072;
        public static final int btn_guest = 0x7f080074;
        public static final int btn_privacy_policy = 0x7f080077;
        public static final int tool_bar_cancel = 0x7f0800fc;
        public static final int tool_bar_back = 0x7f0800fb;
        public static final int ic_launcher = 0x7f0800b6;
        public static final int actionbar_icon = 0x7f08005c;

        private drawable() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f07004e;
        public static final int activity_vertical_margin = 0x7f07004f;

        private dimen() {}
    }

    public static final class color {
        public static final int heavy_gray = 0x7f060063;
        public static final int soft_blue = 0x7f0600a0;
        public static final int light_blue = 0x7f060066;
        public static final int orange = 0x7f060090;
        public static final int sof_green = 0x7f06009f;
        public static final int dark_green = 0x7f06004c;
        public static final int gray = 0x7f060062;

        private color() {}
    }

    private R() {}
}
