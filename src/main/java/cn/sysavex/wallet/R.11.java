package cn.sysavex.wallet;

/**
 * Generated resource-id class R. The string ids of the wopay screens are plain int values.
 */
public final class R {
	public static final class string {
		public static final int wopay_keybox_license=0x7f0700d0;
		public static final int wopay_keybox_license_nfc=0x7f0700d1;

		public static final int wopay_login_mobile_null=0x7f07007f;
		public static final int wopay_login_pass_null=0x7f070081;
		public static final int wopay_login_mobile_error=0x7f070080;
		public static final int wopay_login_pass_error=0x7f070082;
		public static final int wopay_login_tips=0x7f07027e;
		public static final int wopay_login_mobileEdt_hint=0x7f07027f;
		public static final int wopay_login_passEdt_hint=0x7f070280;
		public static final int wopay_login_loginBtn_text=0x7f070281;
		public static final int wopay_login_auto_text=0x7f070282;
		public static final int wopay_login_forgetPassTV_text=0x7f070283;
		public static final int wopay_login_registerBtn_text=0x7f070284;
		public static final int wopay_login_auto_tips=0x7f070285;

		public static final int wopay_money_tab=0x7f0700d2;
		public static final int wopay_money_title=0x7f0700d3;
		public static final int wopay_money_main_btn_riche=0x7f0700d4;
		public static final int wopay_money_main_btn_coupon=0x7f0700d5;
		public static final int wopay_money_main_btn_credit=0x7f0700d6;
		public static final int wopay_money_main_btn_pay=0x7f0700d7;
		public static final int wopay_money_main_btn_change=0x7f0700d8;
		public static final int wopay_money_main_btn_wobill=0x7f0700da;
		public static final int wopay_money_main_btn_bill=0x7f0700d9;

		public static final int wopay_money_main_btn_richeNotLogin=0x7f0700db;
		public static final int wopay_money_main_btn_richeLoginedUnBuy=0x7f0700dc;
		public static final int wopay_money_main_btn_richeLoginedBuy=0x7f0700dd;
		public static final int wopay_money_main_btn_couponNoLogin=0x7f0700de;
		public static final int wopay_money_main_btn_creditNoLogin=0x7f0700df;
		public static final int wopay_money_main_btn_creditLogined=0x7f0700e2;
		public static final int wopay_money_main_btn_payNoLogin=0x7f0700e0;
		public static final int wopay_money_main_btn_payArea=0x7f0700e1;
		public static final int wopay_money_main_btn_changeNoLogin=0x7f0700e3;
		public static final int wopay_money_main_btn_changeLogined0=0x7f0700e4;
		public static final int wopay_money_main_btn_changeLoginedNot0=0x7f0700e5;
		public static final int wopay_money_main_btn_billNoLogin=0x7f0700e6;
		public static final int wopay_money_main_btn_billLogined0=0x7f0700e7;

		public static final int wopay_money_wochange_account_title=0x7f070100;
		public static final int wopay_money_wochange_account_balance=0x7f070101;
		public static final int wopay_money_wochange_remind_identification=0x7f070102;
		public static final int wopay_money_wochange_indentification=0x7f070103;
		public static final int wopay_money_wochange_rechargeMobile=0x7f070104;
		public static final int wopay_money_wochange_rechargeWo=0x7f070105;
		public static final int wopay_money_wochange_withdraw=0x7f070106;
		public static final int wopay_money_wochange_transfer=0x7f070107;


		public static final int wopay_recharge_bank_check_title=0x7f070166;
		public static final int wopay_recharge_bank_check_bankCardNo=0x7f070167;
		public static final int wopay_recharge_bank_check_next=0x7f070168;
		public static final int wopay_recharge_bank_check_inputBankCardNo=0x7f070169;
		public static final int wopay_recharge_bank_check_inputNum=0x7f07016a;
		public static final int wopay_recharge_bank_check_inputLength=0x7f07016b;
		public static final int wopay_recharge_bank_check_not_connected=0x7f07016c;
		public static final int wopay_recharge_bank_check_inputSureBankCard=0x7f07016d;

