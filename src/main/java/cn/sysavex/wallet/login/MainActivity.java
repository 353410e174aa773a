/*
 * Hosts a three-page ViewFlipper whose pages are child activities started through the
 * LocalActivityManager, switched by four TextView tab buttons, and routes session events, deep
 * links and exit requests. onCreate shows a progress dialog and starts ActivityLoadingThread,
 * which only posts message 0 or 1 to handler; handler then builds the pages on the main thread,
 * picks the first page from mIndex and closes the dialog. showTab keeps the tab icons and
 * currIndex in step with the flipper. updateInfo runs at creation and after login broadcasts, and
 * picks the login, timeout or security dialog from MySharedPreferences state. onPause stamps
 * MyApplication.lastTime and posts FORE_GROUND, which the 30-minute timeout check and
 * entryForground read later.
 */
package cn.sysavex.wallet.login;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.sysavex.wallet.R;
import cn.sysavex.wallet.SysavexApplication;
import cn.sysavex.wallet.home.HomeActivity;

import com.unicom.wopay.base.dialog.LoginDialog;
import com.unicom.wopay.base.dialog.MyAlertDialog;
import com.unicom.wopay.base.dialog.SecurityTipDialog;
import com.unicom.wopay.base.dialog.SecurityPromoteDialog;
import com.unicom.wopay.creditpay.ui.CreditPayActivity;
import com.unicom.wopay.finance.ui.FinanceProductMainActivity;
import com.unicom.wopay.life.ui.AgentsRechargeActivity;
import com.unicom.wopay.life.ui.GameActivity;
import com.unicom.wopay.life.ui.GroupsActivity;
import com.unicom.wopay.life.ui.InsureActivity;
import com.unicom.wopay.life.ui.LifeMainActivity;
import com.unicom.wopay.life.ui.LotteryTXWActivity;
import com.unicom.wopay.life.ui.LotteryWZLActivity;
import com.unicom.wopay.life.ui.MarketActivity;
import com.unicom.wopay.life.ui.MovieActivity;
import com.unicom.wopay.life.ui.PayWaterActivity;
import com.unicom.wopay.life.ui.QbiActivity;
import com.unicom.wopay.life.ui.WangShopActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.me.ui.MeMainActivity;
import com.unicom.wopay.me.ui.MessageActivity;
import com.unicom.wopay.me.ui.MessageContentActivity;
import com.unicom.wopay.me.ui.MessageWebActivity;
import com.unicom.wopay.purchase.ui.PurchaseActivity;
import com.unicom.wopay.recharge.ui.RechargeBankBindedActivity;
import com.unicom.wopay.recharge.ui.RechargeCardActivity;
import com.unicom.wopay.sys.service.DaemonServices;
import com.unicom.wopay.sys.service.LoginOutServices;
import com.unicom.wopay.sys.service.PollingService;
import com.unicom.wopay.transfer.ui.TransferCheckActivity;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.wallet.view.WalletMainActivity;
import com.unicom.wopay.withdraw.ui.WithdrawActivity;

public class MainActivity extends ActivityGroup implements View.OnTouchListener, GestureDetector.OnGestureListener {
	private static final String TAG = MainActivity.class.getSimpleName();
	
    /**
     * Static, so it is shared by every instance; reassigned in each onCreate and used by exitApp
     * to clear the login flag.
     */
    protected static SysavexApplication application;
	/**
	 * WALLET, CARDPACKAGE and SETTTING are the ids under which handler starts the three child
	 * activities.
	 */
	private static final String SETTTING = "settting", LIFE = "life",
			WALLET = "wallet", CARDPACKAGE = "cardpackage";

	// 更新界面的提示Dialog
	private ProgressDialog dialog;
	
	private static final int DIALOG_FLAG_CHECK_NFC = 5;
	private DialogFragment infoWithCheckNFCDialog;
	
	/**
	 * All four tab buttons share listener_v; showTab swaps their top drawables between the focus
	 * and normal icons.
	 */
	private TextView LL_qianbao;
	private TextView LL_nfc;
	private TextView LL_life;
	private TextView LL_account;
	
	/**
	 * Slide animations that setAnimation applies to vf before a page change.
	 */
	private Animation leftIn;
	private Animation leftOut;
	private Animation rightIn;
	private Animation rightOut;
	private GestureDetector gd;
	private ViewFlipper vf;

	/**
	 * Time of the last unconfirmed back press; because it starts at 0, the first press always
	 * exceeds the 2000 ms gap and only shows the toast.
	 */
	private long exitTime = 0;

	public ViewOnClickListener listener_v;
	/**
	 * Page index that showTab last selected, 0 to 2.
	 */
	private int currIndex = 0;
	/**
	 * Read from the HOMESTATE extra; decides whether page 1 is HomeActivity or HomeFailActivity.
	 */
	private boolean HOME_STATE;
	/**
	 * Initial page from the index extra, default 1; handler treats 0 as page 0 and any other value
	 * as page 1.
	 */
	private int mIndex;
	
