package cn.sysavex.wallet;

public final class R {
    public static final class drawable {

        public static final int sp_11004000_dialogbg = 0x7f0201f4;

        public static final int sp_11004000_dialoginfobg = 0x7f0201f5;

        public static final int sp_11004000_dialogtitlebg = 0x7f0201f6;

        public static final int sp_11004000_etbg = 0x7f0201f7;

        public static final int sp_11004000_key_del = 0x7f0201f8;

        public static final int sp_11004000_key_del_press = 0x7f0201f9;

        public static final int sp_11004000_key_del_selector = 0x7f0201fa;

        public static final int sp_11004000_key_done = 0x7f0201fb;

        public static final int sp_11004000_key_done_press = 0x7f0201fc;

        public static final int sp_11004000_key_done_selector = 0x7f0201fd;

        public static final int sp_11004000_key_number = 0x7f0201fe;

        public static final int sp_11004000_key_number_press = 0x7f0201ff;

        public static final int sp_11004000_key_number_selector = 0x7f020200;

        public static final int sp_11004000_provisioning_censelected = 0x7f020201;

        public static final int sp_11004000_provisioning_idtitilebg = 0x7f020202;

        public static final int sp_11004000_provisioning_subselected = 0x7f020203;

        public static final int sp_11004000_provisioningtitle = 0x7f020204;

        public static final int sp_11004000_recharge_amountbg = 0x7f020205;

        public static final int sp_11004000_recharge_amountdialogbg = 0x7f020206;

        public static final int sp_11004000_recharge_amounttitilebg = 0x7f020207;

        public static final int sp_11004000_spinnerleft = 0x7f020208;

        public static final int sp_11004000_spinnerright = 0x7f020209;

        public static final int sp_11004000_titlebackbtn_bg = 0x7f02020a;

        public static final int sp_11004000_titlebackbtn_onbg = 0x7f02020b;

        public static final int sp_11005000_apply_title = 0x7f02020c;

        public static final int sp_11005000_body = 0x7f02020d;

        public static final int sp_11005000_body_2 = 0x7f02020e;

        public static final int sp_11005000_button = 0x7f02020f;

        public static final int sp_11005000_button_long = 0x7f020210;

        public static final int sp_11005000_button_long_pressd = 0x7f020211;

        public static final int sp_11005000_button_main = 0x7f020212;

        public static final int sp_11005000_button_pri = 0x7f020213;

        public static final int sp_11005000_button_redbutton = 0x7f020214;

        public static final int sp_11005000_button_redbutton_pressd = 0x7f020215;

        public static final int sp_11005000_button_spinner = 0x7f020216;

        public static final int sp_11005000_dialogboxbg = 0x7f020217;

        public static final int sp_11005000_dialogboxtitle = 0x7f020218;

        public static final int sp_11005000_edit_text = 0x7f020219;

        public static final int sp_11005000_ic_launcher = 0x7f02021a;

        public static final int sp_11005000_left__press_button = 0x7f02021b;

        public static final int sp_11005000_left_button = 0x7f02021c;

        public static final int sp_11005000_progress = 0x7f02021d;

        public static final int sp_11005000_right_button = 0x7f02021e;

        public static final int sp_11005000_spinner = 0x7f02021f;

        public static final int sp_11005000_style = 0x7f020220;

        public static final int sp_11005000_title = 0x7f020221;

        public static final int sp_11005000_title_pay = 0x7f020222;

        public static final int sp_11005000_title_spinner = 0x7f020223;

        public static final int sp_32001000_backbutton = 0x7f020224;

        public static final int sp_32001000_backbutton_release = 0x7f020225;

        public static final int sp_32001000_bg = 0x7f020226;

        public static final int sp_32001000_channelbgbottom = 0x7f020227;

        public static final int sp_32001000_channelbtn = 0x7f020228;

        public static final int sp_32001000_checkbox = 0x7f020229;

        public static final int sp_32001000_checkbox_checked = 0x7f02022a;

        public static final int sp_32001000_checkbox_unchecked = 0x7f02022b;

        public static final int sp_32001000_checkcoxselected = 0x7f02022c;

        public static final int sp_32001000_clear = 0x7f02022d;

        public static final int sp_32001000_dialogboxbg = 0x7f02022e;

