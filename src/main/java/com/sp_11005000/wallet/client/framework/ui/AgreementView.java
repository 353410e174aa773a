/*
 * Shows a full-screen agreement page and reports back to the activity that started it whether the
 * user accepted. onCreate measures the screen through CEBUtils and turns the measurements into
 * static spacing and size fields. It then builds the whole view tree in code: a title bar, a
 * fixed-height scrolling area holding the heading, the preamble and seven titled clauses added by
 * setOneItem, and a bottom row with two buttons. onClick closes the activity with a "result" extra
 * of "ok" or "cancel". Both paths use RESULT_OK, so callers tell them apart only by that extra.
 */
package com.sp_11005000.wallet.client.framework.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sp_11005000.wallet.client.framework.util.CEBUtils;

/**
 * 协议类
 */
public class AgreementView extends Activity implements OnClickListener{

	/**
	 * Text drawn in the title bar at TITLE_SIZE + 5, which is 25 sp with the default base size.
	 */
	static final String TITLE = "民生银行用户协议";
	/**
	 * Bold heading at the top of the scrolling area; the trailing newline leaves an empty line
	 * under it inside the same TextView.
	 */
	static final String TITLE_TEXT = "中国民生银行手机钱包服务用户协议\n";
	/**
	 * Base text size in sp from which every other size is derived: 25 for the bar title, 20 for
	 * the heading, 18 for clause titles and 15 for the preamble and clause bodies. Nothing in this
	 * class reassigns it.
	 */
	static int TITLE_SIZE = 20;
	/**
	 * Default value only; onCreate replaces it with a screen-scaled value before any view reads
	 * it.
	 */
	static int TITLE_DISTANCE = 30;
	/**
	 * Also replaced in onCreate; used as left and right padding for the preamble, every clause
	 * block and the button row, which keeps all text on one left edge.
	 */
	static int DISTANCE_LEFT = 10;
	/**
	 * Preamble shown between the heading and the first clause, at body size.
	 */
	static final String ABText = ""+
			"甲方：（客户）乙方：（中国民生银行）为明确甲乙双方的权利和义务，" +
					"本着平等互利的原则，就中国民生银行“手机钱包”服务相关事宜" +
					"，达成《中国民生银行阳光e付服务用户协议》（以下简称“本协议”），" +
					"协议双方需遵守本协议。";
	
	/**
	 * Each title and body pair is passed to setOneItem, so the on-screen order of the clauses
	 * follows the call order in onCreate, not the order of these fields.
	 */
	static final String ITEM1TITLE = "第一条 定义";
	static final String ITEM1 = ""+
			"下列用语在本协议中的含义为：\n" +
			"（一）“客户”是指使用中国民生银行阳光e付服务的客户。\n" +
			"（二）“银行”是指中国民生银行\n" +
			"（三）“电子现金账户”是指方便持卡人小额消费、加载在中国" +
					"联通手机SIM卡上的金融IC卡应用。\n" +
			"（四）“借记电子现金账户”是指将电子现金账户应用及对应的" +
					"银行借记账户应用加载在中国联通手机SIM卡上的金融IC卡应用。\n" +
			"（五）“贷记电子现金账户”是指将电子现金账户应用及对应的" +
					"银行贷记账户应用加载在中国联通手机SIM卡上的金融IC卡应用。\n" +
			"（六）“圈存”是指持卡人将其在银行相应账户上的资金划转到电子" +
					"现金账户中。\n";
	
	static final String ITEM2TITLE = "第二条 业务简介";
	static final String ITEM2 = ""+
			"中国民生银行阳光e付业务（以下简称本业务）是由中国民生银行" +
					"与中国联通合作开发将电子现金账户、借记电子现金账户或贷记" +
					"电子现金账户加载在中国联通手机SIM卡上的新一代手机钱包产品" +
					"。本业务中的移动支付卡内余额不得超过监管规定的最高限额，不" +
					"可透支，不计付利息且不可挂失，小额快速支付时不需进行密码及" +
					"身份验证。现阶段，电子现金账户可提供余额查询、圈存及小额快" +
					"捷消费功能，暂不提供圈提和转账等其他支付结算功能。另外，借" +
					"/贷记电子现金账户中的借/贷记账户仅支持向其号码相同的电子现" +
					"金账户进行圈存。";
	
