package com.sp_11004000.Wallet;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131427328;
        public static final int activity_vertical_margin = 2131427329;
    }

    public static final class drawable {
        public static final int sp_11004000_backbtn_selected = 2130837998;
        public static final int sp_11004000_bg = 2130837999;
        public static final int sp_11004000_btn1_bg = 2130838000;
        public static final int sp_11004000_btn1_onbg = 2130838001;
        public static final int sp_11004000_btn2_bg = 2130838002;
        public static final int sp_11004000_btn2_onbg = 2130838003;
        public static final int sp_11004000_dialogbg = 2130838004;
        public static final int sp_11004000_dialoginfobg = 2130838005;
        public static final int sp_11004000_dialogtitlebg = 2130838006;
        public static final int sp_11004000_etbg = 2130838007;
        public static final int sp_11004000_key_del = 2130838008;
        public static final int sp_11004000_key_del_press = 2130838009;
        public static final int sp_11004000_key_del_selector = 2130838010;
        public static final int sp_11004000_key_done = 2130838011;
        public static final int sp_11004000_key_done_press = 2130838012;
        public static final int sp_11004000_key_done_selector = 2130838013;
        public static final int sp_11004000_key_number = 2130838014;
        public static final int sp_11004000_key_number_press = 2130838015;
        public static final int sp_11004000_key_number_selector = 2130838016;
        public static final int sp_11004000_provisioning_censelected = 2130838017;
        public static final int sp_11004000_provisioning_idtitilebg = 2130838018;
        public static final int sp_11004000_provisioning_subselected = 2130838019;
        public static final int sp_11004000_provisioningtitle = 2130838020;
        public static final int sp_11004000_recharge_amountbg = 2130838021;
        public static final int sp_11004000_recharge_amountdialogbg = 2130838022;
        public static final int sp_11004000_recharge_amounttitilebg = 2130838023;
        public static final int sp_11004000_spinnerleft = 2130838024;
        public static final int sp_11004000_spinnerright = 2130838025;
        public static final int sp_11004000_titlebackbtn_bg = 2130838026;
        public static final int sp_11004000_titlebackbtn_onbg = 2130838027;
    }

    public static final class id {
        public static final int cicitbank_dialog_idtype_title_tv = 2131493583;
        public static final int cicitbank_dialog_titleIv = 2131493580;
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
        public static final int sp_11004000_clauseBody = 2131493562;
        public static final int sp_11004000_clauseBtnLl = 2131493559;
        public static final int sp_11004000_clauseTv = 2131493563;
        public static final int sp_11004000_clause_BackIv = 2131493557;
        public static final int sp_11004000_clause_SubmitBtn = 2131493560;
        public static final int sp_11004000_clause_TitleTv = 2131493558;
        public static final int sp_11004000_clause_cancelBtn = 2131493561;
        public static final int sp_11004000_clause_titileRl = 2131493556;
        public static final int sp_11004000_cz_BackIv = 2131493589;
        public static final int sp_11004000_cz_ExplainTv = 2131493595;
        public static final int sp_11004000_cz_NumberTv = 2131493592;
        public static final int sp_11004000_cz_PasswordEd = 2131493597;
        public static final int sp_11004000_cz_PasswordTv = 2131493596;
        public static final int sp_11004000_cz_SubmitBtn = 2131493598;
        public static final int sp_11004000_cz_TitleTv = 2131493590;
        public static final int sp_11004000_cz_amountEd = 2131493593;
        public static final int sp_11004000_cz_cancelBtn = 2131493599;
        public static final int sp_11004000_cz_fifty = 2131493554;
        public static final int sp_11004000_cz_fl = 2131493588;
        public static final int sp_11004000_cz_hundred = 2131493555;
        public static final int sp_11004000_cz_scrollview = 2131493591;
        public static final int sp_11004000_cz_ten = 2131493552;
        public static final int sp_11004000_cz_total = 2131493594;
        public static final int sp_11004000_cz_twenty = 2131493553;
        public static final int sp_11004000_dialog_amount_ll = 2131493550;
        public static final int sp_11004000_dialog_amount_title_iv = 2131493551;
        public static final int sp_11004000_dialog_idtype_ll = 2131493582;
        public static final int sp_11004000_dialog_infoTv = 2131493581;
        public static final int sp_11004000_dialog_ll = 2131493579;
        public static final int sp_11004000_idtype_national = 2131493584;
        public static final int sp_11004000_idtype_officer = 2131493586;
        public static final int sp_11004000_idtype_other = 2131493587;
        public static final int sp_11004000_idtype_passport = 2131493585;
        public static final int sp_11004000_provisioning_scroll = 2131493602;
        public static final int sp_11004000_sq_BackIv = 2131493600;
        public static final int sp_11004000_sq_SubmitBtn = 2131493617;
        public static final int sp_11004000_sq_TitleTv = 2131493601;
        public static final int sp_11004000_sq_cancelBtn = 2131493618;
        public static final int sp_11004000_sq_cardNumer = 2131493608;
        public static final int sp_11004000_sq_cardTv = 2131493607;
        public static final int sp_11004000_sq_check = 2131493615;
        public static final int sp_11004000_sq_clause = 2131493616;
        public static final int sp_11004000_sq_cvv2 = 2131493612;
        public static final int sp_11004000_sq_cvv2Tv = 2131493611;
        public static final int sp_11004000_sq_expireDate = 2131493610;
        public static final int sp_11004000_sq_expireDateTv = 2131493609;
        public static final int sp_11004000_sq_idNumber = 2131493605;
        public static final int sp_11004000_sq_idType = 2131493604;
        public static final int sp_11004000_sq_name = 2131493603;
        public static final int sp_11004000_sq_password = 2131493614;
        public static final int sp_11004000_sq_passwordTv = 2131493613;
        public static final int sp_11004000_sq_phoneNumber = 2131493606;
        public static final int sp_11004000_xz_BackIv = 2131493564;
        public static final int sp_11004000_xz_IDNumber = 2131493569;
        public static final int sp_11004000_xz_IDType = 2131493568;
        public static final int sp_11004000_xz_SubmitBtn = 2131493577;
        public static final int sp_11004000_xz_TitleTv = 2131493565;
        public static final int sp_11004000_xz_balance = 2131493572;
        public static final int sp_11004000_xz_cancelBtn = 2131493578;
        public static final int sp_11004000_xz_cardNumer = 2131493571;
        public static final int sp_11004000_xz_check = 2131493575;
        public static final int sp_11004000_xz_clause = 2131493576;
        public static final int sp_11004000_xz_cvv2 = 2131493574;
        public static final int sp_11004000_xz_cvv2Tv = 2131493573;
        public static final int sp_11004000_xz_name = 2131493567;
        public static final int sp_11004000_xz_phoneNumer = 2131493570;
        public static final int sp_11004000_xz_scroll = 2131493566;
    }

    public static final class layout {
        public static final int sp_11004000_amountcheck_dialog = 2130903222;
        public static final int sp_11004000_clause_activity = 2130903223;
        public static final int sp_11004000_custom_keyboard = 2130903224;
        public static final int sp_11004000_deleteprovision_activity = 2130903225;
        public static final int sp_11004000_dialog = 2130903226;
        public static final int sp_11004000_idtype_dialog = 2130903227;
        public static final int sp_11004000_main_activity = 2130903228;
        public static final int sp_11004000_progressdialog = 2130903229;
        public static final int sp_11004000_provisioning_activity = 2130903230;
    }

    public static final class menu {
        public static final int main = 2131558408;
    }

    public static final class string {
        public static final int sp_11004000_cancel = 2131166254;
        public static final int sp_11004000_clause_agree = 2131166278;
        public static final int sp_11004000_clause_back = 2131166277;
        public static final int sp_11004000_delete_balance = 2131166272;
        public static final int sp_11004000_delete_title = 2131166271;
        public static final int sp_11004000_idtype_national = 2131166273;
        public static final int sp_11004000_idtype_officer = 2131166275;
        public static final int sp_11004000_idtype_other = 2131166276;
        public static final int sp_11004000_idtype_passport = 2131166274;
        public static final int sp_11004000_provisioning_UserName = 2131166256;
        public static final int sp_11004000_provisioning_cancel = 2131166266;
        public static final int sp_11004000_provisioning_cardNumerhint = 2131166267;
        public static final int sp_11004000_provisioning_cardnumber = 2131166261;
        public static final int sp_11004000_provisioning_confirm = 2131166265;
        public static final int sp_11004000_provisioning_cvv2 = 2131166263;
        public static final int sp_11004000_provisioning_cvv2hint = 2131166269;
        public static final int sp_11004000_provisioning_deadline = 2131166262;
        public static final int sp_11004000_provisioning_expireDatehint = 2131166268;
        public static final int sp_11004000_provisioning_number = 2131166258;
        public static final int sp_11004000_provisioning_passwordhint = 2131166270;
        public static final int sp_11004000_provisioning_phone = 2131166259;
        public static final int sp_11004000_provisioning_phonepassword = 2131166260;
        public static final int sp_11004000_provisioning_title = 2131166255;
        public static final int sp_11004000_provisioning_type = 2131166257;
        public static final int sp_11004000_provisioning_userinfo = 2131166264;
        public static final int sp_11004000_recharge = 2131166244;
        public static final int sp_11004000_recharge_amount = 2131166245;
        public static final int sp_11004000_recharge_explain = 2131166246;
        public static final int sp_11004000_recharge_fifty = 2131166252;
        public static final int sp_11004000_recharge_hint = 2131166248;
        public static final int sp_11004000_recharge_hundred = 2131166253;
        public static final int sp_11004000_recharge_password = 2131166247;
        public static final int sp_11004000_recharge_passwordhint = 2131166249;
        public static final int sp_11004000_recharge_ten = 2131166250;
        public static final int sp_11004000_recharge_title = 2131166243;
        public static final int sp_11004000_recharge_twenty = 2131166251;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131230722;
        public static final int AppTheme = 2131230723;
        public static final int sp_11004000_DialogTheme = 2131230761;
        public static final int sp_11004000_number_del = 2131230763;
        public static final int sp_11004000_number_done = 2131230764;
        public static final int sp_11004000_number_style = 2131230762;
    }
}