        public static final int sp_32001000_dialogboxgraybtn = 0x7f02022f;

        public static final int sp_32001000_dialogboxgraybtn_pressd = 0x7f020230;

        public static final int sp_32001000_dialogboxredbtn = 0x7f020231;

        public static final int sp_32001000_dialogboxredbtn_pressd = 0x7f020232;

        public static final int sp_32001000_dialogboxtitle = 0x7f020233;

        public static final int sp_32001000_gf_keyboardbg = 0x7f020234;

        public static final int sp_32001000_gf_num_del_normal = 0x7f020235;

        public static final int sp_32001000_gf_num_del_pressed = 0x7f020236;

        public static final int sp_32001000_gf_num_del_style = 0x7f020237;

        public static final int sp_32001000_gf_num_normal = 0x7f020238;

        public static final int sp_32001000_gf_num_ok_normal = 0x7f020239;

        public static final int sp_32001000_gf_num_ok_pressed = 0x7f02023a;

        public static final int sp_32001000_gf_num_ok_style = 0x7f02023b;

        public static final int sp_32001000_gf_num_pressed = 0x7f02023c;

        public static final int sp_32001000_gf_num_style = 0x7f02023d;

        public static final int sp_32001000_gf_sp_str_del_normal = 0x7f02023e;

        public static final int sp_32001000_gf_sp_str_del_pressed = 0x7f02023f;

        public static final int sp_32001000_gf_sp_str_del_style = 0x7f020240;

        public static final int sp_32001000_gf_sp_str_normal = 0x7f020241;

        public static final int sp_32001000_gf_sp_str_ok_normal = 0x7f020242;

        public static final int sp_32001000_gf_sp_str_ok_pressed = 0x7f020243;

        public static final int sp_32001000_gf_sp_str_ok_style = 0x7f020244;

        public static final int sp_32001000_gf_sp_str_pressed = 0x7f020245;

        public static final int sp_32001000_gf_sp_str_style = 0x7f020246;

        public static final int sp_32001000_gf_str_del_normal = 0x7f020247;

        public static final int sp_32001000_gf_str_del_pressed = 0x7f020248;

        public static final int sp_32001000_gf_str_del_style = 0x7f020249;

        public static final int sp_32001000_gf_str_normal = 0x7f02024a;

        public static final int sp_32001000_gf_str_ok_normal = 0x7f02024b;

        public static final int sp_32001000_gf_str_ok_pressed = 0x7f02024c;

        public static final int sp_32001000_gf_str_ok_style = 0x7f02024d;

        public static final int sp_32001000_gf_str_pressed = 0x7f02024e;

        public static final int sp_32001000_gf_str_style = 0x7f02024f;

        public static final int sp_32001000_gf_str_up_normal = 0x7f020250;

        public static final int sp_32001000_gf_str_up_pressed = 0x7f020251;

        public static final int sp_32001000_gf_str_up_style = 0x7f020252;

        public static final int sp_32001000_graybutton = 0x7f020253;

        public static final int sp_32001000_graybutton_pressd = 0x7f020254;

        public static final int sp_32001000_hidden_2 = 0x7f020255;

        public static final int sp_32001000_inputbox01 = 0x7f020256;

        public static final int sp_32001000_keyboardbg = 0x7f020257;

        public static final int sp_32001000_loadingicon = 0x7f020258;

        public static final int sp_32001000_menu_arrow = 0x7f020259;

        public static final int sp_32001000_menu_arrow_s = 0x7f02025a;

        public static final int sp_32001000_menu_middle = 0x7f02025b;

        public static final int sp_32001000_menu_middle_s = 0x7f02025c;

        public static final int sp_32001000_menu_point = 0x7f02025d;

        public static final int sp_32001000_menu_point_s = 0x7f02025e;

        public static final int sp_32001000_messagebutton = 0x7f02025f;

        public static final int sp_32001000_messagebutton_release = 0x7f020260;

        public static final int sp_32001000_progress = 0x7f020261;

        public static final int sp_32001000_progressb = 0x7f020262;

        public static final int sp_32001000_radio = 0x7f020263;

        public static final int sp_32001000_radioselected = 0x7f020264;

        public static final int sp_32001000_redbutton = 0x7f020265;

        public static final int sp_32001000_redbutton_pressd = 0x7f020266;