		public static final int wopay_recharge_bank_bankUserName=0x7f070170;
		public static final int wopay_recharge_bank_idnumber=0x7f070171;
		public static final int wopay_recharge_bank_amount=0x7f070177;

		public static final int wopay_recharge_bank_forgetPassword=0x7f070179;
		public static final int wopay_recharge_bank_agreenTitle=0x7f07017b;
		public static final int wopay_recharge_bank_getVirifyCode=0x7f07017c;

		public static final int wopay_recharge_bank_inputIdNumber=0x7f070184;
		public static final int wopay_recharge_bank_inputMobileNum=0x7f070185;
		public static final int wopay_recharge_bank_inputErrorMobileNum=0x7f070186;
		public static final int wopay_recharge_bank_inputErrorSmsNum=0x7f070188;
		public static final int wopay_recharge_bank_inputAmount=0x7f070189;
		public static final int wopay_recharge_bank_inputErrorPayPassword=0x7f07018c;

		public static final int wopay_recharge_bank_handler_bindFail=0x7f070180;
		public static final int wopay_recharge_bank_handler_bindSuccess=0x7f070181;
		public static final int wopay_recharge_bank_handler_requestFail=0x7f07017f;
		public static final int wopay_recharge_bank_handler_requestBankListFail=0x7f07017e;

		public static final int wopay_recharge_bank_binded_title=0x7f070193;
		public static final int wopay_recharge_bank_binded_sendNum=0x7f070195;
		public static final int wopay_recharge_bank_binded_bankCard=0x7f070194;
		public static final int wopay_recharge_bank_binded_joinBankCard=0x7f070196;
		public static final int wopay_recharge_bank_binded_vifiryCode=0x7f070197;
		public static final int wopay_recharge_bank_binded_rechargeAmount=0x7f070198;
		public static final int wopay_recharge_bank_binded_payPassword=0x7f070199;
		public static final int wopay_recharge_bank_binded_forgetPassbankrd=0x7f07019a;
		public static final int wopay_recharge_bank_binded_notBankCard=0x7f07019c;
		public static final int wopay_recharge_bank_binded_inputSmsNum=0x7f07019d;
		public static final int wopay_recharge_bank_binded_inputErrorSmsNum=0x7f07019e;
		public static final int wopay_recharge_bank_binded_submitRecharge=0x7f07019b;
		public static final int wopay_recharge_bank_binded_inputAmount=0x7f07019f;
		public static final int wopay_recharge_bank_binded_inputSureAmount=0x7f0701a0;
		public static final int wopay_recharge_bank_binded_inputIsNum=0x7f0701a1;
		public static final int wopay_recharge_bank_binded_inputPayPassword=0x7f0701a2;
		public static final int wopay_recharge_bank_binded_inputErrorPayPassword=0x7f0701a3;

		public static final int wopay_recharge_bank_fail_title=0x7f0701aa;
		public static final int wopay_recharge_bank_fail_rechargeFail=0x7f0701ab;
		public static final int wopay_recharge_bank_fail_recharge=0x7f0701ac;
		public static final int wopay_recharge_bank_fail_searchBalance=0x7f0701ad;



