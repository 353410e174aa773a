/*
 * Builds and shows the app's modal message boxes in code, and holds small helpers for view
 * visibility, resource ids, screen scaling and bitmap decoding. Each message box with buttons uses
 * the same view tree: a vertical root 300 scaled units wide, a 45-high strip holding the centred
 * title from titleView, and a body with the message text above a button row. Every dialog built
 * here is made non-cancelable, so only its buttons or the caller's own dismiss call close it. A
 * button press reaches the caller in one of three ways: the Activity is finished, a Message is
 * sent through a Handler (what 1 or 0), or the shared delFlag is written. SCALEDATE_W, SCALEDATE_H
 * and DM_DENSITY stay 0 until caculateScreenSize has run.
 */
package com.sp_11005000.wallet.client.framework.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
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

import com.sp_11005000.wallet.client.framework.ui.R;

import java.lang.reflect.Field;

/**
 * 界面窗口的显示工具类
 *
 */
public class ViewUtils {
    /**
     * 屏幕的宽度
     */
    public static int screenWidth_ = 0;
    /**
     * 屏幕的高度
     */
    public static int screenHeight_ = 0;
    private static boolean flag = false;
    /**
     * Shared by every delete dialog. Each showDelDialog call sets it back to -1, meaning not
     * answered yet; a button of that dialog then sets 1 after confirm and 0 after cancel.
     */
    private static int delFlag = -1;
    private static Dialog dlg = null;
    /**
     * Ratio of the screen width to 320 density-scaled units, set by setScaledParams; it is 1.0 on
     * screens 320 pixels wide or less.
     */
    public static float SCALEDATE_W;
    /**
     * Always set to the same value as SCALEDATE_W, so horizontal and vertical scaling share one
     * factor.
     */
    public static float SCALEDATE_H;
    /**
     * The scaledDensity the factors were computed with, or 1.0 on small screens.
     */
    public static float DM_DENSITY;

    /**
     * A null view is ignored, but the debug log line is still written.
     */
    public static void visible(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        Log.d("ViewUtils","visible");
    }

    public static void invisible(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
        Log.d("ViewUtils","invisible");
    }

    /**
     * Same null handling as visible and invisible, but writes no log line.
     */
    public static void gone(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns -1 for a null context, while Resources.getIdentifier returns 0 for a name it cannot
     * find, so callers can tell the two cases apart.
     */
    public static int getViewId(Context context, String name, String defType, String defPackage) {
        if (context == null) {
            return -1;
        }
        return context.getResources().getIdentifier(name, defType, defPackage);
    }

    /**
     * 显示失败对话框，对话框点击确认后退出当前界面
     */
    public static void showProFailDialog4Finish(final Activity context, String title, String msg) {
        // Builds the same view tree as showDialog(Activity, String, String), but the confirm
        // button also finishes the Activity.
        final Dialog dialog = new Dialog(context, R.style.myDialogTheme);

        LinearLayout ll = new LinearLayout(context);

        // Width of the root layout in scaled units; the same 300 is applied again to the window
        // after show().
        int dialogWidth = CEBUtils.getSystemScaledValue(300);
        LayoutParams params = new LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        LinearLayout layout10 = new LinearLayout(context);

        // Title strip 45 scaled units high; titleView adds the heading into it further down.
        layout10.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CEBUtils
                .getSystemScaledValue(45)));
        layout10.setOrientation(LinearLayout.VERTICAL);
        layout10.setGravity(Gravity.CENTER);

        layout10.setBackgroundResource(R.drawable.sp_11005000_dialogboxtitle);

        LinearLayout layout20 = new LinearLayout(context);