        public static final int sp_32001000_selectb = 0x7f020267;

        public static final int sp_32001000_storebg_full = 0x7f020268;

        public static final int sp_32001000_str_del_normal = 0x7f020269;

        public static final int sp_32001000_str_del_pressed = 0x7f02026a;

        public static final int sp_32001000_str_del_style = 0x7f02026b;

        public static final int sp_32001000_str_normal = 0x7f02026c;

        public static final int sp_32001000_str_ok_normal = 0x7f02026d;

        public static final int sp_32001000_str_ok_pressed = 0x7f02026e;

        public static final int sp_32001000_str_ok_style = 0x7f02026f;

        public static final int sp_32001000_str_pressed = 0x7f020270;

        public static final int sp_32001000_str_style = 0x7f020271;

        public static final int sp_32001000_str_up_normal = 0x7f020272;

        public static final int sp_32001000_str_up_pressed = 0x7f020273;

        public static final int sp_32001000_str_up_style = 0x7f020274;

        public static final int sp_32001000_succeedicon = 0x7f020275;

        public static final int sp_32001000_toplogo = 0x7f020276;

        public static final int splash_bg = 0x7f020277;

        public static final int submit = 0x7f020278;

        public static final int submit_press = 0x7f020279;

        public static final int tab_bg_selected = 0x7f02027a;

        public static final int tab_bg_selector = 0x7f02027b;

        public static final int tab_bg_unselected = 0x7f02027c;

        public static final int tab_text_bg = 0x7f02027d;

        public static final int tab_text_selector = 0x7f02027e;

        public static final int tang_liyong = 0x7f02027f;

        public static final int tangjunwen = 0x7f020280;

        public static final int text_view_border_orangeorange = 0x7f020281;

        public static final int text_view_border_orangeorange_deep = 0x7f020282;

        public static final int text_view_border_orangewithe = 0x7f020283;

        public static final int textfield_activated_holo_dark = 0x7f020284;

        public static final int textfield_disabled_holo_dark = 0x7f020285;

        public static final int textfield_multiline_activated_holo_dark = 0x7f020286;

        public static final int tianjiaka = 0x7f020287;

        public static final int tishi_tanhao = 0x7f020288;

        public static final int title_function_bg = 0x7f020289;

        public static final int title_icon1 = 0x7f02028a;

        public static final int title_icon2 = 0x7f02028b;

        public static final int title_list_selector = 0x7f02028c;

        public static final int titlebar_back = 0x7f02028d;

        public static final int titlebar_back2 = 0x7f02028e;

        public static final int titlebar_back2_unionpay = 0x7f02028f;

        public static final int titlebar_back_unionpay = 0x7f020290;

        public static final int titlebar_bg = 0x7f020291;

        public static final int titlebar_line = 0x7f020292;

        public static final int titlebar_more = 0x7f020293;

        public static final int titlebar_more2 = 0x7f020294;

        public static final int titlebar_more2_unionpay = 0x7f020295;

        public static final int titlebar_more_unionpay = 0x7f020296;

        public static final int top = 0x7f020297;

        public static final int top_return_unionpay = 0x7f020298;

        public static final int topbar_bg = 0x7f020299;

        public static final int topbar_line = 0x7f02029a;

        public static final int transparent_card = 0x7f02029b;

        public static final int unicom_custom_progress_draw = 0x7f02029c;

        public static final int unicom_image_progress = 0x7f02029d;

        public static final int unicom_member_jhm = 0x7f02029e;

        public static final int unicom_progress_bg2 = 0x7f02029f;

        public static final int sysavex_add_service_img_new = 0x7f0202a0;

        public static final int sysavex_add_service_img_new_n = 0x7f0202a1;

        public static final int sysavex_ic_launcher = 0x7f0202a2;

        public static final int sysavex_launcher = 0x7f0202a3;

        public static final int unionpay_icon = 0x7f0202a4;

        public static final int user_tnc = 0x7f0202a5;

        public static final int user_tnc_bg = 0x7f0202a6;

        public static final int user_tnc_line = 0x7f0202a7;

        public static final int view1 = 0x7f0202a8;

        public static final int wallet_about_info_bg = 0x7f0202a9;

        public static final int wallet_activate_send_message_disabled = 0x7f0202aa;

        public static final int wallet_activate_send_message_enabled = 0x7f0202ab;