		public static final int wopay_me_tab=0x7f0701f0;
		public static final int wopay_me_title=0x7f0701f1;
		public static final int wopay_me_main_btn_safe=0x7f0701f3;
		public static final int wopay_me_main_btn_bankcard=0x7f0701f2;
		public static final int wopay_me_main_btn_nfc_card=0x7f0701f4;
		public static final int wopay_me_main_btn_nfc=0x7f0701f5;
		public static final int wopay_me_main_btn_more=0x7f0701f6;
		public static final int wopay_me_main_realname_unlogin=0x7f0701f7;
		public static final int wopay_me_more_title=0x7f0701f8;
		public static final int wopay_me_more_btn_share=0x7f0701f9;
		public static final int wopay_me_more_btn_hotline=0x7f0701fa;
		public static final int wopay_me_more_btn_version=0x7f0701fb;
		public static final int wopay_me_more_btn_help=0x7f0701fc;
		public static final int wopay_me_more_btn_links=0x7f0701fd;
		public static final int wopay_me_more_btn_feedback=0x7f0701fe;
		public static final int wopay_me_more_hotline_title=0x7f0701ff;
		public static final int wopay_me_more_hotline_call=0x7f070200;
		public static final int wopay_me_more_version_title=0x7f070201;
		public static final int wopay_me_more_version_softName=0x7f070202;
		public static final int wopay_me_more_version_version=0x7f070203;
		public static final int wopay_me_more_version_releaseDate=0x7f070204;
		public static final int wopay_me_more_version_newVersionCheck=0x7f070205;
		public static final int wopay_me_more_version_version_error=0x7f070207;
		public static final int wopay_me_more_version_download_error=0x7f070206;
		public static final int wopay_me_more_version_is_new_version=0x7f070208;
		public static final int wopay_me_more_version_version_update=0x7f070209;
		public static final int wopay_me_more_version_download=0x7f07020a;
		public static final int wopay_me_more_version_downloaded=0x7f07020c;
		public static final int wopay_me_more_version_downloading=0x7f07020b;
		public static final int wopay_me_more_version_exit=0x7f07020d;
		public static final int wopay_me_more_version_later=0x7f07020e;
		public static final int wopay_me_more_help_title=0x7f07020f;
		public static final int wopay_me_more_help_beginnerGuide=0x7f070210;
		public static final int wopay_me_more_help_accountManage=0x7f070211;
		public static final int wopay_me_more_help_transferAccount=0x7f070212;
		public static final int wopay_me_more_help_realNameIdentification=0x7f070213;
		public static final int wopay_me_more_help_passwordSafe=0x7f070214;
		public static final int wopay_me_more_help_userFeedback=0x7f070215;
		public static final int wopay_me_more_links_title=0x7f070216;
		public static final int wopay_me_more_links_link1=0x7f070217;
		public static final int wopay_me_more_links_link2=0x7f070218;
		public static final int wopay_me_more_links_link3=0x7f070219;
		public static final int wopay_me_more_links_link4=0x7f07021a;
		public static final int wopay_me_more_links_linkUrl1=0x7f07021b;
		public static final int wopay_me_more_links_linkUrl2=0x7f07021c;
		public static final int wopay_me_more_links_linkUrl3=0x7f07021d;
		public static final int wopay_me_more_links_linkUrl4=0x7f07021e;


