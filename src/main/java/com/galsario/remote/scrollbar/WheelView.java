/*
 * Draws a scroll wheel as a column or row of repeated stripe glyphs and reports finger movement on
 * it as pixel deltas. Touches go to a GestureDetector. In NORMAL mode, drags call doScroll
 * directly, and flings drive a Scroller stepped by animationHandler messages. In ACCELERATE mode,
 * a Timer posts a fixed step to mHandler every 50 ms. doScroll shifts the drawn stripes by the
 * delta modulo one item spacing and hands the delta to the change listener. Orientation must be
 * set before setWidthAndHeight, which builds the items that onDraw lays out and onTouchEvent
 * requires.
 */
package com.galsario.remote.scrollbar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.galsario.remote.gamepad.profile.dao.ScrollbarInfo;
import com.galsario.remote.pad.thd.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Scroll wheel view.
 */
public class WheelView extends View {
	
    /**
     * Only ACCELERATE changes behaviour in onDown, onScroll and onTouchEvent; mMode starts as
     * NORMAL.
     */
    private enum Mode {
    	/**
    	 * Scrolls by the gesture distance
    	 */
    	NORMAL,

        /**
         * Scrolls repeatedly by an amount set by the drag distance
         */
    	ACCELERATE
    }
    
    /** Minimum delta for scrolling */
    private static final int MIN_DELTA_FOR_SCROLLING = 1;
    
    // Items layout
    private StaticLayout itemsLayout;
    
    // Text paints
    private TextPaint itemsPaint;
    
    // Shadows drawables
    private GradientDrawable topShadow;
    private GradientDrawable bottomShadow;
    /**
     * Gradient stops run from the wheel edge inward; the alpha byte falls from 0x80 to 0x00, so
     * each shadow fades toward the middle.
     */
    private static final int[] SHADOWS_COLORS = new int[] {0x8000b9ff,
            0x4000b9ff, 0x0000b9ff};
    
    // Scrolling
    private boolean isScrollingPerformed; 
    /**
     * Pixel shift applied to the stripes in drawItems; doScroll keeps it within one item spacing
     * of zero, and invalidateLayouts resets it.
     */
    private int scrollingOffset;
    
    // Scrolling animation
    private GestureDetector gestureDetector;
    private Scroller scroller;
    /**
     * Scroller position seen at the previous animation step; onFling resets it to 0 because every
     * fling starts at 0.
     */
    private int lastScroll;
    
    // Items
    private String items[];
    
    // visible items number
    private int visibleItems = 0;

    boolean isCyclic = true;
    
    private static final int OFFSET = 5;
    
    /**
     * Step applied per timer tick in ACCELERATE mode; onScroll writes it and the TimerTask reads
     * it on the Timer's own thread.
     */
    private int value;
    private TimerTask mTask;
    private Timer mTimer;
    private Mode mMode = Mode.NORMAL;
    
    
    /**
     * Constructor
     */
    public WheelView(Context context) {
        super(context);
        initData(context);
    }
    