        public static final int wallet_fail_bg = 0x7f0202ac;

        public static final int wallet_img = 0x7f0202ad;

        public static final int wallet_info_copyright = 0x7f0202ae;

        public static final int wallet_logo = 0x7f0202af;

        public static final int wang_yong = 0x7f0202b0;

        public static final int wang_zhaoshen = 0x7f0202b1;

        public static final int welcome1 = 0x7f0202b2;

        public static final int welcome2 = 0x7f0202b3;

        public static final int welcome3 = 0x7f0202b4;

        public static final int welcome_2 = 0x7f0202b5;

        public static final int welcome_last_bg = 0x7f0202b6;

        public static final int wheel_bg = 0x7f0202b7;

        public static final int wheel_box = 0x7f0202b8;

        public static final int wheel_val = 0x7f0202b9;

        public static final int white_icon = 0x7f0202ba;

        public static final int wo_activate_et_bg1 = 0x7f0202bb;

        public static final int wo_activate_foruser = 0x7f0202bc;

        public static final int wo_activation_spinner_bg = 0x7f0202bd;

        public static final int wo_jihuo_foruser = 0x7f0202be;

        public static final int woapy_coupon_ecard_detail_bg = 0x7f0202bf;

        public static final int woapy_coupon_ecard_detail_copy = 0x7f0202c0;

        public static final int wode58 = 0x7f0202c1;

        public static final int wode_58 = 0x7f0202c2;

        public static final int wopay_account_security_tip_point = 0x7f0202c3;

        public static final int wopay_account_security_tip_point_green = 0x7f0202c4;

        public static final int wopay_app_bg = 0x7f0202c5;

        public static final int wopay_arrow_black_bottom = 0x7f0202c6;

        public static final int wopay_arrow_black_left = 0x7f0202c7;

        public static final int wopay_arrow_black_right = 0x7f0202c8;

        public static final int wopay_arrow_black_top = 0x7f0202c9;

        public static final int wopay_arrow_circle_white_bottom = 0x7f0202ca;

        public static final int wopay_arrow_nomargin_down = 0x7f0202cb;

        public static final int wopay_arrow_nomargin_up = 0x7f0202cc;

        public static final int wopay_arrow_white_bottom = 0x7f0202cd;

        public static final int wopay_arrow_white_left = 0x7f0202ce;

        public static final int wopay_arrow_white_right = 0x7f0202cf;

        public static final int wopay_arrow_white_top = 0x7f0202d0;

        public static final int wopay_audio_checked = 0x7f0202d1;

        public static final int wopay_audio_uncheck = 0x7f0202d2;

        public static final int wopay_bank = 0x7f0202d3;

        public static final int wopay_bank_102 = 0x7f0202d4;

        public static final int wopay_bank_103 = 0x7f0202d5;

        public static final int wopay_bank_104 = 0x7f0202d6;

        public static final int wopay_bank_105 = 0x7f0202d7;

        public static final int wopay_bank_301 = 0x7f0202d8;

        public static final int wopay_bank_302 = 0x7f0202d9;

        public static final int wopay_bank_303 = 0x7f0202da;

        public static final int wopay_bank_304 = 0x7f0202db;

        public static final int wopay_bank_306 = 0x7f0202dc;

        public static final int wopay_bank_307 = 0x7f0202dd;

        public static final int wopay_bank_308 = 0x7f0202de;

        public static final int wopay_bank_309 = 0x7f0202df;

        public static final int wopay_bank_310 = 0x7f0202e0;

        public static final int wopay_bank_313010 = 0x7f0202e1;

        public static final int wopay_bank_999 = 0x7f0202e2;

        public static final int wopay_bank_chongqing = 0x7f0202e3;

        public static final int wopay_bank_icbc_icon = 0x7f0202e4;

        public static final int wopay_bank_icon = 0x7f0202e5;

        public static final int wopay_bank_minsheng = 0x7f0202e6;

        public static final int wopay_bank_nanchong = 0x7f0202e7;

        public static final int wopay_bank_pingan = 0x7f0202e8;

        public static final int wopay_bank_shanghai = 0x7f0202e9;

        public static final int wopay_bill_switch_off = 0x7f0202ea;

        public static final int wopay_bill_switch_on = 0x7f0202eb;

