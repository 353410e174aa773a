/*
 * Builds this activity's whole screen in code, as a vertical layout with a header view on top and
 * a scroll view below it. When the inner layout is constructed, it copies two static integers from
 * CGBUtils. The first sets the header title and, for some values, copies a description string from
 * a static field of another activity into text_. The second chooses which of two long agreement
 * texts fills the scroll view. The inner view's constructor stores the context in the outer field
 * context_ before initView runs, because every child view is created from it.
 */
package com.sp_32001000.cupayment.mwallet.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextPaint;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sp_32001000.cupayment.mwallet.R;
import com.sp_32001000.cupayment.mwallet.tools.CGBUtils;
import com.sp_32001000.cupayment.mwallet.widgets.LPLogoView;

/**
 * Activity with no XML layout: onCreate creates a single MyResultActivity view, and that view's
 * constructor builds the entire widget tree synchronously.
 */
public class ResultActivity extends Activity {

	public long lastTime;
	/**
	 * Root content view created in onCreate. Each call to onCreate replaces it with a newly built
	 * tree.
	 */
	MyResultActivity myResultActivity;
	/**
	 * Written by the MyResultActivity constructor with the activity passed in onCreate and read by
	 * initView for every view it creates. It must be assigned before initView runs, or every new
	 * TextView would receive a null context.
	 */
	Context context_;
	/**
	 * Scroll container created afresh by each initView call. Only one of the two branches fills
	 * it, with a single LinearLayout child, and it is always added below the header.
	 */
	ScrollView sc;
	TextPaint textPaint_;
	TextView textView;
	/**
	 * Header view placed first in the root layout. initView sets its text_ field before the view
	 * is added.
	 */
	LPLogoView logoView;
	/**
	 * Static copy of CGBUtils.resultType_, taken when the view is built. Because it is static,
	 * every instance of this activity shares it, and each new initView overwrites it.
	 */
	static int resultType_;
	/**
	 * Static description string copied from another activity for result types 2, 3 and 5. For type
	 * 6 or any other value it is not reassigned, so it keeps the previous run's value, or null if
	 * no earlier run set it.
	 */
	static String text_;
	/**
	 * Static copy of CGBUtils.resultDescribe_ that chooses the agreement body: 1 builds the card
	 * agreement, 2 builds the account agreement, and any other value leaves the scroll view empty.
	 */
	static int resultDescribe_;
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes the activity itself as the Context. The constructor stores it in context_ and
		// calls initView before returning, so the whole tree already exists when it is handed to
		// setContentView.
		myResultActivity = new MyResultActivity(this);
		setContentView(myResultActivity);
	}
	
	/**
	 * Non-static inner class so that its constructor and initView can assign the outer activity's
	 * fields (context_, logoView, sc) and the static copies of the CGBUtils values directly.
	 */
	public class MyResultActivity extends LinearLayout{
		
		/**
		 * The construction order matters: super, then context_, then layout parameters and
		 * background, then initView. initView creates all children from context_, so the
		 * assignment must come first.
		 */
		public MyResultActivity(Context context) {
			super(context);			
			context_ = context;
			
			// Inside a LinearLayout subclass, LayoutParams resolves to LinearLayout.LayoutParams.
			// Both dimensions match the parent, so the root fills the window area given by
			// setContentView.
			setLayoutParams(
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			setBackgroundResource(R.drawable.sp_32001000_bg);
			// Vertical orientation stacks children in the order they are added: logoView first,
			// then the scroll view, which is added last in initView.
			setOrientation(LinearLayout.VERTICAL);
			initView();
		}
		/**
		 * Adds exactly two children to this layout, the header and then the scroll view. The
		 * agreement branch only decides what goes inside the scroll view, never how many top-level
		 * children there are.
		 */
		private void initView() {
			logoView = new LPLogoView(context_);
			// The header spans the full width, and its height is the value returned by
			// CGBUtils.getSystemScaledValue(50). The scroll view below takes whatever vertical
			// space remains.
			logoView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CGBUtils.getSystemScaledValue(50)));
			
			// Both values are read once, at construction. A later change to the CGBUtils fields
			// does not affect a screen that has already been built; it is only picked up the next
			// time this view is constructed.
			resultType_ = CGBUtils.resultType_;
			resultDescribe_ = CGBUtils.resultDescribe_;
			// Chooses the header title and description source. For example, resultType_ 3 copies
			// MainActivity.resp_desc into text_ and sets the top-up title. Values 2 and 5 read
			// result_desc from the provisioning and delete activities. Any value other than 2, 3,
			// 5 or 6 leaves both the title and text_ untouched.
			if (resultType_ == 2) {
				text_ = ProvisioningActivity.result_desc;
				logoView.text_ ="申请提示";
			} else if (resultType_ == 3) {
				text_ = MainActivity.resp_desc;
				logoView.text_ ="电子现金圈存";
			} else if (resultType_ == 5) {
				text_ = DeleteProvisionActivity.result_desc;
				logoView.text_ ="应用删除";
			} else if (resultType_ == 6) {
				// Type 6 sets only the agreement title and does not touch text_. This is the one
				// case where the header text is chosen but no description string is copied.
				logoView.text_ ="用户协议";
			}
			// Added after the title assignment, so the header is the first child of the vertical
			// root and sits above the scroll view.
			addView(logoView);
			
			sc = new ScrollView(context_);
			// Branch 1 builds the card agreement: an intro paragraph followed by thirteen
			// articles. Each article has a size-16 heading followed by size-15 body paragraphs,
			// all in gray.
			if (resultDescribe_ == 1) {
				// A ScrollView can host only one direct child, so every paragraph goes into this
				// vertical LinearLayout, which becomes the scroll view's single child.
				LinearLayout layout = new LinearLayout(context_);
				// The height wraps content, so the column can grow taller than the screen. The
				// ScrollView then scrolls it vertically, and the MATCH_PARENT width makes long
				// text wrap instead of running off screen.
				layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				layout.setOrientation(LinearLayout.VERTICAL);
				// Left, top and right padding come from getSystemScaledValue(8), and the bottom is
				// 0. Spacing at the bottom comes from the last paragraph's own bottom padding.
				layout.setPadding(CGBUtils.getSystemScaledValue(8), CGBUtils.getSystemScaledValue(8), CGBUtils.getSystemScaledValue(8), 0);
	            
				// Intro paragraph, the only one at size 17. The leading spaces inside the string
				// act as a first-line indent, because TextView keeps them as entered.
				TextView tv1 = new TextView(context_);
				tv1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				// TextView.setTextSize with a bare float is interpreted in scaled pixels, so the
				// sizes 17, 16 and 15 used throughout follow the user's font-size setting.
				tv1.setTextSize(17);
				tv1.setTextColor(Color.GRAY);
				tv1.setText("        广发银行信用卡（以下简称“广发卡”）主卡及附属卡申请人/持卡人（以下简称“客户”）与广发银行（以下简称“银行”）就广发卡申请、使用等有关事宜，签订协议如下：");
				
				// Heading of article one, on card types. It uses a top padding argument of 10,
				// while every later heading uses 8, which separates the first heading a little
				// more from the intro.
				TextView tv10 = new TextView(context_);
				tv10.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv10.setTextSize(16);
				tv10.setTextColor(Color.GRAY);
				String s_tv10 = "第一条    广发卡种类";
				tv10.setText(s_tv10);
				tv10.setPadding(0, CGBUtils.getSystemScaledValue(10), 0, CGBUtils.getSystemScaledValue(3));
				
				// Article one has a single body paragraph, so it carries both the first-body top
				// padding of 3 and the last-body bottom padding of 8.
				TextView tv11 = new TextView(context_);
				tv11.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv11.setTextSize(15);
				tv11.setTextColor(Color.GRAY);
				String s_tv11 = "        广发卡按币种不同分为人民币卡、外币卡及双币卡；按还款法律责任不同分为主卡、附属卡。";
				tv11.setText(s_tv11);
				tv11.setPadding(0, CGBUtils.getSystemScaledValue(3), 0, CGBUtils.getSystemScaledValue(8));
				
				
				// Heading of article two, on card applications. The gap above it is the sum of two
				// getSystemScaledValue(8) results: tv11's bottom padding plus this heading's top
				// padding. The gap below it is two getSystemScaledValue(3) results, with tv21's
				// top padding.
				TextView tv20 = new TextView(context_);
				tv20.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv20.setTextSize(16);
				tv20.setTextColor(Color.GRAY);
				String s_tv20 = "第二条    广发卡申请";
				tv20.setText(s_tv20);
				tv20.setPadding(0, CGBUtils.getSystemScaledValue(8), 0, CGBUtils.getSystemScaledValue(3));
				
				// First body paragraph of an article: top padding 3 and no bottom padding.
				// Paragraphs between the first and last have no padding at all, so they follow
				// each other with only their line spacing.
				TextView tv21 = new TextView(context_);
				tv21.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv21.setTextSize(15);
				tv21.setTextColor(Color.GRAY);
				String s_tv21 = "        1.主卡客户须为年满十八周岁并具备完全民事行为能力、有合法稳定收入及资信良好的自然人。附属卡申请人须年满十六周岁。";
				tv21.setText(s_tv21);
				tv21.setPadding(0, CGBUtils.getSystemScaledValue(3), 0, 0);
				
				// Middle paragraph with no padding call, so its default padding applies and it
				// sits directly under tv21.
				TextView tv22 = new TextView(context_);
				tv22.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv22.setTextSize(15);
				tv22.setTextColor(Color.GRAY);
				String s_tv22 = "        2.主卡客户可向银行为其他自然人申请附属卡，附属卡的所有账务均被记入主卡账户，主卡及附属卡客户须对广发卡账户中的所有债务承担连带清偿责任。";
				tv22.setText(s_tv22);
				
				TextView tv23 = new TextView(context_);
				tv23.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv23.setTextSize(15);
				tv23.setTextColor(Color.GRAY);
				String s_tv23 = "        3.客户应按银行要求提供真实完整、准确有效的资料及信息，包括但不限于个人身份信息、个人财产信息等资料。不论广发卡申请是否获得批核，银行不再予以退还。";
				tv23.setText(s_tv23);
				
				TextView tv24 = new TextView(context_);
				tv24.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv24.setTextSize(15);
				tv24.setTextColor(Color.GRAY);
				String s_tv24 = "        4.客户提供的以上资料及客户在申请表中所填内容（包括但不限于通讯地址、手机号码、电话号码、身份证号码等资料）如有变更或失效的，应立即联系银行办理变更手续。因客户提供资料失实、不详尽或资料更新不及时导致的后果及损失，由客户承担。";
				tv24.setText(s_tv24);
				
				TextView tv25 = new TextView(context_);
				tv25.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv25.setTextSize(15);
				tv25.setTextColor(Color.GRAY);
				String s_tv25 = "        5.客户授权银行有权随时向中国人民银行个人信用信息基础数据库、信贷征信主管部门批准建立的个人数据库及其他渠道查询、处理、留存和使用任何与客户个人和资信状况相关的资料，以确定客户的资信状况。银行查询获得的信用报告限用于合法的用途范围内。银行承诺对上述客户资料进行保密。";
				tv25.setText(s_tv25);
				
				TextView tv26 = new TextView(context_);
				tv26.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv26.setTextSize(15);
				tv26.setTextColor(Color.GRAY);
				String s_tv26 = "        6.银行有权向中国人民银行个人信用信息基础数据库报送上述资料；银行有权根据司法机关、金融监管机关或其它行政机关要求处理上述资料，或依照法定程序，将上述资料提供给银行卡组织、金融行业公会、社会征信机构或其它金融机构；在法律规定的范围内，银行亦有权将上述资料用于银行自行或委托第三方进行案件调查，债务追索等情况。";
				tv26.setText(s_tv26);
				
				TextView tv27 = new TextView(context_);
				tv27.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv27.setTextSize(15);
				tv27.setTextColor(Color.GRAY);
				String s_tv27 = "        7.客户上述授权视同同意银行通过合法渠道获取并报送客户个人金融信息。银行将审慎合法使用并保密。获取的信息涉及客户隐私，客户可能承担因自身原因或其他原因造成信贷记录不良而导致的不良影响，客户认可授权行为并知晓授权行为可能产生的后果。";
				tv27.setText(s_tv27);
				
				TextView tv28 = new TextView(context_);
				tv28.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv28.setTextSize(15);
				tv28.setTextColor(Color.GRAY);
				String s_tv28 = "       8.为提供更优质的产品和服务，客户同意银行使用其个人金融信息提供本行及其分支机构其他产品及服务，同意提供客户个人金融信息给银行的业务合作伙伴及委托处理事务之第三方（包括但不限于联名合作方等）。业务合作伙伴及委托处理事务之第三方仍需对客户的相关信息进行保密。如客户不同意向银行及其分支机构或与银行签约的业务合作伙伴（包括但不限于联名合作方等）提供个人金融信息，可随时以书面形式通知银行，银行在收到通知后，在银行规定的时限内，将停止向客户提供的相应产品及服务，客户因而将无法享受银行提供的相应优惠及增值服务。";
				tv28.setText(s_tv28);
				tv28.setPadding(0, 0, 0, CGBUtils.getSystemScaledValue(8));
				
				// Heading of article three, on approval and credit limits. It follows the same
				// heading pattern as the others: size 16, top 8, bottom 3.
				TextView tv30 = new TextView(context_);
				tv30.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv30.setTextSize(16);
				tv30.setTextColor(Color.GRAY);
				String s_tv30 = "第三条    批核及信用额度评估";
				tv30.setText(s_tv30);
				tv30.setPadding(0, CGBUtils.getSystemScaledValue(8), 0, CGBUtils.getSystemScaledValue(3));
				
				TextView tv31 = new TextView(context_);
				tv31.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv31.setTextSize(15);
				tv31.setTextColor(Color.GRAY);
				String s_tv31 = "        1.银行有权根据客户的资信状况，决定是否予以发卡、授予信用额度及决定信用额度的范围。";
				tv31.setText(s_tv31);
				tv31.setPadding(0, CGBUtils.getSystemScaledValue(3), 0, 0);
				
				TextView tv32 = new TextView(context_);
				tv32.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv32.setTextSize(15);
				tv32.setTextColor(Color.GRAY);
				String s_tv32 = "        2.主卡与附属卡的持卡人共享信用额度。若客户持有多张广发卡，各卡实际使用额度的总和不得超过客户的综合信用额度。";
				tv32.setText(s_tv32);
				
				TextView tv33 = new TextView(context_);
				tv33.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv33.setTextSize(15);
				tv33.setTextColor(Color.GRAY);
				String s_tv33 = "        3.银行有权根据客户使用广发卡的记录，主动调高其广发卡信用额度。如客户不能接受该等调整的，可要求银行恢复其原信用额度，但客户对其广发卡账户中已发生的债务承担清偿责任。";
				tv33.setText(s_tv33);
				
				// The percentages in this paragraph are display text only. Nothing in this code
				// reads or computes them.
				TextView tv34 = new TextView(context_);
				tv34.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv34.setTextSize(15);
				tv34.setTextColor(Color.GRAY);
				String s_tv34 = "        4.除银行核准的信用额度外，客户同意开通超授信额度用卡服务，可使用原信用额度上浮10%的超限额度。当客户账户欠款总额（该欠款总额包括但不限于所有信用卡透支交易本金、利息和费用等）超过信用限额时，银行对客户按超额部分的5%按月收取超限费，超限费设有最低和最高的收费限额。客户可通过客服热线等方式取消超限额度。";
				tv34.setText(s_tv34);
				
				TextView tv35 = new TextView(context_);
				tv35.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv35.setTextSize(15);
				tv35.setTextColor(Color.GRAY);
				String s_tv35 = "        5.客户在一个账单周期内仅允许超限一次。如两个连续的账单周期内超限将被取消超限额度，客户还清超限部分后才可申请开通超限额度。";
				tv35.setText(s_tv35);
				tv35.setPadding(0, 0, 0, CGBUtils.getSystemScaledValue(8));
				
				// Heading of article four, on card use, followed by nine body paragraphs, tv41
				// through tv49. Only tv41 gets top padding and only tv49 gets bottom padding.
				TextView tv40 = new TextView(context_);
				tv40.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv40.setTextSize(16);
				tv40.setTextColor(Color.GRAY);
				String s_tv40 = "第四条    广发卡的使用";
				tv40.setText(s_tv40);
				tv40.setPadding(0, CGBUtils.getSystemScaledValue(8), 0, CGBUtils.getSystemScaledValue(3));
				
				TextView tv41 = new TextView(context_);
				tv41.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv41.setTextSize(15);
				tv41.setTextColor(Color.GRAY);
				String s_tv41 = "        1.客户取得广发卡后须立即在卡片背面签名栏签上与申请文件相同的签名,并在交易时使用此签名字样，否则，由此产生的损失由客户承担。客户如需要更改签名式样的，须事先书面向银行申请，经银行确认并办理更换卡手续后生效。";
				tv41.setText(s_tv41);
				tv41.setPadding(0, CGBUtils.getSystemScaledValue(3), 0, 0);
				
				TextView tv42 = new TextView(context_);
				tv42.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv42.setTextSize(15);
				tv42.setTextColor(Color.GRAY);
				String s_tv42 = "        2.广发卡密码包括消费、柜员机、网上银行、网上支付、电话交易等密码，客户应及时对初始密码进行更改及妥善保管，不得向任何人透露。任何通过密码完成的交易或发出的指令，均由客户自行承担由此产生的后果和损失。";
				tv42.setText(s_tv42);
				
				TextView tv43 = new TextView(context_);
				tv43.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv43.setTextSize(15);
				tv43.setTextColor(Color.GRAY);
				String s_tv43 = "        3.客户可以使用广发卡刷卡消费、提取现金、登录网上银行进行网上支付、使用银行自助设备等。银行在认为有需要时，有权限制或不许可客户进行交易。";
				tv43.setText(s_tv43);
				
				TextView tv44 = new TextView(context_);
				tv44.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv44.setTextSize(15);
				tv44.setTextColor(Color.GRAY);
				String s_tv44 = "        4.广发卡只限客户本人使用，客户承诺不以转让、转借、出租、质押或任何其它方式将卡片交他人使用，否则，客户除需承担因此产生的债务及银行的损失外，仍应按金融监管机构的规定向银行支付罚金。";
				tv44.setText(s_tv44);
				
				TextView tv45 = new TextView(context_);
				tv45.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv45.setTextSize(15);
				tv45.setTextColor(Color.GRAY);
				String s_tv45 = "        5. 对于客户与商户等之间发生的交易纠纷、以及客户未经网上银行登录进行网上支付发生的交易纠纷，应由双方自行解决，银行不负任何责任，客户不得以此拒偿因使用广发卡交易所产生的债务。客户也不得以退还使用广发卡交易取得的货物等方式向银行索取退款。";
				tv45.setText(s_tv45);
				
				TextView tv46 = new TextView(context_);
				tv46.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv46.setTextSize(15);
				tv46.setTextColor(Color.GRAY);
				String s_tv46 = "        6. 客户使用广发卡，应遵守国家法律法规、境内外银行卡组织有关规定，及金融监管机关或其它行政机关关于银行卡交易限制、外汇管制等规定。";
				tv46.setText(s_tv46);
				
				TextView tv47 = new TextView(context_);
				tv47.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv47.setTextSize(15);
				tv47.setTextColor(Color.GRAY);
				String s_tv47 = "        7.广发卡属于银行所有，银行有权根据客户使用卡片、履行协议、控制客户用卡风险等情况及银行认为正当的理由，做出包括但不限于暂停或停止客户使用卡片的权利及调低其信用额度、设置或调整交易限制、不换发新卡、列入不良信息名单等决定，而不必事先通知客户及说明理由。当银行做以上决定后，客户的全部未偿债务均视为到期并须一次性清偿。";
				tv47.setText(s_tv47);
				
				TextView tv48 = new TextView(context_);
				tv48.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv48.setTextSize(15);
				tv48.setTextColor(Color.GRAY);
				String s_tv48 = "        8. 客户同意银行赠与其交易累计积分或免费提供其他优惠。银行作为赠与人有权变更积分规则、优惠种类及内容或清除积分、终止有关优惠等，而无须事先征得客户同意。发生变更时，银行可通过公告等方式向客户履行告知义务，银行履行告知义务后变更发生法律效力。";
				tv48.setText(s_tv48);
				
				TextView tv49 = new TextView(context_);
				tv49.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv49.setTextSize(15);
				tv49.setTextColor(Color.GRAY);
				String s_tv49 = "        9.客户不得以与特约单位或受理单位发生纠纷为由拒绝支付所欠银行的款项，不得利用信用卡进行虚假交易等欺诈活动套取资金、积分、奖品或增值服务。";
				tv49.setText(s_tv49);
				tv49.setPadding(0, 0, 0, CGBUtils.getSystemScaledValue(8));
				
				// Heading of article five, on safekeeping and reporting a lost card. Its eight
				// paragraphs, tv51 through tv58, use the same first and last padding rule.
				TextView tv50 = new TextView(context_);
				tv50.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv50.setTextSize(16);
				tv50.setTextColor(Color.GRAY);
				String s_tv50 = "第五条    广发卡保管及挂失";
				tv50.setText(s_tv50);
				tv50.setPadding(0, CGBUtils.getSystemScaledValue(8), 0, CGBUtils.getSystemScaledValue(3));
				
				TextView tv51 = new TextView(context_);
				tv51.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv51.setTextSize(15);
				tv51.setTextColor(Color.GRAY);
				String s_tv51 = "        1.客户应妥善保管信用卡及其卡片信息、密码、交易凭证、身份证件和个人信息等，防止信用卡及其卡片信息、密码、交易凭证、身份证件和个人信息丢失、被盗、泄露或被冒用。";
				tv51.setText(s_tv51);
				tv51.setPadding(0, CGBUtils.getSystemScaledValue(3), 0, 0);
				
				TextView tv52 = new TextView(context_);
				tv52.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv52.setTextSize(15);
				tv52.setTextColor(Color.GRAY);
				String s_tv52 = "        2.客户须对因保管不善、将卡片转交他人或其它不谨慎或不良行为而发生的卡片丢失、被盗及被冒用所导致的损失承担责任。客户不得将信用卡及其卡片信息、密码、交易凭证、身份证件和个人信息相关信息泄露给他人，且不得出租或转借信用卡，否则应自行承担由此产生的后果和损失，如广发卡丢失、被盗或被冒用，客户应立即致电银行的客服热线申请挂失，经银行确认后即时生效。同时，应向公安机关报案。";
				tv52.setText(s_tv52);
				
				TextView tv53 = new TextView(context_);
				tv53.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv53.setTextSize(15);
				tv53.setTextColor(Color.GRAY);
				String s_tv53 = "        3.对于广发卡丢失或失窃后在挂失前48小时内发生的被盗用损失，客户可在被盗用交易发生后的45天内将失卡保障申请材料快递至银行，经审核属实，银行在相应卡类的保障限额内补偿。保障范围不包括须使用密码的交易和网上交易、电购、邮购交易；保障金额不包括自有存款；新开卡客户在首次刷卡消费的次日即享此项保障；连续6个月没有发生交易的信用卡将被自动取消该项保障功能。具体条款以《失卡保障计划》为准，详细的失卡保障计划内容请登陆网站查看。";
				tv53.setText(s_tv53);
				
				TextView tv54 = new TextView(context_);
				tv54.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv54.setTextSize(15);
				tv54.setTextColor(Color.GRAY);
				String s_tv54 = "        4.失卡客户必须配合银行调查人员调查，配合范围包括但不限于以下：（１）如实详尽描述失卡经过；（２）协助银行对争议商户进行调查；（３）配合银行向司法机关调取相应资料及了解案件处理进度。若客户不同意配合调查，银行有权拒绝理赔，客户应自行承担由此产生的后果和损失。";
				tv54.setText(s_tv54);
				
				TextView tv55 = new TextView(context_);
				tv55.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv55.setTextSize(15);
				tv55.setTextColor(Color.GRAY);
				String s_tv55 = "        5.失卡客户通过公安机关追回的或其他渠道获得的财物赔偿，客户有义务15日内及时通知银行、并将所得财物赔偿移交银行，银行对追回财物享有所有权。如客户存在隐瞒行为，银行有权依据本条款拒绝赔偿及保留依法追偿的权利。";
				tv55.setText(s_tv55);
				
				TextView tv56 = new TextView(context_);
				tv56.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv56.setTextSize(15);
				tv56.setTextColor(Color.GRAY);
				String s_tv56 = "        6.客户在失卡后有义务立即挂失，若因客户本人没有及时挂失的【最长时限不超过48小时】，银行可作出拒赔决定。";
				tv56.setText(s_tv56);
				
				TextView tv57 = new TextView(context_);
				tv57.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv57.setTextSize(15);
				tv57.setTextColor(Color.GRAY);
				String s_tv57 = "        7.如客户取回丢失或被盗的广发卡，在未申请重制新卡前，可申请取消挂失，经银行确认后生效，但银行无需退还挂失费。";
				tv57.setText(s_tv57);
				
				TextView tv58 = new TextView(context_);
				tv58.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv58.setTextSize(15);
				tv58.setTextColor(Color.GRAY);
				String s_tv58 = "        8.若丢失银行配发的优先通道卡，客户应立即致电银行的客服热线申请挂失。在挂失前的优先通道卡所产生的费用由客户负责，客户不得拒偿因此产生的债务。";
				tv58.setText(s_tv58);
				tv58.setPadding(0, 0, 0, CGBUtils.getSystemScaledValue(8));
				
				// Heading of article six, on renewal and replacement, with three body paragraphs,
				// tv61 through tv63.
				TextView tv60 = new TextView(context_);
				tv60.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv60.setTextSize(16);
				tv60.setTextColor(Color.GRAY);
				String s_tv60 = "第六条    广发卡更新及更换";
				tv60.setText(s_tv60);
				tv60.setPadding(0, CGBUtils.getSystemScaledValue(8), 0, CGBUtils.getSystemScaledValue(3));
				
				TextView tv61 = new TextView(context_);
				tv61.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv61.setTextSize(15);
				tv61.setTextColor(Color.GRAY);
				String s_tv61 = "        1.客户同意，如在原广发卡到期至少一个月前没有通知银行终止用卡并办理注销手续，或在申请卡类转换获银行批准前未通知银行终止申请，即表示客户要求继续用卡，银行将制作新卡并发给客户。";
				tv61.setText(s_tv61);
				tv61.setPadding(0, CGBUtils.getSystemScaledValue(3), 0, 0);
				
				TextView tv62 = new TextView(context_);
				tv62.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv62.setTextSize(15);
				tv62.setTextColor(Color.GRAY);
				String s_tv62 = "        2.银行有权决定是否向客户发放更新卡以取代其过期卡，有权决定是否向客户更换其挂失、被冒用或怀疑有欺诈问题的卡。";
				tv62.setText(s_tv62);
				
				TextView tv63 = new TextView(context_);
				tv63.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv63.setTextSize(15);
				tv63.setTextColor(Color.GRAY);
				String s_tv63 = "        3.客户在办理卡片注销、更换、更新或者卡类转换后，银行一律不收回原广发卡，由客户将卡片从中间剪成两半从而破坏磁条后自行销毁。由于客户没有正确销毁卡片而导致卡片被盗用、被冒用等损失由客户承担。";
				tv63.setText(s_tv63);
				tv63.setPadding(0, 0, 0, CGBUtils.getSystemScaledValue(8));
				
				// Heading of article seven, on deposit interest. Like article one it has a single
				// body paragraph, tv71, which therefore carries both top padding 3 and bottom
				// padding 8.
				TextView tv70 = new TextView(context_);
				tv70.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv70.setTextSize(16);
				tv70.setTextColor(Color.GRAY);
				String s_tv70 = "第七条    存款利息";
				tv70.setText(s_tv70);
				tv70.setPadding(0, CGBUtils.getSystemScaledValue(8), 0, CGBUtils.getSystemScaledValue(3));
				
				TextView tv71 = new TextView(context_);
				tv71.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv71.setTextSize(15);
				tv71.setTextColor(Color.GRAY);
				String s_tv71 = "        银行对贷记卡账户中的存款不计付利息。保证金存款利息银行按中国人民银行的相应规定计付给客户。";
				tv71.setText(s_tv71);
				tv71.setPadding(0, CGBUtils.getSystemScaledValue(3), 0, CGBUtils.getSystemScaledValue(8));
				
				// Heading of article eight, on statements and sales slips, with body paragraphs
				// tv81 through tv85.
				TextView tv80 = new TextView(context_);
				tv80.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv80.setTextSize(16);
				tv80.setTextColor(Color.GRAY);
				String s_tv80 = "第八条    对账单、签购单";
				tv80.setText(s_tv80);
				tv80.setPadding(0, CGBUtils.getSystemScaledValue(8), 0, CGBUtils.getSystemScaledValue(3));
				
				TextView tv81 = new TextView(context_);
				tv81.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv81.setTextSize(15);
				tv81.setTextColor(Color.GRAY);
				String s_tv81 = "        1.银行向客户寄发对账单的地址以客户提供的为准。如客户未能按时收到对账单，应及时通过银行客服热线等途径查询。客户不得以没收到对账单为由，拒偿其广发卡账户中的任何债务。";
				tv81.setText(s_tv81);
				tv81.setPadding(0, CGBUtils.getSystemScaledValue(3), 0, 0);
				
				TextView tv82 = new TextView(context_);
				tv82.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv82.setTextSize(15);
				tv82.setTextColor(Color.GRAY);
				String s_tv82 = "        2.如客户自上一份月结账单后，没有任何交易且账户没有任何未偿还余额的，银行可不提供对账单。";
				tv82.setText(s_tv82);
				
				TextView tv83 = new TextView(context_);
				tv83.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv83.setTextSize(15);
				tv83.setTextColor(Color.GRAY);
				String s_tv83 = "        3.客户应及时、认真核实对账单内容，若对所列交易有异议，应自交易发生的当期账单日起三十日内提出，否则视同客户已认可全部交易。";
				tv83.setText(s_tv83);
				
				TextView tv84 = new TextView(context_);
				tv84.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv84.setTextSize(15);
				tv84.setTextColor(Color.GRAY);
				String s_tv84 = "        4.客户应妥善保管签购单等交易凭证，以免卡片信息被他人盗取。银行协助客户调阅签购单、处理交易争端所产生的费用由客户承担；在银行协助查核时，客户应提供与争端交易相关的文件，因客户在规定时限内无法提供相关文件而导致的损失，由客户承担";
				tv84.setText(s_tv84);
				
				TextView tv85 = new TextView(context_);
				tv85.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv85.setTextSize(15);
				tv85.setTextColor(Color.GRAY);
				String s_tv85 = "        5.应客户要求，每年免费提供一次近12期对账单。";
				tv85.setText(s_tv85);
				tv85.setPadding(0, 0, 0, CGBUtils.getSystemScaledValue(8));
				
				// Heading of article nine, on repayment, with body paragraphs tv91 through tv98.
				// The rates and day counts in these strings are display text only; nothing here
				// calculates them.
				TextView tv90 = new TextView(context_);
				tv90.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv90.setTextSize(16);
				tv90.setTextColor(Color.GRAY);
				String s_tv90 = "第九条    还款";
				tv90.setText(s_tv90);
				tv90.setPadding(0, CGBUtils.getSystemScaledValue(8), 0, CGBUtils.getSystemScaledValue(3));
				
				TextView tv91 = new TextView(context_);
				tv91.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv91.setTextSize(15);
				tv91.setTextColor(Color.GRAY);
				String s_tv91 = "        1.客户应及时偿还因使用广发卡产生的全部债务，或偿还最低还款额。银行有权要求客户于指定日期清偿所有债务。";
				tv91.setText(s_tv91);
				tv91.setPadding(0, CGBUtils.getSystemScaledValue(3), 0, 0);
				
				TextView tv92 = new TextView(context_);
				tv92.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv92.setTextSize(15);
				tv92.setTextColor(Color.GRAY);
				String s_tv92 = "        2.广发卡透支利息日利率为万分之五，按月计收复利，复利计收对象包括本金、利息、超限费、滞纳金及其他手续费等全部欠款，并设有最低收费限额，详见《广发信用卡费率表》，如有变动按金融监管机构的规定执行。同时，客户可通过银行网站及客服热线查询银行信用卡收费信息。";
				tv92.setText(s_tv92);
				
				TextView tv93 = new TextView(context_);
				tv93.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv93.setTextSize(15);
				tv93.setTextColor(Color.GRAY);
				// The longest single paragraph. The wrap-content height lets it grow to as many
				// lines as needed inside the scrolling column, with no truncation.
				String s_tv93 = "        3.客户使用广发卡发生的非现金交易，可选择享受以下待遇之一（不得同时享受两种待遇）：（１）免息还款期待遇。银行记账日至对账单通知的到期还款日为免息还款期，最长为50天。如客户在到期还款日前偿还账单所列全部债务即可自动享受免息还款期待遇，无须支付非现金交易的利息。否则，非现金透支交易不享有免息待遇。欠款均从交易入账日起按透支利率计收利息，直至所有债务还清为止。（２）最低还款额待遇。客户可按照银行对账单标明的最低还款额还款。最低还款额为银行规定的客户应该偿还的最低金额，包括累计未还消费交易本金、取现交易本金和相关利息、费用的一定比例，以及上一账单中最低还款额未还部分的总和，均设有最低限额。如计算的最低还款额低于最低限额，以最低限额为准；如本月实际透支金额低于最低限额，则以本月实际透支金额为准。客户如选择按最低还款额还款的，不再享受免息待遇，欠款均从交易入账日起按透支利率计收利息，直至所有债务还清为止。若客户在到期还款日前还款额低于最低还款额,还必须承担以最低还款额未还部分的一定比例计算的滞纳金,滞纳金设有最低收费限额。";
				tv93.setText(s_tv93);
				
				TextView tv94 = new TextView(context_);
				tv94.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv94.setTextSize(15);
				tv94.setTextColor(Color.GRAY);
				String s_tv94 = "        4.客户使用广发卡发生的现金透支交易，现金交易额及费用等由交易发生日之日起按透支利率计收透支利息，不享受免息还款期待遇；如客户选择最低还款额还款的，按前项约定执行。";
				tv94.setText(s_tv94);
				
				TextView tv95 = new TextView(context_);
				tv95.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv95.setTextSize(15);
				tv95.setTextColor(Color.GRAY);
				String s_tv95 = "        5. 客户的还款入账日以款项到达广发卡账户日为准。收到持卡人还款时，按照以下顺序对其信用卡账户的各项欠款进行冲还：正常及逾期1-90天（含）的，按照先各项费用或应收利息、后本金的顺序进行冲还；逾期91天以上的，按照先本金、后各项费用或应收利息的顺序进行冲还。已挂账单的欠款会优先未挂账单的欠款冲还。银行保留决定并更改还款顺序的权利。";
				tv95.setText(s_tv95);
				
				TextView tv96 = new TextView(context_);
				tv96.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv96.setTextSize(15);
				tv96.setTextColor(Color.GRAY);
				String s_tv96 = "        6.客户使用广发卡发生的交易，均需以账户结算货币支付 ，如交易的货币为非账户结算货币，入账时交易货币与账户结算货币的清算汇率依照VISA、MasterCard国际信用卡组织及中国银联的规定办理。银行将对持卡人在境外发生货币转换的国际交易(国际交易是指通过国际信用卡组织清算网络完成的交易)按交易金额的一定比例收取外汇兑换手续费。";
				tv96.setText(s_tv96);
				
				TextView tv97 = new TextView(context_);
				tv97.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv97.setTextSize(15);
				tv97.setTextColor(Color.GRAY);
				String s_tv97 = "        7.持卡人的外币透支欠款，应以有关法律规定、国家外汇管理部门的规定及银行要求的币种偿还。对于可通过人民币购外汇还款的交易欠款，银行将在对账单上注明，客户可选择以外币偿还，也可选择通过人民币购汇偿还，汇率按照银行当天公布的“现汇现钞卖出价”执行。";
				tv97.setText(s_tv97);
				
				TextView tv98 = new TextView(context_);
				tv98.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv98.setTextSize(15);
				tv98.setTextColor(Color.GRAY);
				String s_tv98 = "        8.客户如选择自动转账还款方式的，银行有权在到期还款日直接从客户指定还款账户扣划款项，偿还欠款。客户须在到期还款日前两天起确保还款账户备有足够的余额，否则，因余额不足导致未足额还款或自动转账不成功而产生的滞纳金、透支利息等费用由客户承担。";
				tv98.setText(s_tv98);
				tv98.setPadding(0, 0, 0, CGBUtils.getSystemScaledValue(8));
				
				// Heading of article ten, on collection and offsetting of debts, with body
				// paragraphs tv101 through tv103.
				TextView tv100 = new TextView(context_);
				tv100.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv100.setTextSize(16);
				tv100.setTextColor(Color.GRAY);
				String s_tv100 = "第十条    欠款催收及抵欠";
				tv100.setText(s_tv100);
				tv100.setPadding(0, CGBUtils.getSystemScaledValue(8), 0, CGBUtils.getSystemScaledValue(3));
				
				TextView tv101 = new TextView(context_);
				tv101.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv101.setTextSize(15);
				tv101.setTextColor(Color.GRAY);
				String s_tv101 = "        1.银行有权通过电话、信函、手机短信、电子邮件、面访或司法渠道等方式自行或委托第三方向客户本人及担保人直接催缴欠款，向客户提供给银行的联系人、近亲属及工作单位等要求代为转告催缴欠款事宜。在此情况下，银行有权将必要的客户身份信息及欠款账户信息提供给担保人、联系人、亲友、工作单位及其他代偿意愿人。银行在实现债权过程中发生的所有费用均由客户承担，包括但不限于诉讼费、委托费、律师费等。";
				tv101.setText(s_tv101);
				tv101.setPadding(0, CGBUtils.getSystemScaledValue(3), 0, 0);
				
				TextView tv102 = new TextView(context_);
				tv102.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv102.setTextSize(15);
				tv102.setTextColor(Color.GRAY);
				String s_tv102 = "        2.银行有权通过新闻媒介实行公告催收，并向社会或有关方面公布具有不良行为的客户名单。";
				tv102.setText(s_tv102);
				
				TextView tv103 = new TextView(context_);
				tv103.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv103.setTextSize(15);
				tv103.setTextColor(Color.GRAY);
				String s_tv103 = "        3.客户授权银行可直接从客户开立的保证金账户及其它任何账户中扣划资金以清偿其广发卡欠款，银行在扣划前无需另行通知客户。如前述账户币种与欠款的广发卡账户结算币种不一致，以折抵欠款当天银行公布的汇率、或通过美元套算的间接汇率折算。";
				tv103.setText(s_tv103);
				tv103.setPadding(0, 0, 0, CGBUtils.getSystemScaledValue(8));
				
				// Heading of article eleven, on cancelling the card, with body paragraphs tv111
				// through tv115.
				TextView tv110 = new TextView(context_);
				tv110.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv110.setTextSize(16);
				tv110.setTextColor(Color.GRAY);
				String s_tv110 = "第十一条    广发卡注销";
				tv110.setText(s_tv110);
				tv110.setPadding(0, CGBUtils.getSystemScaledValue(8), 0, CGBUtils.getSystemScaledValue(3));
				
				TextView tv111 = new TextView(context_);
				tv111.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv111.setTextSize(15);
				tv111.setTextColor(Color.GRAY);
				String s_tv111 = "        1.客户注销广发卡时须提前三十天申请，在银行确认后注销方可生效；同时，银行根据自身经营管理和风险控制的需要，有权在无须事先通知客户的情况下即强制注销其广发卡。客户申请注销前或被强制注销时必须一次性清偿所有债务，并终止与商户签订的广发卡分期扣款协议。";
				tv111.setText(s_tv111);
				tv111.setPadding(0, CGBUtils.getSystemScaledValue(3), 0, 0);
				
				TextView tv112 = new TextView(context_);
				tv112.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv112.setTextSize(15);
				tv112.setTextColor(Color.GRAY);
				String s_tv112 = "        2.客户在办理注销手续后，仍须清偿广发卡的所有债务，包括客户在注销前已发生、但尚未入账的交易金额等。银行对已收取的年费不再向客户退还。";
				tv112.setText(s_tv112);
				
				TextView tv113 = new TextView(context_);
				tv113.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv113.setTextSize(15);
				tv113.setTextColor(Color.GRAY);
				String s_tv113 = "        3.客户注销卡片的申请，一般自银行接受之日起第31天生效，无限卡、世界卡、白金卡、钛金卡的注销申请自银行接受之日起第76天生效。银行保留决定并更改卡片注销生效时间的权利。卡片注销生效时间如有变动，以银行最新规定为准。";
				tv113.setText(s_tv113);
				
				TextView tv114 = new TextView(context_);
				tv114.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv114.setTextSize(15);
				tv114.setTextColor(Color.GRAY);
				String s_tv114 = "        4.客户在注销卡片申请生效后，应及时到银行营业网点提取保证金及存款，办理销户手续。如客户在注销生效后五个月仍不办理销户手续的，银行将从注销生效后第六个月起按月向客户收取账户管理费，不足一个月按一个月收取，直至广发卡存款余额为零。";
				tv114.setText(s_tv114);
				
				TextView tv115 = new TextView(context_);
				tv115.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv115.setTextSize(15);
				tv115.setTextColor(Color.GRAY);
				String s_tv115 = "        5. 白金卡客户申请注销卡片的，应同时停止使用银行提供的所有增值服务。如客户在申请注销卡片后使用相关服务，由此而产生的费用将由客户承担。";
				tv115.setText(s_tv115);
				tv115.setPadding(0, 0, 0, CGBUtils.getSystemScaledValue(8));
				
				// Heading of article twelve, on other terms, with body paragraphs tv121 through
				// tv126.
				TextView tv120 = new TextView(context_);
				tv120.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv120.setTextSize(16);
				tv120.setTextColor(Color.GRAY);
				String s_tv120 = "第十二条    其它";
				tv120.setText(s_tv120);
				tv120.setPadding(0, CGBUtils.getSystemScaledValue(8), 0, CGBUtils.getSystemScaledValue(3));
				
				TextView tv121 = new TextView(context_);
				tv121.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv121.setTextSize(15);
				tv121.setTextColor(Color.GRAY);
				String s_tv121 = "        1.客户应按银行规定缴交年费，首期年费在新卡启用的当天产生，缴费周期为一年，从客户广发卡账户中扣收且不再退还，在卡片有效期内，每年的年费将定期从前述账户中自动扣收。";
				tv121.setText(s_tv121);
				tv121.setPadding(0, CGBUtils.getSystemScaledValue(3), 0, 0);
				
				TextView tv122 = new TextView(context_);
				tv122.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv122.setTextSize(15);
				tv122.setTextColor(Color.GRAY);
				String s_tv122 = "        2.客户如需委托他人代办业务，须出具委托书，注明具体的委托事项和权限，由受托人携带客户及受托人身份证原件和该委托书办理。客户在委托书上的签名须与预留的签名式样一致。银行保留要求部分业务必须由客户本人办理的权利。";
				tv122.setText(s_tv122);
				
				TextView tv123 = new TextView(context_);
				tv123.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv123.setTextSize(15);
				tv123.setTextColor(Color.GRAY);
				String s_tv123 = "        3.银行向广发卡主卡客户发出有关通知，视同已同时通知附属卡客户。主卡客户有义务将银行通知知会其附属卡客户。";
				tv123.setText(s_tv123);
				
				TextView tv124 = new TextView(context_);
				tv124.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv124.setTextSize(15);
				tv124.setTextColor(Color.GRAY);
				String s_tv124 = "        4.对某些交易因习惯或特殊性质，而无需或无法进行签名的，如邮购、网上购物和未及时列入账单的酒店消费等，客户不得以单据上无签名或无交易单据为由拒绝付款，相关交易情况以商户提供的电子交易信息为准。对于因真实交易产生的商户补扣款，客户不得以没有签单或者授权扣款为由拒绝付款。";
				tv124.setText(s_tv124);
				
				TextView tv125 = new TextView(context_);
				tv125.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv125.setTextSize(15);
				tv125.setTextColor(Color.GRAY);
				String s_tv125 = "        5.银行为客户提供热线电话服务。为向客户提供更好的服务及控制风险，银行将对银行与客户的通话进行录音。";
				tv125.setText(s_tv125);
				
				TextView tv126 = new TextView(context_);
				tv126.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv126.setTextSize(15);
				tv126.setTextColor(Color.GRAY);
				String s_tv126 = "        6. 银行可根据客户的申请及资信状况，要求客户提供一定的担保。担保范围为客户在其信用卡项下发生的全部债务（包括但不限于信用额度内透支及超信用额度透支的本金、利息和费用）。担保期间应超过信用卡有效期到期日后30天。客户信用卡有效期期满继续使用的，该应办理担保相应的转期、续保手续。银行对担保财产享有优先受偿权。提供担保的，双方需另行签订担保合同，办理保证金交存、存单质押等手续。上述文件与本协议具有同等法律效力。";
				tv126.setText(s_tv126);
				tv126.setPadding(0, 0, 0, CGBUtils.getSystemScaledValue(8));
				
				// Heading of article thirteen, on the agreement's effect and dispute resolution.
				// Its last paragraph, tv136, also ends the whole column, and its bottom padding of
				// 8 stands in for the container's zero bottom padding.
				TextView tv130 = new TextView(context_);
				tv130.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv130.setTextSize(16);
				tv130.setTextColor(Color.GRAY);
				String s_tv130 = "第十三条    本协议效力及争议解决";
				tv130.setText(s_tv130);
				tv130.setPadding(0, CGBUtils.getSystemScaledValue(8), 0, CGBUtils.getSystemScaledValue(3));
				
				TextView tv131 = new TextView(context_);
				tv131.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv131.setTextSize(15);
				tv131.setTextColor(Color.GRAY);
				String s_tv131 = "        1.本协议自客户或其代理人签署并交还银行之日起生效。申请资料、《广发银行信用卡章程》、《广发卡费率表》、《广发卡用户指南》作为本协议的附件，与本协议具有同等法律效力。附件与本协议约定不一致时，公布在后的条款具有优先效力。";
				tv131.setText(s_tv131);
				tv131.setPadding(0, CGBUtils.getSystemScaledValue(3), 0, 0);
				
				TextView tv132 = new TextView(context_);
				tv132.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv132.setTextSize(15);
				tv132.setTextColor(Color.GRAY);
				String s_tv132 = "        2.银行某些品种的信用卡、优惠计划和服务受各自特定条款的约束，这些条款若与本协议条款有任何抵触，以该特定条款为准。";
				tv132.setText(s_tv132);
				
				TextView tv133 = new TextView(context_);
				tv133.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv133.setTextSize(15);
				tv133.setTextColor(Color.GRAY);
				String s_tv133 = "        3. 本协议由银行负责制定、修改和解释。根据国家政策要求或银行经营管理和风险控制等需要，银行有权对本协议及附件作出修改，包括但不限于对利率、年费、手续费、免息还款等的调整。银行将提前至少四十五日，通过银行网站、网点公告等方式对修改的内容进行公布，客户如不能接受修改后的协议，可按照规定办理销户手续；客户未办理销户手续的，视为同意协议的变更。修改后的条款对所有当事人具有同等约束力。";
				tv133.setText(s_tv133);
				
				TextView tv134 = new TextView(context_);
				tv134.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv134.setTextSize(15);
				tv134.setTextColor(Color.GRAY);
				String s_tv134 = "        4.本协议适用中华人民共和国法律法规、有关监管部门的规范性文件。未尽事宜依据行业惯例和银行业务规定办理。有关本协议的一切争议，由双方协商解决，不愿协商或协商不成的，由银行所在地人民法院管辖。";
				tv134.setText(s_tv134);
				
				TextView tv135 = new TextView(context_);
				tv135.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv135.setTextSize(15);
				tv135.setTextColor(Color.GRAY);
				String s_tv135 = "        5.手机短信、电子邮件作为银行向客户告知安全、交易账单和宣传活动等信息的重要途径，为保护客户权益，如客户向银行申请广发卡，将视同客户同意以其提供的手机号码、邮箱地址接收银行发送的短信息和电子邮件。银行已按客户提供的手机号码、邮箱地址发送手机短信、电子邮件，即视为已送达客户本人。客户申请以其提供的手机号码、邮箱地址与银行进行业务操作。客户以其提供的手机号码、邮箱地址进行的相关业务操作，银行均视为客户本人合法有效的业务指令，并视为已授权进行相关业务操作，客户对该操作引起的所有结果承担一切责任。";
				tv135.setText(s_tv135);
				
				TextView tv136 = new TextView(context_);
				tv136.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				tv136.setTextSize(15);
				tv136.setTextColor(Color.GRAY);
				String s_tv136 = "        6.客户确认已全部阅读并理解、接受本协议及在银行网站上公布的协议附件的所有内容，包括在银行合理提请下已注意其中免除或限制银行责任的条款，未明了之处也已向银行要求解释并已得到满意答复。";
				tv136.setText(s_tv136);
				tv136.setPadding(0, 0, 0, CGBUtils.getSystemScaledValue(8));
				
				
				// Display order is set by this addView sequence, not by creation order. Variable
				// names follow article times 10 plus paragraph index: tv34 is article three,
				// paragraph four, and tv130 is the heading of article thirteen. A new paragraph
				// must be both created and added here in the right position, or it will not
				// appear.
				layout.addView(tv1);
				layout.addView(tv10);
				layout.addView(tv11);
				layout.addView(tv20);
				layout.addView(tv21);
				layout.addView(tv22);
				layout.addView(tv23);
				layout.addView(tv24);
				layout.addView(tv25);
				layout.addView(tv26);
				layout.addView(tv27);
				layout.addView(tv28);
				// Article three's block begins here, with heading tv30 followed by its bodies tv31
				// through tv35, matching the padding pattern set above.
				layout.addView(tv30);
				layout.addView(tv31);
				layout.addView(tv32);
				layout.addView(tv33);
				layout.addView(tv34);
				layout.addView(tv35);
				layout.addView(tv40);
				layout.addView(tv41);
				layout.addView(tv42);
				layout.addView(tv43);
				layout.addView(tv44);
				layout.addView(tv45);
				layout.addView(tv46);
				layout.addView(tv47);
				layout.addView(tv48);
				layout.addView(tv49);
				layout.addView(tv50);
				layout.addView(tv51);
				layout.addView(tv52);
				layout.addView(tv53);
				layout.addView(tv54);
				layout.addView(tv55);
				layout.addView(tv56);
				layout.addView(tv57);
				layout.addView(tv58);
				layout.addView(tv60);
				layout.addView(tv61);
				layout.addView(tv62);
				layout.addView(tv63);
				layout.addView(tv70);
				layout.addView(tv71);
				layout.addView(tv80);
				layout.addView(tv81);
				layout.addView(tv82);
				layout.addView(tv83);
				layout.addView(tv84);
				layout.addView(tv85);
				layout.addView(tv90);
				layout.addView(tv91);
				layout.addView(tv92);
				layout.addView(tv93);
				layout.addView(tv94);
				layout.addView(tv95);
				layout.addView(tv96);
				layout.addView(tv97);
				layout.addView(tv98);
				// The two-digit article numbers start here: tv100 is the heading of article ten,
				// and tv101 through tv103 are its paragraphs.
				layout.addView(tv100);
				layout.addView(tv101);
				layout.addView(tv102);
				layout.addView(tv103);
				layout.addView(tv110);
				layout.addView(tv111);
				layout.addView(tv112);
				layout.addView(tv113);
				layout.addView(tv114);
				layout.addView(tv115);
				layout.addView(tv120);
				layout.addView(tv121);
				layout.addView(tv122);
				layout.addView(tv123);
				layout.addView(tv124);
				layout.addView(tv125);
				layout.addView(tv126);
				layout.addView(tv130);
				layout.addView(tv131);
				layout.addView(tv132);
				layout.addView(tv133);
				layout.addView(tv134);
				layout.addView(tv135);
				layout.addView(tv136);
				
				// The filled column becomes the scroll view's only child. Adding a second direct
				// child to a ScrollView throws an IllegalStateException, so any extra content
				// belongs inside layout.
				sc.addView(layout);
			 } else if (resultDescribe_ == 2) {
				 // Same container setup as branch 1: a vertical, wrap-content column with padding
				 // 8 on the left, top and right and 0 at the bottom, serving as the scroll view's
				 // single child.
				 LinearLayout layout = new LinearLayout(context_);
					layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					layout.setOrientation(LinearLayout.VERTICAL);
					layout.setPadding(CGBUtils.getSystemScaledValue(8), CGBUtils.getSystemScaledValue(8), CGBUtils.getSystemScaledValue(8), 0);
					
					TextView tv1 = new TextView(context_);
					tv1.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv1.setTextSize(17);
					tv1.setTextColor(Color.GRAY);
					// Intro paragraph at size 17 with no padding. Its leading spaces act as the
					// indent, as in branch 1.
					tv1.setText("        广发银行（下称甲方）与开户人（下称乙方，含账户户主、代办人、联名卡及附属卡申请人）依据有关法律、法规，在平等、自愿、诚实信用等原则下签订本协议并共同遵守，本协议自双方签订之日生效，于乙方在甲方开立的账户存续期间有效，自正式销户之日起，本协议自动终止。");
					
					TextView tv10 = new TextView(context_);
					tv10.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv10.setTextSize(16);
					tv10.setTextColor(Color.GRAY);
					tv10.setText("        一、乙方自愿在甲方开立个人银行账户，并遵守国家有关金融法律法规、政策及广发银行业务规章。乙方申请借记卡的，还应遵守中国银联等银行卡组织的相关规定。乙方在甲方申请的借记卡到境外使用的，还应遵守当地法律，我国与当地主权机构有约定的，按照约定办理。乙方办理网上银行业务的，还应遵守中国金融认证中心有限公司关于数字证书的管理规定。");
					// The first clause has top padding 10 and bottom padding 5. Every later clause
					// uses 5 and 5, so consecutive clauses are separated by the sum of two
					// getSystemScaledValue(5) results.
					tv10.setPadding(0, CGBUtils.getSystemScaledValue(10), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv20 = new TextView(context_);
					tv20.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv20.setTextSize(16);
					tv20.setTextColor(Color.GRAY);
					tv20.setText("        二、甲方根据乙方要求为乙方开立账户并提供相关服务，乙方需要增加、减少、变更服务内容时，应通过甲方提供的渠道办理有关手续。甲方有权根据自身情况并通过适当的方式实现乙方的服务需求。");
					tv20.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv30 = new TextView(context_);
					tv30.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv30.setTextSize(16);
					tv30.setTextColor(Color.GRAY);
					tv30.setText("        三、乙方应保证开户资料的真实、合法、有效，如有个人资料变更，乙方应及时通知甲方办理变更手续，由于乙方未提供真实、合法、有效资料或未及时向甲方提供变更资料的，甲方有权拒绝提供服务，由此造成的损失，由乙方承担。");
					tv30.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv40 = new TextView(context_);
					tv40.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv40.setTextSize(16);
					tv40.setTextColor(Color.GRAY);
					tv40.setText("        四、根据《中华人民共和国反洗钱法》、《金融机构反洗钱规定》、《金融机构客户身份识别和客户身份资料及交易记录保存管理办法》等监管部门反洗钱规定，我行依法建立客户身份识别制度、客户身份资料和交易记录保存制度、大额交易和可疑交易报告制度，客户在我行办理业务时，应遵守我行及监管部门反洗钱有关规定。");
					tv40.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv50 = new TextView(context_);
					tv50.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv50.setTextSize(16);
					tv50.setTextColor(Color.GRAY);
					tv50.setText("        五、客户在与我行建立业务关系或办理规定金额以上的一次性金融业务时，应出示真实有效的身份证件或者其他身份证明文件，委托他人代办的，还应出示代办人有效身份证件原件。");
					tv50.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv60 = new TextView(context_);
					tv60.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv60.setTextSize(16);
					tv60.setTextColor(Color.GRAY);
					// The clause text is assembled with += so that two long sentences form one
					// paragraph. The result is still a single TextView, so the clause wraps as one
					// block.
					String s_tv60 = "        六、乙方办理个人支票业务的，应在银行预留签章，甲方根据签章为乙方办理业务。乙方遗失或更换预留个人签章的，本人应出具经其本人签名确认的书面申请，到开户网点办理确认手续。";
					s_tv60 += "严禁签发空头支票，并不得签发与其预留本名的签字式样或印鉴不符的支票，否则，中国人民银行将处以票面金额5%但不低于1000元的罚款。如一年内累计签发空头支票三次（含）以上，甲方有权停止向乙方出售支票。";
					tv60.setText(s_tv60);
					tv60.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv70 = new TextView(context_);
					tv70.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv70.setTextSize(16);
					tv70.setTextColor(Color.GRAY);
					// Three string parts are appended in order into one paragraph for clause
					// seven. Their order is the reading order, so reordering the += lines reorders
					// the text on screen.
					String s_tv70 = "        七、乙方要求开理财通卡的，甲方提供即时领卡服务。乙方应妥善保管和正确使用理财通卡，理财通卡密码是持卡人进行交易时身份确认的唯一证明，凡密码相符的理财通卡交易均视为持卡人或本人授权的合法交易，发卡行依据密码为持卡人办理交易所产生的电子信息记录为该项交易的有效凭证。因密码泄漏造成的损失由持卡人承担。";
					s_tv70 += "理财通卡如有遗失、被窃或密码泄露的，乙方应立即通过电话或其他方式通知甲方办理口头挂失，并在五日内亲自携带有效身份证件到原开户行办理正式挂失手续。口头挂失后五日内乙方未到开户行办理正式挂失手续的，口头挂失自动失效，口头挂失生效前及失效后所造成的损失由乙方承担。";
					s_tv70 += "挂失后又寻回原来的理财通卡，请乙方持卡和有效身份证件到原开户行办理解挂手续，但已提交补制卡申请的正式挂失不再受理解挂。理财通卡只限本人使用，不得转借或转让，因转借或转让造成的损失由乙方本人承担。";
					tv70.setText(s_tv70);
					tv70.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv80 = new TextView(context_);
					tv80.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv80.setTextSize(16);
					tv80.setTextColor(Color.GRAY);
					// The split into three literals falls mid-sentence. Concatenating them without
					// a separator keeps the sentence continuous, so no space or newline should be
					// added between the parts.
					String s_tv80 = "        八、理财通卡客户可凭银行卡/存折及有效身份证件到甲方营业网点申请开通网上银行、手机银行、电话银行、短信服务等电子银行服务；或者可凭卡号/存折、卡/存折密码及有效身份证件号码通过广发银行网站（www.cgbchina.com.cn，";
					s_tv80 += "手机上网登录：wap.cgbchina.com.cn）自助开通和使用电子银行提供的服务。客户需妥善保管与电子银行业务相关的各项重要资料，如身份证件、卡号/存折及其密码、数字证书、网银密码、Key盾密码、手机号码、手机银行密码等，不得泄露或交付他人/非授权人员保管、不要在不信任的网站或其他场所留下上述个人敏感信息，防止被他人利用。";
					s_tv80 += "因客户故意或过失之行为，包括未适当、谨慎保管该个人敏感资料等原因而被他人使用，均对上述资料下完成的一切电子金融交易承担民事责任。客户通过电子银行办理业务时，应遵循《广发银行电子银行业务章程》及协议等相关规定。";
					tv80.setText(s_tv80);
					tv80.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv90 = new TextView(context_);
					tv90.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv90.setTextSize(16);
					tv90.setTextColor(Color.GRAY);
					tv90.setText("        九、甲方不介入乙方与第三方之间的交易纠纷，乙方不应以与特约商户或第三人之间发生纠纷为理由拒绝向甲方支付应付的费用。");
					tv90.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv100 = new TextView(context_);
					tv100.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv100.setTextSize(16);
					tv100.setTextColor(Color.GRAY);
					// Clause ten. The three-month period is display text; nothing in this view
					// enforces or checks it.
					String s_tv100 = "        十、乙方应定期与甲方核对账务。乙方发生账务后可通过甲方提供的柜台、网上银行、手机银行、电话银行、自助设备等设施核对账务。如果乙方从交易发生日起3个月内（以自然日计算）未就账户信息向甲方提出异议，则视对交易记录无异议。乙方同意甲方保留对错误账户进行冲账的权利。";
					tv100.setText(s_tv100);
					tv100.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv110 = new TextView(context_);
					tv110.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv110.setTextSize(16);
					tv110.setTextColor(Color.GRAY);
					String s_tv110 = "        十一、乙方不得出租、出借银行账户，不得利用银行账户套取银行信用，不得利用在甲方开立的账户进行偷逃税款、逃废债务、套取现金、洗钱及其他违法犯罪活动。如乙方违规使用在甲方开立的账户的，甲方有权拒绝或停止乙方使用该账户。";
					tv110.setText(s_tv110);
					tv110.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv120 = new TextView(context_);
					tv120.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv120.setTextSize(16);
					tv120.setTextColor(Color.GRAY);
					String s_tv120 = "        十二、乙方撤销在甲方开立的账户时，应与甲方核对账户存款余额，交回重要空白票据及结算凭证。原则上正在办理代发工资、信贷扣款、代缴费等结算业务的个人结算账户，不可销户，有相关联的记账式国债托管账户或开放式基金交易等理财业务账户，不可销户。乙方如果未按前述规定操作，由此造成的损失，甲方不予承担。";
					tv120.setText(s_tv120);
					tv120.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv130 = new TextView(context_);
					tv130.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv130.setTextSize(16);
					tv130.setTextColor(Color.GRAY);
					String s_tv130 = "        十三、除需要乙方通过柜台、网上银行、电话银行等渠道开通的服务内容外，若甲方针对个人银行账户新增服务功能，甲方可以主动为乙方开通该类服务功能，但需要收费的，甲方应予以公告。";
					tv130.setText(s_tv130);
					tv130.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv140 = new TextView(context_);
					tv10.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv140.setTextSize(16);
					tv140.setTextColor(Color.GRAY);
					String s_tv140 = "        十四、甲方在为乙方办理业务时，依法保障乙方的资金安全，并为乙方的银行账户信息保密，国家法律、法规另有规定的除外。";
					tv140.setText(s_tv140);
					tv140.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv150 = new TextView(context_);
					tv150.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv150.setTextSize(16);
					tv150.setTextColor(Color.GRAY);
					String s_tv150 = "        十五、甲方根据国家相关法律、法规、政策等规范性文件向乙方收取个人账户管理费及其他服务费用，具体内容及收费标准以甲方对外公告为准。";
					tv150.setText(s_tv150);
					tv150.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv160 = new TextView(context_);
					tv160.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv160.setTextSize(16);
					tv160.setTextColor(Color.GRAY);
					String s_tv160 = "        十六、因系统、网络、通讯以及不能预知、不能避免并不可克服的客观情况造成的乙方损失，甲方不予承担。";
					tv160.setText(s_tv160);
					tv160.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv170 = new TextView(context_);
					tv170.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv170.setTextSize(16);
					tv170.setTextColor(Color.GRAY);
					// The compile-time + joins the two literals exactly as written, including the
					// spaces inside them, so those spaces appear in the displayed sentence.
					String s_tv170 = "        十七、甲方有权根据国家政策要求或银行经营管理及风险控制等需要对本协议作出修改并予公布，  "
									+"乙方如不能接受该项修改， 可在公布之日起三十日内提出异议，否则即视为乙方接受修改后的内容。";
					tv170.setText(s_tv170);
					tv170.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv180 = new TextView(context_);
					tv180.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv180.setTextSize(16);
					tv180.setTextColor(Color.GRAY);
					// The balance ceiling quoted in clause eighteen is display text only. Nothing
					// in this view reads or checks an electronic cash balance.
					String s_tv180 = "        十八、理财通IC卡内的电子现金账户仅支持人民币结算，电子现金不记名、不计息、不挂失，仅用于持卡人小额消费，余额上限为1000元（含）人民币。";
					tv180.setText(s_tv180);
					tv180.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv190 = new TextView(context_);
					tv190.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv190.setTextSize(16);
					tv190.setTextColor(Color.GRAY);
					String s_tv190 = "        十九、乙方通过现金或转账方式向理财通IC卡电子现金账户圈存资金，可以在甲方营业网点、ATM等自助设备等渠道办理。";
					tv190.setText(s_tv190);
					tv190.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv200 = new TextView(context_);
					tv200.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv200.setTextSize(16);
					tv200.setTextColor(Color.GRAY);
					String s_tv200 = "        二十、乙方理财通IC卡电子现金账户内的资金用于小额脱机消费，在消费时不需要提供密码。电子现金账户内的资金交易不可以撤销。";
					tv200.setText(s_tv200);
					tv200.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv210 = new TextView(context_);
					tv210.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv210.setTextSize(16);
					tv210.setTextColor(Color.GRAY);
					String s_tv210 = "        二十一、理财通IC卡电子现金账户退货资金退入理财通IC卡主账户。电子现金账户余额的判断应以电子现金芯片余额为准。";
					tv210.setText(s_tv210);
					tv210.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv220 = new TextView(context_);
					tv220.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv220.setTextSize(16);
					tv220.setTextColor(Color.GRAY);
					// Clause twenty-two. The thirty-day period is plain text; no timer or date
					// logic is attached to it.
					String s_tv220 = "        二十二、理财通IC卡到期或损坏需要换卡时，如果理财通IC卡芯片未损坏，乙方交回卡片换领新卡，电子现金账户资金转入金融主账户；如果理财通IC卡芯片已损坏，乙方交回卡片换领新卡，其原卡片电子现金账户资金30天（以自然日计算）后转入主账户中，再次期间已换领的新卡片不允许销户。";
					tv220.setText(s_tv220);
					tv220.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv230 = new TextView(context_);
					tv230.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv230.setTextSize(16);
					tv230.setTextColor(Color.GRAY);
					String s_tv230 = "        二十三、如果电子现金交易次数超过了监管机构设定的电子现金连续交易次数上限，交易应转为联机交易。";
					tv230.setText(s_tv230);
					tv230.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					TextView tv240 = new TextView(context_);
					tv240.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					tv240.setTextSize(16);
					tv240.setTextColor(Color.GRAY);
					// Clause twenty-four is the last clause. Like every clause from two onward it
					// carries bottom padding 5, which is the only spacing below the column because
					// the container's bottom padding is 0.
					String s_tv240 = "        二十四、电子现金账户内的资金交易不校验密码、不核对持卡人签名，凡使用电子现金账户内的资金进行的交易均视为乙方本人所为，甲方应承担因相关卡片保管不善（包括但不限于丢失或被盗等）造成的风险损失。如有交易确已发生，乙方不得拒绝偿付交易款项。";
					tv240.setText(s_tv240);
					tv240.setPadding(0, CGBUtils.getSystemScaledValue(5), 0, CGBUtils.getSystemScaledValue(5));
					
					
					// Adds the clauses in display order. Names follow clause number times 10, from
					// tv10 for clause one to tv240 for clause twenty-four, with tv1 as the intro,
					// so a missing addView line would silently drop that clause.
					layout.addView(tv1);
					layout.addView(tv10);
					layout.addView(tv20);
					layout.addView(tv30);
					layout.addView(tv40);
					layout.addView(tv50);
					layout.addView(tv60);
					layout.addView(tv70);
					layout.addView(tv80);
					layout.addView(tv90);
					layout.addView(tv100);
					layout.addView(tv110);
					layout.addView(tv120);
					layout.addView(tv130);
					layout.addView(tv140);
					layout.addView(tv150);
					layout.addView(tv160);
					layout.addView(tv170);
					layout.addView(tv180);
					layout.addView(tv190);
					layout.addView(tv200);
					layout.addView(tv210);
					layout.addView(tv220);
					layout.addView(tv230);
					layout.addView(tv240);
					
					// The filled column becomes the scroll view's only child, as in branch 1.
					sc.addView(layout);
		 	}
			 // Always runs, after the header, so the scroll view is the second and last child of
			 // the root. When neither branch matched, it is added with no child and only the
			 // header is visible.
			 addView(sc);
		}
	}
}