		public static final int wopay_me_bankcard_manager_title=0x7f07021f;
		public static final int wopay_me_bankcard_manager_label1=0x7f070220;
		public static final int wopay_me_bankcard_manager_label2=0x7f070221;
		public static final int wopay_me_bankcard_manager_join=0x7f070222;
		public static final int wopay_me_bankcard_manager_not_bank_data=0x7f070223;
		public static final int wopay_me_bankcard_check_title=0x7f070224;
		public static final int wopay_me_bankcard_check_cardNo=0x7f070225;
		public static final int wopay_me_bankcard_check_inputBankCardNo=0x7f070226;
		public static final int wopay_me_bankcard_check_inputNum=0x7f070227;
		public static final int wopay_me_bankcard_check_inputLength=0x7f070228;
		public static final int wopay_me_bankcard_check_inputOnlyA01=0x7f070229;
		public static final int wopay_me_bankcard_check_next=0x7f07022a;
		public static final int wopay_me_bankcard_check_inputSureBankCard=0x7f07022b;
		public static final int wopay_me_bankcard_join_title=0x7f07022c;
		public static final int wopay_me_bankcard_join_selectBank=0x7f07022d;
		public static final int wopay_me_bankcard_join_username=0x7f07022e;
		public static final int wopay_me_bankcard_join_idnumber=0x7f07022f;
		public static final int wopay_me_bankcard_join_mobilenum=0x7f070230;
		public static final int wopay_me_bankcard_join_vifirycode=0x7f070231;
		public static final int wopay_me_bankcard_join_sendnum=0x7f070232;
		public static final int wopay_me_bankcard_join_validDate=0x7f070233;
		public static final int wopay_me_bankcard_join_cvv2=0x7f070234;
		public static final int wopay_me_bankcard_join_paypassword=0x7f070235;
		public static final int wopay_me_bankcard_join_forgetpassword=0x7f070236;
		public static final int wopay_me_bankcard_join_agreentitle=0x7f070237;
		public static final int wopay_me_bankcard_join_getVirifyCode=0x7f070238;
		public static final int wopay_me_bankcard_join_commit=0x7f070239;
		public static final int wopay_me_bankcard_join_virifyCodeLeft=0x7f07023a;
		public static final int wopay_me_bankcard_join_virifyCodeRight=0x7f07023b;
		public static final int wopay_me_bankcard_join_server_getVirifyCodeFail=0x7f07023c;
		public static final int wopay_me_bankcard_join_server_notBankCard=0x7f07023d;
		public static final int wopay_me_bankcard_join_handler_requestBankListFail=0x7f07023e;
		public static final int wopay_me_bankcard_join_handler_bindSuccess=0x7f07023f;
		public static final int wopay_me_bankcard_join_inputRealName=0x7f070240;
		public static final int wopay_me_bankcard_join_inputRealSureName=0x7f070241;
		public static final int wopay_me_bankcard_join_inputIdNumber=0x7f070242;
		public static final int wopay_me_bankcard_join_inputSureIdNumber=0x7f070243;
		public static final int wopay_me_bankcard_join_inputSure18IdNumber=0x7f070244;
		public static final int wopay_me_bankcard_join_inputMobileNum=0x7f070245;
		public static final int wopay_me_bankcard_join_read_protocal=0x7f070247;
		public static final int wopay_me_bankcard_join_inputErrorMobileNum=0x7f070246;
		public static final int wopay_me_bankcard_join_inputErrorSmsNum=0x7f070249;
		public static final int wopay_me_bankcard_join_inputSmsNum=0x7f070248;
		public static final int wopay_me_bankcard_join_inputPayPassword=0x7f07024a;
		public static final int wopay_me_bankcard_join_inputErrorPayPassword=0x7f07024b;
		public static final int wopay_me_bankcard_join_inputValidDate=0x7f07024c;
		public static final int wopay_me_bankcard_join_inputValidDateError=0x7f07024d;
		public static final int wopay_me_bankcard_join_inputCvv2=0x7f07024e;
		public static final int wopay_me_bankcard_join_inputCvv2Error=0x7f07024f;

		public static final int wopay_nfc_tab=0x7f0701de;
		public static final int wopay_nfc_title=0x7f0701df;
		public static final int wopay_life_tab=0x7f0701e0;
		public static final int wopay_life_title=0x7f0701e1;
		public static final int wopay_life_agentsrecharge_title=0x7f0701e2;
		public static final int wopay_life_game_title=0x7f0701e3;
		public static final int wopay_life_market_title=0x7f0701e4;
		public static final int wopay_life_movie_title=0x7f0701e5;
		public static final int wopay_life_groups_title=0x7f0701e6;
		public static final int wopay_life_paywater_title=0x7f0701e7;
		public static final int wopay_life_qbi_title=0x7f0701e8;
		public static final int wopay_life_insure_title=0x7f0701e9;
		public static final int wopay_life_bill_recharge_title=0x7f0701ea;
		public static final int wopay_life_quick_recharge_title=0x7f0701eb;
		public static final int wopay_life_lottery_title=0x7f0701ec;
		public static final int wopay_life_lotterywzl_title=0x7f0701ed;
		public static final int wopay_life_lotterytxw_title=0x7f0701ee;
		public static final int wopay_life_wangshop_title=0x7f0701ef;


		public static final int wopay_me_safeUpdatePayPass_not_cashFlag=0x7f0700ff;



