/*
 * Tracks touches over a 3x3 grid of dots. A press clears and starts a pattern, moves add each dot
 * the finger passes near, and the release hands a copy of the pattern to the listener. The drawn
 * flags and the pattern list change together. Drawing uses them with the display mode to colour
 * the dots and join them with lines, plus a line to the finger while a gesture is in progress.
 */
package com.unicom.wopay.utils.diy.lockpattern;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A 3x3 gesture grid: the finger links cells into a pattern handed to the listener. */
public class LockPatternView extends View {

	/** One dot of the grid. */
	public static class Cell {
		/**
		 * Nine shared instances, so Cell.of always returns the same object for a position and
		 * cells can be compared with ==. Indexes outside 0 to 2 throw.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++)
				for (int j = 0; j < 3; j++)
					CELLS[i][j] = new Cell(i, j);
		}
		final int row, column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() { return row; }

		public int getColumn() { return column; }

		@Override
		public String toString() { return "(" + row + "," + column + ")"; }
	}

	public enum DisplayMode {
		Correct, Animate, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private final ArrayList<Cell> pattern = new ArrayList<Cell>(9);
	/**
	 * Mirrors pattern by position so that a dot cannot join twice; clearPattern resets both.
	 */
	private final boolean[][] drawn = new boolean[3][3];
	private OnPatternListener listener;
	private DisplayMode mode = DisplayMode.Correct;
	private boolean inputEnabled = true, tactile = true, inProgress;
	private float lastX, lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener l) { listener = l; }

	public void setTactileFeedbackEnabled(boolean b) { tactile = b; }

	public void setDisplayMode(DisplayMode m) {
		mode = m;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		for (boolean[] r : drawn) java.util.Arrays.fill(r, false);
		// Clearing also returns to Correct, so a Wrong display lasts only until the next press.
		mode = DisplayMode.Correct;
		invalidate();
	}

	public void disableInput() { inputEnabled = false; }

	public void enableInput() { inputEnabled = true; }

	private float cw() { return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f; }

	private float ch() { return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f; }

	private float cx(int col) { return getPaddingLeft() + col * cw() + cw() / 2; }

	private float cy(int row) { return getPaddingTop() + row * ch() + ch() / 2; }

	private Cell hit(float x, float y) {
		// A touch counts when it is within 35% of the smaller cell side of a dot's centre,
		// measured as a square. Dots already in the pattern are skipped.
		float r = Math.min(cw(), ch()) * 0.35f;
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				if (!drawn[i][j] && Math.abs(x - cx(j)) < r && Math.abs(y - cy(i)) < r) return Cell.of(i, j);
		return null;
	}

	private void add(Cell c) {
		if (!pattern.isEmpty()) {
			// a dot skipped over in a straight line joins the pattern first
			Cell last = pattern.get(pattern.size() - 1);
			int dr = c.row - last.row, dc = c.column - last.column;
			// Only jumps with no step of plus or minus one qualify. (0,0) to (0,2) adds (0,1),
			// (0,0) to (2,2) adds (1,1), and (0,0) to (1,2) adds nothing.
			if (Math.abs(dr) != 1 && Math.abs(dc) != 1) {
				int mr = last.row + dr / 2, mc = last.column + dc / 2;
				if (!drawn[mr][mc]) {
					drawn[mr][mc] = true;
					pattern.add(Cell.of(mr, mc));
				}
			}
		}
		drawn[c.row][c.column] = true;
		pattern.add(c);
		if (tactile) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		// The listener gets the live list, not a copy, so it keeps changing as more dots are
		// added.
		if (listener != null) listener.onPatternCellAdded(pattern);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (!inputEnabled || !isEnabled()) return false;
		float x = e.getX(), y = e.getY();
		switch (e.getAction()) {
		// Falling through lets the press point itself pick the first dot.
		case MotionEvent.ACTION_DOWN:
			clearPattern();
			inProgress = true;
			if (listener != null) listener.onPatternStart();
			// fall through
		case MotionEvent.ACTION_MOVE:
			Cell c = hit(x, y);
			if (c != null) add(c);
			lastX = x;
			lastY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			inProgress = false;
			if (pattern.isEmpty()) {
				if (listener != null) listener.onPatternCleared();
			} else if (listener != null) {
				// A copy, so clearing here later does not change the list the listener kept.
				listener.onPatternDetected(new ArrayList<Cell>(pattern));
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			inProgress = false;
			clearPattern();
			if (listener != null) listener.onPatternCleared();
			return true;
		}
		return false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Dots have a radius of 20% of the smaller cell side, and lines are a third of that radius
		// wide. Animate mode uses the same colour as Correct.
		float r = Math.min(cw(), ch()) * 0.2f;
		int color = mode == DisplayMode.Wrong ? Color.RED : Color.rgb(0x2a, 0x9c, 0xe8);
		paint.setStrokeWidth(r / 3);
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++) {
				paint.setColor(drawn[i][j] ? color : Color.LTGRAY);
				canvas.drawCircle(cx(j), cy(i), r, paint);
			}
		paint.setColor(color);
		for (int k = 1; k < pattern.size(); k++) {
			Cell a = pattern.get(k - 1), b = pattern.get(k);
			canvas.drawLine(cx(a.column), cy(a.row), cx(b.column), cy(b.row), paint);
		}
		if (inProgress && !pattern.isEmpty()) {
			Cell a = pattern.get(pattern.size() - 1);
			canvas.drawLine(cx(a.column), cy(a.row), lastX, lastY, paint);
		}
	}
}
