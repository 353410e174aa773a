/*
 * Shows one pushed message carried as a serialized TS02Bean in the "bean" extra. If the user is
 * not logged in, the bean is parked in MyApplication and WelcomeActivity is started with flags
 * saying the message needs login and is not a web message; nothing else is set up. Otherwise the
 * layout's views are filled from the bean's fields. Both the title-bar button and the hardware
 * back key finish the activity, and onPause clears the parked message state.
 */
package com.unicom.wopay.me.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unicom.wopay.R;
import com.unicom.wopay.base.BaseActivity;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.main.view.WelcomeActivity;
import com.unicom.wopay.utils.DateTool;
import com.unicom.wopay.utils.MyLog;
import com.unicom.wopay.utils.MySharedPreferences;
import com.unicom.wopay.wallet.model.bean.TS02Bean;

public class MessageContentActivity extends BaseActivity {
    private static final String TAG = MessageActivity.class.getSimpleName();

    Button backBtn;
    TextView msgTitle, msgUpTitle, msgTime, msgContent, msgGoodName,
            msgGoodNum, msgMarketPrice, msgSalePrice;
    LinearLayout msgGoodLay,contentll;

    TS02Bean bean;

    MySharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.wopay_message_content);
        super.onCreate(savedInstanceState);

        // The extras must hold a "bean" entry, because both branches below dereference bean
        // straight away.
        bean = (TS02Bean) getIntent().getExtras().getSerializable("bean");
        prefs = new MySharedPreferences(this);
        // In the logged-out branch none of the view fields or listeners are set, so they stay null
        // for the life of this instance.
        if (!prefs.getIsLogin()) {
            MyApplication.saveMessageBean(bean);

            Intent intent = new Intent(this, WelcomeActivity.class);
            intent.putExtra("message_need_login", true);
            intent.putExtra("message_is_web", false);
            MyLog.e("message_bean", "bean is " + bean.get_201103());
            intent.putExtra("bean", bean);
            startActivity(intent);
        } else {

            backBtn = (Button) findViewById(R.id.backBtn);

            msgTitle = (TextView) findViewById(R.id.msgTitle);
            msgUpTitle = (TextView) findViewById(R.id.me_message_up_title_tv);
            msgTime = (TextView) findViewById(R.id.msgTime);
            msgContent = (TextView) findViewById(R.id.msgContent);

            msgGoodLay = (LinearLayout) findViewById(R.id.msgGoodLay);
            contentll=(LinearLayout)findViewById(R.id.content_ll);
            msgGoodNum = (TextView) findViewById(R.id.msgGoodNum);
            msgGoodName = (TextView) findViewById(R.id.msgGoodName);
            msgMarketPrice = (TextView) findViewById(R.id.msgMarketPrice);
            msgSalePrice = (TextView) findViewById(R.id.msgSalePrice);

            backBtn.setOnClickListener(clickListener);
            msgTitle.setText(bean.get_201103());
            // The type code picks the header label. Each check stands alone, so a code matching
            // none of them leaves the label as the layout set it.
            if (bean.get_201105().equals("100"))
                msgUpTitle.setText("账单通知");
            if (bean.get_201105().equals("200")) {
                msgUpTitle.setText("活动促销");
                // Only promotions with code SB001 get the product panel. The plain content area is
                // hidden for them even when neither parse below succeeds.
                if (!TextUtils.isEmpty(bean.get_201102())
                        && bean.get_201102().equals("SB001")) {
                    contentll.setVisibility(View.GONE);
                    MyLog.e("msg", "content is " + bean.get_201104());
                    String content = bean.get_201104();
                    // Splits on the full-width colon and expects five pieces: a lead-in, three
                    // values that each carry five trailing characters to cut off, and the sale
                    // price kept whole. Example: a piece of length 12 keeps its first 7
                    // characters.
                    String[] conts = content.split("：");
                    if (conts.length == 5) {
                        // Pieces 1 to 3 must each be at least five characters long, or substring
                        // throws StringIndexOutOfBoundsException.
                        msgGoodNum.setText(conts[1].substring(0,
                                conts[1].length() - 5));
                        msgGoodName.setText(conts[2].substring(0,
                                conts[2].length() - 5));
                        msgMarketPrice.setText(conts[3].substring(0,
                                conts[3].length() - 5));
                        msgSalePrice.setText(conts[4]);
                        msgGoodLay.setVisibility(View.VISIBLE);
                    }
                    // A single piece means no full-width colon was found, so the same five-piece
                    // parse is retried with the ASCII colon.
                    if (conts.length == 1) {
                        String[] conts2 = content.split(":");
                        if (conts2.length == 5) {
                            msgGoodNum.setText(conts2[1].substring(0,
                                    conts2[1].length() - 5));
                            msgGoodName.setText(conts2[2].substring(0,
                                    conts2[2].length() - 5));
                            msgMarketPrice.setText(conts2[3].substring(0,
                                    conts2[3].length() - 5));
                            msgSalePrice.setText(conts2[4]);
                            msgGoodLay.setVisibility(View.VISIBLE);
                        }
                    }

                }
            }
            if (bean.get_201105().equals("300"))
                msgUpTitle.setText("系统消息");
            if (bean.get_201105().equals("400"))
                msgUpTitle.setText("帐户充值");
            if (bean.get_201105().equals("500"))
                msgUpTitle.setText("强制阅读");
            if (bean.get_201105().equals(""))
                msgUpTitle.setText("未知类型");
            // The bean's time is a 14-digit yyyyMMddHHmmss string. Only its date part is shown,
            // re-formatted as yyyy-MM-dd.
            msgTime.setText(DateTool.dateToStr("yyyy-MM-dd", DateTool.strToDate(
                    "yyyyMMddHHmmss", bean.get_201109())));
            msgContent.setText(bean.get_201104());

        }

    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.backBtn:
                    back();
                    break;

                default:
                    break;
            }

        }
    };

    private void back() {
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of the back key is consumed, so holding the key does not call
        // back() repeatedly. Every other key goes to the base class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            back(); // 返回键
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onStart() {
        MyLog.e(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onResume() {
        MyLog.e(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MyLog.e(TAG, "onPause");

        // Each pause drops the message bean and message intent held in MyApplication, so they are
        // not kept after this screen leaves the foreground.
        MyApplication.clearMessageBean();
        MyApplication.clearMsgIntent();
        super.onPause();
    }

    @Override
    public void onStop() {
        MyLog.e(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        MyLog.e(TAG, "onDestroy");
        super.onDestroy();
    }
}
