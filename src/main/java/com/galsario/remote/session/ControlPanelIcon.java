/*
 * Shows a draggable ImageView that starts in the bottom-right corner of a RelativeLayout and
 * remembers where the user drops it. startDrag, called on long press, launches a platform drag
 * with an enlarged bitmap as the shadow and the icon itself as local state. A transparent
 * full-size background view receives the drag events and shades bands along all four edges. It
 * pulls each drag location into the band nearest to it and moves the icon through the shared
 * OnPositionUpdateListener. On drag end the spot is stored as fractions of the background's size,
 * and each size change reads those fractions back to place the icon again.
 */
package com.galsario.remote.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galsario.remote.pad.thd.R;
import com.galsario.remote.utils.Common;

public class ControlPanelIcon extends ImageView {
	@SuppressWarnings("unused")
	private static final String TAG = "IRISView"; 
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false;
	
	private ControlPanelIconShadowBackground mBackgroundView;
	private PointF mTouchPoint;
	private PointF mOffsetPoint;
	
	public ControlPanelIcon(Context context) {
		super(context);
	}
	
	/**
	 * The background view is added after the icon and fills the parent, so it draws above the
	 * icon; the constructor's corner rules last only until the first position update replaces
	 * them.
	 */
	public ControlPanelIcon(Context context, RelativeLayout parentLayout) {
		super(context);
		
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.control_panel_icon);

		setImageBitmap(bitmap);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parentLayout.addView(this, layout);
		
