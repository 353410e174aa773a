/*
 * Static helpers for an Android screen: they switch view visibility, look up resource ids, build
 * and show message boxes entirely in code, show busy dialogs, record screen size and scale
 * factors, and decode bitmaps. Every message box has the same shape: a root vertical layout, a
 * title bar holding titleView's text, and a body with the message and a row of buttons. Each box
 * is sized through CEBUtils.getSystemScaledValue and given its final window size after show().
 * Button taps reach callers by closing the Activity, by a Handler message with what 0 or 1, or
 * through the static delFlag. caculateScreenSize must run before the scale fields are read,
 * because they hold zero until then.
 */
package com.sp_11001000.wallet.client.framework.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.sp_11001000.wallet.client.framework.ui.R;

/**
 * 布局工具类
 */
public class ViewUtils {
    //屏幕尺寸
    public static int screenWidth_ = 0;
    /**
     * Filled together with screenWidth_ by caculateScreenSize from the display's pixel size; both
     * stay 0 before that first call and are overwritten on every later call.
     */
    public static int screenHeight_ = 0;
    //放大参数
    public static float SCALEDATE_W;
    /**
     * setScaledParams always gives this the same value as SCALEDATE_W, so width and height scale
     * alike; it is 0f until caculateScreenSize has run.
     */
    public static float SCALEDATE_H;
    /**
     * Holds the scaledDensity only when the screen is wider than 320 px, and 1f otherwise; it is
     * 0f before the first caculateScreenSize call.
     */
    public static float DM_DENSITY;

    /**
     * 修改view可见状态
     *
     * @param view
     */
    public static void visible(View view) {
        // A null view is skipped silently, but the debug log line below is written either way.
        if (view != null) view.setVisibility(View.VISIBLE);
        Log.d("devuser","visible");
    }

    /**
     * 修改view的visible属性，并不影响子view可见属性
     *
     * @param view
     */
    public static void invisible(View view) {
        // INVISIBLE keeps the view's space in the layout, unlike gone(). Children keep their own
        // visibility flags but are not drawn while this parent is invisible.
        if (view != null) view.setVisibility(View.INVISIBLE);

        Log.d("devuser","invisible");
    }

    /**
     * 修改view可见状态
     *
     * @param view
     */
    public static void gone(View view) {
        // GONE takes the view out of the layout so its siblings move into its space; null is
        // ignored and, unlike visible() and invisible(), nothing is logged.
        if (view != null) view.setVisibility(View.GONE);
    }

    /**
     * 查找id
     *
     * @param context
     * @param name
     * @param defType
     * @param defPackage
     */
    public static int getViewId(Context context, String name, String defType, String defPackage) {
        // A null context yields -1, while getIdentifier reports an unknown name with 0, so callers
        // can see two different not-found values.
        if (context == null) return -1;
        return context.getResources().getIdentifier(name, defType, defPackage);
    }