    /**
     * Constructor
     */
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(context);
    }
    
    /**
     * Initializes class data
     * @param context the context
     */
    private void initData(Context context) {
    	mContext = context;
        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
    }
    
    private ScrollbarInfo.Orientation orientation = ScrollbarInfo.Orientation.VERTICAL;
	
	/**
	 * Orientation is read when resources, layouts and sizes are built, so it must be set before
	 * setWidthAndHeight and before the first draw; ScrollbarPanel keeps the VERTICAL default.
	 */
	public void setOrientation(ScrollbarInfo.Orientation orientation)
	{
		this.orientation = orientation;
	}
	
	private int getFontHeight (float fontSize) {
    	Paint paint = new Paint();
    	paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		// Ascent is negative in font metrics, so descent minus ascent is the full line height,
		// rounded up to a whole pixel.
		return (int) Math.ceil(fm.descent - fm.ascent); 
    }
    
    /**
     * Invalidates layouts
     */
    private void invalidateLayouts() {
        // Dropping the layout makes the next onDraw rebuild it from the current items and
        // itemsWidth; zeroing the offset snaps the stripes back to rest.
        itemsLayout = null;
        scrollingOffset = 0;
    }
   
    /**
     * Initializes resources
     */
    private void initResourcesIfNecessary() {
        // The paint is created only once, so a text_size set after the first draw does not reach
        // it.
        if (itemsPaint == null) {
        itemsPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            itemsPaint.setTextSize(text_size);
        }
        
        if (topShadow == null) 
        {
        	if(orientation == ScrollbarInfo.Orientation.VERTICAL)
        		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
        	else if(orientation == ScrollbarInfo.Orientation.HORIZONTAL)
        		topShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, SHADOWS_COLORS);
        	topShadow.setCornerRadius(15);
        }
        
        if (bottomShadow == null) 
        {
        	if(orientation == ScrollbarInfo.Orientation.VERTICAL)
        		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
        	else if(orientation == ScrollbarInfo.Orientation.HORIZONTAL)
        		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, SHADOWS_COLORS);
        	bottomShadow.setCornerRadius(15);
        }
        setBackgroundResource(R.drawable.wheel_bg);
    }
    
    /**
     * Builds the text of the visible items
     * 
     * @return the items text
     */
    private String buildText() {
        StringBuilder itemsText = new StringBuilder();

        // Items are joined with no separator, so StaticLayout's line breaking at the given width
        // decides how the glyphs are arranged.
        for (int i = 0; i < visibleItems; i++) {
        	itemsText.append(items[i]);
        }
        return itemsText.toString();
    }
    
    /**
     * Gets item space
     * @return the item space
     */
    private int getItemSpace() {
        // Spacing is the layout's extent along the scroll axis divided by the item count, e.g. a
        // 130 px tall layout with 13 items gives 10 px.
        if(orientation == ScrollbarInfo.Orientation.VERTICAL)
        	 return itemsLayout.getHeight() / visibleItems;
        else if(orientation == ScrollbarInfo.Orientation.HORIZONTAL)
        	return itemsLayout.getWidth() / visibleItems;
        else
        	return 0;
    }
    
    private int itemsWidth = 0;
    
    /**
     * Creates item layouts if necessary
     * @param widthItems
     *            width of items
     */
    private void createLayouts(int widthItems) {
        // The layout is rebuilt when missing or when the cached one is wider than requested; a
        // narrower cached layout is kept.
        if (itemsLayout == null || itemsLayout.getWidth() > widthItems) {
            itemsLayout = new StaticLayout(buildText(), itemsPaint, widthItems, Layout.Alignment.ALIGN_NORMAL, 0.38F, 0F, false);
        }
    }
    
    private float text_size = 15f;
    private Context mContext;
    
    private float getPixByDP(int dp){
    	float scale = mContext.getResources().getDisplayMetrics().density;
    	return dp * scale;
    }
    
    /**
     * width and height are in dp. Vertical uses 14 dp text and a layout width of width minus 14
     * dp, and counts how many lines at the 0.38 spacing from createLayouts fit in the height minus
     * 16 dp. For example, at density 2 with height 100, if the font height were 33 px,
     * 168/(33*0.38) gives 13 items. Horizontal uses 10 dp text but measures the font at 14 dp.
     */
    public void setWidthAndHeight(int width, int height) {
    	if(orientation == ScrollbarInfo.Orientation.VERTICAL){
    		text_size = getPixByDP(14);
    		itemsWidth = Math.round(getPixByDP(width - 14));
    		int text_height = getFontHeight(text_size);
    		visibleItems = (int) ((getPixByDP(height-16))/(text_height * 0.38F));
    	}else if(orientation == ScrollbarInfo.Orientation.HORIZONTAL){
    		text_size = getPixByDP(10);
    		itemsWidth = Math.round(getPixByDP(width - 16));
    		int text_height = getFontHeight(getPixByDP(14));
    		visibleItems = (int) (itemsWidth / (text_height * 0.38F));
    	}
    	
    	// Every slot holds the same glyph, so the items only form stripes that show motion;
    	// onTouchEvent ignores gestures until this array exists.
    	items = new String[visibleItems];
	    
		for(int i=0; i<visibleItems; i++){
			if(orientation == ScrollbarInfo.Orientation.VERTICAL)
				items[i] = "一";
			else if(orientation == ScrollbarInfo.Orientation.HORIZONTAL)
				items[i] = "│";
		}
	    invalidateLayouts();
	    invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        // Draw items
        if(itemsLayout == null)
        {
            // Runs on the first draw and after each invalidateLayouts, which also guarantees the
            // shadow drawables used below exist.
            initResourcesIfNecessary();
            createLayouts(itemsWidth);
        }
    
        // onDown sets isTouch and a finger up clears it. An idle wheel draws faint stripes with no
        // shadows over the translucent background, and a touched one draws at full strength.
        if (!isTouch) 
        {
        	mItemsTextColor = 0x50000000;
        	topShadow.setAlpha(0);
        	bottomShadow.setAlpha(0);
        	setBackgroundResource(R.drawable.wheel_bg_translucence);
    	} 
        else 
        {
        	mItemsTextColor = 0x99000000;
        	topShadow.setAlpha(255);
        	bottomShadow.setAlpha(255);
        	setBackgroundResource(R.drawable.wheel_bg);
	    }
        
        // Stripes are skipped until setWidthAndHeight gives a positive width; the shadows are
        // still drawn.
        if (itemsWidth > 0) 
        {
            canvas.save();
            
            if(orientation == ScrollbarInfo.Orientation.VERTICAL)
            	canvas.translate(getPixByDP(8), getPixByDP(6));
            else if(orientation == ScrollbarInfo.Orientation.HORIZONTAL)
            	canvas.translate(getPixByDP(11), getPixByDP(9));
            
            drawItems(canvas);
            
            canvas.restore();
        }
        
        // Draw shadows
        drawShadows(canvas);
    }
    
    /**
     * Draws shadows on top and bottom of control
     * @param canvas the canvas for drawing
     */
    private void drawShadows(Canvas canvas) 
    {
    	if(orientation == ScrollbarInfo.Orientation.VERTICAL)
    	{
	    	int x = Math.round(getPixByDP(7));
	    	int y = Math.round(getPixByDP(6));
	    	
	    	// The top shadow spans from the inset to one third of the height and the bottom one
	    	// from two thirds to the inset, leaving the middle third unshaded; with integer
	    	// division, height 200 gives 66 and 132.
	    	topShadow.setBounds(x, y, getWidth() - x, getHeight() / 3);
	        bottomShadow.setBounds(x, getHeight() / 3 * 2, getWidth() - x, getHeight() - y);
    	}
    	else if(orientation == ScrollbarInfo.Orientation.HORIZONTAL)
    	{
    		int x = Math.round(getPixByDP(6));
    		int y = Math.round(getPixByDP(7));
        	
        	topShadow.setBounds(x, y, getWidth() / 3, getHeight() - y);
            bottomShadow.setBounds(getWidth() / 3 * 2, y, getWidth() - x, getHeight() - y);
    	}
        
        topShadow.draw(canvas);
        bottomShadow.draw(canvas);
    }
    
    private int mItemsTextColor = 0x99000000;
   
    /**
     * Draws items
     * 
     * @param canvas
     *            the canvas for drawing
     */
    private void drawItems(Canvas canvas) {
        canvas.save();
        if(orientation == ScrollbarInfo.Orientation.VERTICAL)
        	canvas.translate(0, scrollingOffset);
        else if(orientation == ScrollbarInfo.Orientation.HORIZONTAL)
        	canvas.translate(scrollingOffset, 0);
        
        itemsPaint.setColor(mItemsTextColor);
        itemsPaint.drawableState = getDrawableState();
        itemsLayout.draw(canvas);
        canvas.restore();
    }
    
    private boolean isTouch = false;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) 
    {
        // Gestures are handled only after setWidthAndHeight has created the items. Returning
        // true keeps the move and up events coming.
        if (items != null)
            if (!gestureDetector.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL))
            {
                isTouch = false;
                // Without a fling nothing else ends the scroll; a fling ends it when its animation stops.
                if (scroller.isFinished())
                    finishScrolling();
                
                invalidate();
                              
                // Stops the repeating step; without this the TimerTask would keep posting scroll
                // steps after the finger lifts.
                if(mMode == Mode.ACCELERATE)
                {
	                if(mTask != null)
	                {
	        			mTask.cancel();
	        			mTask = null;
	        		}
	        		if(mTimer != null)
	        		{
	        			mTimer.cancel();
	        			mTimer = null;
	        		}
                }
            }
        
        return true;
    }
    
    private void doScroll(int delta) 
    {
        scrollingOffset += delta;
        // Removes whole item spacings so the offset stays strictly between minus and plus one
        // spacing, with Java division truncating toward zero. With spacing 10, 7 plus 8 gives 15,
        // count 1, offset 5; -3 plus -9 gives -12, count -1, offset -2.
        int count = scrollingOffset / getItemSpace();
        scrollingOffset -= getItemSpace() * count;
        
        // The listener gets the raw delta rather than the wrapped offset, so no scroll amount is
        // lost to the wrap.
        notifyChangingListeners(delta);
        
        invalidate();
        
        int extremeValue = 0;
        if(orientation == ScrollbarInfo.Orientation.VERTICAL)
        	extremeValue = getHeight() - Math.round(getPixByDP(6))*2;
        else if(orientation == ScrollbarInfo.Orientation.HORIZONTAL)
        	extremeValue = getWidth() - Math.round(getPixByDP(6))*2;
        
        if(scrollingOffset > extremeValue)
        	scrollingOffset = scrollingOffset % extremeValue + extremeValue;
        
    }

    /*
     * Responds to gestures on the wheel.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener()
    {
    	@Override
    	public boolean onDown(MotionEvent e)
    	{
    		isTouch = true;
    		invalidate();
    		
    		// A new Timer is created per press; onScroll schedules on it and finger up cancels it.
    		if(mMode == Mode.ACCELERATE)
    			mTimer = new Timer();
    		
    		// A press during a fling stops it and drops queued animation steps, so the wheel halts
    		// under the finger.
    		if (isScrollingPerformed) 
            {
                scroller.forceFinished(true);
                clearMessages();
                return true;
            }
    		else
    			return false;
    	}
        
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
		    // Only the first scroll event of a gesture notifies the scrolling listener; later
		    // calls find the flag already set.
		    startScrolling();
		    
		    if(mMode == Mode.NORMAL){
			    // GestureDetector's distance is previous minus current position, so it is negated:
			    // dragging down 5 px gives distanceY -5 and doScroll(5).
			    if(orientation == ScrollbarInfo.Orientation.VERTICAL)
			    	doScroll((int)-distanceY);
			    else if(orientation == ScrollbarInfo.Orientation.HORIZONTAL)
			    	doScroll((int)-distanceX);
		    }else if(mMode == Mode.ACCELERATE) {
		    	int dValue = 0;
		    	if(orientation == ScrollbarInfo.Orientation.VERTICAL){
					dValue = (int) (e2.getY() - e1.getY());
				}else if(orientation == ScrollbarInfo.Orientation.HORIZONTAL){
					dValue = (int) (e2.getX() - e1.getX());
				}
		    	
		    	// Distance from the press point, not from the last event, sets the step at 30 px
		    	// of drag per unit, rounded. For example, 95 px gives 3, applied every 50 ms, i.e.
		    	// 60 px per second.
		    	value = Math.round(dValue / 30.0F);
		    	
	        	// The task is scheduled once per press; later scroll events only change value,
	        	// which the running task reads on each tick.
	        	if(mTask == null){
		        	mTask = new TimerTask() {
						@Override
						public void run() {
							// The TimerTask runs on the Timer's thread, so the step is handed to
							// mHandler rather than applied here.
							Message msg = new Message();
							msg.arg1 = value;
							mHandler.sendMessage(msg);
						}
					};
					
					mTimer.scheduleAtFixedRate(mTask, 0, 50);
	        	}
	        }
		    return false;
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
        {
            lastScroll = 0;
            
            // Scroller y starts at 0, and the finger velocity is halved and negated;
            // animationHandler negates again when taking deltas. A downward fling therefore yields
            // positive doScroll deltas, like a downward drag; e.g. velocityY 2000 flings at -1000.
            if(orientation == ScrollbarInfo.Orientation.VERTICAL)
            	scroller.fling(0, 0, 0, (int) -velocityY / 2, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            else if(orientation == ScrollbarInfo.Orientation.HORIZONTAL)
            	scroller.fling(0, 0, 0, (int) -velocityX / 2, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            
            setNextMessage(MESSAGE_SCROLL);
            
            return false;
        }
    };
    
    // Messages
    private final int MESSAGE_SCROLL = 0;

    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() 
    {
		@Override
		public void handleMessage(Message msg)
		{
			// Applies one accelerate step on the thread whose Looper was current when the view was
			// constructed.
			doScroll(msg.arg1);
		}	
    };
    
    private Handler animationHandler = new Handler() 
    {
        public void handleMessage(Message msg) 
        {
            scroller.computeScrollOffset();
            int currY = scroller.getCurrY();
            // delta is previous minus current position, so movement toward smaller y yields
            // positive deltas; zero deltas are skipped.
            int delta = lastScroll - currY;
            lastScroll = currY;
            if (delta != 0) 
            {
                doScroll(delta);
            }
            
            // scrolling is not finished when it comes to final Y
            // so, finish it manually 
            if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) 
            {
                currY = scroller.getFinalY();
                scroller.forceFinished(true);
            }
            if (!scroller.isFinished()) {
                // Re-posts itself with no delay, stepping the fling once per message until the
                // Scroller finishes, then ends the scroll.
                animationHandler.sendEmptyMessage(msg.what);
            } else
            {
                finishScrolling();
            }
        }
    };
    
    /**
     * Clears messages from queue
     */
    private void clearMessages() 
    {
        animationHandler.removeMessages(MESSAGE_SCROLL);
    }
    
    /**
     * Sets next message to queue
     * @param message the message to set
     */
    private void setNextMessage(int message) 
    {
        clearMessages();
        animationHandler.sendEmptyMessage(message);
    }
    
    /**
     * Starts scrolling
     */
    private void startScrolling() 
    {
        if (!isScrollingPerformed) 
        {
            isScrollingPerformed = true;
            notifyScrollingListenersAboutStart();
        }
    }
    
    /**
     * Finishes scrolling
     */
    void finishScrolling() 
    {
		// The end is reported once per started scroll; invalidateLayouts then resets the offset
		// whether or not a scroll was active.
		if (isScrollingPerformed)
		{
		    notifyScrollingListenersAboutEnd();
		    isScrollingPerformed = false;
		}
		invalidateLayouts();
		invalidate();
    }
    
    /**
     * Sets the specified interpolator for scrolling
     * @param interpolator the interpolator 
     */
    public void setInterpolator(Interpolator interpolator) 
    {
        // Stops any fling on the old Scroller before replacing it; the constructor's Scroller is
        // discarded when ScrollbarPanel sets AnticipateOvershootInterpolator.
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
    }
    
    /**
     * Sets wheel changing listener
     * @param listener the listener 
     */
    public void setChangingListener(OnWheelChangedListener listener) 
    {
        this.mChangingListener = listener;
    }
    
    /**
     * Notifies changing listeners
     * @param value the scroll delta
     */
    protected void notifyChangingListeners(int value) 
    {
        // Receives every pixel delta from drags, flings and accelerate ticks; with no listener set
        // the deltas are dropped.
        if (mChangingListener != null) 
            mChangingListener.onChanged(this, value);
    }
        
    // Listeners
    private OnWheelChangedListener mChangingListener;
    
    private OnWheelScrollListener mScrollingListener;
    
    /**
     * Sets wheel scrolling listener
     * @param listener the listener 
     */
    public void setScrollingListener(OnWheelScrollListener listener) 
    {
        mScrollingListener = listener;
    }
    
    /**
     * Notifies listeners about starting scrolling
     */
    protected void notifyScrollingListenersAboutStart() 
    {
        if (mScrollingListener != null) 
            mScrollingListener.onScrollingStarted(this);
    }
    
    /**
     * Notifies listeners about ending scrolling
     */
    protected void notifyScrollingListenersAboutEnd() 
    {
        if (mScrollingListener != null) 
            mScrollingListener.onScrollingFinished(this);
    }

}
