/*
 * Shows a 4 by 5 grid of color cells seeded from a fixed table, lets a touch select one cell, and
 * outlines the selected cell in white. Cells are laid out from config.viewWidth, viewHeight and
 * spacing with half-spacing gaps, and the drawing, border and touch code each recompute that same
 * geometry. applyOwnerColor writes config.currentColor into the selected cell, and serializeColors
 * writes the count followed by each color as comma-separated decimal ints.
 */
package com.renvetor.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

class ColorPaletteView extends View {
	final ColorPickerConfig config;
	final int columns = 4, rows = 5;
	Paint fillPaint = new Paint(), borderPaint = new Paint();

	int selectedIndex = 0;

	ArrayList<Integer> colors = new ArrayList<Integer>();
	final int defaultColors[] = {
			 -0xcccd,
			 -0x999a,
			 -0x6667,
			 -0x3334,
			 -0xcc00cd,
			 -0x99009a,
			 -0x660067,
			 -0x330034,
			 -0xcccc01,
			 -0x999901,
			 -0x666601,
			 -0x333301,
			 -0xcc01,
			 -0x9901,
			 -0x6601,
			 -0x3301,
			 -0xcc0001,
			 -0x990001,
			 -0x660001,
			 -0x330001,
	};

	int cellWidth, cellHeight;


	ColorPaletteView(ColorPickerConfig config, Context c)
	{
		super(c);
		this.config = config;

		for (int i = 0; i < defaultColors.length; i++)
			colors.add(defaultColors[i]);

		// Width minus five half-spacing gaps, shared by four columns; e.g. viewWidth 340 and
		// spacing 20 give (340-50)/4 = 72, truncated from 72.5.
		cellWidth = (config.viewWidth-config.spacing/2*(1+columns))/columns;
		cellHeight = (config.viewHeight-config.spacing/2*(1+rows))/rows;

		fillPaint.setStyle(Paint.Style.FILL);

		// The border stroke is a quarter of spacing, with a floor of 1 so that a small spacing
		// still gives a visible border.
		borderPaint.setStrokeWidth(config.spacing >= 4? config.spacing/4: 1);
		borderPaint.setColor(0xffffffff);
		borderPaint.setStyle(Paint.Style.STROKE);

	}

	private void drawCell(Canvas c, int idx)
	{
		// Row-major index; with 4 columns, index 6 is row 1, column 2.
		int y = idx/columns;
		int x = idx %columns;

		int left = x*(config.spacing/2+cellWidth)+config.spacing/2;
		int top = y*(config.spacing/2+cellHeight)+config.spacing/2;
		int right = left+cellWidth;
		int bottom = top+cellHeight;

		fillPaint.setColor(colors.get(idx));
		c.drawRect(left, top, right, bottom, fillPaint);
	}

	private void drawSelectionBorder(Canvas c, int idx)
	{
		int y = idx/columns;
		int x = idx %columns;

		int left = x*(config.spacing/2+cellWidth)+config.spacing/2;
		int top = y*(config.spacing/2+cellHeight)+config.spacing/2;
		int right = left+cellWidth;
		int bottom = top+cellHeight;

		// The border extends a quarter spacing past the cell on each side, which puts it in the
		// middle of the half-spacing gap.
		c.drawRect(left - config.spacing/4, top - config.spacing/4, right + config.spacing/4,
				bottom + config.spacing/4, borderPaint);
	}

	public int getSelectedColor()
	{
		return colors.get(selectedIndex);
	}

	public void setColorAt(int n, int color)
	{
		// An index at or past the list size is ignored.
		if (n < colors.size())
			colors.set(n, color);
	}

	public void applyOwnerColor()
	{
		colors.set(selectedIndex, config.currentColor);
	}
	
	public String serializeColors()
	{
		// Output is the count, then each color; e.g. colors -1 and -16777216 give
		// "2,-1,-16777216".
		String result = String.valueOf(colors.size());
		
		for(int i=0;i<colors.size();i++)
			result += ","+colors.get(i);
		
		return result;
	}

	@Override
	protected void onDraw(Canvas c)
	{
		for (int i = 0; i < colors.size(); i++)
			drawCell(c, i);
		drawSelectionBorder(c, selectedIndex);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(config.viewWidth, config.viewHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			float x = event.getX();
			float y = event.getY();

			// Column plus row times the column count. The half-spacing margin past the last column
			// and row counts as that column and row. The index is computed only on ACTION_DOWN.
			selectedIndex = Math.min((int)(x-config.spacing/2)/(config.spacing/2+cellWidth), columns-1) +
					Math.min((int)(y-config.spacing/2)/(config.spacing/2+cellHeight), rows-1)*columns;

			invalidate();
		}
		// Returns true for every action, so the view keeps receiving the rest of the gesture.
		return true;
	}
}