	static final String ITEM3TITLE = "第三条 甲方权利、义务";
	static final String ITEM3 = ""+
			"一、权利\n" +
			"一）甲方自愿申请下载乙方“电子现金账户”、“借记电子现金账户”、" +
					"或“贷记电子现金账户”应用，经乙方同意后，将有权根" +
					"据签约项目的不同享受不同的服务。\n" +
			"（二）甲方在申请下载应用后有权办理应用服务注销手续。\n" +
			"（三）甲方对乙方应用如有疑问、建议或意见时，可拨打客" +
					"户服务专线“95595”、登录乙方网站www.cebbank" +
					".com或到乙方各营业网点进行咨询或投诉。\n"+
			"二、义务\n"+
			"（一）甲方一旦使用本业务，即表示已经充分阅读、理解、接受本协议的全部内容，并同意遵循本协议之所有约定。\n" +
			"（二）甲方办理应用申请、签约、注销、变更等手续，应保证提供的资料真实、准确、完整。对于甲方提供的信息不真实或不完整所造成的损失由甲方承担。\n" +
			"（三）账户有效期：\n" +
			"\u3000\u3000\u3000\u30001、“电子现金账户”自成功办理之日起有效期最长为10年。\n" +
			"\u3000\u3000\u3000\u30002、“借记电子现金账户”自成功办理之日起有效期最长为10年，账户过期后自动失效，但您使用账户所发生的债券债务关系不因账户逾期失效而消灭。\n" +
			"\u3000\u3000\u3000\u30003、“贷记电子现金账户”自成功办理之日起有效期最长为5年，账户过期后自动失效，但您使用账户所发生的债券债务关系不因账户逾期失效而消灭。\n" +
			"（四）甲方必须妥善保管电子现金账户、借/贷记电子现金账户及账户相关的证件类型、证件号码、手机号码等一切信息（以下简称“账户信息及身份信息”），因保管不善泄漏、遗失或被其他人使用造成的一切损失由甲方承担。\n" +
			"（五）甲方应按照机密的原则设置和保管借/贷记账户密码，避免使用姓名、生日、电话号码等与本人明显相关的信息作为密码；避免将本人密码提供给他人，否则由于密码泄漏而产生的损失由甲方承担。\n" +
			"（六）甲方加载本业务的SIM卡遗失、被盗、密码泄漏等情形分以下两种情况办理理：\n" +
			"\u3000\u3000\u3000\u30001、“电子现金账户”不挂失，客户直接拨打中国联通客户服务电话10010申请SIM卡挂失。电子现金账户在上述正式挂失前后产生的经济损失均由甲方承担。\n" +
			"\u3000\u3000\u3000\u30002、“借记电子现金账户”挂失，请先致电中国民生银行客户服务专线“95595”办理借记主账户口头挂失，同时拨打中国联通客户服务电话，办理SIM卡挂失。办妥上述手续之前所产生的一切后果由甲方承担。电子现金账户不挂失，电子现金账户在上述正式挂失前后所产生的经济损失均由甲方承担。\n" +
			"\u3000\u3000\u3000\u30003、“贷记电子现金账户”挂失，请先致电中国民生银行客户服务专线“95595”挂失贷记主账户，同时拨打中国联通客户服务电话，申请SIM卡挂失。办妥上述手续之前所产生的一切后果由甲方承担。电子现金账户不挂失，电子现金账户在上述正式挂失前后产生的经济损失均由甲方承担。 \n" +
			"（七）甲方在使用阳光e付服务过程中，签约信息如有更改，应及时办理有关手续，办妥上述手续之前所产生的一切后果由甲方承担。\n" +
			"（八）甲方应保证办理阳光e付相关账户的支付能力，并严格遵守支付结算业务的相关法律法规。\n" +
			"（九）甲方办理阳关e付业务时，如使用的功能涉及到乙方其他业务规定或规则的须同时遵守。\n";
	