        public static final int wopay_checkbox_checked = 0x7f0202ec;

        public static final int wopay_checkbox_checked2 = 0x7f0202ed;

        public static final int wopay_checkbox_checked_orange = 0x7f0202ee;

        public static final int wopay_checkbox_orange_selector = 0x7f0202ef;

        public static final int wopay_checkbox_selector = 0x7f0202f0;

        public static final int wopay_checkbox_selector2 = 0x7f0202f1;

        public static final int wopay_checkbox_unchecked = 0x7f0202f2;

        public static final int wopay_checkbox_unchecked2 = 0x7f0202f3;

        public static final int wopay_checkbox_unchecked_orange = 0x7f0202f4;

        public static final int wopay_codekeybord = 0x7f0202f5;

        public static final int wopay_comm_add = 0x7f0202f6;

        public static final int wopay_comm_cancel = 0x7f0202f7;

        public static final int wopay_comm_refresh_arrow_down = 0x7f0202f8;

        public static final int wopay_comm_refresh_arrow_up = 0x7f0202f9;

        public static final int wopay_comm_refresh_bg = 0x7f0202fa;

        public static final int wopay_comm_refresh_finish = 0x7f0202fb;

        public static final int wopay_comm_refresh_item_bg = 0x7f0202fc;

        public static final int wopay_corner_bg_white_withframe = 0x7f0202fd;

        public static final int wopay_coupon_ad = 0x7f0202fe;

        public static final int wopay_coupon_ad2 = 0x7f0202ff;

        public static final int wopay_coupon_arrow = 0x7f020300;

        public static final int wopay_coupon_bg = 0x7f020301;

        public static final int wopay_coupon_btn = 0x7f020302;

        public static final int wopay_coupon_ecard_detail_jdlogo = 0x7f020303;

        public static final int wopay_coupon_ecard_detail_zhezhao = 0x7f020304;

        public static final int wopay_coupon_ecard_list_logo = 0x7f020305;

        public static final int wopay_coupon_exchange_refesh = 0x7f020306;

        public static final int wopay_coupon_icon = 0x7f020307;

        public static final int wopay_coupon_nodata_logo = 0x7f020308;

        public static final int wopay_coupon_normal_bill = 0x7f020309;

        public static final int wopay_coupon_normal_blue = 0x7f02030a;

        public static final int wopay_coupon_normal_darkblue = 0x7f02030b;

        public static final int wopay_coupon_normal_exchangebg = 0x7f02030c;

        public static final int wopay_coupon_normal_gone = 0x7f02030d;

        public static final int wopay_coupon_normal_gray = 0x7f02030e;

        public static final int wopay_coupon_normal_green = 0x7f02030f;

        public static final int wopay_coupon_normal_jdlog = 0x7f020310;

        public static final int wopay_coupon_normal_jdlogo_gray = 0x7f020311;

        public static final int wopay_coupon_normal_red = 0x7f020312;

        public static final int wopay_coupon_normal_yellow = 0x7f020313;

        public static final int wopay_coupon_pay_btn_bg = 0x7f020314;

        public static final int wopay_coupon_pay_cover = 0x7f020315;

        public static final int wopay_coupon_pay_cover_bg = 0x7f020316;

        public static final int wopay_coupon_pay_fail = 0x7f020317;

        public static final int wopay_coupon_pay_ok = 0x7f020318;

        public static final int wopay_coupon_pay_rectangle = 0x7f020319;

        public static final int wopay_coupon_pay_selector_blue = 0x7f02031a;

        public static final int wopay_coupon_pay_selector_gray = 0x7f02031b;

        public static final int wopay_coupon_pay_sucess_right = 0x7f02031c;

        public static final int wopay_coupon_shape = 0x7f02031d;

        public static final int wopay_credit_bank_card_img = 0x7f02031e;

        public static final int wopay_credit_bill_item_arrow_left = 0x7f02031f;

        public static final int wopay_credit_bill_item_bg1 = 0x7f020320;

        public static final int wopay_credit_bill_item_bg2 = 0x7f020321;

        public static final int wopay_credit_bill_item_split = 0x7f020322;

        public static final int wopay_credit_bill_switch_off = 0x7f020323;

        public static final int wopay_credit_bill_switch_on = 0x7f020324;

