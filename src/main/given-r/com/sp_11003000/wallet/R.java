package com.sp_11003000.wallet;

/*所有的资源ID列表*/
public final class R {
    public static final class color {
        public static final int black = 2131361792;
        public static final int dark_red = 2131361796;
        public static final int input_color = 2131361794;
        public static final int red = 2131361795;
        public static final int white = 2131361793;
    }

    public static final class drawable {
        public static final int sp_11003000_back_button_selector = 2130837957;
        public static final int sp_11003000_bg_black = 2130837958;
        public static final int sp_11003000_bg_dialog = 2130837959;
        public static final int sp_11003000_bg_kb = 2130837960;
        public static final int sp_11003000_bg_pop_dialog = 2130837961;
        public static final int sp_11003000_bottombar_bg = 2130837962;
        public static final int sp_11003000_btn_back_selector = 2130837963;
        public static final int sp_11003000_btn_cancel = 2130837964;
        public static final int sp_11003000_btn_cancel_press = 2130837965;
        public static final int sp_11003000_btn_cancel_selector = 2130837966;
        public static final int sp_11003000_btn_submit = 2130837967;
        public static final int sp_11003000_btn_submit_selector = 2130837968;
        public static final int sp_11003000_btn_white_bg = 2130837969;
        public static final int sp_11003000_checkbox = 2130837970;
        public static final int sp_11003000_checkbox_on = 2130837971;
        public static final int sp_11003000_checkbox_selector = 2130837972;
        public static final int sp_11003000_dialog_content = 2130837973;
        public static final int sp_11003000_dialog_header = 2130837974;
        public static final int sp_11003000_dialog_header2 = 2130837975;
        public static final int sp_11003000_edt_background = 2130837976;
        public static final int sp_11003000_header = 2130837977;
        public static final int sp_11003000_header_back = 2130837978;
        public static final int sp_11003000_header_back_press = 2130837979;
        public static final int sp_11003000_header_line = 2130837980;
        public static final int sp_11003000_ic_launcher = 2130837981;
        public static final int sp_11003000_key_del = 2130837982;
        public static final int sp_11003000_key_del_press = 2130837983;
        public static final int sp_11003000_key_del_selector = 2130837984;
        public static final int sp_11003000_key_done = 2130837985;
        public static final int sp_11003000_key_done_selector = 2130837986;
        public static final int sp_11003000_key_number = 2130837987;
        public static final int sp_11003000_key_number_press = 2130837988;
        public static final int sp_11003000_key_number_selector = 2130837989;
        public static final int sp_11003000_line = 2130837990;
        public static final int sp_11003000_list_item = 2130837991;
        public static final int sp_11003000_list_item_bottom = 2130837992;
        public static final int sp_11003000_pop_error = 2130837993;
        public static final int sp_11003000_pop_item_selector = 2130837994;
        public static final int sp_11003000_pop_success = 2130837995;
        public static final int sp_11003000_titlebar_back = 2130837996;
        public static final int sp_11003000_titlebar_back_press = 2130837997;
    }

    public static final class id {
        public static final int id_common_dialog_btn_ok = 2131493497;
        public static final int id_common_dialog_img_icon = 2131493495;
        public static final int id_common_dialog_msg = 2131493496;
        public static final int id_common_header = 2131493517;
        public static final int id_common_header_title = 2131493499;
        public static final int id_common_pop_list = 2131493502;
        public static final int id_common_pop_title = 2131493501;
        public static final int id_common_spinner_item_text = 2131493500;
        public static final int id_custom_keyboard_button_del = 2131493514;
        public static final int id_custom_keyboard_button_number_0 = 2131493515;
        public static final int id_custom_keyboard_button_number_1 = 2131493505;
        public static final int id_custom_keyboard_button_number_2 = 2131493506;
        public static final int id_custom_keyboard_button_number_3 = 2131493507;
        public static final int id_custom_keyboard_button_number_4 = 2131493508;
        public static final int id_custom_keyboard_button_number_5 = 2131493509;
        public static final int id_custom_keyboard_button_number_6 = 2131493510;
        public static final int id_custom_keyboard_button_number_7 = 2131493511;
        public static final int id_custom_keyboard_button_number_8 = 2131493512;
        public static final int id_custom_keyboard_button_number_9 = 2131493513;
        public static final int id_custom_keyboard_button_ok = 2131493516;
        public static final int id_custom_keyboard_main_layout = 2131493504;
        public static final int id_delete_edittext_bank_card_password = 2131493525;
        public static final int id_delete_label_bank_card_number = 2131493519;
        public static final int id_delete_ok = 2131493526;
        public static final int id_delete_textview_bank_card_number = 2131493520;
        public static final int id_delete_textview_bank_card_password = 2131493524;
        public static final int id_delete_textview_info = 2131493523;
        public static final int id_dialog_title = 2131493494;
        public static final int id_header_back = 2131493498;
        public static final int id_main_btn_show_more = 2131493532;
        public static final int id_main_button_ok = 2131493536;
        public static final int id_main_edittext_recharge_amount = 2131493531;
        public static final int id_main_edittext_recharge_password = 2131493535;
        public static final int id_main_label_balance = 2131493521;
        public static final int id_main_label_out_card_no = 2131493527;
        public static final int id_main_layout = 2131493537;
        public static final int id_main_layout_recharge_amount = 2131493530;
        public static final int id_main_textview_recharge_amount = 2131493529;
        public static final int id_main_textview_recharge_password = 2131493534;
        public static final int id_main_txt_balance = 2131493522;
        public static final int id_main_txt_out_card_no = 2131493528;
        public static final int id_main_txt_recharge_amount = 2131493533;
        public static final int id_provisioning_checkbox_article = 2131493547;
        public static final int id_provisioning_edittext_bank_card_cvn2 = 2131493546;
        public static final int id_provisioning_edittext_bank_card_no = 2131493541;
        public static final int id_provisioning_edittext_bank_card_password = 2131493542;
        public static final int id_provisioning_edittext_bank_card_validity = 2131493544;
        public static final int id_provisioning_edittext_user_idcard = 2131493539;
        public static final int id_provisioning_edittext_user_mobile = 2131493540;
        public static final int id_provisioning_edittext_user_name = 2131493538;
        public static final int id_provisioning_ok = 2131493549;
        public static final int id_provisioning_textview_article = 2131493548;
        public static final int id_provisioning_textview_bank_card_cvn2 = 2131493545;
        public static final int id_provisioning_textview_bank_card_validity = 2131493543;
        public static final int id_scrollview = 2131493518;
        public static final int id_test_entrance_delete = 2131493644;
        public static final int id_test_entrance_main = 2131493643;
        public static final int id_test_entrance_provisioning = 2131493642;
        public static final int progressBar1 = 2131493503;
    }