    /**
     * 显示错误信息，点击确定后退出界面
     *
     * @param context
     * @param title,msg
     */
    public static void showProFailDialog4Finish(final Activity context, String title, String msg) {
        // Layout: ll (scaled 300 wide) holds layout10, a 45-high title bar holding titleView, and
        // layout20, a 120-high body holding the message and layout21, a centred row with the
        // single confirm button.
        final Dialog dialog = new Dialog(context, R.style.myDialogTheme);
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LayoutParams(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        LinearLayout layout10 = new LinearLayout(context);
        layout10.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CEBUtils.getSystemScaledValue(45)));
        layout10.setOrientation(LinearLayout.VERTICAL);
        layout10.setGravity(Gravity.CENTER);
        layout10.setBackgroundResource(R.drawable.sp_11001000_dialogboxtitle);
        LinearLayout layout20 = new LinearLayout(context);
        layout20.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CEBUtils.getSystemScaledValue(120)));
        layout20.setOrientation(LinearLayout.VERTICAL);
        layout20.setPadding(0, 0, 0, 0);
        layout20.setBackgroundResource(R.drawable.sp_11001000_dialogboxbg);
        TextView textView = new TextView(context);
        // Two minimum lines keep the text area the same height even when msg is short or empty.
        textView.setMinLines(2);
        textView.setText(msg);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(16);
        textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(10), 0);
        textView.setGravity(Gravity.CENTER);
        LinearLayout layout21 = new LinearLayout(context);
        layout21.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        layout21.setOrientation(LinearLayout.HORIZONTAL);
        layout21.setGravity(Gravity.CENTER);
        // Padding is scaled like the sizes, so the gap above the button grows with the same factor
        // as the box.
        layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));
        Button button = new Button(context);
        button.setLayoutParams(new LayoutParams(CEBUtils.getSystemScaledValue(250), CEBUtils.getSystemScaledValue(40)));
        button.setBackgroundResource(R.drawable.button_bg_long_selector);
        button.setText("确认");
        button.setTextColor(Color.WHITE);
        layout21.addView(button);
        layout20.addView(textView);
        layout20.addView(layout21);
        layout10.addView(titleView(context, title));
        ll.addView(layout10);
        ll.addView(layout20);
        dialog.setContentView(ll);
        // Because the box is not cancelable, the back key and outside taps do nothing, so the
        // confirm button is the only way out and it always leads to finish().
        dialog.setCancelable(false);
        dialog.show();
        // The window size is applied after show(), matching the root's scaled 300 width with a
        // wrap-content height.
        dialog.getWindow().setLayout(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT);
        // The listener is attached after show(); dialog and context are final locals captured by
        // the anonymous class.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before finish() so its window is closed while the owning
                // Activity still exists.
                if (dialog != null) dialog.dismiss();
                if (context != null)
                    context.finish();
            }
        });
    }

    /**
     * 显示错误信息，不退出
     *
     * @param context
     * @param title,msg
     */
    public static boolean showProFailDialog(final Activity context, String title, String msg) {
        // Shows the plain box and leaves the Activity open; the result is false on every call,
        // whatever the user does.
        showDialog(context, title, msg);
        return false;
    }

    /**
     * 显示超时信息，不关闭别的窗口
     *
     * @param context
     * @param title,msg
     */
    public static void showTimeOutDialog(final Activity context, String title, String msg) {
        // Same box as showProFailDialog; nothing else on screen is closed or touched.
        showDialog(context, title, msg);
    }

    /**
     * 显示错误信息，点击确定后退出界面
     *
     * @param context
     * @param title,msg
     */
    public static void showEndDialog(final Activity context, String title, String msg) {
        // Delegates with the same arguments, so confirming this box also finishes the Activity.
        showProFailDialog4Finish(context, title, msg);
    }

    /**
     * 显示普通提示框
     *
     * @param context
     * @param title,msg
     */
    public static void showDialog(final Activity context, String title, String msg) {
        // Same layout and sizes as showProFailDialog4Finish; only the click handling differs.
        final Dialog dialog = new Dialog(context, R.style.myDialogTheme);
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LayoutParams(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        LinearLayout layout10 = new LinearLayout(context);
        layout10.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CEBUtils.getSystemScaledValue(45)));
        layout10.setOrientation(LinearLayout.VERTICAL);
        layout10.setGravity(Gravity.CENTER);
        layout10.setBackgroundResource(R.drawable.sp_11001000_dialogboxtitle);
        LinearLayout layout20 = new LinearLayout(context);
        layout20.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CEBUtils.getSystemScaledValue(120)));
        layout20.setOrientation(LinearLayout.VERTICAL);
        layout20.setPadding(0, 0, 0, 0);
        layout20.setBackgroundResource(R.drawable.sp_11001000_dialogboxbg);
        TextView textView = new TextView(context);
        textView.setMinLines(2);
        textView.setText(msg);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(16);
        textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(10), 0);
        textView.setGravity(Gravity.CENTER);
        LinearLayout layout21 = new LinearLayout(context);
        layout21.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        layout21.setOrientation(LinearLayout.HORIZONTAL);
        layout21.setGravity(Gravity.CENTER);
        layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));
        Button button = new Button(context);
        button.setLayoutParams(new LayoutParams(CEBUtils.getSystemScaledValue(250), CEBUtils.getSystemScaledValue(40)));
        button.setBackgroundResource(R.drawable.button_bg_long_selector);
        button.setText("确认");
        button.setTextColor(Color.WHITE);
        layout21.addView(button);
        layout20.addView(textView);
        layout20.addView(layout21);
        layout10.addView(titleView(context, title));
        ll.addView(layout10);
        ll.addView(layout20);
        // Here cancelable is set before setContentView, the reverse of the other boxes; both calls
        // come before show(), so the result is the same.
        dialog.setCancelable(false);
        dialog.setContentView(ll);
        dialog.show();
        dialog.getWindow().setLayout(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only closes the box; no message is sent and the Activity stays open.
                if (dialog != null) dialog.dismiss();
            }
        });
    }

    /**
     * 显示普通提示框，带有回调方法，点击确认关闭
     *
     * @param context
     * @param title,msg,handler
     */
    public static void showDialog(final Handler handler, final Activity context, String title, String msg) {
        // Same box again; when a handler is given, it learns of the confirm tap through a message.
        final Dialog dialog = new Dialog(context, R.style.myDialogTheme);
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LayoutParams(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        LinearLayout layout10 = new LinearLayout(context);
        layout10.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CEBUtils.getSystemScaledValue(45)));
        layout10.setOrientation(LinearLayout.VERTICAL);
        layout10.setGravity(Gravity.CENTER);
        layout10.setBackgroundResource(R.drawable.sp_11001000_dialogboxtitle);
        LinearLayout layout20 = new LinearLayout(context);
        layout20.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CEBUtils.getSystemScaledValue(120)));
        layout20.setOrientation(LinearLayout.VERTICAL);
        layout20.setPadding(0, 0, 0, 0);
        layout20.setBackgroundResource(R.drawable.sp_11001000_dialogboxbg);
        TextView textView = new TextView(context);
        textView.setMinLines(2);
        textView.setText(msg);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(16);
        textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(10), 0);
        textView.setGravity(Gravity.CENTER);
        LinearLayout layout21 = new LinearLayout(context);
        layout21.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        layout21.setOrientation(LinearLayout.HORIZONTAL);
        layout21.setGravity(Gravity.CENTER);
        layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));
        Button button = new Button(context);
        button.setLayoutParams(new LayoutParams(CEBUtils.getSystemScaledValue(250), CEBUtils.getSystemScaledValue(40)));
        button.setBackgroundResource(R.drawable.button_bg_long_selector);
        button.setText("确认");
        button.setTextColor(Color.WHITE);
        layout21.addView(button);
        layout20.addView(textView);
        layout20.addView(layout21);
        layout10.addView(titleView(context, title));
        ll.addView(layout10);
        ll.addView(layout20);
        dialog.setContentView(ll);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box closes first, then what = 1 is sent; with a null handler the tap just
                // closes the box.
                if (dialog != null) dialog.dismiss();
                if (handler != null) {
                    Message nMsg = handler.obtainMessage();
                    nMsg.what = 1;
                    handler.sendMessage(nMsg);
                }
            }
        });
    }

    /**
     * 显示获取卡信息失败提示框，确认继续查询，取消退出界面
     *
     * @param context
     * @param title,msg,handler
     */
    public static void showDialog4Card(Handler handler, final Activity context, String title, String msg) {
        // Two-button variant: the row holds confirm, a blank spacer and cancel, each button scaled
        // 120 wide, and the body shows a fixed text about failing to read card information.
        final Dialog dialog = new Dialog(context, R.style.myDialogTheme);
        dialog.setCancelable(false);
        dialog.setTitle(title);
        LinearLayout ll = new LinearLayout(context);
        // The root declares a scaled 300 by 250 size, but the window is later resized to a
        // wrap-content height.
        ll.setLayoutParams(new LayoutParams(CEBUtils.getSystemScaledValue(300), CEBUtils.getSystemScaledValue(250)));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        int w = ll.getWidth();
        LinearLayout layout10 = new LinearLayout(context);
        layout10.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CEBUtils.getSystemScaledValue(45)));
        layout10.setOrientation(LinearLayout.VERTICAL);
        layout10.setGravity(Gravity.CENTER);
        layout10.setBackgroundResource(R.drawable.sp_11001000_dialogboxtitle);
        LinearLayout layout20 = new LinearLayout(context);
        layout20.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CEBUtils.getSystemScaledValue(120)));
        layout20.setOrientation(LinearLayout.VERTICAL);
        layout20.setPadding(0, 0, 0, 0);
        layout20.setBackgroundResource(R.drawable.sp_11001000_dialogboxbg);
        TextView textView = new TextView(context);
        textView.setMinLines(2);
        textView.setText("获取卡信息失败，点击确认继续查询，取消退出此页。");
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(16);
        textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(10), 0);
        textView.setGravity(Gravity.CENTER);
        LinearLayout layout21 = new LinearLayout(context);
        layout21.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        layout21.setOrientation(LinearLayout.HORIZONTAL);
        layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));
        Button button = new Button(context);
        button.setLayoutParams(new LayoutParams(CEBUtils.getSystemScaledValue(120), CEBUtils.getSystemScaledValue(40)));
        button.setBackgroundResource(R.drawable.button_bg_long_selector);
        button.setText("确认");
        button.setTextColor(Color.WHITE);
        // tv is a blank 40-by-40 scaled spacer that keeps the two buttons apart.
        TextView tv = new TextView(context);
        tv.setMinLines(2);
        tv.setTextColor(Color.WHITE);
        tv.setLayoutParams(new LayoutParams(CEBUtils.getSystemScaledValue(40), CEBUtils.getSystemScaledValue(40)));
        Button button2 = new Button(context);
        button2.setLayoutParams(new LayoutParams(CEBUtils.getSystemScaledValue(120), CEBUtils.getSystemScaledValue(40)));
        button2.setBackgroundResource(R.drawable.button_bg_long_selector);
        button2.setText("取消");
        button2.setTextColor(Color.WHITE);
        layout21.addView(button);
        layout21.addView(tv);
        layout21.addView(button2);
        layout20.addView(textView);
        layout20.addView(layout21);
        layout10.addView(titleView(context, title));
        ll.addView(layout10);
        ll.addView(layout20);
        // The window attributes get a scaled 200 width before show(); setLayout after show() then
        // replaces both width and height.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = CEBUtils.getSystemScaledValue(200);
        params.height = ll.getWidth();
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(ll);
        dialog.setCancelable(false);
        dialog.show();
        w = ll.getWidth();
        dialog.getWindow().setLayout(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm sends what = 0, not the 1 used by the other boxes, and leaves the
                // Activity open so the caller can repeat its query.
                if (dialog != null && context != null) {
                    dialog.dismiss();
                    if (handler != null) {
                        Message nMsg = handler.obtainMessage();
                        nMsg.what = 0;
                        handler.sendMessage(nMsg);
                    }
                }
            }
        });
        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends no message; it closes the box and then finishes the Activity.
                if (dialog != null && context != null) {
                    dialog.dismiss();
                    context.finish();
                }
            }
        });
    }

    /**
     * 显示删除提示框，带有两个按钮
     *
     * @param context
     * @param title,msg
     */
    public static int showDelDialog(final Activity context, String title, String msg) {
        // Without a handler, a confirm tap is recorded only in delFlag.
        return showDelDialog(context, title, msg, null);
    }

    private static boolean flag = false;

    // 删除提示框的选择结果：1确认，0取消，-1未选择
    private static int delFlag = -1;

    private static Dialog dlg = null;

    /**
     * Builds and shows a busy box that cannot be cancelled: an empty title bar with no titleView
     * added, a fixed waiting text and an animated image. The caller keeps the returned Dialog and
     * must close it with dismissProcessDialog or dimissDlg, because the back key will not.
     */
    public static Dialog showProcessDlg(final Activity context) {
        final Dialog dialog = new Dialog(context, R.style.myDialogTheme);
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LayoutParams(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        LinearLayout layout10 = new LinearLayout(context);
        layout10.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CEBUtils.getSystemScaledValue(45)));
        layout10.setOrientation(LinearLayout.VERTICAL);
        layout10.setGravity(Gravity.CENTER);
        layout10.setBackgroundResource(R.drawable.sp_11001000_dialogboxtitle);
        LinearLayout layout20 = new LinearLayout(context);
        // The body is scaled 100 high, shorter than the 120 of the message boxes, because there is
        // no button row.
        layout20.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CEBUtils.getSystemScaledValue(100)));
        layout20.setOrientation(LinearLayout.VERTICAL);
        layout20.setPadding(0, 0, 0, 0);
        layout20.setBackgroundResource(R.drawable.sp_11001000_dialogboxbg);
        TextView textView = new TextView(context);
        textView.setMinLines(2);
        String msg = "请稍候...";
        textView.setText(msg);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(16);
        textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(10), 0);
        textView.setGravity(Gravity.CENTER);
        LinearLayout layout21 = new LinearLayout(context);
        layout21.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        layout21.setOrientation(LinearLayout.HORIZONTAL);
        layout21.setGravity(Gravity.CENTER);
        layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));
        ImageView iv = new ImageView(context);
        iv.setBackgroundResource(R.drawable.sp_11001000_progress);
        // The loaded animation gets a LinearInterpolator so it runs at an even rate with no ease
        // in or out; it is started before the image is added to the layout.
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.cycle);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        iv.startAnimation(operatingAnim);
        layout21.addView(iv);
        layout20.addView(textView);
        layout20.addView(layout21);
        ll.addView(layout10);
        ll.addView(layout20);
        dialog.setContentView(ll);
        dialog.setCancelable(false);
        dialog.show();
        dialog.getWindow().setLayout(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    public static Dialog getDialog(Context context) {
        // Unlike showProcessDlg, this dialog is only built, not shown; pass it to
        // showDialog(Context, Dialog) to display it.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle("提示框");
        dialog.setMessage("请等待");
        dialog.setCancelable(false);
        return dialog;
    }

    public static void dismissProcessDialog(Dialog dialog) {
        // Because of the isShowing check, a second call after the dialog has closed does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showDialog(Context context, Dialog dialog) {
        // context is not used; the isShowing check keeps a second call from showing the same
        // dialog twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void dismissView(View view) {
        // Same effect as invisible(), without the log line.
        if (view != null) view.setVisibility(View.INVISIBLE);
    }

    public static void goneView(View view) {
        // Same effect as gone().
        if (view != null) view.setVisibility(View.GONE);
    }

    public static void dimissDlg(Dialog dialog) {
        // Dismisses without the isShowing check that dismissProcessDialog makes.
        if (dialog != null) dialog.dismiss();
    }

    /**
     * 获得屏幕尺寸
     *
     * @param activity
     */
    public static void caculateScreenSize(Activity activity) {
        // getMetrics fills dm with the default display's size in pixels and its densities.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth_ = dm.widthPixels;          //保存屏幕尺寸
        screenHeight_ = dm.heightPixels;
        // scaledDensity, which also reflects the user's font-size setting, is the density fed into
        // the scale factors.
        setScaledParams(screenWidth_, screenHeight_, dm.scaledDensity);
    }

    /**
     * 设置放大参数
     *
     * @param screenWidth  屏幕宽
     * @param screenHeight 屏幕高
     * @param density      逻辑像素点到物理像素点的比例 density= px/pt
     */
    private static void setScaledParams( float screenWidth, float screenHeight,float density) {
        // Example: a screen 1080 px wide at scaledDensity 3.0 gives 1080 / (320 * 3.0) = 1.125 for
        // both factors. A width of 320 or less skips the division and sets all three fields to 1.
        if (screenWidth > 320) {
            // Dividing by density turns the pixel width into density units, so the factor says how
            // many 320-unit widths fit across the screen.
            SCALEDATE_W = screenWidth / (320 * density);
            SCALEDATE_H = SCALEDATE_W;
            DM_DENSITY = density;
        } else {
            SCALEDATE_W = 1f;
            SCALEDATE_H = 1f;
            DM_DENSITY = 1f;
        }
    }

    /**
     * 创建位图
     *
     * @param rs
     * @param resId
     * @return
     */
    public static Bitmap decodeBitmap(Resources rs, int resId) {
        // The options start at their defaults; only inPurgeable is changed, set by field name
        // through reflection so that this line compiles even where the field is not declared.
        android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
        try {
            android.graphics.BitmapFactory.Options.class.getField("inPurgeable").set(opts, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bitmap = null;
        try {
            // Exceptions are caught and leave bitmap null, so any failure shows up as a null
            // return.
            bitmap = getBitmap(rs, resId, opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap getBitmap(Resources rs, int resId, android.graphics.BitmapFactory.Options opts) {
        // A null result means the resource could not be decoded; decodeBitmap passes that null on
        // unchanged.
        Bitmap bitmap = android.graphics.BitmapFactory.decodeResource(rs, resId, opts);
        return bitmap;
    }

    /**
     * 显示删除提示框，带有两个按钮
     *
     * @param context
     * @param title,msg
     */
    public static int showDelDialog(final Activity context, String title, String msg, final Handler handler) {
        // delFlag is reset to -1 on every call; it is one static shared by all delete boxes, so
        // the last tap on any of them sets its value.
        delFlag = -1;
        final Dialog dialog = new Dialog(context, R.style.myDialogTheme);
        dialog.setTitle(title);
        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LayoutParams(CEBUtils.getSystemScaledValue(300), CEBUtils.getSystemScaledValue(250)));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        int w = ll.getWidth();
        LinearLayout layout10 = new LinearLayout(context);
        layout10.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CEBUtils.getSystemScaledValue(45)));
        layout10.setOrientation(LinearLayout.VERTICAL);
        layout10.setGravity(Gravity.CENTER);
        layout10.setBackgroundResource(R.drawable.sp_11001000_dialogboxtitle);
        LinearLayout layout20 = new LinearLayout(context);
        layout20.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, CEBUtils.getSystemScaledValue(120)));
        layout20.setOrientation(LinearLayout.VERTICAL);
        layout20.setPadding(0, 0, 0, 0);
        layout20.setBackgroundResource(R.drawable.sp_11001000_dialogboxbg);
        TextView textView = new TextView(context);
        textView.setMinLines(2);
        textView.setText(msg);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(16);
        textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(10), 0);
        textView.setGravity(Gravity.CENTER);
        LinearLayout layout21 = new LinearLayout(context);
        layout21.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        layout21.setOrientation(LinearLayout.HORIZONTAL);
        layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15), CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));
        Button button = new Button(context);
        button.setLayoutParams(new LayoutParams(CEBUtils.getSystemScaledValue(120), CEBUtils.getSystemScaledValue(40)));
        button.setBackgroundResource(R.drawable.button_bg_long_selector);
        button.setText("确认");
        button.setTextColor(Color.WHITE);
        // A blank 40-by-40 scaled spacer between confirm and cancel, as in showDialog4Card.
        TextView tv = new TextView(context);
        tv.setMinLines(2);
        tv.setTextColor(Color.WHITE);
        tv.setLayoutParams(new LayoutParams(CEBUtils.getSystemScaledValue(40), CEBUtils.getSystemScaledValue(40)));
        Button button2 = new Button(context);
        button2.setLayoutParams(new LayoutParams(CEBUtils.getSystemScaledValue(120), CEBUtils.getSystemScaledValue(40)));
        button2.setBackgroundResource(R.drawable.button_bg_long_selector);
        button2.setText("取消");
        button2.setTextColor(Color.WHITE);
        layout21.addView(button);
        layout21.addView(tv);
        layout21.addView(button2);
        layout20.addView(textView);
        layout20.addView(layout21);
        layout10.addView(titleView(context, title));
        ll.addView(layout10);
        ll.addView(layout20);
        // As in showDialog4Card, these pre-show attributes are replaced by the setLayout call
        // after show().
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = CEBUtils.getSystemScaledValue(200);
        params.height = ll.getWidth();
        dialog.getWindow().setAttributes(params);
        dialog.setContentView(ll);
        dialog.setCancelable(false);
        dialog.show();
        w = ll.getWidth();
        dialog.getWindow().setLayout(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm records 1 in delFlag before notifying, and the handler, if any, receives
                // what = 1.
                if (dialog != null && context != null) {
                    dialog.dismiss();
                    delFlag = 1;
                    if (handler != null) {
                        Message nMsg = handler.obtainMessage();
                        nMsg.what = 1;
                        handler.sendMessage(nMsg);
                    }
                }
            }
        });
        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel records 0 and sends no message, so a caller that relies only on the
                // handler is not told of it.
                if (dialog != null && context != null) {
                    dialog.dismiss();
                    delFlag = 0;
                }
            }
        });
        // Returns delFlag as it stands when this line runs; the listeners above change it only
        // later, when a button is tapped.
        return delFlag;
    }

    /** The centred title line of a message box. */
    private static TextView titleView(Context context, String title) {
        // Only the text and gravity are set; size and colour come from the TextView defaults under
        // the context's theme.
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        return titleView;
    }
}
