/*
 * Grid view that paints horizontal dividers behind its cells before the cells themselves are
 * drawn. The column count and vertical spacing are read from GridView's private fields by
 * reflection; if that read fails the count is 0 and nothing is painted. With three or more rows,
 * one divider sits under each row. With fewer rows, including none, three evenly spaced dividers
 * are drawn.
 */
package com.pelrofen.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.hosecar.trainsimulate.R;

import java.lang.reflect.Field;

/**
 * A custom GridView that draws a divider under each row of its children
 * 
 */
public class CustomGridView extends GridView {

	private Drawable divider;
	private int dividerHeight;
	private int dividerOffset;
	private int itemHeight;
	private int verticalSpace;

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDimensions();
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initDimensions();
	}

	private void initDimensions() {
		float dp = getResources().getDisplayMetrics().density;
		// Dividers are raised 5 dp above each row bottom, e.g. 10 px at density 2.
		dividerOffset = (int) (5 * dp);

		itemHeight = getResources().getDimensionPixelSize(
				R.dimen.note_item_height);
		verticalSpace = getResources().getDimensionPixelSize(
				R.dimen.fragment_grid_vertical_space);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int numColumns = readNumColumns();
		if (numColumns > 0) {
			// how many rows have we actually used
			int rows = (getChildCount() + numColumns - 1) / numColumns;
			if (rows > 2) {
				int childCount = getChildCount();
				final Rect bounds = new Rect();
				// Steps by numColumns so that i lands on the first child of each row, e.g. 0, 3,
				// 6.
				for (int i = 0; i < childCount; i += numColumns) {
					final View child = getChildAt(i);
					// render the separator at the bottom of each row
					bounds.set(0, child.getBottom() - dividerOffset,
							getMeasuredWidth(), child.getBottom()
									- dividerOffset + dividerHeight);
					drawDivider(canvas, bounds);
				}
			} else {
				if (rows > 0) {
					final Rect bounds = new Rect();
					final View cell = getChildAt(0);
					int startY = cell.getBottom();
					// Spacing is taken from the first cell, so dividers below the filled rows are
					// extrapolated from it.
					int distance = cell.getHeight() + this.readVerticalSpacing();

					for (int i = 0; i < 3; i++) {
						bounds.set(0, startY - dividerOffset,
								getMeasuredWidth(), startY - dividerOffset
										+ dividerHeight);
						drawDivider(canvas, bounds);
						startY += distance;
					}
				} else {
					final Rect bounds = new Rect();
					// With no children, the layout dimensions stand in for a real cell.
					int startY = this.getPaddingTop() + itemHeight;
					int distance = verticalSpace + itemHeight;

					for (int i = 0; i < 3; i++) {
						bounds.set(0, startY - dividerOffset,
								getMeasuredWidth(), startY - dividerOffset
										+ dividerHeight);
						drawDivider(canvas, bounds);
						startY += distance;
					}
				}
			}
		}
		
		// Called last so that the cells paint over the dividers.
		super.dispatchDraw(canvas);
	}

	public void setDivider(Drawable divider) {
		this.divider = divider;
	}

	public void setDividerHeight(int dividerHeight) {
		this.dividerHeight = dividerHeight;
	}

	/**
	 * Draws the divider
	 * 
	 * @param canvas
	 * @param bounds
	 */
	private void drawDivider(Canvas canvas, Rect bounds) {
		// setDivider must have been called before the grid draws with a column count above 0.
		// dividerHeight defaults to 0, which gives an empty band.
		divider.setBounds(bounds);
		divider.draw(canvas);
	}

	/**
	 * Gets the number of columns
	 * 
	 * @return the number of columns
	 */
	public int readNumColumns() {
		try {
			// Returns 0 whenever the field cannot be read, which turns off the dividers in
			// dispatchDraw.
			Field field = GridView.class.getDeclaredField("mNumColumns");
			field.setAccessible(true);
			return field.getInt(this);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Gets the vertical spacing between rows
	 * 
	 * @return the vertical spacing
	 */
	public int readVerticalSpacing() {
		try {
			Field field = GridView.class
					.getDeclaredField("mVerticalSpacing");
			field.setAccessible(true);
			return field.getInt(this);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return 0;
	}
}
