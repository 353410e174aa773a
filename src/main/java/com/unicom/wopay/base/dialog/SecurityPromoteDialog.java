/*
 * Shows the security upgrade prompt. Each of its two close controls sets MyApplication's promo
 * flag to true, records the first-login marker through prefs, and dismisses the dialog. The
 * promote button sets the same flag and marker, then opens NewSafeAccountActivity without
 * dismissing. The dismiss override also writes the marker, so every dismissal records it.
 */
package com.unicom.wopay.base.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.unicom.wopay.R;
import com.unicom.wopay.account.ui.NewSafeAccountActivity;
import com.unicom.wopay.base.BaseDialog;
import com.unicom.wopay.main.MyApplication;
import com.unicom.wopay.utils.MyLog;

public class SecurityPromoteDialog extends BaseDialog {
    Button done;
		ImageView closeiv;
		LinearLayout closell;
		RelativeLayout closerl;

    /**
     * cancle is passed straight to BaseDialog, which decides how it is used.
     */
    public SecurityPromoteDialog(Context context, int theme, int animation, int gravity, boolean cancle) {
        super(context, theme, animation, gravity, cancle);

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected View initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.wopay_security_level_2, null);
        done = (Button)view.findViewById(R.id.promotionBtn);
		closeiv = (ImageView)view.findViewById(R.id.close_dialog_iv);
		closeiv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The flag and marker are set before dismissing, and dismiss then writes the
				// marker once more.
				prefs.setFirstLogin();
				MyApplication.setPromo(true);
				dismiss();
				 
			}
			
		});
		
		closerl = (RelativeLayout)view.findViewById(R.id.top_close_rl);
		closerl.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				MyApplication.setPromo(true);
				prefs.setFirstLogin();
				MyApplication.getInstance();
				MyLog.e("main", "promotionbale is " + MyApplication.getPromo());
				dismiss();
			}
			
		});
		
        done.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				MyApplication.setPromo(true);
				prefs.setFirstLogin();
				// Logs the marker value read back right after it is written.
				MyLog.e("SecurityLevelDialog2", ">>>>>>>prefs.setFirstLogin()="+Integer.toString(prefs.getFirstLogin()));
				MyApplication.getInstance();
				MyLog.e("main", "promotionbale is " + MyApplication.getPromo());
                // The dialog stays open after the activity starts; only the close controls or a
                // dismissal remove it.
                Intent intent= new Intent(context, NewSafeAccountActivity.class);
                context.startActivity(intent);
            }
        });
        return view;
    }
	@Override
	public void dismiss()
	{
		// This runs on every dismissal, including cancel, because Dialog.cancel ends in dismiss.
		prefs.setFirstLogin();
		super.dismiss();
	}
}
