package cn.sysavex.wallet.view;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a layout half a turn about its vertical axis through (centerX, centerY). At the half way
 * point fromView is shown and toView hidden; reversed (as FlipView runs it while toView is gone),
 * fromView is hidden and toView shown, so the turn ends on the state that was not shown.
 */
public class FlipAnimator extends Animation {
	private final View fromView, toView;
	private final int centerX, centerY;
	private boolean forward = true, visibilitySwapped;
	private Camera camera;

	public FlipAnimator(View fromView, View toView, int centerX, int centerY) {
		this.fromView = fromView;
		this.toView = toView;
		this.centerX = centerX;
		this.centerY = centerY;
		setDuration(500);
		setFillAfter(false);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	public void reverse() {
		forward = false;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		float degrees = 180f * interpolatedTime;
		if (interpolatedTime >= 0.5f) {
			degrees -= 180f;
			if (!visibilitySwapped) {
				fromView.setVisibility(forward ? View.VISIBLE : View.GONE);
				toView.setVisibility(forward ? View.GONE : View.VISIBLE);
				visibilitySwapped = true;
			}
		}
		if (!forward) degrees = -degrees;
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
