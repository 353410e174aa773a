package com.unicom.wopay.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.unicom.wopay.R;

/** The library's alert dialog: title, optional icon, message or content view, one or two buttons. */
public class MyAlertDialog extends Dialog {

	public MyAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		protected final Context context;
		private CharSequence title, message, positiveText, negativeText;
		private int icon;
		private View contentView;
		private boolean cancelable = true;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) { this.title = title; return this; }
		public Builder setTitle(int title) { this.title = context.getText(title); return this; }
		public Builder setMessage(String message) { this.message = message; return this; }
		public Builder setMessage(int message) { this.message = context.getText(message); return this; }
		public Builder setIcon(int icon) { this.icon = icon; return this; }
		public Builder setContentView(View v) { this.contentView = v; return this; }
		public Builder setCancelable(boolean b) { this.cancelable = b; return this; }

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener l) {
			positiveText = text;
			positiveListener = l;
			return this;
		}

		public Builder setPositiveButton(int text, DialogInterface.OnClickListener l) {
			return setPositiveButton(context.getString(text), l);
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener l) {
			negativeText = text;
			negativeListener = l;
			return this;
		}

		public Builder setNegativeButton(int text, DialogInterface.OnClickListener l) {
			return setNegativeButton(context.getString(text), l);
		}

		protected int layout() {
			return R.layout.wopay_my_alert_dialog;
		}

		private void button(final MyAlertDialog d, View root, int id, CharSequence text,
				final DialogInterface.OnClickListener l, final int which) {
			Button b = (Button) root.findViewById(id);
			if (text == null) {
				b.setVisibility(View.GONE);
				return;
			}
			b.setText(text);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (l != null) {
						l.onClick(d, which);
					} else {
						d.dismiss();
					}
				}
			});
		}

		public MyAlertDialog create() {
			final MyAlertDialog d = new MyAlertDialog(context, R.style.myCommonDimDialog);
			View root = LayoutInflater.from(context).inflate(layout(), null);
			((TextView) root.findViewById(R.id.wopay_alert_title)).setText(title);
			ImageView iv = (ImageView) root.findViewById(R.id.wopay_alert_icon);
			if (icon != 0) iv.setImageResource(icon);
			else iv.setVisibility(View.GONE);
			TextView msg = (TextView) root.findViewById(R.id.wopay_alert_message);
			if (message != null) msg.setText(message);
			else msg.setVisibility(View.GONE);
			if (contentView != null) {
				((FrameLayout) root.findViewById(R.id.wopay_alert_content)).addView(contentView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			button(d, root, R.id.wopay_alert_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			button(d, root, R.id.wopay_alert_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			d.setContentView(root);
			d.setCancelable(cancelable);
			return d;
		}
	}
}