    public static final class layout {
        public static final int sp_11003000_common_dialog = 2130903213;
        public static final int sp_11003000_common_header = 2130903214;
        public static final int sp_11003000_common_list_item = 2130903215;
        public static final int sp_11003000_common_pop_list = 2130903216;
        public static final int sp_11003000_common_progress_dialog = 2130903217;
        public static final int sp_11003000_custom_keyboard = 2130903218;
        public static final int sp_11003000_delete_activity = 2130903219;
        public static final int sp_11003000_main_activity = 2130903220;
        public static final int sp_11003000_provisioning_activity = 2130903221;
        public static final int test_entrance_activity = 2130903253;
    }

    public static final class raw {
        public static final int ecserver = 2131099648;
        public static final int protocal = 2131099649;
    }

    public static final class string {
        public static final int app_apply = 2131165292;
        public static final int app_delete = 2131165293;
        public static final int app_name = 2131165256;
        public static final int bank_recharge = 2131165291;
        public static final int cancel = 2131165259;
        public static final int delete_app = 2131165275;
        public static final int app_delete_info = 2131165294;
        public static final int label_article_txt_left = 2131165295;
        public static final int label_article_txt_right = 2131165296;
        public static final int msg_app_apply_error = 2131165298;
        public static final int msg_app_apply_success = 2131165297;
        public static final int msg_app_delete_error = 2131165307;
        public static final int msg_app_delete_success = 2131165306;
        public static final int msg_balance = 2131165310;
        public static final int msg_balance_big_1 = 2131165309;
        public static final int msg_card_no_iiiegal = 2131165305;
        public static final int msg_net_error = 2131165308;
        public static final int msg_recharge_amount_limit = 2131165302;
        public static final int msg_recharge_amount_limit_0 = 2131165303;
        public static final int msg_trade_error = 2131165301;
        public static final int msg_trade_password = 2131165299;
        public static final int msg_trade_success = 2131165300;
        public static final int msg_user_article = 2131165304;
        public static final int ok = 2131165260;
        public static final int recharge = 2131165288;
        public static final int recharge_amount = 2131165278;
        public static final int recharge_amount_hint = 2131165284;
        public static final int recharge_amount_title = 2131165277;
        public static final int recharge_card_no = 2131165290;
        public static final int recharge_card_no_label = 2131165289;
        public static final int recharge_max_amount = 2131165282;
        public static final int recharge_max_amount_label = 2131165279;
        public static final int recharge_max_amount_notice = 2131165280;
        public static final int recharge_out_card_no = 2131165281;
        public static final int recharge_select_amount = 2131165283;
        public static final int submit = 2131165258;
        public static final int trade_balance = 2131165276;
        public static final int trade_password = 2131165285;
        public static final int trade_password_2 = 2131165286;
        public static final int trade_password_hint = 2131165287;
        public static final int user_idcard = 2131165262;
        public static final int user_idcard_type = 2131165263;
        public static final int user_mobile = 2131165268;
        public static final int user_name = 2131165261;
        public static final int bank_card_cvn2 = 2131165274;
        public static final int bank_card_no = 2131165270;
        public static final int bank_card_no2 = 2131165271;
        public static final int bank_card_password = 2131165272;
        public static final int bank_card_type = 2131165269;
        public static final int bank_card_validity = 2131165273;
        public static final int idtype_national = 2131165264;
        public static final int idtype_office = 2131165266;
        public static final int idtype_other = 2131165267;
        public static final int idtype_passport = 2131165265;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230722;
        public static final int AppTheme = 2131230723;
        public static final int CheckBoxStyle = 2131230735;
        public static final int HeaderTextStyle = 2131230728;
        public static final int TextStyle = 2131230727;
        public static final int app_bg = 2131230724;
        public static final int commmon_list_item_text = 2131230736;
        public static final int common_attr_input = 2131230730;
        public static final int common_attr_label = 2131230739;
        public static final int common_attr_label_content = 2131230740;
        public static final int common_attr_text = 2131230729;
        public static final int common_button = 2131230731;
        public static final int common_button_cancel = 2131230733;
        public static final int common_button_ok = 2131230732;
        public static final int dialog_header = 2131230734;
        public static final int number_style = 2131230738;
        public static final int pop_title = 2131230737;
        public static final int theme_dialog = 2131230725;
        public static final int theme_pop_dialog = 2131230726;
    }

}
