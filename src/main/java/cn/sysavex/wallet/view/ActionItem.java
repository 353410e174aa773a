package cn.sysavex.wallet.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a {@link TitlePopup}: a title and an icon.
 */
public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, String title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