        // The body has a fixed height of 120 scaled units, shared by the message text and the
        // button row below it.
        layout20.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CEBUtils
                .getSystemScaledValue(120)));
        layout20.setOrientation(LinearLayout.VERTICAL);
        layout20.setPadding(0, 0, 0, 0);
        layout20.setBackgroundResource(R.drawable.sp_11005000_dialogboxbg);

        TextView textView = new TextView(context);
        // At least two lines tall, so even a one-word message keeps the button row at the same
        // position.
        textView.setMinLines(2);
        textView.setText(msg);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(16);
        textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10),
                CEBUtils.getSystemScaledValue(10), 0);
        textView.setGravity(Gravity.CENTER);

        LinearLayout layout21 = new LinearLayout(context);

        layout21.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout21.setOrientation(LinearLayout.HORIZONTAL);
        layout21.setGravity(Gravity.CENTER);

        layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15),
                CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));

        Button button = new Button(context);

        button.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(250), CEBUtils
                .getSystemScaledValue(40)));
        button.setBackgroundResource(R.drawable.button_bg_long_selector);
        button.setText("确认");
        button.setTextColor(Color.WHITE);

        // The button row is placed under the text inside the body, and ll then stacks the title
        // strip above the body; the order of the addView calls sets this top-to-bottom order.
        layout21.addView(button);
        layout20.addView(textView);
        layout20.addView(layout21);

        layout10.addView(titleView(context, title));
        ll.addView(layout10);
        ll.addView(layout20);
        dialog.setContentView(ll);
        dialog.setCancelable(false);
        dialog.show();
        // Called after show(): the window is sized to a width of 300 scaled units, and its height
        // follows the content.
        dialog.getWindow().setLayout(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog window is removed first, then the Activity that owns it is finished.
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (context != null) {
                    context.finish();
                }
            }
        });
    }

    /**
     * 显示失败对话框，始终返回false
     */
    public static boolean showProFailDialog(final Activity context, String title, String msg) {
        // Opens the plain one-button box, which only closes itself; the Activity stays open.
        showDialog(context, title, msg);

        // The constant false lets a caller return this call's result directly from a boolean
        // method.
        return false;
    }

    /**
     * 显示超时提示对话框，点击确认后仅关闭对话框
     */
    public static void showTimeOutDialog(final Activity context, String title, String msg) {
        // Uses the same layout and behaviour as showDialog; the timeout case has no layout of its
        // own.
        showDialog(context, title, msg);

    }

    public static void showEndDialog(final Activity context, String title, String msg) {
        // Closing this box finishes the Activity, through showProFailDialog4Finish.
        showProFailDialog4Finish(context, title, msg);

    }

    public static void showDialog(final Activity context, String title, String msg) {
        // Base one-button box: confirm only dismisses it, and nothing is reported back to the
        // caller.
        final Dialog dialog = new Dialog(context, R.style.myDialogTheme);

        LinearLayout ll = new LinearLayout(context);

        int dialogWidth = CEBUtils.getSystemScaledValue(300);
        LayoutParams params = new LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        LinearLayout layout10 = new LinearLayout(context);

        layout10.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CEBUtils
                .getSystemScaledValue(45)));
        layout10.setOrientation(LinearLayout.VERTICAL);
        layout10.setGravity(Gravity.CENTER);

        layout10.setBackgroundResource(R.drawable.sp_11005000_dialogboxtitle);

        LinearLayout layout20 = new LinearLayout(context);

        layout20.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CEBUtils
                .getSystemScaledValue(120)));
        layout20.setOrientation(LinearLayout.VERTICAL);
        layout20.setPadding(0, 0, 0, 0);
        layout20.setBackgroundResource(R.drawable.sp_11005000_dialogboxbg);

        TextView textView = new TextView(context);
        textView.setMinLines(2);
        textView.setText(msg);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(16);
        textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10),
                CEBUtils.getSystemScaledValue(10), 0);
        textView.setGravity(Gravity.CENTER);

        LinearLayout layout21 = new LinearLayout(context);

        layout21.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout21.setOrientation(LinearLayout.HORIZONTAL);
        layout21.setGravity(Gravity.CENTER);

        layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15),
                CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));

        Button button = new Button(context);

        button.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(250), CEBUtils
                .getSystemScaledValue(40)));
        button.setBackgroundResource(R.drawable.button_bg_long_selector);
        button.setText("确认");
        button.setTextColor(Color.WHITE);

        layout21.addView(button);
        layout20.addView(textView);
        layout20.addView(layout21);

        layout10.addView(titleView(context, title));

        ll.addView(layout10);
        ll.addView(layout20);
        dialog.setCancelable(false);
        dialog.setContentView(ll);
        dialog.show();
        // The window size is set after show(), as in the other variants, giving 300 scaled units
        // wide with a height that follows the content.
        dialog.getWindow().setLayout(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 显示提示对话框，点击确认后通过handler发送what为1的消息
     */
    public static void showDialog(final Handler handler, final Activity context, String title, String msg) {
        // Same box as showDialog(Activity, String, String), plus a callback: after dismissing,
        // confirm sends a Message to the handler; with a null handler it only dismisses.
        final Dialog dialog = new Dialog(context, R.style.myDialogTheme);

        LinearLayout ll = new LinearLayout(context);

        int dialogWidth = CEBUtils.getSystemScaledValue(300);
        LayoutParams params = new LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        LinearLayout layout10 = new LinearLayout(context);

        layout10.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CEBUtils
                .getSystemScaledValue(45)));
        layout10.setOrientation(LinearLayout.VERTICAL);
        layout10.setGravity(Gravity.CENTER);

        layout10.setBackgroundResource(R.drawable.sp_11005000_dialogboxtitle);

        LinearLayout layout20 = new LinearLayout(context);

        layout20.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CEBUtils
                .getSystemScaledValue(120)));
        layout20.setOrientation(LinearLayout.VERTICAL);
        layout20.setPadding(0, 0, 0, 0);
        layout20.setBackgroundResource(R.drawable.sp_11005000_dialogboxbg);

        TextView textView = new TextView(context);
        textView.setMinLines(2);
        textView.setText(msg);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(16);
        textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10),
                CEBUtils.getSystemScaledValue(10), 0);
        textView.setGravity(Gravity.CENTER);

        LinearLayout layout21 = new LinearLayout(context);

        layout21.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout21.setOrientation(LinearLayout.HORIZONTAL);
        layout21.setGravity(Gravity.CENTER);

        layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15),
                CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));

        Button button = new Button(context);

        button.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(250), CEBUtils
                .getSystemScaledValue(40)));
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
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (handler != null) {

                    // obtainMessage takes a Message from the global pool with its target already
                    // set to this handler.
                    Message nMsg = handler.obtainMessage();
                    // What 1 marks a confirm here; showDialog4Card uses 0 for its confirm, so one
                    // handler serving both boxes can tell them apart.
                    nMsg.what = 1;
                    handler.sendMessage(nMsg);
                }
            }
        });
    }

    /**
     * 获取卡信息失败时的对话框：确认后通过handler发送what为0的消息，取消则关闭当前界面
     *
     * @param handler 确认后对应的handler
     */
    public static void showDialog4Card(final Handler handler, final Activity context, String title, String msg) {
        // Two-button variant: confirm dismisses and sends what = 0 to the handler, cancel
        // dismisses and finishes the Activity.
        final Dialog dialog = new Dialog(context, R.style.myDialogTheme);
        dialog.setCancelable(false);
        dialog.setTitle(title);

        LinearLayout ll = new LinearLayout(context);

        LayoutParams params = new LayoutParams(CEBUtils.getSystemScaledValue(300),
                CEBUtils.getSystemScaledValue(250));
        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);

        int llWidth = ll.getWidth();
        LinearLayout layout10 = new LinearLayout(context);

        layout10.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CEBUtils
                .getSystemScaledValue(45)));
        layout10.setOrientation(LinearLayout.VERTICAL);
        layout10.setGravity(Gravity.CENTER);

        layout10.setBackgroundResource(R.drawable.sp_11005000_dialogboxtitle);

        LinearLayout layout20 = new LinearLayout(context);

        layout20.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CEBUtils
                .getSystemScaledValue(120)));
        layout20.setOrientation(LinearLayout.VERTICAL);
        layout20.setPadding(0, 0, 0, 0);
        layout20.setBackgroundResource(R.drawable.sp_11005000_dialogboxbg);

        TextView textView = new TextView(context);
        textView.setMinLines(2);
        // The body always shows this fixed prompt, which says card info could not be fetched, that
        // confirm continues the query and that cancel leaves the page.
        String msg1 = "获取卡信息失败，点击确认继续查询，取消退出此页。";
        textView.setText(msg1);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(16);
        textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10),
                CEBUtils.getSystemScaledValue(10), 0);
        textView.setGravity(Gravity.CENTER);

        LinearLayout layout21 = new LinearLayout(context);

        layout21.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // This row has no centre gravity; its children fill it exactly: padding 10 + confirm 120 +
        // spacer 40 + cancel 120 + padding 10 = 300 scaled units, the same as the dialog width.
        layout21.setOrientation(LinearLayout.HORIZONTAL);

        layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15),
                CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));

        Button button = new Button(context);

        button.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(120), CEBUtils
                .getSystemScaledValue(40)));
        button.setBackgroundResource(R.drawable.button_bg_long_selector);
        button.setText("确认");
        button.setTextColor(Color.WHITE);

        // A blank text view 40 wide, used only as a gap between the two buttons.
        TextView tv = new TextView(context);
        tv.setMinLines(2);
        tv.setTextColor(Color.WHITE);
        tv.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(40), CEBUtils
                .getSystemScaledValue(40)));

        Button button2 = new Button(context);
        button2.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(120), CEBUtils
                .getSystemScaledValue(40)));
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
        WindowManager.LayoutParams pm = dialog.getWindow().getAttributes();
        pm.width = CEBUtils.getSystemScaledValue(200);
        pm.height = ll.getWidth();
        dialog.getWindow().setAttributes(pm);
        dialog.setContentView(ll);
        dialog.setCancelable(false);
        dialog.show();
        llWidth = ll.getWidth();
        // This call after show() sets the final window width of 300 scaled units with a height
        // that follows the content, replacing the width of 200 set through the attributes above.
        dialog.getWindow().setLayout(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    // With a null context nothing happens; otherwise the dialog is dismissed
                    // before the message is sent.
                    if (context != null) {
                        dialog.dismiss();

                        if (handler != null) {
                            Message nMsg = handler.obtainMessage();
                            nMsg.what = 0;
                            handler.sendMessage(nMsg);
                        }
                    }
                }

            }
        });
        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    if (context != null) {
                        // Dismissed before finish, so the dialog window is removed before the
                        // Activity that owns it is finished.
                        dialog.dismiss();
                        context.finish();
                    }
                }

            }
        });
    }

    public static int showDelDialog(final Activity context, String title, String msg) {
        // Passes a null handler, so a confirm only sets delFlag and sends no message.
        return showDelDialog(context, title, msg, null);
    }

    public static Dialog showProcessDlg(final Activity context) {
        // Shows a non-cancelable wait box with a fixed text and an animated image, and returns it
        // already showing; it has no button, so the caller must close it, for example with
        // dismissProcessDialog or dimissDlg.
        final Dialog dialog = new Dialog(context, R.style.myDialogTheme);

        LinearLayout ll = new LinearLayout(context);

        int dialogWidth = CEBUtils.getSystemScaledValue(300);
        LayoutParams params = new LayoutParams(dialogWidth, LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);
        LinearLayout layout10 = new LinearLayout(context);

        // No title view is added to this strip, so it shows only its background.
        layout10.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CEBUtils
                .getSystemScaledValue(45)));
        layout10.setOrientation(LinearLayout.VERTICAL);
        layout10.setGravity(Gravity.CENTER);

        layout10.setBackgroundResource(R.drawable.sp_11005000_dialogboxtitle);

        LinearLayout layout20 = new LinearLayout(context);

        // The body is 100 high here, against 120 in the button boxes.
        layout20.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CEBUtils
                .getSystemScaledValue(100)));
        layout20.setOrientation(LinearLayout.VERTICAL);
        layout20.setPadding(0, 0, 0, 0);
        layout20.setBackgroundResource(R.drawable.sp_11005000_dialogboxbg);

        TextView textView = new TextView(context);
        textView.setMinLines(2);
        String msg = "请稍候...";
        textView.setText(msg);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(16);
        textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10),
                CEBUtils.getSystemScaledValue(10), 0);
        textView.setGravity(Gravity.CENTER);

        LinearLayout layout21 = new LinearLayout(context);

        layout21.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout21.setOrientation(LinearLayout.HORIZONTAL);
        layout21.setGravity(Gravity.CENTER);

        layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15),
                CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));

        ImageView iv = new ImageView(context);
        iv.setBackgroundResource(R.drawable.sp_11005000_progress);

        // The animation from R.anim.cycle runs on the image with a linear interpolator, so it
        // plays at a constant rate with no easing; it starts before the dialog is shown.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.cycle);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        iv.startAnimation(animation);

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

    /**
     * Builds a spinner ProgressDialog with a fixed title and message but does not show it; pass it
     * to showDialog(Context, Dialog) to display it.
     */
    public static Dialog getDialog(Context context) {
        ProgressDialog dia = new ProgressDialog(context);
        dia.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dia.setTitle("提示框");
        dia.setMessage("请等待");
        dia.setCancelable(false);
        return dia;
    }

    public static void dismissProcessDialog(Dialog dialog) {
        // The isShowing check makes repeated calls harmless; a dialog that is already dismissed is
        // left alone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showDialog(Context context, Dialog dialog) {
        // Shows only a dialog that is not already visible, so calling this twice does not call
        // show() twice.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Same effect as invisible, without the log line.
     */
    public static void dismissView(View view) {
        if (view != null) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same effect as gone.
     */
    public static void goneView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static void dimissDlg(Dialog dialog) {
        // Unlike dismissProcessDialog, this calls dismiss without first checking isShowing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 计算屏幕宽度、高度
     *
     * @param activity
     */
    public static void caculateScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();// 获取屏幕信息
        // getMetrics fills dm with the pixel size and densities of the default display;
        // widthPixels follows the current orientation.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth_ = dm.widthPixels;
        screenHeight_ = dm.heightPixels;

        // scaledDensity is passed, not density, so the user's font-size setting also changes the
        // scale factors.
        setScaledParams(screenWidth_, screenHeight_, dm.scaledDensity);

    }

    /**
     * 设置系统的缩放参数
     *
     * @param screenWidth
     * @param screenHeight
     * @param density
     */
    private static void setScaledParams(float screenWidth, float screenHeight, float density) {
        // Example: width 1080 with scaledDensity 3.0 gives 1080 / (320 * 3.0) = 1.125 for both
        // factors. A width of 320 or less skips the formula.
        if (screenWidth > 320) {
            SCALEDATE_W = screenWidth / (320.0f * density);
            SCALEDATE_H = SCALEDATE_W;
            DM_DENSITY = density;
        } else {
            // On small screens all three values are set to 1.0, so no scaling is applied and the
            // density counts as 1.
            SCALEDATE_W = 1.0f;
            SCALEDATE_H = 1.0f;
            DM_DENSITY = 1.0f;
        }
    }

    /**
     * 解析图片资源
     *
     * @param rs    资源
     * @param resId 资源id
     * @return
     */
    public static Bitmap decodeBitmap(Resources rs, int resId) {
        // Stays null if decoding fails or throws, so callers must check the result.
        Bitmap bitmap = null;
        Options opts = new Options();
        try {
            // inPurgeable is looked up by reflection and set to true; getField finds only public
            // fields, and if the field is missing on the running platform the exception is printed
            // and decoding goes on with the default options.
            Field field = Options.class.getField("inPurgeable");
            field.set(opts, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {

            // Any exception from decoding is printed, and null is returned.
            bitmap = getBitmap(rs, resId, opts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 获取图片
     *
     * @param rs    资源文件
     * @param resId
     * @param opts
     * @return
     */
    public static Bitmap getBitmap(Resources rs, int resId, BitmapFactory.Options opts) {
        // decodeResource returns null when the resource data cannot be decoded into a bitmap.
        Bitmap bitmap = BitmapFactory.decodeResource(rs, resId, opts);

        return bitmap;
    }

    /**
     * 显示删除确认对话框，确认时置delFlag为1并通过handler发送what为1的消息，取消时置delFlag为0
     *
     * @return -1（对话框为异步，返回时尚未选择）
     */
    public static int showDelDialog(final Activity context, String title, String msg, final Handler handler) {
        // Reset before the box is built; because the flag is shared, opening a second delete box
        // also clears the answer from the first one.
        delFlag = -1;
        final Dialog dialog = new Dialog(context, R.style.myDialogTheme);
        dialog.setTitle(title);

        LinearLayout ll = new LinearLayout(context);

        LayoutParams params = new LayoutParams(CEBUtils.getSystemScaledValue(300),
                CEBUtils.getSystemScaledValue(250));
        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setGravity(Gravity.CENTER);

        int llWidth = ll.getWidth();
        LinearLayout layout10 = new LinearLayout(context);

        layout10.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CEBUtils
                .getSystemScaledValue(45)));
        layout10.setOrientation(LinearLayout.VERTICAL);
        layout10.setGravity(Gravity.CENTER);

        layout10.setBackgroundResource(R.drawable.sp_11005000_dialogboxtitle);

        LinearLayout layout20 = new LinearLayout(context);

        layout20.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CEBUtils
                .getSystemScaledValue(120)));
        layout20.setOrientation(LinearLayout.VERTICAL);
        layout20.setPadding(0, 0, 0, 0);
        layout20.setBackgroundResource(R.drawable.sp_11005000_dialogboxbg);

        TextView textView = new TextView(context);
        textView.setMinLines(2);
        textView.setText(msg);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(16);
        textView.setPadding(CEBUtils.getSystemScaledValue(20), CEBUtils.getSystemScaledValue(10),
                CEBUtils.getSystemScaledValue(10), 0);
        textView.setGravity(Gravity.CENTER);

        LinearLayout layout21 = new LinearLayout(context);

        // As in showDialog4Card, the row holds 10 + 120 + 40 + 120 + 10 = 300 scaled units,
        // matching the dialog width.
        layout21.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        layout21.setOrientation(LinearLayout.HORIZONTAL);

        layout21.setPadding(CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(15),
                CEBUtils.getSystemScaledValue(10), CEBUtils.getSystemScaledValue(5));

        Button button = new Button(context);

        button.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(120), CEBUtils
                .getSystemScaledValue(40)));
        button.setBackgroundResource(R.drawable.button_bg_long_selector);
        button.setText("确认");
        button.setTextColor(Color.WHITE);

        TextView tv = new TextView(context);
        tv.setMinLines(2);
        tv.setTextColor(Color.WHITE);
        tv.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(40), CEBUtils
                .getSystemScaledValue(40)));

        Button button2 = new Button(context);
        button2.setLayoutParams(new LinearLayout.LayoutParams(CEBUtils.getSystemScaledValue(120), CEBUtils
                .getSystemScaledValue(40)));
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
        WindowManager.LayoutParams pm = dialog.getWindow().getAttributes();
        pm.width = CEBUtils.getSystemScaledValue(200);
        pm.height = ll.getWidth();
        dialog.getWindow().setAttributes(pm);
        dialog.setContentView(ll);
        dialog.setCancelable(false);
        dialog.show();
        llWidth = ll.getWidth();
        // This call after show() gives the final window width of 300 scaled units, replacing the
        // width of 200 set through the attributes above.
        dialog.getWindow().setLayout(CEBUtils.getSystemScaledValue(300), LayoutParams.WRAP_CONTENT);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    if (context != null) {
                        dialog.dismiss();

                        // delFlag is written whether or not a handler was given.
                        delFlag = 1;
                        if (handler != null) {
                            Message nMsg = handler.obtainMessage();
                            nMsg.what = 1;
                            handler.sendMessage(nMsg);
                        }
                    }
                }

            }
        });
        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    if (context != null) {
                        dialog.dismiss();
                        // Cancel sends no message; only delFlag changes, to 0.
                        delFlag = 0;
                    }
                }

            }
        });
        // To learn which button was pressed, pass a handler and wait for what = 1; a cancel
        // produces no message at all.
        return delFlag;
    }

    /** The centred title line of a message box. */
    private static TextView titleView(Context context, String title) {
        // No text size or colour is set, so the title uses the text defaults of the context's
        // theme.
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        return titleView;
    }
}