        public static final int wopay_credit_blue_stain = 0x7f020325;

        public static final int wopay_credit_install_sublist_bg = 0x7f020326;

        public static final int wopay_credit_install_sublist_first_bg = 0x7f020327;

        public static final int wopay_credit_install_sublist_last_bg = 0x7f020328;

        public static final int wopay_credit_left_arrow = 0x7f020329;

        public static final int wopay_credit_oran_stain = 0x7f02032a;

        public static final int wopay_credit_pay_bill_delete = 0x7f02032b;

        public static final int wopay_credit_pay_bill_split = 0x7f02032c;

        public static final int wopay_credit_pay_list_listitem_split = 0x7f02032d;

        public static final int wopay_credit_pay_list_pulldown = 0x7f02032e;

        public static final int wopay_credit_split_line = 0x7f02032f;

        public static final int wopay_credit_tran_img = 0x7f020330;

        public static final int wopay_credit_unpay_img = 0x7f020331;

        public static final int wopay_creditpay_authcode_120s = 0x7f020332;

        public static final int wopay_creditpay_bind_card_close = 0x7f020333;

        public static final int wopay_creditpay_bind_card_cvv2 = 0x7f020334;

        public static final int wopay_creditpay_bind_card_img = 0x7f020335;

        public static final int wopay_creditpay_bind_card_input_bg = 0x7f020336;

        public static final int wopay_creditpay_card_type_1 = 0x7f020337;

        public static final int wopay_creditpay_commit_disable_bg = 0x7f020338;

        public static final int wopay_creditpay_et_delete = 0x7f020339;

        public static final int wopay_creditpay_noauth_group = 0x7f02033a;

        public static final int wopay_creditpay_noauth_limit = 0x7f02033b;

        public static final int wopay_creditpay_noauth_market = 0x7f02033c;

        public static final int wopay_creditpay_noauth_moive = 0x7f02033d;

        public static final int wopay_creditpay_signedfail = 0x7f02033e;

        public static final int wopay_creditpay_signedok = 0x7f02033f;

        public static final int wopay_creditpay_sorry = 0x7f020340;

        public static final int wopay_creditpay_split = 0x7f020341;

        public static final int wopay_creditpay_wo = 0x7f020342;

        public static final int wopay_dialog_bg = 0x7f020343;

        public static final int wopay_finance_assets_bg = 0x7f020344;

        public static final int wopay_finance_blue_btn = 0x7f020345;

        public static final int wopay_finance_blue_btn2 = 0x7f020346;

        public static final int wopay_finance_bonus = 0x7f020347;

        public static final int wopay_finance_bug_bonus = 0x7f020348;

        public static final int wopay_finance_checkbox_blue_selector = 0x7f020349;

        public static final int wopay_finance_checkbox_selector = 0x7f02034a;

        public static final int wopay_finance_choosenot = 0x7f02034b;

        public static final int wopay_finance_chooseon = 0x7f02034c;

        public static final int wopay_finance_circle = 0x7f02034d;

        public static final int wopay_finance_counter = 0x7f02034e;

        public static final int wopay_finance_darkblue_btn = 0x7f02034f;

        public static final int wopay_finance_dotline = 0x7f020350;

        public static final int wopay_finance_failed = 0x7f020351;

        public static final int wopay_finance_green_btn = 0x7f020352;

        public static final int wopay_finance_icon_info = 0x7f020353;

        public static final int wopay_finance_line = 0x7f020354;

        public static final int wopay_finance_line_arrow_normal = 0x7f020355;

        public static final int wopay_finance_list_bg = 0x7f020356;

        public static final int wopay_finance_louder = 0x7f020357;

        public static final int wopay_finance_network_error = 0x7f020358;

        public static final int wopay_finance_radio_selected = 0x7f020359;

        public static final int wopay_finance_radio_selected_not = 0x7f02035a;

        public static final int wopay_finance_recommend = 0x7f02035b;

        public static final int wopay_finance_red_edge = 0x7f02035c;

        public static final int wopay_finance_result_calculate = 0x7f02035d;

        public static final int wopay_finance_result_money = 0x7f02035e;

        public static final int wopay_finance_result_success = 0x7f02035f;

        public static final int wopay_finance_success = 0x7f020360;

        public static final int wopay_finance_tab_bg = 0x7f020361;
    }
}
