package com.sp_32002000.zhongjinghuitong;

public final class R {
    public static final class color {
        public static final int DarkGray=0x7f0a004e;
        public static final int DimGray=0x7f0a0048;
        public static final int blackColor=0x7f0a0043;
        public static final int blueColor=0x7f0a0044;
        public static final int click=0x7f0a0049;
        public static final int default_disable_color=0x7f0a0046;
        public static final int default_text_color=0x7f0a0045;
        public static final int focused=0x7f0a004d;
        public static final int grayColor=0x7f0a003d;
        public static final int grayColor2=0x7f0a003e;
        public static final int grayColor3=0x7f0a003f;
        public static final int graySemiTrans=0x7f0a0040;
        public static final int pressed=0x7f0a004b;
        public static final int red=0x7f0a0003;
        public static final int selected=0x7f0a004c;
        public static final int skyblue=0x7f0a0047;
        public static final int transparent=0x7f0a000a;
        public static final int unfocused=0x7f0a004a;
        public static final int whiteColor=0x7f0a0041;
        public static final int whiteSemiTrans=0x7f0a0042;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0b0000;
        public static final int activity_vertical_margin=0x7f0b0001;
    }
    public static final class drawable {
        public static final int com_sp_32002000_bg=0x7f020045;
        public static final int com_sp_32002000_bottombar_bg=0x7f020046;
        public static final int com_sp_32002000_custom_progress_draw=0x7f020047;
        public static final int com_sp_32002000_dialog_info_bg_01=0x7f020048;
        public static final int com_sp_32002000_dialog_info_bg_02=0x7f020049;
        public static final int com_sp_32002000_dialog_info_button_bg=0x7f02004a;
        public static final int com_sp_32002000_dialog_info_button_bg2=0x7f02004b;
        public static final int com_sp_32002000_image_progress=0x7f02004c;
        public static final int com_sp_32002000_login_loginn=0x7f02004d;
        public static final int com_sp_32002000_login_loginn_press=0x7f02004e;
        public static final int com_sp_32002000_progress_bg=0x7f02004f;
        public static final int com_sp_32002000_selector_back_button=0x7f020050;
        public static final int com_sp_32002000_selector_dialog_with_one_button_ok=0x7f020051;
        public static final int com_sp_32002000_selector_login=0x7f020052;
        public static final int com_sp_32002000_titlebar_back=0x7f020053;
        public static final int com_sp_32002000_titlebar_back2=0x7f020054;
        public static final int com_sp_32002000_titlebar_line=0x7f020055;
    }
    public static final class id {
        public static final int apply=0x7f0c0169;
        public static final int back_button=0x7f0c0007;
        public static final int button_dialog_ok=0x7f0c0014;
        public static final int button_login_login=0x7f0c0036;
        public static final int dialog_content=0x7f0c0016;
        public static final int one=0x7f0c0126;
        public static final int pro_text=0x7f0c0164;
        public static final int textview_dialog_title=0x7f0c001a;
        public static final int title_text=0x7f0c0006;
        public static final int titlebar_view=0x7f0c0004;
        public static final int zj_name=0x7f0c0165;
        public static final int zj_number=0x7f0c0168;
        public static final int zj_phone=0x7f0c0166;
        public static final int zj_type=0x7f0c0167;
    }
    public static final class layout {
        public static final int com_sp_32002000_delete_provisioning=0x7f03003a;
        public static final int com_sp_32002000_dialog_notice_with_one_button=0x7f03003b;
        public static final int com_sp_32002000_progressdialog_item=0x7f03003c;
        public static final int com_sp_32002000_provisioning=0x7f03003d;
        public static final int com_sp_32002000_titlebar_view=0x7f03003e;
    }
    public static final class string {
        public static final int com_sp_32002000_applay_failed=0x7f070452;
        public static final int com_sp_32002000_applay_success=0x7f070451;
        public static final int com_sp_32002000_commit=0x7f070449;
        public static final int com_sp_32002000_delete_activity_title=0x7f070448;
        public static final int com_sp_32002000_delete_failed=0x7f070454;
        public static final int com_sp_32002000_delete_success=0x7f070453;
        public static final int com_sp_32002000_dialog_button_name_confirm=0x7f070450;
        public static final int com_sp_32002000_dialog_ok=0x7f07044e;
        public static final int com_sp_32002000_failed_by_network=0x7f070455;
        public static final int com_sp_32002000_failed_by_noresponse=0x7f070456;
        public static final int com_sp_32002000_idNumber=0x7f07044d;
        public static final int com_sp_32002000_loding=0x7f070457;
        public static final int com_sp_32002000_name=0x7f07044a;
        public static final int com_sp_32002000_phoneNumber=0x7f07044b;
        public static final int com_sp_32002000_popup_title=0x7f07044f;
        public static final int com_sp_32002000_provision_activity_title=0x7f070447;
        public static final int com_sp_32002000_type=0x7f07044c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080002;
        public static final int AppTheme=0x7f080003;
        public static final int theme_dialog_alert=0x7f08002d;
    }
}
