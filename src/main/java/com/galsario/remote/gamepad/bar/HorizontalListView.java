package com.galsario.remote.gamepad.bar;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Scroller;

import java.util.HashMap;

/**
 * Horizontal strip of adapter views laid out left to right in adapter order. It supports fling and
 * drag scrolling, tap to select, and long press to drag an item to a new position. Child views are
 * keyed by the adapter's stable item ids.
 */
public class HorizontalListView extends AdapterView<EditableAdapter> {
	@SuppressWarnings("unused")
	private static final String TAG = "Gamepad";
    private static final boolean DEBUG = false;

	/**
	 * mFlinger carries fling momentum and mScrollAnimator animates toward a target. mScrollRunnable
	 * steps both, and while the animator runs it takes priority.
	 */
	private final Scroller mFlinger = new Scroller(getContext());
	private final SimpleAnimator mScrollAnimator = new SimpleAnimator();

    private EditableAdapter mAdapter;

	/**
	 * Maps each stable item id to its child view so getView can reuse it across data changes.
	 * mBackupViewMap is scratch space for onDataChanged and is empty between calls.
	 */
	private HashMap<Long, View> mViewMap = new HashMap<Long, View>();
	private HashMap<Long, View> mBackupViewMap = new HashMap<Long, View>();

    /** --- view layout and geometry --- */
	private int mHeaderSpacing;
	private int mFooterSpacing;
    /**
     * Holds the children's widths plus end spacing. The maximum scrollX is mContentWidth -
     * getWidth().
     */
    private int mContentWidth;      // scroll range
	/**
	 * Set after children are added, removed, reordered or hidden; onLayout then repositions them.
	 */
	private boolean mChildChanged = false;

    /** --- gesture handling --- */
    private final GestureDetector mGestureDetector;
    private final GestureDetector.OnGestureListener mListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a leftward fling must increase scrollX. The end position
            // is bounded to [0, mContentWidth - getWidth()].
            mFlinger.fling(getScrollX(), 0, -(int)velocityX, 0, 0, mContentWidth - getWidth(), 0, 0);
            postScroll();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            itemDragStart((int)e.getX());
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (!mNoSelect) {
                // The tap X is converted to content coordinates. A tap past the last item selects
                // the last item.
                View v = findItemUnderOrNearestBefore((int)e.getX() + getScrollX());
                setSelectedView(v);
                scrollToSelectedItem();
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Nothing scrolls when the content fits in the view. Otherwise the target is clamped
            // to [0, max_scroll]: content 1000, width 400, scrollX 580, distanceX 50 gives 630,
            // clamped to 600.
            int max_scroll = mContentWidth - getWidth();
            if (max_scroll > 0) {
                int to = getScrollX() + (int)distanceX;
                if (to < 0) {
                    to = 0;
                } else if (to > max_scroll) {
                    to = max_scroll;
                }

                scrollTo(to, 0);
            }
            return true;
        }

        // set when a touch only stopped a running fling, so the tap does not select
        private boolean mNoSelect;