	static final String ITEM4TITLE = "第四条 乙方权利、义务";
	static final String ITEM4 = ""+
			"一、权利\n" +
			"（一）乙方有权根据具体的业务要求及甲方资信状况等因素，" +
					"决定是否受理甲方的签约申请。\n" +
			"（二）若乙方有合理理由怀疑甲方提供的资料错误、不实、过时或" +
					"不完整，乙方有权暂停或终止向甲方提供本业务的部分或全部服" +
					"务，甲方不得将此作为取消交易、拒绝付款的理由，乙方对此不" +
					"承担任何责任，甲方将承担由此产生的一切后果。\n" +
			"（三）乙方有权根据自身业务的发展调整阳光e付服务的内容。\n" +
			"（四）乙方可以根据法律法规许可和甲方授权的范围内使用" +
					"甲方的资料和交易记录。\n" +
			"（五）甲方存在未按时支付有关费用、不遵守乙方有关业务" +
					"规定或存在恶意操作、诋毁、损害乙方声誉等情况，乙方有权" +
					"单方终止对甲方提供阳光e付服务，并保留追究甲方责任的权利" +
					"。甲方利用手机钱包服务从事违反国家法律法规活动，乙方将" +
					"按照有关部门的要求停止为其办理阳光e付业务。\n" +
			"（六）乙方根据甲方的手机钱包交易指令办理业务，对所有使用" +
					"甲方手机、签约账户号、密码进行的操作均视为甲方所为，该操" +
					"作所产生的电子信息记录均为乙方处理手机钱包业务的有效凭据" +
					"。\n" +
			"（七）乙方因以下情况没有正确执行甲方提出的手机钱包交易指令" +
					"，不承担任何责任：\n" +
			"　　　1.乙方接收到的指令信息不明、存在乱码、不完整等。\n" +
			"　　　2.甲方电子现金账户、借/贷记电子现金账户存款" +
					"余额或信用额度不足。\n" +
			"　　　3.甲方电子现金账户、借/贷记电子现金账户内资金" +
					"被依法冻结或扣划。\n" +
			"　　　4.甲方用于圈存的电子现金指定账户存款余额或信用" +
					"额度不足。\n" +
			"　　　5.甲方用于圈存的电子现金指定账户内的资金被依法" +
					"冻结或扣划。\n" +
			"　　　6.甲方未能按照乙方的有关业务规定正确操作。\n" +
			"　　　7.甲方行为属于欺诈或其他非法目的。\n" +
			"　　　8.不可抗力或其他不属乙方过失的情况。\n" +
			"（八）基于运行、交易安全等需要，乙方有权暂时或限制本" +
					"业务部分功能、提供新的功能。\n" +
			"（九）协议终止或服务有效期内中止时，乙方不退回甲方已" +
					"支付的有关费用。\n" +
			"二、义务\n" +
			"（一）在乙方系统正常运行情况下，乙方负责及时准确地处理" +
					"甲方发送的账户交易指令，并及时向甲方提供查询交易记录、" +
					"账户状态等服务。\n" +
			"（二）乙方负责及时为甲方办理账户签约手续，并按甲方签约" +
					"功能的不同为甲方提供相应的手机钱包服务。\n" +
			"（三）乙方95595服务热线负责向甲方提供手机钱包业务咨询服务" +
					"，并在中国民生银行官方网站公布、公示“暂停、新增、中止等" +
					"业务变化相关情况等内容”。\n" +
			"（四）乙方对甲方提供的申请资料和其他信息有保密义务，但法律" +
					"法规另有规定的除外。\n";
	
	static final String ITEM5TITLE = "第五条 法律使用条款";
	static final String ITEM5 = ""+
			"（一）本协议的成立、生效、履行，均适用中华人民共和国法律；" +
					"法律无明文规定的，可适用通行的金融惯例。\n" +
			"（二）本协议是乙方的其他既有协议和合约的补充而非替代文件，" +
					"如本协议与其他既有协议和约定有冲突，涉及手机钱包业务内容" +
					"的，应以本协议为准。\n";
	
	static final String ITEM6TITLE = "第六条 协议的效力和生效";
	static final String ITEM6 = ""+
			"本协议的任何条款如因任何原因而被确认无效，都不影响本协议" +
					"其他条款的效力。本协议自乙方账户申请成功起生效。\n";
	
	static final String ITEM7TITLE = "第七条 协议的解释";
	static final String ITEM7 = ""+
			"本协议的解释权属于中国民生银行。\n";
	
	/**
	 * These three defaults are overwritten in onCreate from the screen size. Because they are
	 * static, every instance shares the values set by the most recent onCreate.
	 */
	static int SCROVIEW_HEIGHT = 50;
	static int BT_WIDE = 30;
	static int DISTANCE_BT = 30;
	
	/**
	 * View ids for the two buttons. onClick matches the literals 1000 and 1001, so changing OK
	 * also means changing those cases; CANCLE is always OK + 1.
	 */
	static int OK = 1000;
	static int CANCLE = OK+1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The values read just below come from CEBUtils.screenHeight_ and CEBUtils.screenWidth_,
		// so this call is made before them.
		CEBUtils.calculateScreenSize(this);
		