	public static final int FORE_GROUND = 101;
	
	/**
	 * Created on the main thread; FORE_GROUND arrives 1000 ms after onPause and stores in
	 * MyApplication.isClickHome whether the app has left the foreground, which entryForground
	 * later consumes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case FORE_GROUND:
				MyApplication.isClickHome = !MyApplication
						.isAppOnForeground(getApplicationContext());
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters below: sharedPrefs must exist before the intent extras are stored and
		// before updateInfo, and initListener must run before the buttons get listener_v, or they
		// would receive a null listener.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dl_activity_main);
		MyApplication.myApp.addActManager(this);
		// 创建共享偏好设置
		sharedPrefs = new MySharedPreferences(this);
		application = (SysavexApplication) this.getApplication() ;
		application.addActivity(this);
	
		Intent intent = getIntent();
		if (intent != null) {
			// HOMESTATE is also handed to sharedPrefs.setHomeState, in addition to this field.
			HOME_STATE = intent.getBooleanExtra("HOMESTATE", false);
			sharedPrefs.setHomeState(HOME_STATE);
			mIndex = intent.getIntExtra("index", 1);
		}

		vf = (ViewFlipper) findViewById(R.id.tabpager);
		gd = new GestureDetector(this);
		leftIn = AnimationUtils.loadAnimation(this, R.anim.left_in);
		leftOut = AnimationUtils.loadAnimation(this, R.anim.left_out);
		rightIn = AnimationUtils.loadAnimation(this, R.anim.right_in);
		rightOut = AnimationUtils.loadAnimation(this, R.anim.right_out);

		initListener();
		LL_qianbao = (TextView) findViewById(R.id.LL_qianbao);
		LL_nfc = (TextView) findViewById(R.id.LL_nfc);
		LL_life = (TextView) findViewById(R.id.LL_life);
		LL_account = (TextView) findViewById(R.id.LL_account);
		LL_qianbao.setOnClickListener(listener_v);
		LL_nfc.setOnClickListener(listener_v);
		LL_life.setOnClickListener(listener_v);
		LL_account.setOnClickListener(listener_v);

		// Non-cancelable progress dialog that stays up until handler has added all three pages and
		// calls closeDialog.
		dialog = new ProgressDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("初始化信息......");
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();

		// 启动初始化界面
		ActivityLoadingThread thread = new ActivityLoadingThread();
		// The thread does no loading itself; it only posts a message, so page creation happens
		// later in handler on the main thread.
		thread.start();
		// 清除首次登录标记
		sharedPrefs.clearFirstLogin();
		
		// 注册广播
		registerBroadcastReciver();
		// 更新信息
		updateInfo();
	
		System.out.println("+++++++++onCreate++++++++Mian++++++++");
	}
	
	/**
	 * Created in onCreate and recreated in onNewIntent; every login, timeout and dialog decision
	 * in this class reads it.
	 */
	MySharedPreferences sharedPrefs;
	
	/**
	 * At most one SecurityTipDialog is kept: showLevelDialog1 closes any showing one before
	 * creating the next.
	 */
	SecurityTipDialog levelDialog1 = null;
	
	private void showLevelDialog1(String log, String protctType) {
		closeLevelDialog1();
		levelDialog1 = new SecurityTipDialog(this,
				R.style.myCommonDimDialog, R.style.dialog_top_anim,
				Gravity.CENTER, false, log, protctType);
		levelDialog1.show();
	}

	/**
	 * The reference is cleared only when the dialog is showing; a created but hidden dialog stays
	 * referenced.
	 */
	private void closeLevelDialog1() {
		if (levelDialog1 != null && levelDialog1.isShowing()) {
			levelDialog1.dismiss();
			levelDialog1 = null;
		}
	}
	
	SecurityPromoteDialog levelDialog2 = null;
	/**
	 * Shows a new SecurityPromoteDialog only when isLogin is true, which is the only value
	 * updateInfo passes; onPause closes it.
	 */
	private void showLevelDialog2(boolean isLogin) {
		closeLevelDialog2();
		levelDialog2 = new SecurityPromoteDialog(this,
				R.style.myCommonDimDialog, R.style.dialog_top_anim,
				Gravity.CENTER, true);
		if (isLogin) {
			levelDialog2.show();
		} else {
			levelDialog2.dismiss();
			levelDialog2 = null;
		}
	}

	private void closeLevelDialog2() {
		if (levelDialog2 != null && levelDialog2.isShowing()) {
			levelDialog2.dismiss();
			levelDialog2 = null;
		}
	}
	
