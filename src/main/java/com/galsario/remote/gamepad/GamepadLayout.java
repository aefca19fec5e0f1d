/*
 * Positions each child against the parent's edges by the bit flags in
 * GamepadLayout.LayoutParams.align, one horizontal and one vertical choice; a child with no flag
 * on an axis stretches across it when its measured size is positive.
 */
package com.galsario.remote.gamepad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class GamepadLayout extends ViewGroup {
	/**
	 * Margins apply only on the aligned edge; centering ignores them.
	 */
	public static class LayoutParams extends MarginLayoutParams {
		public int align = 0;
		public static final int ALIGN_LEFT   = 0x01;
		public static final int ALIGN_RIGHT  = 0x02;
		public static final int ALIGN_CENTER = 0x04;
		public static final int ALIGN_TOP    = 0x08;
		public static final int ALIGN_BOTTOM = 0x10;
		public static final int ALIGN_MIDDLE = 0x20;
		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
		}
		public LayoutParams(int width, int height) {
			super(width, height);
		}
		public LayoutParams(GamepadLayout.LayoutParams source) {
	        super(source);
	    }
	}
	
	public GamepadLayout(Context context) {
		super(context);
	}
	
	public GamepadLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public GamepadLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		for (int i=0; i<count; i++) {
			final View child = getChildAt(i);
			// Children are repositioned only when they asked for layout or the parent's bounds
			// changed; every child's params must be GamepadLayout.LayoutParams or this cast fails.
			if (child.isLayoutRequested() || changed) {
				final GamepadLayout.LayoutParams lp = 
						(GamepadLayout.LayoutParams)child.getLayoutParams();
				int tl = 0;
				int tt = 0;
				int tr = child.getMeasuredWidth();
				int tb = child.getMeasuredHeight();
				// Left wins over right, which wins over center. Example with parent 800 wide and
				// child 200: ALIGN_RIGHT with right margin 10 gives 590..790, ALIGN_CENTER gives
				// 300..500.
				if ((lp.align & LayoutParams.ALIGN_LEFT) > 0) {
					tl = lp.leftMargin;
					tr += tl;
				}
				else if ((lp.align & LayoutParams.ALIGN_RIGHT) > 0) {
					tr = getWidth() - lp.rightMargin;
					tl = tr - child.getMeasuredWidth();
				}
				else if ((lp.align & LayoutParams.ALIGN_CENTER) > 0) {
					tl = (getWidth() - tr) / 2;
					tr += tl;
				}
				else if (child.getMeasuredWidthAndState() > 0) {
					tl = 0;
					tr = getWidth();
				}
				// Top wins over bottom, then middle, mirroring the horizontal checks.
				if ((lp.align & LayoutParams.ALIGN_TOP) > 0) {
					tt = lp.topMargin;
					tb += tt;
				}
				else if ((lp.align & LayoutParams.ALIGN_BOTTOM) > 0) {
					tb = getHeight() - lp.bottomMargin;
					tt = tb - child.getMeasuredHeight();
				}
				else if ((lp.align & LayoutParams.ALIGN_MIDDLE) > 0) {
					tt = (getHeight() - tb) / 2;
					tb += tt;
				}
				else if (child.getMeasuredHeightAndState() > 0) {
					tt = 0;
					tb = getHeight();
				}
				child.layout(tl, tt, tr, tb);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the size offered by the parent, then measures each child against the same specs.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

}