		TITLE_DISTANCE = CEBUtils.getScaledValue(12.0f);
		DISTANCE_LEFT = CEBUtils.getScaledValue(10.0f);
		// The code multiplies before dividing, so the integer rounding happens once: a screen 1280
		// px tall gives 960 px for the scrolling area, and the rest goes to the title bar and
		// buttons.
		SCROVIEW_HEIGHT = CEBUtils.screenHeight_*3/4;
		BT_WIDE = CEBUtils.screenWidth_/3;
		// The two buttons of width/3, this spacer, and the row's left and right padding of
		// DISTANCE_LEFT add up to 3*(width/3). For example, with a width of 720 and DISTANCE_LEFT
		// of 15, the buttons are 240 each, the spacer 210 and the padding 30, for 720 in total.
		DISTANCE_BT = CEBUtils.screenWidth_/3 - DISTANCE_LEFT *2;
		//最底线性布局
		LinearLayout l = new LinearLayout(this);
		LayoutParams lParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		l.setLayoutParams(lParams);
		l.setBackgroundColor(Color.WHITE);
		
		l.setOrientation(LinearLayout.VERTICAL);
		// This follows requestWindowFeature above, which Android requires. The empty root is
		// attached first, and its children are added to it further down.
		setContentView(l);

		// Wrapper with the fixed height SCROVIEW_HEIGHT. It bounds the ScrollView so that the
		// button row added later stays on screen below it.
		LinearLayout all = new LinearLayout(this);
				LayoutParams allParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						SCROVIEW_HEIGHT);
				all.setLayoutParams(allParams);
		
		ScrollView scro = new ScrollView(this);
		LinearLayout.LayoutParams scroParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		scro.setLayoutParams(scroParams);

		
		// 有多少条就有多少个父布局
		LinearLayout ll = new LinearLayout(this);
		LayoutParams llParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		ll.setLayoutParams(llParams);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		//标题布局
		LinearLayout llTitleBar= new LinearLayout(this);
		LayoutParams llTitleBarParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		llTitleBar.setLayoutParams(llTitleBarParams);
		// The centred bar title is drawn over this background drawable.
		llTitleBar.setBackgroundResource(R.drawable.sp_11005000_title);
		llTitleBar.setGravity(Gravity.CENTER);
		//标题题名
		TextView tvTitle= new TextView(this);
		tvTitle.setTextColor(Color.WHITE);
		tvTitle.getPaint().setFakeBoldText(true);
		tvTitle.setTextSize(TITLE_SIZE + 5);
		tvTitle.setText(TITLE);
		
		llTitleBar.addView(tvTitle);
		
		// 标题布局
		LinearLayout llTitle = new LinearLayout(this);

		LayoutParams llTitleParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		llTitle.setLayoutParams(llTitleParams);
		llTitle.setGravity(Gravity.CENTER);
		// Only top padding is set; the heading is centred horizontally by the gravity above.
		llTitle.setPadding(0, TITLE_DISTANCE, 0, 0);//控制上下的间距
		

		TextView tv = new TextView(this);
		tv.setTextColor(Color.BLACK);
		tv.getPaint().setFakeBoldText(true);
		tv.setTextSize(TITLE_SIZE);
		tv.setText(TITLE_TEXT);
		llTitle.addView(tv);
		
		// A B
		LinearLayout llAB = new LinearLayout(this);

		LayoutParams llABParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		llAB.setLayoutParams(llABParams);
		
		// The top padding separates the preamble from the heading, and the side padding matches
		// the clause blocks.
		llAB.setPadding(DISTANCE_LEFT, TITLE_DISTANCE, DISTANCE_LEFT, 0);

		TextView tvAB = new TextView(this);
		tvAB.setTextColor(Color.BLACK);
		tvAB.setTextSize(TITLE_SIZE-5 + 0);
		tvAB.setText(ABText);
		
		llAB.addView(tvAB);
		
		// The order of these adds sets the vertical order in the root: title bar, then the
		// scrolling area, then the button row appended at the end of onCreate.
		l.addView(llTitleBar);
		l.addView(all);
		all.addView(scro);
		scro.addView(ll);
		ll.addView(llTitle);
		ll.addView(llAB);

		
		
		// 第一条
		setOneItem(ITEM1TITLE, ITEM1,ll);
		// 第二条
		setOneItem(ITEM2TITLE, ITEM2,ll);
		// 第三条
		setOneItem(ITEM3TITLE, ITEM3,ll);
		// 第四条
		setOneItem(ITEM4TITLE, ITEM4,ll);
		//第五条
		setOneItem(ITEM5TITLE, ITEM5,ll);
		//第六条
		setOneItem(ITEM6TITLE, ITEM6,ll);
		//第七条
		setOneItem(ITEM7TITLE, ITEM7, ll);
		
		
		
		
		

		
		LinearLayout bottomLl =  new LinearLayout(this);

		LayoutParams bottomLlParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		bottomLl.setLayoutParams(bottomLlParams);

		// The horizontal padding here is part of the DISTANCE_BT width sum, so changing it without
		// changing that formula breaks the fit of the row.
		bottomLl.setPadding(DISTANCE_LEFT, TITLE_DISTANCE, DISTANCE_LEFT, 0);
		bottomLl.setGravity(Gravity.CENTER_VERTICAL);
		bottomLl.setOrientation(LinearLayout.HORIZONTAL);

		// 还可以 确定 按钮
		Button btOK = new Button(this);
		LayoutParams btOKParams = new ViewGroup.LayoutParams(BT_WIDE,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		btOK.setLayoutParams(btOKParams);
		btOK.setBackgroundResource(R.drawable.button_bg_selector);
		btOK.setTextColor(Color.WHITE);
		btOK.setText("同意");
		// onClick switches on this id; this activity is the click listener for both buttons.
		btOK.setId(OK);
		btOK.setOnClickListener(this);
		
		// 中间空布局
		TextView btTV = new TextView(this);
		LayoutParams btTVParams = new ViewGroup.LayoutParams(DISTANCE_BT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		btTV.setLayoutParams(btTVParams);
		// Colour 0 is fully transparent, so this TextView only reserves DISTANCE_BT pixels of
		// empty space between the buttons.
		btTV.setBackgroundColor(0);

		// 取消 放弃 按钮
		Button btCancel = new Button(this);
		LayoutParams btCancelParams = new ViewGroup.LayoutParams(BT_WIDE,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		btCancel.setLayoutParams(btCancelParams);
		btCancel.setBackgroundResource(R.drawable.button_bg_selector);
		btCancel.setTextColor(Color.WHITE);
		btCancel.setText("放弃");
		btCancel.setId(CANCLE);
		btCancel.setOnClickListener(this);
		
		bottomLl.addView(btOK);
		bottomLl.addView(btTV);
		bottomLl.addView(btCancel);
		
		l.addView(bottomLl);
		
	}
	
	/**
	 * Appends one clause to parent as a vertical block: a bold title at TITLE_SIZE - 2 above a
	 * body at TITLE_SIZE - 5, with DISTANCE_LEFT on both sides and no top padding. Each call adds
	 * a new block after the previous ones, so blocks appear in call order.
	 */
	void setOneItem(String itemTitleText,String item,LinearLayout parent) {
		
		LinearLayout llAB = new LinearLayout(this);

		LayoutParams llABParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		llAB.setLayoutParams(llABParams);
		
		llAB.setOrientation(LinearLayout.VERTICAL);
		llAB.setPadding(DISTANCE_LEFT, 0, DISTANCE_LEFT, 0);

		TextView itemTitle = new TextView(this);
		itemTitle.setTextColor(Color.BLACK);
		itemTitle.getPaint().setFakeBoldText(true);
		itemTitle.setTextSize(TITLE_SIZE-2+0);
		itemTitle.setText(itemTitleText);
		
		TextView itembBody = new TextView(this);
		itembBody.setTextColor(Color.BLACK);
		itembBody.setTextSize(TITLE_SIZE-5+0);
		itembBody.setText(item);
		
		llAB.addView(itemTitle);
		llAB.addView(itembBody);
		
		parent.addView(llAB);
		
	}

	@Override
	public void onClick(View v) {
		// The ids come from setId on the two buttons built in onCreate.
		int vid = v.getId();
		switch (vid) {
		// Accept stores "ok" under "result". setResult comes before finish so that the caller
		// receives this Intent when the activity closes.
		case 1000: {
			Intent data = new Intent();
			data.putExtra("result", "ok");
			setResult(RESULT_OK, data);
			finish();
		}
			break;
		// Cancel also returns RESULT_OK; only the "cancel" extra distinguishes it from acceptance.
		case 1001: {
			Intent data = new Intent();
			data.putExtra("result", "cancel");
			setResult(RESULT_OK, data);
			finish();
		}
			break;

		// Only the two buttons register this listener, so any other id falls through without
		// closing the page.
		default:
			break;
		}
	}

}
