package com.sp_32001000.cupayment.mwallet;

public final class R {

    public static final class drawable {
        public static final int sp_32001000_backbutton = 2130838052;
        public static final int sp_32001000_backbutton_release = 2130838053;
        public static final int sp_32001000_bg = 2130838054;
        public static final int sp_32001000_channelbgbottom = 2130838055;
        public static final int sp_32001000_channelbtn = 2130838056;
        public static final int sp_32001000_checkbox = 2130838057;
        public static final int sp_32001000_checkbox_checked = 2130838058;
        public static final int sp_32001000_checkbox_unchecked = 2130838059;
        public static final int sp_32001000_checkcoxselected = 2130838060;
        public static final int sp_32001000_clear = 2130838061;
        public static final int sp_32001000_dialogboxbg = 2130838062;
        public static final int sp_32001000_dialogboxgraybtn = 2130838063;
        public static final int sp_32001000_dialogboxgraybtn_pressd = 2130838064;
        public static final int sp_32001000_dialogboxredbtn = 2130838065;
        public static final int sp_32001000_dialogboxredbtn_pressd = 2130838066;
        public static final int sp_32001000_dialogboxtitle = 2130838067;
        public static final int sp_32001000_gf_keyboardbg = 2130838068;
        public static final int sp_32001000_gf_num_del_normal = 2130838069;
        public static final int sp_32001000_gf_num_del_pressed = 2130838070;
        public static final int sp_32001000_gf_num_del_style = 2130838071;
        public static final int sp_32001000_gf_num_normal = 2130838072;
        public static final int sp_32001000_gf_num_ok_normal = 2130838073;
        public static final int sp_32001000_gf_num_ok_pressed = 2130838074;
        public static final int sp_32001000_gf_num_ok_style = 2130838075;
        public static final int sp_32001000_gf_num_pressed = 2130838076;
        public static final int sp_32001000_gf_num_style = 2130838077;
        public static final int sp_32001000_gf_sp_str_del_normal = 2130838078;
        public static final int sp_32001000_gf_sp_str_del_pressed = 2130838079;
        public static final int sp_32001000_gf_sp_str_del_style = 2130838080;
        public static final int sp_32001000_gf_sp_str_normal = 2130838081;
        public static final int sp_32001000_gf_sp_str_ok_normal = 2130838082;
        public static final int sp_32001000_gf_sp_str_ok_pressed = 2130838083;
        public static final int sp_32001000_gf_sp_str_ok_style = 2130838084;
        public static final int sp_32001000_gf_sp_str_pressed = 2130838085;
        public static final int sp_32001000_gf_sp_str_style = 2130838086;
        public static final int sp_32001000_gf_str_del_normal = 2130838087;
        public static final int sp_32001000_gf_str_del_pressed = 2130838088;
        public static final int sp_32001000_gf_str_del_style = 2130838089;
        public static final int sp_32001000_gf_str_normal = 2130838090;
        public static final int sp_32001000_gf_str_ok_normal = 2130838091;
        public static final int sp_32001000_gf_str_ok_pressed = 2130838092;
        public static final int sp_32001000_gf_str_ok_style = 2130838093;
        public static final int sp_32001000_gf_str_pressed = 2130838094;
        public static final int sp_32001000_gf_str_style = 2130838095;
        public static final int sp_32001000_gf_str_up_normal = 2130838096;
        public static final int sp_32001000_gf_str_up_pressed = 2130838097;
        public static final int sp_32001000_gf_str_up_style = 2130838098;
        public static final int sp_32001000_graybutton = 2130838099;
        public static final int sp_32001000_graybutton_pressd = 2130838100;
        public static final int sp_32001000_hidden_2 = 2130838101;
        public static final int sp_32001000_inputbox01 = 2130838102;
        public static final int sp_32001000_keyboardbg = 2130838103;
        public static final int sp_32001000_loadingicon = 2130838104;
        public static final int sp_32001000_menu_arrow = 2130838105;
        public static final int sp_32001000_menu_arrow_s = 2130838106;
        public static final int sp_32001000_menu_middle = 2130838107;
        public static final int sp_32001000_menu_middle_s = 2130838108;
        public static final int sp_32001000_menu_point = 2130838109;
        public static final int sp_32001000_menu_point_s = 2130838110;
        public static final int sp_32001000_messagebutton = 2130838111;
        public static final int sp_32001000_messagebutton_release = 2130838112;
        public static final int sp_32001000_progress = 2130838113;
        public static final int sp_32001000_progressb = 2130838114;
        public static final int sp_32001000_radio = 2130838115;
        public static final int sp_32001000_radioselected = 2130838116;
        public static final int sp_32001000_redbutton = 2130838117;
        public static final int sp_32001000_redbutton_pressd = 2130838118;
        public static final int sp_32001000_selectb = 2130838119;
        public static final int sp_32001000_storebg_full = 2130838120;
        public static final int sp_32001000_str_del_normal = 2130838121;
        public static final int sp_32001000_str_del_pressed = 2130838122;
        public static final int sp_32001000_str_del_style = 2130838123;
        public static final int sp_32001000_str_normal = 2130838124;
        public static final int sp_32001000_str_ok_normal = 2130838125;
        public static final int sp_32001000_str_ok_pressed = 2130838126;
        public static final int sp_32001000_str_ok_style = 2130838127;
        public static final int sp_32001000_str_pressed = 2130838128;
        public static final int sp_32001000_str_style = 2130838129;
        public static final int sp_32001000_str_up_normal = 2130838130;
        public static final int sp_32001000_str_up_pressed = 2130838131;
        public static final int sp_32001000_str_up_style = 2130838132;
        public static final int sp_32001000_succeedicon = 2130838133;
        public static final int sp_32001000_toplogo = 2130838134;
    }

    public static final class id {
        public static final int hide = 2131493635;
        public static final int item_text = 2131493637;
        public static final int list = 2131493638;
        public static final int passwordkeyboard = 2131493636;
        public static final int relativeLayout1 = 2131493634;
    }

    public static final class layout {
        public static final int sp_32001000_keyboard = 2130903245;
        public static final int sp_32001000_main = 2130903246;
        public static final int sp_32001000_option_item = 2130903247;
        public static final int sp_32001000_options = 2130903248;
    }

    public static final class string {
        public static final int app_name = 2131165256;
        public static final int hello = 2131165255;
    }

    public static final class style {
        public static final int dialog = 2131230720;
        public static final int myDialogTheme = 2131230721;
    }
}
