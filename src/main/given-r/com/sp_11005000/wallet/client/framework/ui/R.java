package com.sp_11005000.wallet.client.framework.ui;

public final class R {
    public static final class anim {
        public static final int cycle = 2130968576;
    }
    public static final class array {
        public static final int ReqType = 2131296256;
    }
    public static final class drawable {
        public static final int button_bg_long_selector = 2130837556;
        public static final int button_bg_selector = 2130837557;
        public static final int button_return_selector = 2130837559;
        public static final int sp_11005000_apply_title = 2130838028;
        public static final int sp_11005000_body = 2130838029;
        public static final int sp_11005000_body_2 = 2130838030;
        public static final int sp_11005000_button = 2130838031;
        public static final int sp_11005000_button_long = 2130838032;
        public static final int sp_11005000_button_long_pressd = 2130838033;
        public static final int sp_11005000_button_main = 2130838034;
        public static final int sp_11005000_button_pri = 2130838035;
        public static final int sp_11005000_button_redbutton = 2130838036;
        public static final int sp_11005000_button_redbutton_pressd = 2130838037;
        public static final int sp_11005000_button_spinner = 2130838038;
        public static final int sp_11005000_dialogboxbg = 2130838039;
        public static final int sp_11005000_dialogboxtitle = 2130838040;
        public static final int sp_11005000_edit_text = 2130838041;
        public static final int sp_11005000_ic_launcher = 2130838042;
        public static final int sp_11005000_left__press_button = 2130838043;
        public static final int sp_11005000_left_button = 2130838044;
        public static final int sp_11005000_progress = 2130838045;
        public static final int sp_11005000_right_button = 2130838046;
        public static final int sp_11005000_spinner = 2130838047;
        public static final int sp_11005000_style = 2130838048;
        public static final int sp_11005000_title = 2130838049;
        public static final int sp_11005000_title_pay = 2130838050;
        public static final int sp_11005000_title_spinner = 2130838051;
    }
    public static final class id {
        public static final int bt_cancel = 2131493457;
        public static final int bt_del = 2131493456;
        public static final int bt_dlg_no = 2131493474;
        public static final int bt_dlg_yes = 2131493473;
        public static final int btnTransRecord = 2131493625;
        public static final int btnchongzhi = 2131493481;
        public static final int btnshenqing = 2131493472;
        public static final int cb = 2131493483;
        public static final int chongzhipsw = 2131493480;
        public static final int et_bindMainAccount = 2131493482;
        public static final int et_chongzhisize = 2131493479;
        public static final int et_email = 2131493629;
        public static final int et_namespell = 2131493628;
        public static final int et_pwd = 2131493448;
        public static final int iv = 2131493434;
        public static final int iv_return = 2131493435;
        public static final int iv_return1 = 2131493630;
        public static final int iv_title = 2131493432;
        public static final int lvRecord = 2131493633;
        public static final int ll = 2131493431;
        public static final int ll_MAtype = 2131493453;
        public static final int ll_ReqType = 2131493626;
        public static final int ll_dj = 2131493449;
        public static final int ll_sc = 2131493619;
        public static final int pb = 2131493471;
        public static final int sp_bindMAType = 2131493454;
        public static final int sp_bindReqType = 2131493627;
        public static final int sp_choiceCreType = 2131493440;
        public static final int tc_userType_prompt = 2131493621;
        public static final int textView1 = 2131493339;
        public static final int textView2 = 2131493343;
        public static final int textView3 = 2131493631;
        public static final int textView4 = 2131493632;
        public static final int tv = 2131493436;
        public static final int tv_UserId = 2131493442;
        public static final int tv_UserId_prompt = 2131493623;
        public static final int tv_balance = 2131493455;
        public static final int tv_bindType_prompt = 2131493452;
        public static final int tv_cardNumber = 2131493444;
        public static final int tv_cardNumber_prompt = 2131493443;
        public static final int tv_card_num = 2131493437;
        public static final int tv_dlg_msg = 2131493433;
        public static final int tv_dznumber = 2131493459;
        public static final int tv_icBalance = 2131493477;
        public static final int tv_icNumber = 2131493475;
        public static final int tv_id = 2131493441;
        public static final int tv_limitMoney = 2131493478;
        public static final int tv_name = 2131493438;
        public static final int tv_name_prompt = 2131493458;
        public static final int tv_pwd_prompt = 2131493447;
        public static final int tv_userId = 2131493624;
        public static final int tv_userIdType = 2131493439;
        public static final int tv_userName = 2131493620;
        public static final int tv_userType = 2131493622;
        public static final int tv_xy = 2131493484;
    }
    public static final class layout {
        public static final int sp_11005000_cycle_dialog = 2130903231;
        public static final int sp_11005000_del__main_activity = 2130903232;
        public static final int sp_11005000_del_activity = 2130903233;
        public static final int sp_11005000_del_dj_activity = 2130903234;
        public static final int sp_11005000_deldialog = 2130903235;
        public static final int sp_11005000_dialog = 2130903236;
        public static final int sp_11005000_item_spinner = 2130903237;
        public static final int sp_11005000_list_item = 2130903238;
        public static final int sp_11005000_main = 2130903239;
        public static final int sp_11005000_provisioning_activity = 2130903240;
        public static final int sp_11005000_sp_tv = 2130903241;
        public static final int sp_11005000_spinner_item = 2130903242;
        public static final int sp_11005000_textv = 2130903243;
        public static final int sp_11005000_transrecord = 2130903244;
    }
    public static final class string {
        public static final int app_name = 2131165256;
        public static final int hello = 2131165255;
        public static final int test = 2131165257;
    }
    public static final class style {
        public static final int myDialogTheme = 2131230721;
    }
}
