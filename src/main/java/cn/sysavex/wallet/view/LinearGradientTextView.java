/*
 * Paints the text through a gradient shader that is shifted on every draw, so a white band sweeps
 * across the text again and again.
 */
package cn.sysavex.wallet.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose text is painted with a light band that sweeps across it, a hint that it can be
 * tapped.
 */
public class LinearGradientTextView extends TextView {
	private LinearGradient gradient;
	private final Matrix matrix = new Matrix();
	private int width, translate;

	public LinearGradientTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		if (w > 0) {
			int c = getCurrentTextColor();
			// The band spans x from -w to 0 with the text colour at both ends and white at the
			// middle; CLAMP keeps the text colour beyond it, so nothing shows until the shift
			// moves it right.
			gradient = new LinearGradient(-w, 0, 0, 0, new int[] { c, 0xFFFFFFFF, c },
					new float[] { 0, 0.5f, 1 }, Shader.TileMode.CLAMP);
			getPaint().setShader(gradient);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (gradient != null) {
			// Steps a tenth of the width per frame and wraps at twice the width, redrawing every
			// 100 ms: for w 200 the shift runs 20, 40 … 380, then 0.
			translate = (translate + width / 10) % (2 * width);
			matrix.setTranslate(translate, 0);
			gradient.setLocalMatrix(matrix);
			postInvalidateDelayed(100);
		}
	}
}
