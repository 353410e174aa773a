package cn.sysavex.wallet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Page indicator of the add-service banner. The screens only declare a field of this type.
 */
public class CircleFlowIndicator extends View {

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