		mBackgroundView = new ControlPanelIconShadowBackground(context, bitmap);
		mBackgroundView.setOnPositionUpdateListener(mPositionUpdateListener);
		RelativeLayout.LayoutParams background_layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		parentLayout.addView(mBackgroundView, background_layout);
	}
	
	public void startDrag(float x, float y) {
		mTouchPoint = new PointF(x, y);
		// Offset from the touch point to the icon's centre, which getValidPosition adds to drag
		// locations; e.g. touching an 80x80 icon at (10,30) gives (30,10).
		mOffsetPoint = new PointF(getWidth() / 2 - x, getHeight() / 2 - y);
		DraggableShadowBuilder shadow = new DraggableShadowBuilder(this);
		shadow.setTouchPoint(mTouchPoint);
		// Passing this as local state lets the background view recognise drags of its own icon in
		// ACTION_DRAG_STARTED; there is no clip data and no flags.
		this.startDrag(null, shadow, this, 0);
	}
	
	public interface OnPositionUpdateListener
	{
		void onPositionUpdate(int x, int y);
	}
	
	private OnPositionUpdateListener mPositionUpdateListener = new OnPositionUpdateListener() {
		// x and y are the wanted centre of the icon. They become a top-left margin, clamped so the
		// icon stays inside the background; e.g. on a 1000x600 background with an 80x80 icon,
		// centre (990,20) gives (950,-20), which is clamped to (920,0).
		public void onPositionUpdate(int x, int y) {
			final int ICON_WIDTH = getWidth();
			final int ICON_HEIGHT = getHeight();
			// Fresh params carry none of the constructor's ALIGN_PARENT rules, so from here on the
			// position comes only from the left and top margins.
			RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// (-1,-1) stands for the background's bottom-right corner, which the clamping below
			// turns into the icon sitting flush in that corner.
			if (x == -1 && y == -1) {
				x = mBackgroundView.getWidth();
				y = mBackgroundView.getHeight();
			}
			x -= ICON_WIDTH / 2;
			y -= ICON_HEIGHT / 2;
			if (x < 0)
				x = 0;
			if (x > mBackgroundView.getWidth() - ICON_WIDTH)
				x = mBackgroundView.getWidth() - ICON_WIDTH;
			if (y < 0)
				y = 0;
			if (y > mBackgroundView.getHeight() - ICON_HEIGHT)
				y = mBackgroundView.getHeight() - ICON_HEIGHT;
			layout.setMargins(x, y, -ICON_WIDTH, -ICON_HEIGHT);
			setLayoutParams(layout);
		}
	};
	
	
	class ControlPanelIconShadowBackground extends View {
		private boolean bShowShadow = false;
		/**
		 * These start at 1 so the fractions saved on drag end stay finite even before any size has
		 * been reported.
		 */
		private int mWidth = 1;
		private int mHeight = 1;
		/**
		 * -1 means no location has been recorded; ACTION_DRAG_ENDED saves only when at least one
		 * coordinate is non-negative.
		 */
		private float mBitmapX = -1;
		private float mBitmapY = -1;
		private OnPositionUpdateListener mListener;
		private Paint mPaint = new Paint();
		private Rect mBoundaryShadowRect = new Rect();

		/**
		 * The values are the sums getQuadrant builds: +1 for below the rising diagonal and +2 for
		 * below the falling one, so right is 1, left 2 and bottom 3.
		 */
		private final int DIR_TOP = 0;
		private final int DIR_RIGHT = 1;
		private final int DIR_BOTTOM = 3;
		private final int DIR_LEFT = 2;

		private int mIconDroppableWidth;
		private int mIconDroppableHeight;
		private int mBoundaryWidth;
		private int mBoundaryHeight;

		public void setOnPositionUpdateListener(OnPositionUpdateListener listener) {
			mListener = listener;
		}

		public ControlPanelIconShadowBackground(Context context, Bitmap bitmap) {
			super(context);
			// The shaded band is twice the bitmap's size, and the boundary sits half an icon
			// inside it, so an icon centred on the boundary just fits the band; e.g. a 40x40
			// bitmap gives an 80 px band and a 60 px boundary.
			mIconDroppableWidth = 2 * bitmap.getWidth();
			mIconDroppableHeight = 2 * bitmap.getHeight();
			mBoundaryWidth = mIconDroppableWidth - bitmap.getWidth() / 2;
			mBoundaryHeight = mIconDroppableHeight - bitmap.getHeight() / 2;
			mPaint.setColor(0x88FF6C00);
		}

		@Override
		public boolean onDragEvent(DragEvent e) {
			boolean status = true;
			switch (e.getAction()) {
			case DragEvent.ACTION_DRAG_STARTED:
				// Only drags started by this icon's startDrag are accepted; returning false for
				// any other drag stops its further events from reaching this view.
				if (ControlPanelIcon.this.equals(e.getLocalState())) {
					bShowShadow = true;
					invalidate();
				} else {
					status = false;
					mBitmapX = mBitmapY = -1; // make sure we never save value
				}
				break;
			case DragEvent.ACTION_DRAG_LOCATION: {
				// Each location moves the icon live and is kept as the spot to save.
				PointF position = getValidPosition(e.getX(), e.getY());
				if (mListener != null) {
					mListener.onPositionUpdate((int) position.x, (int) position.y);
				}
				mBitmapX = position.x;
				mBitmapY = position.y;
			}
				break;
			case DragEvent.ACTION_DRAG_ENDED:
				bShowShadow = false;
				// The saved spot already holds the touch offset, so a later resize must not add it again.
				mOffsetPoint = null;
				invalidate();

				// E.g. a last location of (940,300) on a 1000x600 view saves 0.94 and 0.5.
				if (mBitmapX >= 0 || mBitmapY >= 0) {
					SharedPreferences settings = Common.getDefaultPrefs(getContext());
					settings.edit()
							.putFloat("CONTROL_PANEL_ICON_POSITION_HORIZONTAL", mBitmapX / mWidth)
							.putFloat("CONTROL_PANEL_ICON_POSITION_VERTICAL", mBitmapY / mHeight).commit();
				}
				break;
			}
			return status;
		}

		/**
		 * Adds the grab offset to both axes, then replaces the axis facing the nearest edge with
		 * the raw coordinate, clamped to the boundary distance from that edge. E.g. on 1000x600
		 * with a 60 px boundary, (700,300) falls in the right region, so x becomes 940 and y keeps
		 * 300 plus the offset.
		 */
		private PointF getValidPosition(float x, float y) {
			PointF vector = new PointF(x, y);
			if (mOffsetPoint != null) {
				vector.offset(mOffsetPoint.x, mOffsetPoint.y);
			}

			int nDirection = getQuadrant(x, y);

			switch (nDirection) {
			case DIR_TOP:
				vector.y = y < mBoundaryHeight ? y : mBoundaryHeight;
				break;
			case DIR_RIGHT:
				vector.x = Math.abs(x - getWidth()) < mBoundaryWidth ? x : getWidth() - mBoundaryWidth;
				break;
			case DIR_LEFT:
				vector.x = x < mBoundaryWidth ? x : mBoundaryWidth;
				break;
			case DIR_BOTTOM:
				vector.y = Math.abs(y - getHeight()) < mBoundaryHeight ? y : getHeight() - mBoundaryHeight;
				break;
			default:
				break;
			}
			return vector;
		}

		/**
		 * Splits the view by its two diagonals, with y flipped so it grows upward. It adds 1 when
		 * the point is below the line from bottom-left to top-right, and 2 when it is below the
		 * line from top-left to bottom-right. E.g. on 1000x600, (900,300) gives 300/900=0.33<0.6
		 * for +1, while 300/-100=-3 is not above -0.6, so the result is 1, the right region.
		 */
		private int getQuadrant(float x, float y) {
			int width = getWidth();
			int height = getHeight();
			int direction = 0;

			float tan_inc = (float) height / width;
			y = height - y;
			if (y / x < tan_inc) {
				direction++;
			}
			tan_inc = (float) height / -width;
			if (y / (x - width) > tan_inc) {
				direction += 2;
			}
			return direction;
		}

		/**
		 * Stores the size used when saving fractions, then posts the reposition to run later on
		 * the UI thread. With nothing saved, both fractions default to 1; on 1000x600, (1000,600)
		 * gives 0/0=NaN in the second test and lands in the right region, and the listener clamps
		 * the icon into the corner.
		 */
		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			mWidth = w;
			mHeight = h;

			post(new Runnable() {
				public void run() {

					if (mListener != null) {
						SharedPreferences settings = Common.getDefaultPrefs(getContext());
						float horizontal = settings.getFloat("CONTROL_PANEL_ICON_POSITION_HORIZONTAL", 1);
						float vertical = settings.getFloat("CONTROL_PANEL_ICON_POSITION_VERTICAL", 1);

						PointF position = getValidPosition(mWidth * horizontal, mHeight * vertical);
						mListener.onPositionUpdate((int) position.x, (int) position.y);
					}
				}
			});
			super.onSizeChanged(w, h, oldw, oldh);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// While dragging, shades full-width strips along the top and bottom, then side strips
			// between them, each one band deep.
			if (bShowShadow) {
				mBoundaryShadowRect.set(0, 0, canvas.getWidth(), mIconDroppableHeight);
				canvas.drawRect(mBoundaryShadowRect, mPaint);
				mBoundaryShadowRect.set(0, canvas.getHeight() - mIconDroppableHeight, canvas.getWidth(),
						canvas.getHeight());
				canvas.drawRect(mBoundaryShadowRect, mPaint);
				mBoundaryShadowRect.set(0, mIconDroppableHeight, mIconDroppableWidth, canvas.getHeight()
						- mIconDroppableHeight);
				canvas.drawRect(mBoundaryShadowRect, mPaint);
				mBoundaryShadowRect.set(canvas.getWidth() - mIconDroppableWidth, mIconDroppableHeight,
						canvas.getWidth(), canvas.getHeight() - mIconDroppableHeight);
				canvas.drawRect(mBoundaryShadowRect, mPaint);
			}
			super.onDraw(canvas);
		}
	}

	/**
	 * Drag shadow drawn from the larger icon bitmap instead of a snapshot of the view.
	 */
	class DraggableShadowBuilder extends View.DragShadowBuilder {
		private Bitmap mBitmap;
		private Rect mShadowRect;
		private Rect mBitmapRect;
		private PointF mBitmapTouchPoint;

		public DraggableShadowBuilder(View view) {
			super(view);
			mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.control_panel_icon_large);
			mBitmapRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		}

		public void setTouchPoint(PointF pt) {
			mBitmapTouchPoint = pt;
		}

		@Override
		public void onProvideShadowMetrics(Point shadowSize, Point shadowTouchPoint) {
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			shadowSize.set(width, height);
			if (mBitmapTouchPoint != null) {
				int x = (int) (mBitmapTouchPoint.x / getView().getWidth() * width);
				int y = (int) (mBitmapTouchPoint.y / getView().getHeight() * height);
				shadowTouchPoint.set(x, y);
			} else {
				shadowTouchPoint.set(width / 2, height / 2);
			}
			mShadowRect = new Rect(0, 0, width, height);
		}

		@Override
		public void onDrawShadow(Canvas canvas) {
			canvas.drawBitmap(mBitmap, mBitmapRect, mShadowRect, null);
		}
	}
		
}