		public static final int wopay_me_safe_account_title=0x7f070250;
		public static final int wopay_me_safe_account_btn_login=0x7f070253;
		public static final int wopay_me_safe_account_btn_gesture=0x7f070254;
		public static final int wopay_me_safe_account_btn_msg=0x7f070255;
		public static final int wopay_me_safe_account_btn_msg_act=0x7f070256;
		public static final int wopay_me_safe_account_btn_msg_bill=0x7f070257;
		public static final int wopay_me_safe_account_btn_msg_safe=0x7f070258;
		public static final int wopay_me_safe_pass_title=0x7f070259;
		public static final int wopay_me_safe_pass_btn_update_login_pass=0x7f07025a;
		public static final int wopay_me_safe_pass_btn_update_pay_pass=0x7f07025b;
		public static final int wopay_me_safe_pass_btn_update_barpay_pass=0x7f07025c;
		public static final int wopay_me_safe_pass_btn_find_login_pass=0x7f07025d;
		public static final int wopay_me_safe_pass_btn_find_pay_pass=0x7f07025e;
		public static final int wopay_me_safe_pass_btn_update_gesture=0x7f07025f;
		public static final int wopay_me_safe_pass_btn_update_secret=0x7f070260;
		public static final int wopay_me_safe_pass_btn_update_secret_remind=0x7f070261;
		public static final int wopay_me_identification_title=0x7f070262;
		public static final int wopay_me_identification_card1=0x7f070263;
		public static final int wopay_me_identification_card2=0x7f070264;
		public static final int wopay_me_identification_guide=0x7f070265;
		public static final int wopay_me_identification_bankName=0x7f070266;
		public static final int wopay_me_identification_cardNo=0x7f070267;
		public static final int wopay_me_identification_validDate=0x7f070268;
		public static final int wopay_me_identification_cvv2=0x7f070269;
		public static final int wopay_me_identification_mobileNum=0x7f07026a;
		public static final int wopay_me_identification_realName=0x7f07026b;
		public static final int wopay_me_identification_idNumber=0x7f07026c;
		public static final int wopay_me_identification_commit=0x7f07026d;
		public static final int wopay_me_identification_server_notBankCard=0x7f07026e;
		public static final int wopay_me_identification_check_inputBankCardNo=0x7f07026f;
		public static final int wopay_me_identification_check_inputSureBankNum=0x7f070270;
		public static final int wopay_me_identification_inputIdNumber=0x7f070271;
		public static final int wopay_me_identification_inputSure18IdNumber=0x7f070272;
		public static final int wopay_me_identification_inputSureIdNumber=0x7f070273;
		public static final int wopay_me_identification_inputSureMobileNum=0x7f070275;
		public static final int wopay_me_identification_inputMobileNum=0x7f070274;
		public static final int wopay_me_identification_inputSureRealName=0x7f070277;
		public static final int wopay_me_identification_inputRealName=0x7f070276;
		public static final int wopay_me_identification_inputSmsNum=0x7f070278;
		public static final int wopay_me_identification_inputValidDate=0x7f070279;
		public static final int wopay_me_identification_inputValidDateError=0x7f07027a;
		public static final int wopay_me_identification_inputCvv2=0x7f07027b;
		public static final int wopay_me_identification_inputCvv2Error=0x7f07027c;
		public static final int wopay_me_identification_ok=0x7f07027d;
		public static final int wopay_me_coupon_title=0x7f070251;
		public static final int wopay_me_coupon_detail=0x7f070252;



		public static final int wopay_foundation_topic_proType=0x7f0703bb;
		public static final int wopay_foundation_topic_proName=0x7f0703bc;
		public static final int wopay_foundation_topic_proPrice=0x7f0703bd;
		public static final int wopay_foundation_topic_yieldRateNum=0x7f0703be;
		public static final int wopay_foundation_topic_netMarginNum=0x7f0703bf;
		public static final int wopay_foundation_topic_riskNum=0x7f0703c0;
		public static final int wopay_foundation_topic_yieldRate=0x7f0703c1;
		public static final int wopay_foundation_topic_netMargin=0x7f0703c2;
		public static final int wopay_foundation_topic_risk=0x7f0703c3;
		public static final int wopay_foundation_topic_makeMoney=0x7f0703c4;

		public static final int wopay_foundation_riskeval=0x7f07040d;