	/**
	 * * 退出对话框 *
	 */
	public void showQuitDialog() {

		// Confirming clears MyApplication.isStart, has MyApplication close the activities
		// registered through addActManager and finishes this one; cancel only dismisses.
		MyAlertDialog.Builder aldBuilder = new MyAlertDialog.Builder(this);
		aldBuilder.setTitle("退出");
		aldBuilder.setMessage("您确认要退出吗?");

		// 确定
		aldBuilder.setPositiveButton("确认",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MyApplication.isStart = false;
						MyApplication.myApp.exitActManager();
						finish();
					}
				});

		// 取消
		aldBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 关闭dialog
				dialog.dismiss();
			}
		});

		aldBuilder.create().show();
	}

	/**
	 * One receiver serves both the system registration and the LocalBroadcastManager registration
	 * made in registerBroadcastReciver, so its branches cover both sets of actions.
	 */
	BroadcastReceiver myBR = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.unicom.wopay.utils.broadcast.main")
					|| action
							.equals("com.unicom.wopay.utils.broadcast.loginSuccess")) {
				try {
					// If the intent has no extras, getExtras returns null and the
					// NullPointerException is swallowed; a missing key yields 0. Either way
					// updateInfo below still runs.
					int mIndex = intent.getExtras().getInt("wopay_main_tab_selection");
					if (!TextUtils.isEmpty(currIndex + "")) {
						// The flipper is moved directly and showTab gets false, so no slide
						// animation is set; showTab still updates the icons and currIndex.
						vf.setDisplayedChild(mIndex);
						showTab(mIndex, false);
					}
				} catch (Exception e) {
				}
				updateInfo();
			} else if (action.equals("com.unicom.wopay.utils.broadcast.loginOut")) {
				updateInfo();
			} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				// 开屏
				MyLog.e(TAG, "ACTION_SCREEN_ON");
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				// 锁屏
				MyLog.e(TAG, "ACTION_SCREEN_OFF");
				// Screen-off is recorded the same way as a home-key press.
				sharedPrefs.setIsPressHome(true);
			} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
				// 解锁
				MyLog.e(TAG, "ACTION_USER_PRESENT");
			} else if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent
					.getAction())) {
				// 点击home事件
				MyLog.e(TAG, "ACTION_CLOSE_SYSTEM_DIALOGS");
				String SYSTEM_REASON = "reason";
				String reason = intent.getStringExtra(SYSTEM_REASON);
				MyLog.e(TAG, "reason=" + reason);
				// The reason extra of ACTION_CLOSE_SYSTEM_DIALOGS must equal homekey to count as a
				// home press; any other or missing reason is only logged.
				if (reason != null && reason.equals("homekey")) {
					sharedPrefs.setIsPressHome(true);
				}
			} else if (Intent.ACTION_PROVIDER_CHANGED.equals(intent.getAction())){
				MainActivity.this.showDialogRemind("main", "main", false, true);
			}else if(intent.getAction().equals("android.intent.action.ACTION_SHUTDOWN"))
			{
				// Shutdown runs the same sequence as a confirmed double back press in exitApp:
				// mark exit, start LoginOutServices, stop DaemonServices, then
				// SysavexApplication.exit.
				MySharedPreferences preferences = new MySharedPreferences(MainActivity.this);
				preferences.setExitSys();
				
				startService(new Intent(getApplicationContext(), LoginOutServices.class));
				stopService(new Intent(MainActivity.this, DaemonServices.class));
				SysavexApplication.exit();
			}
		}

	};

	/**
	 * System actions go to registerReceiver, while the main, loginOut and loginSuccess broadcasts
	 * reach myBR only through LocalBroadcastManager, so senders must send them locally.
	 */
	private void registerBroadcastReciver() {
		IntentFilter iFilter = new IntentFilter();
		IntentFilter localFilter = new IntentFilter();
		localFilter.addAction("com.unicom.wopay.utils.broadcast.main");
		localFilter.addAction("com.unicom.wopay.utils.broadcast.loginOut");
		localFilter.addAction("com.unicom.wopay.utils.broadcast.loginSuccess");
		
		iFilter.addAction(Intent.ACTION_SCREEN_ON);
		iFilter.addAction(Intent.ACTION_SCREEN_OFF);
		iFilter.addAction(Intent.ACTION_USER_PRESENT);
		iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		iFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
		registerReceiver(myBR, iFilter);
		LocalBroadcastManager.getInstance(this).registerReceiver(myBR, localFilter);
	}

	/**
	 * Exceptions are swallowed so that unregistering a receiver that is not registered does not
	 * crash onDestroy.
	 */
	private void unRegisterBroadcastReciver() {
		MyLog.e(TAG, "unRegisterBroadcastReciver");
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(myBR);
			unregisterReceiver(myBR);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onRestart() {
		System.out.println("+++++++++onRestart++++++++Mian++++++++");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		System.out.println("+++++++++onStart++++++++Mian++++++++");
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		// A deep link delivered at launch is handled here; setAction(null) below keeps the same
		// link from being parsed and routed again on every later resume.
		MyLog.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>MainActivity onResume");
		super.onResume();
		//首先获取系统的Intent 
		String action = getIntent().getAction();
		if(Intent.ACTION_VIEW.equals(action)){
			//获得传入的数据
			Uri uri = getIntent().getData();
			getIntent().setAction(null);
			myParser(uri.toString());
			jumpTo();
		}
		System.out.println("+++++++++onResume++++++++Mian++++++++");
	}
	
	/**
	 * 更新相关的信息（登录相关）
	 */
	public void updateInfo() {

		// Called from onCreate and from myBR on the main, loginSuccess and loginOut broadcasts: it
		// checks the idle timeout, resets foreground state, then picks at most one login or
		// security dialog.
		MyLog.e("main_pref", "logined is " + sharedPrefs.getIsLogin());

		if (sharedPrefs.getIsLogin()) {
			if (!sharedPrefs.getIsOpenGesture()) {
				// 30 * 60 * 1000 = 1,800,000 ms: the timeout applies when more than 30 minutes
				// passed since onPause stamped MyApplication.lastTime, but only while gesture
				// unlock is off and getLoginState is 1.
				if (System.currentTimeMillis() - MyApplication.lastTime > 30 * 60 * 1000) {
					MyLog.e(TAG, "chaoshi......");
					if (1 == sharedPrefs
							.getLoginState()) {
						// The session is marked exited before the non-cancelable dialog appears,
						// so the user can only go on through the LoginDialog its button opens.
						sharedPrefs.setExitSys();
						new AlertDialog.Builder(this).setTitle("超时提示")
								.setMessage(R.string.login_out_time)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										LoginDialog loginDialoger = new LoginDialog(
												MainActivity.this,
												R.style.myCommonDimDialog,
												R.style.dialog_top_anim,
												Gravity.TOP, true, null);
										loginDialoger.show();
									}
								}).setCancelable(false).show();
					}
				}
			}
		}
		
		// Runs for logged-in and logged-out users alike.
		entryForground();
		
		//修改密码登出
		if (getIntent().getBooleanExtra(
				"modify_password",
				false)) {
			MyLog.e("login", "416");
			// A modify_password extra on the launching intent forces a fresh login with no
			// follow-up intent and skips the push-message and security checks below.
			showLoginDialog(null);
		} else {
			// 推送消息登陆 成功以后
			Intent msgintent = MyApplication.getMsgIntent();
			// A pending push message that needs login, while logged out, switches to page 2 and
			// makes the stored message intent the post-login target: MessageActivity without a
			// bean, otherwise MessageContentActivity or MessageWebActivity according to
			// message_is_web.
			if (msgintent != null && !sharedPrefs.getIsLogin()) {
				boolean needlogin = msgintent.getBooleanExtra(
						"message_need_login", false);
				if (needlogin) {
					showTab(2, true);
					Intent intent = MyApplication.getMsgIntent();
					if (msgintent.getSerializableExtra("bean") == null) {
						intent.setClass(MainActivity.this,
								MessageActivity.class);
					} else {
						boolean isWeb = msgintent.getBooleanExtra(
								"message_is_web", false);
						Bundle bundle = new Bundle();
						bundle.putSerializable("bean",
								msgintent.getSerializableExtra("bean"));
						intent.putExtras(bundle);
						if (!isWeb) {
							intent.setClass(MainActivity.this,
									MessageContentActivity.class);
						} else {
							intent.setClass(MainActivity.this,
									MessageWebActivity.class);
						}
					}

					MyLog.e("login", "442");
					showLoginDialog(intent);
					// Returning here postpones the security-level dialogs until after login.
					return;
				}
			}

			if (sharedPrefs.getIsPressHome()) {
				getIntent().getBooleanExtra("closegesture", false);
			}

			// For a logged-in user any login dialog is closed, then at most one security dialog is
			// chosen.
			if (sharedPrefs.getIsLogin()) {
				closeLoginDialog();
				MyLog.e("popup",
						"201119 is "
								+ sharedPrefs.getUserInfo().get_201119());
				MyLog.e("popup",
						"201120 is "
								+ sharedPrefs.getUserInfo().get_201120());
				
				MyLog.e("popup", "first login is " + sharedPrefs.getFirstLogin());

				// When _201119 is 1, substrings of _201120 choose the tip: for example 101,102
				// contains both codes and gives the account tip, 101 alone the login tip, 102
				// alone the pay tip.
				if (sharedPrefs.getUserInfo().get_201119()
						.equals("1")
						&& sharedPrefs.getUserInfo().get_201120()
								.contains("101")
						&& sharedPrefs.getUserInfo().get_201120()
								.contains("102")) {
					// dialog pop up for both
					showLevelDialog1(
							"您的登录密码、支付密码为初始状态，严重影响资金安全，请马上修改哦！",
							"account");
				} else if (sharedPrefs.getUserInfo().get_201119()
						.equals("1")
						&& sharedPrefs
								.getUserInfo()
								.get_201120()
								.contains("101")) {
					// dialog pop up for login
					showLevelDialog1("您的登录密码为初始状态，严重影响资金安全，请马上修改哦！",
							"login");
				} else if (sharedPrefs.getUserInfo().get_201119()
						.equals("1")
						&& sharedPrefs
								.getUserInfo()
								.get_201120()
								.contains("102")) {
					// dialog pop up for pay
					showLevelDialog1("您的支付密码为初始状态，严重影响资金安全，请马上修改哦！",
							"pay");
				} else {
					MyLog.e(TAG, ">>>>>>>>>>sharedPrefs.getFirstLogin()="
							+ Integer.toString(sharedPrefs.getFirstLogin()));
					// Otherwise _201119 is parsed with Integer.valueOf, which throws
					// NumberFormatException on non-numeric text; levels 2, 3 and 4 show the
					// promotion dialog when getFirstLogin is 1, while 1 or 5 and above show
					// nothing.
					if (!TextUtils.isEmpty(sharedPrefs.getUserInfo().get_201119())) {
						int security_level = Integer.valueOf(sharedPrefs
								.getUserInfo().get_201119());

						if (security_level < 5 && security_level > 1
								&& (sharedPrefs.getFirstLogin() == 1)
								&& (sharedPrefs.getFirstLogin() == 1)) {
							showLevelDialog2(true);

							MyLog.e("trace", "set first login false");
							MyLog.e("trace", "in....promotionbale is " + MyApplication.getPromo());
						}
					}
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Handles deep links that arrive while the activity exists; the new intent is read
		// directly and not stored with setIntent, so getIntent in onResume and updateInfo still
		// returns the launching intent.
		super.onNewIntent(intent);
		// 创建共享偏好设置
		sharedPrefs = new MySharedPreferences(this);
		//get data by intent
		String action = intent.getAction();
		if(Intent.ACTION_VIEW.equals(action)){
			Uri uri = intent.getData();
			myParser(uri.toString());
			jumpTo();
		}
	}

	/**
	 * Filled by myParser and read by jumpTo; nothing resets them, so a link lacking URL= or login=
	 * keeps the value from an earlier link.
	 */
	String route;
	String isLogine;
	private void myParser(String text){
		// Example: modelname=qBi&login=Y&URL=x puts URL= at index 22, so query is
		// modelname=qBi&login=Y (the & at 21 is dropped) and route is x.
		String link = text.replace("upclient://", "");
		String query = "";
		// indexOf > 0 means a URL= at position 0, or none at all, leaves route unchanged and
		// treats the whole link as the query.
		if(link.indexOf("URL=") > 0 ){
			query = link.substring(0,link.indexOf("URL=") - 1);
			route = link.substring(link.indexOf("URL=") + 4);
		}else{
			query = link;
		}
		String[] params = query.split("&");
		for (int i = 0; i < params.length; i++) {
			// login or login= splits into fewer than two parts and is skipped; only the part after
			// the first = is kept, so a=b=c gives b.
			String[] pair = params[i].split("=");
			if(pair.length < 2) continue;
			if("modelname".equals(pair[0])){
				modelName = pair[1];
			}
			if("login".equals(pair[0])){
				isLogine = pair[1];
			}
		}
	}

	/**
	 * Persists between links like route and isLogine; jumpTo does nothing while it is null.
	 */
	String modelName;
	private void jumpTo(){
		// Only login=Y sets logintag. TOP_Recharge and agentsRecharge are routed for any login
		// value and ask for login only when logintag is set and the user is logged out; every
		// other name is ignored unless logintag is true, and unknown names do nothing.
		boolean logintag = "Y".equals(isLogine)?true:false;
		if(modelName == null) return;
		if(modelName.equals("TOP_Recharge")){//话费充值
			if(!sharedPrefs.getIsLogin() && logintag){
				showLoginDialog(null);
			}else{
				//切换到钱包首页
				showTab(0, true);
			}
		}else if(modelName.equals("limitSale") && logintag){//商城购物
			// limitSale, Zhuanzhang and WANGSHOP pass their target intent to showLoginDialog; the
			// withdraw and recharge branches pass null instead.
			Intent itt = new Intent(this, PurchaseActivity.class); 
    		if(!sharedPrefs.getIsLogin()){
    			showLoginDialog(itt);
    		}else{
    			startActivity(itt);
    		}
		}else if(modelName.equals("Zhuanzhang") && logintag){//转账
			// Records LifeMainActivity's class name in MyApplication.transferParent before the
			// transfer screen is opened or deferred to login.
			MyApplication.transferParent = LifeMainActivity.class.getName();
			Intent itt = new Intent(this, TransferCheckActivity.class); 
    		if(!sharedPrefs.getIsLogin()){
    			showLoginDialog(itt);
    		}else{
    			startActivity(itt);
    		}
			
		}else if(modelName.equals("Credit") && logintag){//信用付
			Intent itt = new Intent(this, CreditPayActivity.class); 
    		startActivity(itt);
		}else if(modelName.equals("WANGSHOP") && logintag){//手机厅
			Intent itt = new Intent(this, WangShopActivity.class); 
    		if(!sharedPrefs.getIsLogin()){
    			showLoginDialog(itt);
    		}else{
    			startActivity(itt);
    		}
		}else if(modelName.equals("Withdrawals") && logintag){//提现
			Intent itt = new Intent(this, WithdrawActivity.class); 
    		if(!sharedPrefs.getIsLogin()){
    			showLoginDialog(null);
    		}else{
    			startActivity(itt);
    		}
		}else if(modelName.equals("Bill_Recharge") && logintag){//充值
			Intent itt = new Intent(this, RechargeCardActivity.class); 
    		if(!sharedPrefs.getIsLogin()){
    			showLoginDialog(null);
    		}else{
    			startActivity(itt);
    		}
		}else if(modelName.equals("Quick_Recharge") && logintag){
			Intent itt = new Intent(this, RechargeBankBindedActivity.class); 
    		if(!sharedPrefs.getIsLogin()){
    			showLoginDialog(null);
    		}else{
    			startActivity(itt);
    		}
		}else if(modelName.equals("agentsRecharge")){//混充
			if(!sharedPrefs.getIsLogin() && logintag){
				showLoginDialog(null);
			}else{
				Intent itt = new Intent(this, AgentsRechargeActivity.class); 
				// The rounteUrl extra carries the text after URL=, or null if no link so far
				// contained one.
				itt.putExtra("rounteUrl", route);
				startActivity(itt);
			}
		}else if(modelName.equals("Fund") && logintag){//理财
			Intent itt = new Intent(this, FinanceProductMainActivity.class); 
			startActivity(itt);
		}else if(modelName.equals("TXWlottery") && logintag){//自有彩票中心
			if(!sharedPrefs.getIsLogin() && logintag){
				showLoginDialog(null);
			}else{
				Intent itt = new Intent(this, LotteryTXWActivity.class); 
				itt.putExtra("rounteUrl", route);
				startActivity(itt);
			}
		}else if(modelName.equals("lottery") && logintag){//第三方彩票
			if(!sharedPrefs.getIsLogin() && logintag){
				showLoginDialog(null);
			}else{
				Intent itt = new Intent(this, LotteryWZLActivity.class); 
				itt.putExtra("rounteUrl", route);
				startActivity(itt);
			}
		}else if(modelName.equals("handpayGame") && logintag){//游戏
			if(!sharedPrefs.getIsLogin() && logintag){
				showLoginDialog(null);
			}else{
				Intent itt = new Intent(this, GameActivity.class); 
				itt.putExtra("rounteUrl", route);
				startActivity(itt);
			}
		}else if(modelName.equals("handpayMarket") && logintag){//超市
			if(!sharedPrefs.getIsLogin() && logintag){
				showLoginDialog(null);
			}else{
				Intent itt = new Intent(this, MarketActivity.class);
				itt.putExtra("rounteUrl", route);
				startActivity(itt);
			}
		}else if(modelName.equals("qBi") && logintag){//Q币
			if(!sharedPrefs.getIsLogin() && logintag){
				showLoginDialog(null);
			}else{
				Intent itt = new Intent(this, QbiActivity.class);
				itt.putExtra("rounteUrl", route);
				startActivity(itt);
			}
		}else if(modelName.equals("DYP") && logintag){//电影票
			if(!sharedPrefs.getIsLogin() && logintag){
				showLoginDialog(null);
			}else{
				Intent itt = new Intent(this, MovieActivity.class);
				itt.putExtra("rounteUrl", route);
				startActivity(itt);
			}
		}else if(modelName.equals("Tuangou") && logintag){//团购
			if(!sharedPrefs.getIsLogin() && logintag){
				showLoginDialog(null);
			}else{
				Intent itt = new Intent(this, GroupsActivity.class);
				itt.putExtra("rounteUrl", route);
				startActivity(itt);
			}
		}else if(modelName.equals("payWater") && logintag){//水电燃
			if(!sharedPrefs.getIsLogin() && logintag){
				showLoginDialog(null);
			}else{
				Intent itt = new Intent(this, PayWaterActivity.class);
				itt.putExtra("rounteUrl", route);
				startActivity(itt);
			}
		}else if(modelName.equals("TBURL") && logintag){//保险
			if(!sharedPrefs.getIsLogin() && logintag){
				showLoginDialog(null);
			}else{
				Intent itt = new Intent(this, InsureActivity.class);
				itt.putExtra("rounteUrl", route);
				startActivity(itt);
			}
		}
	}

	/**
	 * Replaced by a new LoginDialog on each showLoginDialog; closeLoginDialog dismisses it but
	 * keeps the reference.
	 */
	LoginDialog loginDialoger = null;
	
	/**
	 * itt goes to LoginDialog; callers pass the activity to open after login, or null.
	 */
	private void showLoginDialog(Intent itt) {
		closeLoginDialog();
		loginDialoger = new LoginDialog(this,
				R.style.myCommonDimDialog, R.style.dialog_top_anim, Gravity.TOP,
				true, itt);
		loginDialoger.show();
	}

	private void closeLoginDialog() {
		if (loginDialoger != null) {
			loginDialoger.dismiss();
		}
	}

	private void entryForground() {
		// 从后台回到前台时通知轮询服务，并清除所有消息通知
		if (MyApplication.isClickHome) {
			Intent intent = new Intent(MainActivity.this,
					PollingService.class);
			intent.putExtra("isSys", true);
			startService(intent);
			NotificationManager notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			for (int i = 0; i < MyApplication.listNotifierId.size(); i++) {
				notificationManager.cancel(MyApplication.listNotifierId.get(i));
			}
			MyApplication.listNotifierId.clear();
		}

		MyApplication.isClickHome = false;
	}

	@Override
	protected void onPause() {
		MyLog.e(TAG, "onPause");
		super.onPause();
		closeLevelDialog2();
		// lastTime feeds the 30-minute check in updateInfo; FORE_GROUND is posted with a 1000 ms
		// delay, so the foreground test runs a second after the pause.
		MyApplication.lastTime = System.currentTimeMillis();
		mHandler.sendEmptyMessageDelayed(FORE_GROUND, 1000);
	}

	@Override
	public void onStop() {
		MyLog.e(TAG, "onStop");
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		MyLog.e(TAG, "onDestroy");
		System.out.println("+++++++++onDestroy++++++++Mian++++++++");
		// Removes both receivers registered in onCreate before super.onDestroy.
		unRegisterBroadcastReciver();
		super.onDestroy();
	}

	public void showDialogRemind(String info, String title, boolean hasCancel,
			final boolean isFinish) {
		// The dialog cannot be cancelled by back or an outside touch; the positive button
		// dismisses only when isFinish is true, and the optional cancel button has an empty
		// handler.
		AlertDialog.Builder aldBuilder = new AlertDialog.Builder(this);
		aldBuilder.setCancelable(false);
		aldBuilder.setTitle(title);
		aldBuilder.setMessage(info);

		// 确定
		aldBuilder.setPositiveButton("我知道了",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (isFinish) {

							dialog.dismiss();
						}
					}
				});

		if (hasCancel) {
			// 取消
			aldBuilder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		}

		AlertDialog ad = aldBuilder.create();
		ad.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The boolean gesture callbacks return false and the others are empty, so gestures fed in by
	 * onTouch and dispatchTouchEvent never consume events or change pages.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2,
			float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
			float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent event) {
		return gd.onTouchEvent(event);
	}

	public void initListener() {

		// Must run before onCreate wires the tab buttons.
		listener_v = new ViewOnClickListener();
	}

	class ViewOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			handleClick(v.getId());

		}
	}

	protected void handleClick(int mId) {
		// Maps button ids to pages, each with animation: LL_qianbao and LL_life to 0, LL_nfc to 1,
		// LL_account to 2.
		if (mId == R.id.LL_qianbao) {
			// 钱包
			showTab(0, true);
		}
		if (mId == R.id.LL_nfc) {
			showTab(1, true);
		}
		if (mId == R.id.LL_life) {
			// 生活
			showTab(0, true);
		}
		if (mId == R.id.LL_account) {
			// 账户
			showTab(2, true);
		}
	}

	public void showTab(int i, boolean isClickHome) {
		// Focuses tab i and resets only the tab that currIndex names, so exactly one focused icon
		// is assumed. Example: currIndex 0 and showTab(2, true) focus LL_account, reset
		// LL_qianbao, set the right-in animation, show child 2 and store 2. With isClickHome false
		// the caller moves the flipper; when i equals currIndex only the focus icon is set again.
		if (i == 0) {
			LL_qianbao.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.wopay_tab_money_focus, 0, 0);
			if (currIndex == 1) {
				LL_nfc.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.wopay_tab_nfc_normel, 0, 0);
			} else if (currIndex == 2) {
				LL_account.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.wopay_tab_account_normel, 0, 0);
			}
		} else if (i == 1) {
			LL_nfc.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.wopay_tab_nfc_focus, 0, 0);
			if (currIndex == 0) {
				LL_qianbao.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.wopay_tab_money_normel, 0, 0);
			} else if (currIndex == 2) {
				LL_account.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.wopay_tab_account_normel, 0, 0);
			}
		} else if (i == 2) {
			LL_account.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.wopay_tab_account_focus, 0, 0);
			if (currIndex == 0) {
				LL_qianbao.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.wopay_tab_money_normel, 0, 0);
			} else if (currIndex == 1) {
				LL_nfc.setCompoundDrawablesWithIntrinsicBounds(0,
						R.drawable.wopay_tab_nfc_normel, 0, 0);
			}
		}

		if (currIndex != i) {
			if (isClickHome) {
				setAnimation(currIndex, i);
				vf.setDisplayedChild(i);
			}
			currIndex = i;
		}
	}

	// Handler完成界面的更新显示
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// handler is created with the activity on the main thread, so the child activities are
			// started there.
			switch (msg.what) {
			case 0:
				// Pages go in at fixed indexes 0, 1 and 2, and setDisplayedChild and showTab rely
				// on that order; message 0 puts HomeActivity at index 1.
				vf.addView(getLocalActivityManager().startActivity(WALLET,
						new Intent(MainActivity.this, WalletMainActivity.class))
						.getDecorView(), 0);
				vf.addView(getLocalActivityManager().startActivity(
						CARDPACKAGE,
						new Intent(MainActivity.this, HomeActivity.class))
						.getDecorView(), 1);
				vf.addView(getLocalActivityManager().startActivity(
						SETTTING,
						new Intent(MainActivity.this, MeMainActivity.class))
						.getDecorView(), 2);

				// mIndex 0 opens page 0; any other value, including the default 1, opens page 1.
				if (mIndex == 0) {
					showTab(0, false);
					vf.setDisplayedChild(0);
				} else {
					showTab(1, false);
					vf.setDisplayedChild(1);
				}
				closeDialog();
				break;
			case 1:
				vf.addView(getLocalActivityManager().startActivity(WALLET,
						new Intent(MainActivity.this, WalletMainActivity.class))
						.getDecorView(), 0);
				// Message 1 differs from message 0 only in page 1, which is HomeFailActivity.
				vf.addView(getLocalActivityManager().startActivity(
						CARDPACKAGE,
						new Intent(MainActivity.this, HomeFailActivity.class))
						.getDecorView(), 1);
				vf.addView(getLocalActivityManager().startActivity(
						SETTTING,
						new Intent(MainActivity.this, MeMainActivity.class))
						.getDecorView(), 2);

				if (mIndex == 0) {
					showTab(0, false);
					vf.setDisplayedChild(0);
				} else {
					showTab(1, false);
					vf.setDisplayedChild(1);
				}
				closeDialog();
				break;
			case 2:// 系统设置页面
				// Message 2 opens the system settings screen; ActivityLoadingThread only sends 0
				// or 1.
				Intent intent = new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	// 初始化线程
	class ActivityLoadingThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();
			// HOME_STATE false sends 0 (HomeActivity page), true sends 1 (HomeFailActivity page).
			if (!HOME_STATE) {
				msg.what = 0;
			} else {
				msg.what = 1;
			}
			handler.sendMessage(msg);
			super.run();
		}
	}

	public void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled;
		// Every BACK event is consumed and never reaches the default handling; only the first
		// ACTION_DOWN, with repeat count 0, calls exitApp, so holding the key counts once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				exitApp();
			}
			handled = true;
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	private void exitApp() {
		// 判断2次点击事件时间
		if ((System.currentTimeMillis() - exitTime) > 2000) {
			Toast.makeText(this, "再按一次,退出程序!", Toast.LENGTH_SHORT).show();
			exitTime = System.currentTimeMillis();
		} else {
			// Exit order: clear the login flag, mark exit in preferences, start LoginOutServices,
			// stop DaemonServices, then SysavexApplication.exit.
			application.setLoginFlag(false);
			MySharedPreferences prefs = new MySharedPreferences(this);
			prefs.setExitSys();

			startService(new Intent(getApplicationContext(), LoginOutServices.class));
			stopService(new Intent(this, DaemonServices.class));
			SysavexApplication.exit();	
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the gesture detector first; its result is ignored and normal
		// dispatch always follows.
		gd.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	public void setAnimation(int oldMenuId, int newMenuId) {
		// Moving to a lower index, such as 2 to 0, uses leftIn with rightOut; any other move,
		// including equal indexes, uses rightIn with leftOut.
		if (oldMenuId > newMenuId) {
			vf.setInAnimation(leftIn);
			vf.setOutAnimation(rightOut);
		} else {
			vf.setInAnimation(rightIn);
			vf.setOutAnimation(leftOut);
		}
	}

	public String getSimPhoneNum() {
		String simPhoneNum = null;
		// Reads simphonenumber from the userinfo preferences and folds missing, empty or blank
		// values into null, so callers test only for null; three spaces, for example, give null.
		SharedPreferences pref = this.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		simPhoneNum = pref.getString("simphonenumber", "");
		if (simPhoneNum == null || simPhoneNum.trim().equals("")) {
			simPhoneNum = null;
		}
		return simPhoneNum;
	}
}
