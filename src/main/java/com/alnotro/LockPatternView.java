/*
 * Turns touches on a 3 x 3 grid into an ordered list of cell indices, draws that list and reports
 * it. onTouchEvent starts a fresh pattern on down and passes every down, move and up point to
 * addCell, which maps the point with cellAt and appends new cells. On up or cancel it tells the
 * listener the result. onDraw reads the same list together with stealthMode and displayMode, so
 * every change to them is followed by invalidate. Across configuration changes the list is kept as
 * a digit string: patternToString writes it and onRestoreInstanceState parses it back one
 * character per cell.
 */
package com.alnotro;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 3 x 3 pattern grid. Cells are numbered 0 to 8, row by row; a drawn pattern is the list of the
 * cells touched, each at most once, and is reported to the OnPatternListener.
 */
public class LockPatternView extends View {
	/**
	 * Touches are ignored while false.
	 */
	public boolean inputEnabled = true;

	/**
	 * Optional; every callback site checks for null, so with no listener touches still build and
	 * draw the pattern.
	 */
	private OnPatternListener listener = null;
	/**
	 * Hides the drawn cells and lines, except while displayMode is Wrong, which onDraw always
	 * shows, in red.
	 */
	private boolean stealthMode = false;
	private DisplayMode displayMode = DisplayMode.Correct;
	/**
	 * Cell indices 0 to 8 in touch order, with no repeats since addCell skips cells already
	 * present.
	 */
	private final List<Integer> pattern = new ArrayList<Integer>();
	/**
	 * Shared by lines and circles; onDraw sets its colour and stroke width again on every pass.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LockPatternView(Context context) {
		super(context);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	/**
	 * In stealth mode the cells touched are not shown.
	 */
	public final void setInStealthMode(boolean stealthMode) {
		this.stealthMode = stealthMode;
		invalidate();
	}

	public final void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	/**
	 * Also puts the mode back to Correct, so the next pattern is drawn green even after a Wrong
	 * result.
	 */
	public final void clearPattern() {
		pattern.clear();
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	/**
	 * The cells as digits in the order drawn, for example "0148".
	 */
	public static String patternToString(List pattern) {
		// Relies on each cell being one digit: [2, 4, 6] gives "246", which onRestoreInstanceState
		// reads back a character at a time.
		StringBuilder text = new StringBuilder();
		for (Object cell : pattern) {
			text.append(cell);
		}
		return text.toString();
	}

	/**
	 * The cell under a point, or -1 outside the grid.
	 */
	private int cellAt(float x, float y) {
		// Scales the point to thirds: in a 300 x 300 view, (150, 250) gives column 1 and row 2, so
		// cell 7. The cast truncates toward zero, so points just left of or above the view would
		// land in column or row 0; the x and y checks reject them. An x equal to the width gives
		// column 3, which is rejected too.
		int column = (int) (x * 3 / getWidth());
		int row = (int) (y * 3 / getHeight());
		if (x < 0 || y < 0 || column > 2 || row > 2) {
			return -1;
		}
		return row * 3 + column;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the event unconsumed, so a gesture refused at its down gets no
		// further events here.
		if (!inputEnabled || !isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new touch always discards the previous pattern before the start is announced.
			pattern.clear();
			announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_start));
			if (listener != null) {
				listener.onPatternStart();
			}
			addCell(event);
			return true;
		case MotionEvent.ACTION_MOVE:
			addCell(event);
			return true;
		case MotionEvent.ACTION_UP:
			// The lifting point can still add a final cell before the result is decided.
			addCell(event);
			// Empty only when no point of the gesture fell inside the grid.
			if (pattern.isEmpty()) {
				announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_cleared));
				if (listener != null) {
					listener.onPatternCleared();
				}
			} else {
				announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_detected));
				if (listener != null) {
					// A copy, so the list the listener holds is not changed by the next gesture's
					// clear and adds.
					listener.onPatternDetected(new ArrayList<Integer>(pattern));
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// Cancel resets the pattern and the mode, and is reported as cleared, never as
			// detected.
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
			return true;
		}
		// Other actions are left unconsumed.
		return false;
	}

	private void addCell(MotionEvent event) {
		int cell = cellAt(event.getX(), event.getY());
		// The boxed index is compared with equals, so passing back over a cell does not add it
		// again.
		if (cell >= 0 && !pattern.contains(cell)) {
			pattern.add(cell);
			announceForAccessibility(getContext().getString(R.string.lockscreen_access_pattern_cell_added));
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
		float radius = Math.min(cellWidth, cellHeight) / 8;
		boolean showPattern = !stealthMode || displayMode == DisplayMode.Wrong;
		int patternColor = displayMode == DisplayMode.Wrong ? Color.RED : Color.GREEN;

		paint.setStrokeWidth(radius / 2);
		paint.setColor(patternColor);
		// Joins consecutive cells through their centres. Cell 5 is in column 2, row 1, so its
		// centre is at 2.5 cell widths and 1.5 cell heights. The showPattern test in the loop
		// condition skips all lines when the pattern is hidden.
		for (int i = 1; showPattern && i < pattern.size(); i++) {
			int from = pattern.get(i - 1), to = pattern.get(i);
			canvas.drawLine((from % 3 + .5f) * cellWidth, (from / 3 + .5f) * cellHeight,
					(to % 3 + .5f) * cellWidth, (to / 3 + .5f) * cellHeight, paint);
		}
		// Dots are drawn after the lines so they are painted on top; cells that were not touched,
		// or are hidden, stay light grey.
		for (int cell = 0; cell < 9; cell++) {
			paint.setColor(showPattern && pattern.contains(cell) ? patternColor : Color.LTGRAY);
			canvas.drawCircle((cell % 3 + .5f) * cellWidth, (cell / 3 + .5f) * cellHeight, radius, paint);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return new SavedState(super.onSaveInstanceState(), patternToString(pattern));
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Assumes the state is the SavedState this view wrote in onSaveInstanceState.
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		pattern.clear();
		// Each digit maps back to its cell, for example '7' - '0' = 7; the display mode and
		// stealth setting keep their current values.
		for (char digit : saved.pattern.toCharArray()) {
			pattern.add(digit - '0');
		}
	}

	/**
	 * The pattern drawn, kept across configuration changes.
	 */
	static class SavedState extends BaseSavedState {
		/**
		 * Parcelable classes expose this static CREATOR field so instances can be rebuilt from a
		 * Parcel.
		 */
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();

		final String pattern;

		SavedState(Parcelable superState, String pattern) {
			super(superState);
			this.pattern = pattern;
		}

		/**
		 * Reads in the order writeToParcel writes: superclass state first, then the pattern
		 * string.
		 */
		SavedState(Parcel in) {
			super(in);
			pattern = in.readString();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeString(pattern);
		}
	}
}