		public static final int wopay_foundation_investmoney_sussessTime_detail=0x7f0703c9;
		public static final int wopay_foundation_investmoney_sussessTime=0x7f0703c8;
		public static final int wopay_foundation_investmoney_sussessMes=0x7f0703c6;
		public static final int wopay_foundation_investmoney_sussessMesDes=0x7f0703c7;
		public static final int wopay_foundation_money_ok=0x7f0703c5;
		public static final int wopay_foundation_investmoney_sendMesAlert=0x7f07041a;
		public static final int wopay_foundation_purchase_myMoneyTitle=0x7f0703d9;
		public static final int wopay_foundation_purchase_myMoney=0x7f0703d8;
		public static final int wopay_foundation_purchase_holdMoneyTitle=0x7f0703f0;
		public static final int wopay_foundation_purchase_holdMoney=0x7f0703f5;
		public static final int wopay_foundation_purchase_oldMoneyTitle=0x7f0703db;
		public static final int wopay_foundation_purchase_oldMoney=0x7f0703da;
		public static final int wopay_foundation_purchase_lastestRateTitle=0x7f0703ee;
		public static final int wopay_foundation_purchase_lastestRate=0x7f0703f3;
		public static final int wopay_foundation_purchase_oldRateTitle=0x7f0703ec;
		public static final int wopay_foundation_purchase_oldRate=0x7f0703f1;
		public static final int wopay_foundation_purchase_totalRateTitle=0x7f0703ed;
		public static final int wopay_foundation_purchase_totalRate=0x7f0703f2;

		public static final int wopay_foundation_riseval_submit=0x7f07040c;
		public static final int wopay_foundation_riskeval_share=0x7f07040e;

		public static final int wopay_foundation_usemoney=0x7f070413;

		public static final int wopay_foundation_purchase_finance=0x7f0703d4;
		public static final int wopay_foundation_purchase_mammon=0x7f0703d5;
		public static final int wopay_foundation_purchase_regularFinance=0x7f0703d6;
		public static final int wopay_foundation_purchase_dealDetailInfo=0x7f0703d7;
		public static final int wopay_foundation_purchase_proName=0x7f0703dc;
		public static final int wopay_foundation_purchase_proPs=0x7f0703dd;
		public static final int wopay_foundation_purchase_proState0=0x7f0703de;
		public static final int wopay_foundation_purchase_proState1=0x7f0703df;
		public static final int wopay_foundation_purchase_proState2=0x7f0703e0;
		public static final int wopay_foundation_purchase_proState3=0x7f0703e1;
		public static final int wopay_foundation_purchase_proState4=0x7f0703e2;
		public static final int wopay_foundation_purchase_proState5=0x7f0703e3;
		public static final int wopay_foundation_purchase_proMoney1=0x7f0703e4;
		public static final int wopay_foundation_purchase_proMoney2=0x7f0703e5;
		public static final int wopay_foundation_purchase_proMoney3=0x7f0703e6;
		public static final int wopay_foundation_purchase_proMoney5=0x7f0703e7;
		public static final int wopay_foundation_purchase_onceRedemptionTxt=0x7f0703e8;
		public static final int wopay_foundation_purchase_continuePurchaseTxt=0x7f0703e9;
		public static final int wopay_foundation_purchase_redemptionTxt=0x7f0703ea;
		public static final int wopay_foundation_purchase_purchaseTxt=0x7f0703eb;
		public static final int wopay_foundation_purchase_confirmMoneyTitle=0x7f0703ef;
		public static final int wopay_foundation_purchase_confirmMoney=0x7f0703f4;

		public static final int wopay_pay_tip_bind_card=0x7f07036c;
		public static final int wopay_not_bind_card_imm=0x7f07036d;
		public static final int wopay_not_remind_again=0x7f07036f;
		public static final int wopay_input_qrcode_pay_pass=0x7f070374;

		public static final int wopay_modify_security_email=0x7f070351;

		public static final int wopay_input_account_pay_password=0x7f07035d;
		public static final int wopay_pay_password=0x7f07035e;
		public static final int wopay_input_sms_code=0x7f07035f;
		public static final int wopay_pull_to_retry=0x7f07037a;
		public static final int wopay_pay_failed=0x7f070375;
		public static final int wopay_no_pass_question=0x7f070377;
		public static final int wopay_get_sms_code=0x7f070361;

	}
}