        @Override
        public boolean onDown(MotionEvent e) {
            // Any new touch cancels a pending scroll to the selection.
            mScrollToSelection = false;

            // A touch during a fling pins its end to the current position and stops it. The tap
            // that follows then does not change the selection.
            if (! mFlinger.isFinished()) {
                mFlinger.setFinalX(getScrollX());
                mFlinger.forceFinished(true);
                mNoSelect = true;
            } else {
                mNoSelect = false;
            }
            return true;
        }
    };

    private final DataSetObserver mObserver = new DataSetObserver() {
        int mLastCount;

        @Override
        public void onChanged() {
            final int count = mAdapter.getCount();
            // Only growth starts an animated scroll; shrinking just records the new count.
            if (mLastCount < count) {
                mLastCount = count;

                // animate to the latest view
                mScrollAnimator.setTargetValue(0, 0);
                postScroll();
            } else if (mLastCount > count) {
                mLastCount = count;
            }

            onDataChanged();
        };
    };

    /**
     * Advances one frame per post and reposts itself until neither animation has work left. While
     * the animator runs, the fling is kept finished so the two never compete.
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScrollAnimator.updateValue()) {
                scrollTo(mScrollAnimator.getCurrValue(), 0);
                mFlinger.forceFinished(true);
            } else if (mFlinger.computeScrollOffset()) {
                scrollTo(mFlinger.getCurrX(), 0);
            } else {
                // stop the animation
                return;
            }

            postScroll();
        }
    };

    private final Runnable mDragEndRunnable = new Runnable() {
        @Override
        public void run() {
            itemDragEnd();
        }
    };

    // --------------- drag and drop ---------------
    private View mDragTarget;
    private int mDragPosition; // in content coordinate

    // ------------- selection ---------------
    private View mSelectedView;
    private boolean mScrollToSelection;
    private int mIndicatorPos = 0; // in content coordinate

    // -------------- auxiliary state feedback -------
    private OnAuxiliaryStateChangeListener mOnAuxiliaryStateListener;

    // -------------- configuration --------------
    private Options mOptions;

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mGestureDetector = new GestureDetector(getContext(), mListener);
        // Long press starts an item drag, so it must stay enabled.
        mGestureDetector.setIsLongpressEnabled(true);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // 16dp converted to pixels; on a density 2.0 screen this is 32px.
        mHeaderSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
        mFooterSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);

        // ViewGroups skip their own draw pass by default. Clearing the flag lets this view draw,
        // including its fading edges.
        setWillNotDraw(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event goes to the detector. Returning true keeps the rest of the gesture coming
        // here.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    // ---------------------------------------- //
    //            Adapter management            //
    // ---------------------------------------- //

    @Override
    public EditableAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(EditableAdapter adapter) {
        // The old adapter's views are dropped so the id map never mixes views from two adapters.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            removeAllViewsInLayout();
            mViewMap.clear();
        }

        mAdapter = adapter;

        if (mAdapter != null) {
            // Views are matched to items by id across changes, so unstable ids would attach views
            // to the wrong items.
            if (!mAdapter.hasStableIds()) {
                // require the id to be stable
                throw new IllegalArgumentException("requires stable list item id");
            }

            mAdapter.registerDataSetObserver(mObserver);
            onDataChanged();
        }
    }

    /**
     * Called on internal when the underline data has changed
     */
    protected void onDataChanged() {
        // The swap below leaves the backup map empty, so it is empty again on the next entry.
        assert(mBackupViewMap.isEmpty());

        int i;
        final int len = mAdapter.getCount();
        for (i=0; i<len; i++) {
            Long id = mAdapter.getItemId(i);
            // The view previously shown for this id is passed as convertView; it is null for new
            // ids.
            View child = mAdapter.getView(i, mViewMap.get(id), this);

            // New views are inserted at i. A view already present at another index is removed and
            // reinserted, so child order always matches adapter order.
            if (child.getParent() != this) {
                addItemChildAt(child, i);
            } else if (indexOfChild(child) != i){
                removeViewInLayout(child);
                addItemChildAt(child, i);
            }

            mBackupViewMap.put(id, child);
            // Moving each id out of mViewMap leaves only ids that are no longer in the adapter.
            mViewMap.remove(id);
        }

        // remove the left over views
        for (View view: mViewMap.values()) {
            removeViewInLayout(view);
        }
        mViewMap.clear();

        // swap the mViewMap and mBackupViewMap for the next time
        HashMap<Long, View> tmp = mViewMap;
        // mViewMap now holds exactly the current items, and the emptied old map becomes the next
        // call's scratch map.
        mViewMap = mBackupViewMap;
        mBackupViewMap = tmp;

        // Mark dirty
        mChildChanged = true;
        requestLayout();
    }

    // ---------------------------------------- //
    //          Geometry / Scroll Support       //
    // ---------------------------------------- //

    private void animatedScrollTo(int pos, float speed) {
        mScrollAnimator.setTargetValue(pos, speed);
        postScroll();
    }

    private void abortScrollAnimation() {
        // The animator target is set to the current position so it stops where it is, and the
        // fling is dropped.
        mScrollAnimator.setTargetValue(getScrollX(), 0);
        mFlinger.forceFinished(true);
    }

    /**
     * Scrolls the least distance that brings the selected item fully into view. With width 400,
     * scrollX 0 and the item at 380..460, it scrolls to 60.
     */
    public void scrollToSelectedItem() {
        // Make sure we are at the same position as the content desires, then scroll to the
        // selected item
        abortScrollAnimation();

        View selected = getSelectedView();

        if (selected != null) {
            int info_left = selected.getLeft();
            int info_right = selected.getRight();
            if (info_left < getScrollX()) {
                animatedScrollTo(info_left, getOptions().mSelectedItemChangeScrollSpeed);
            } else if (info_right > getScrollX()+getWidth()) {
                animatedScrollTo(info_right - getWidth(), getOptions().mSelectedItemChangeScrollSpeed);
            }
            // Makes the next onLayout repeat the scroll once the item's final position is known;
            // onLayout then clears the flag.
            mScrollToSelection = true;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Children are repositioned only after data or visibility changes, not on every layout
        // pass.
        if (mChildChanged) {
            mChildChanged = false;
            layoutChildren();
        }

        // The view's own bounds changed, so the scroll-availability flags are sent again.
        if (changed) {
            notifyAuxiliaryState();
        }

        invalidate();

        if(mScrollToSelection){
            scrollToSelectedItem();
            mScrollToSelection = false;
        }
    }

    /**
     * Clamps scrollX to [0, max_scroll] after the content width changes. When the content fits
     * (max_scroll <= 0), only a negative scroll is corrected.
     */
    private void validateScroll() {
        int scroll_x = getScrollX();
        if (scroll_x < 0) {
            scrollTo(0, 0);
        } else {
            final int max_scroll = (mContentWidth - getWidth());

            if ((max_scroll < scroll_x) && (max_scroll > 0)) {
                scrollTo(max_scroll, 0);
            }
        }
    }

    /**
     * Places visible children left to right in child order and centres each one vertically. GONE
     * children, such as the dragged item, take no space. With 32px end spacing, no margins and two
     * children 100px wide, the lefts are 32 and 132 and the content width is 264.
     */
    private void layoutChildren() {
        int i;
        final int len = getChildCount();
        int current_child_offset = mHeaderSpacing;

        for (i=0; i<len; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams)child.getLayoutParams();
            // A positive layout width is used as is. MATCH_PARENT and WRAP_CONTENT are negative,
            // so they fall back to the measured width.
            final int width = (lp.width > 0) ? lp.width : child.getMeasuredWidth();
            final int height = child.getMeasuredHeight();
            final int top = (getHeight() - height)/2;

            final int left = current_child_offset + lp.leftMargin;
            final int right = left + width ;

            child.layout(left, top, right, top + height);
            current_child_offset = right + lp.rightMargin;
        }
        mContentWidth = current_child_offset + mFooterSpacing;

        // scroll to the correct position if needed
        validateScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int i;
        int maxHeight = 0;
        final int len = getChildCount();
        for (i=0; i<len; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }

            // The height is the tallest visible child unless the spec is EXACTLY; the result is
            // passed to super as an exact height.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            final int child_height = child.getMeasuredHeight();
            if (child_height > maxHeight) {
                maxHeight = child_height;
            }
        }

        setMinimumHeight(maxHeight);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        final int measured = resolveSizeAndState(maxHeight, heightMeasureSpec, 0);
        int resolved_height = MeasureSpec.getSize(heightMeasureSpec);

        switch (heightSpecMode) {
            case MeasureSpec.EXACTLY:
                break;

            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
            default:
                // resolveSizeAndState can set the too-small state bit, so it is masked off to
                // leave only the pixel size.
                resolved_height = measured & MEASURED_SIZE_MASK;
                break;
        }

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(resolved_height, MeasureSpec.EXACTLY));
    }

    // ---------------------------------------- //
    //               Drag and Drop              //
    // ---------------------------------------- //

	public static class Options {
		/**
		 * mScrollAreaWidth is the width in pixels of each edge zone that auto-scrolls during a
		 * drag. mScrollSpeedParam scales the zone speed, and mSelectedItemChangeScrollSpeed is the
		 * speed used by scrollToSelectedItem.
		 */
		public int mScrollAreaWidth = 100;
		public float mScrollSpeedParam = 5;
        public float mSelectedItemChangeScrollSpeed = 100;
	}

    /**
     * This single instance is shared by every view without its own options, so changing its public
     * fields affects all of them.
     */
    public static final Options DEFAULT_OPTIONS = new Options();

    public Options getOptions() {
        return (mOptions == null) ? DEFAULT_OPTIONS : mOptions;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        boolean handled = true;
        mScrollToSelection = false;

        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
                // only accept drags started by this view
                if (mDragTarget != event.getLocalState()) {
                    // Returning false here means this view receives no further events for that
                    // drag.
                    handled = false;
                }
                break;

            case DragEvent.ACTION_DRAG_LOCATION: {
                final int drag_x = (int)event.getX();
                // Converted to content coordinates so the drop point stays valid while
                // auto-scrolling.
                mDragPosition = getScrollX() + drag_x;
                updateAutoScroll(drag_x);
                updateIndicatorPos();
                break;
            }

            case DragEvent.ACTION_DRAG_ENDED:
                // Restoring and moving the item happens on a later pass of the message loop, after
                // this event returns.
                post(mDragEndRunnable);
                break;

            default:
                handled = false;
        }

        return handled;
    }

    /**
     * Does nothing when the strip is empty. The item becomes the drag's local state, which
     * ACTION_DRAG_STARTED checks. It is set GONE so layout closes its gap, and scrollX shifts by
     * half its width.
     */
    private void itemDragStart(int x) {
        mDragTarget = findItemUnderOrNearestBefore(getScrollX() + x);
        if (mDragTarget == null) {
            return;
        }
        startDrag(null, new View.DragShadowBuilder(mDragTarget), mDragTarget, 0);

        // center the target view
        scrollTo(getScrollX() - mDragTarget.getWidth()/2, 0);

        mDragTarget.setVisibility(View.GONE);

        mChildChanged = true;
        requestLayout();

        updateIndicatorPos();
        notifyAuxiliaryState();
    }

    private void itemDragEnd() {
        abortScrollAnimation();

        mDragTarget.setVisibility(View.VISIBLE);
        // Undoes the half-width shift from itemDragStart.
        scrollTo(getScrollX() + mDragTarget.getWidth()/2, 0);
        // Must run before mDragTarget is cleared, because the lookup inside skips the dragged
        // item.
        moveChildTo(mDragTarget, mDragPosition);
        mDragTarget = null;

        mChildChanged = true;
        requestLayout();

        notifyAuxiliaryState();
    }

    /**
     * Near either edge the speed grows as the finger nears the edge. With a 100px zone and
     * drag_x 25, speed is -0.75 × 5 = -3.75.
     */
    private void updateAutoScroll(int drag_x) {
        final int width = getWidth();

        // No auto-scroll when the content is narrower than the view.
        if (mContentWidth >= width) {
            final Options opt = getOptions();
            int to_x;
            float speed;
            if (drag_x < opt.mScrollAreaWidth) {
                to_x = 0;
                // scroll to left
                speed = -(float)(opt.mScrollAreaWidth - drag_x) / opt.mScrollAreaWidth;
            } else if (drag_x > width - opt.mScrollAreaWidth) {
                // scroll to right
                to_x = mContentWidth - width;
                speed = Math.min((float)(opt.mScrollAreaWidth - (width - drag_x)) / opt.mScrollAreaWidth, (float)1);
            } else {
                // Outside both edge zones, any running auto-scroll stops at the current position.
                abortScrollAnimation();
                return;
            }

            animatedScrollTo(to_x, speed * opt.mScrollSpeedParam);
        }
    }

    private boolean addItemChildAt(View child, int index) {
        return addViewInLayout(child, index, child.getLayoutParams());
    }

    /**
     * @param x
     *     X position in content coordinate
     */
    private boolean moveChildTo(View child, int x) {
        int from = indexOfChild(child);
        View target = findItemUnderOrNearestBefore(x);
        int to = indexOfChild(target);

        int child_x = (target.getLeft() + target.getRight()) / 2;
        if (child_x < x) {
            to++;
        }

        if (to>from) {
            // target index is referenced before the element has been moved
            to--;
        }

        if (to != from) {
            mAdapter.moveView(child, from, to);
            return true;
        }

        return false;
    }

    /**
     * @return the select view or null if no view is selected
     */

    @Override
    public View getSelectedView() {
        return mSelectedView;
    }

    @Override
    public int getSelectedItemPosition() {
        // The child index equals the adapter position because onDataChanged keeps both in the same
        // order.
        return (mSelectedView != null) ? indexOfChild(mSelectedView) : INVALID_POSITION;
    }

    @Override
    public void setSelection(int position) {
        View view = null;
        Long id = null;

        // A negative position clears the selection. A non-negative one must map to an existing
        // view, or IllegalArgumentException is thrown.
        if (position >= 0) {
            id = mAdapter.getItemId(position);
            view = mViewMap.get(id);
            if (view == null) {
                throw new IllegalArgumentException("target view not found: index " + position);
            }
        }

        if (view != mSelectedView) {
            if (mSelectedView != null) {
                mSelectedView.setSelected(false);
            }

            mSelectedView = view;

            if (mSelectedView != null) {
                mSelectedView.setSelected(true);
            }
        }

        // The listener is notified on every call, even when the selection did not change.
        OnItemSelectedListener listener = getOnItemSelectedListener();
        if (listener != null) {
            // notify the external node
            if (mSelectedView != null) {
                listener.onItemSelected(this, view, position, id);
            } else {
                listener.onNothingSelected(this);
            }
        }
    }

    /**
     * Assume the view to be selected is found in the current activity (i.e. indexOfChild returns positive).
     * It is safe to call the method {@link HorizontalListView#setSelection(int)} with a non-negative
     * index. DO NOT use this private method to unselect a view since indexOfChild will return -1 of the
     * given view does not belong to the activity.
     *
     * @param view
     *     the target view
     */
    private void setSelectedView(View view) {
        setSelection(indexOfChild(view));
    }

    /**
     * Returns the first child, other than the drag target, whose right edge plus margin lies past
     * x. If x is past all of them it returns the last one. When the drag target is the only child
     * it returns the drag target, and it returns null only when there is no child. For children at
     * 0..100 and 100..200, x 150 and x 250 both return the second.
     */
    private View findItemUnderOrNearestBefore(int x) {
        int i;
        final int len = getChildCount();
        View nearest = null;
        for (i=0; i<len; i++) {
            View item = getChildAt(i);
            if (item == mDragTarget) {
                continue;
            }

            MarginLayoutParams lp = (MarginLayoutParams)item.getLayoutParams();
            if (item.getRight() + lp.rightMargin > x) {
                return item;
            }
            nearest = item;
        }

        return (nearest != null) ? nearest : mDragTarget;
    }

    /**
     * Puts the indicator in the gap before or after the nearest item, depending on which half of
     * that item holds the drag point. Requires a non-null target.
     */
    private void updateIndicatorPos() {
        View target = findItemUnderOrNearestBefore(mDragPosition);
        MarginLayoutParams lp = (MarginLayoutParams)target.getLayoutParams();
        mIndicatorPos = 0;

        int item_x = (target.getLeft() + target.getRight()) / 2;
        if (item_x > mDragPosition) {
            // right before target
            mIndicatorPos = target.getLeft() - lp.leftMargin;
        } else {
            // right after target
            mIndicatorPos = target.getRight() + lp.rightMargin;
        }

        notifyAuxiliaryState();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        notifyAuxiliaryState();
    }

    private void notifyAuxiliaryState() {
        if (mOnAuxiliaryStateListener != null) {
            int auxiliaryState = 0;
            // For example, scrollX 0, width 400 and content 600 set only FLAG_CAN_SCROLL_RIGHT.
            if (getScrollX() > 0) {
                auxiliaryState |= FLAG_CAN_SCROLL_LEFT;
            }

            if (getScrollX() + getWidth() < mContentWidth) {
                auxiliaryState |= FLAG_CAN_SCROLL_RIGHT;
            }

            if (mDragTarget != null) {
                auxiliaryState |= FLAG_DRAGGING;
            }

            mOnAuxiliaryStateListener.onAuxiliaryStateChange(auxiliaryState, mIndicatorPos);
        }
    }

    /**
     * Bit flags; several can be set at once.
     */
    public static final int FLAG_CAN_SCROLL_LEFT = 0x01;
    public static final int FLAG_CAN_SCROLL_RIGHT = 0x02;
    public static final int FLAG_DRAGGING = 0x04;

    public interface OnAuxiliaryStateChangeListener {
        /**
         * Called when the AUXILIARY state of a {@link HorizontalListView} is changed.
         * All values passed in PARAMETER is in current content coordinate (i.e., regardless the scroll position).
         * @param flags
         * 	Bitwise flags indicating the AUXILIARY state
         * @param indicatorPos
         * 	position of the drop indicator
         */
        void onAuxiliaryStateChange(int flags, int indicatorPos);
    }

    public void setOnAuxiliaryStateChangeListener(OnAuxiliaryStateChangeListener listener) {
        mOnAuxiliaryStateListener = listener;
        // A new listener gets the current state immediately.
        notifyAuxiliaryState();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Child params must be MarginLayoutParams, because layout and hit testing cast to them.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        // Both edges always fade at full strength, whatever the scroll position.
        return 1.0f;
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        return 1.0f;
    }

    private void postScroll() {
        HorizontalListView.this.post(mScrollRunnable);
    }
}
