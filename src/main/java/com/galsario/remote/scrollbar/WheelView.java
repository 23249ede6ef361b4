/*
 * Draws a strip of repeated tick glyphs that the user drags like a scroll wheel, and reports every
 * scroll step to the changing listeners as a raw pixel delta. Touch events go through a
 * GestureDetector. In NORMAL mode onScroll moves the strip directly, while in ACCELERATE mode a
 * Timer posts a fixed step every 50 ms through mHandler; onFling drives a Scroller whose positions
 * animationHandler turns into deltas. All these paths end in doScroll, which shifts
 * scrollingOffset, notifies listeners and redraws. setOrientation must come before
 * setWidthAndHeight, and touches do nothing until setWidthAndHeight has created the adapter.
 */
package com.galsario.remote.scrollbar;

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

import com.galsario.remote.pad.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Scroll wheel view.
 */
public class WheelView extends View {


	/** Item text color */
	private int ITEMS_TEXT_COLOR = 0x99000000;
	/** Item text size*/
	private float text_size=15;

	private enum Mode {
	  NORMAL, ACCELERATE,
	};
	private Mode mMode = Mode.NORMAL;

	/** 1 = vertical, 0 = horizontal */
	private int orientation = 1;

	/** Values adapter */
	private String[] adapter = null;
	/** Scroll step used in accelerate mode */
	private int value;
	/** Width of the items layout */
	private int itemsWidth = 0;
	/** Items count */
	private int  visibleItems=0;
	/** Indicate whether this wheel is cyclic*/
    boolean isCyclic = true;
	/** Paint */
	private TextPaint itemsPaint;
	
	/** Layout */
	private StaticLayout itemsLayout;
	
	/** Is wheel scrolling flag */
	private boolean isScrollingPerformed;	
	/** Scrolling offset */
	private int scrollingOffset;
	
	/** Wheel item shadow gradient */
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;
	/**
	 * True from a gesture's down until its unconsumed up; onDraw uses it to pick colours and
	 * background and to decide whether to draw the shadows.
	 */
	private boolean isTouch = false;
	
	/** Changing listeners */
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	/** Scrolling listeners */
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	
	/** Gesture detector */	
	private GestureDetector gestureDetector;
	/** Animated scroller */
	private Scroller scroller;
	
	/**
	 * Distance in pixels under which a fling is treated as arrived at its final position.
	 */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	
	// Shadows drawables
	private static final int[] SHADOWS_COLORS = new int[] { 0x8000B9FF, 0x4000B9FF, 0x0000B9FF };
	
	private static final int OFFSET = 5;
	private Context mContext;
	

	/**
	 * Created without a Looper argument, so it runs on the thread that built the view; ticks
	 * posted from the timer thread therefore scroll on that thread.
	 */
	private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg)
        {
            doScroll(msg.arg1);
        }
	};
	
	/**
	 * Created in onDown only in ACCELERATE mode and cancelled together with mTask on the gesture's
	 * unconsumed up.
	 */
	private Timer mTimer;
    private TimerTask mTask;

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
	
	/**
	 * Constructor
	 */
	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}
	
	/**
	 * initial all data.
	 * @param context
	 */
    private void initData(Context context) {
      mContext = context;
      
      gestureDetector = new GestureDetector(context, gestureListener);
      gestureDetector.setIsLongpressEnabled(false);
      
      scroller = new Scroller(context);

      // animationHandler must exist before any fling, since onFling posts to it.
      setupAnimationHandler();
    }

    /**
     * setWidthAndHeight and the lazily built shadows read this once, so later calls do not change
     * glyphs or shadows already created.
     */
    public void setOrientation(int orientation) {
      this.orientation = orientation;
    }

    /**
     * ceil of font height.
     * @param srcTextSize
     * @return
     */
    private int getFontHeight(float srcTextSize){
      Paint paint= new Paint();        //建立画笔
      paint.setTextSize(srcTextSize);       //字号
      Paint.FontMetrics fm=paint.getFontMetrics();
      // ascent is negative, so descent - ascent is the full line height, rounded up to whole
      // pixels.
      return (int) Math.ceil(fm.descent - fm.ascent);
    }

	/**
	 * Invalidates layouts (scrolling and items)
	 */
	private void invalidateLayouts() {
	    // Dropping the layout makes onDraw rebuild it on the next frame, and the offset returns to
	    // 0 so the strip starts from its rest position.
	    itemsLayout = null;
	    scrollingOffset = 0;
	}

	/**
	 * Initializes resources
	 */
	 private void initResourcesIfNecessary() {
	     if (itemsPaint == null) {
	       itemsPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	       itemsPaint.setTextSize(text_size);

	     }
	     if (topShadow == null) {
	       if (orientation == 1) {
	         topShadow= new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOWS_COLORS);
	       } else if (orientation == 0) {
	         topShadow= new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, SHADOWS_COLORS);
	       }
	     topShadow.setCornerRadius(15);
	     }
	     if (bottomShadow == null) {
	       if (orientation == 1) {
	         bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOWS_COLORS);
	       } else if (orientation == 0) {
	         bottomShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, SHADOWS_COLORS);
	       }
	     bottomShadow.setCornerRadius(15);
	     }
	     // onDraw sets the background again on every frame according to isTouch, so this value
	     // holds only until the next draw.
	     setBackgroundResource(R.drawable.wheel_bg);
	  }
	 
	/**
	 * Builds text depending on current value
	 */
	private String buildText() {
		// Glyphs are appended with no separator, so line breaks come from StaticLayout wrapping
		// the text at the layout width.
		StringBuilder itemsText = new StringBuilder();
		for (int i = 0; i < visibleItems; i++) {
		   itemsText.append(adapter[i]);
		}
		return itemsText.toString();
	}
	
	/**
	 * Returns size of wheel item
	 * @return the item size
	 */
	private int getItemSpace() {
	    // Divides the laid-out size by visibleItems. Before the first draw itemsLayout is null,
	    // and the NullPointerException path returns 1, so early scrolls are counted in single
	    // pixels.
	    try {
	      if (orientation == 1) {
	        return itemsLayout.getHeight() / visibleItems;
	      } else if (orientation == 0) {
	        return itemsLayout.getWidth() / visibleItems;
	      } else {
	        return 1;
	      }
	    } catch (NullPointerException e) {
	        return 1;
	    }
	}
	
	/**
	 * Creates item layouts if necessary
	 */
	private void createLayouts(int layoutWidth) {
	    // A layout no wider than layoutWidth is kept. The spacing multiplier 0.38F packs lines to
	    // 0.38 of the font height, the same factor setWidthAndHeight divides by.
	    if (itemsLayout == null ||  itemsLayout.getWidth() > layoutWidth) {
	        itemsLayout = new StaticLayout(buildText(), itemsPaint, layoutWidth, 
	                Layout.Alignment.ALIGN_NORMAL, 0.38F, 0, false);
	    } 
	}
	
	/**
	 * Returns an unrounded float; callers round or truncate it themselves.
	 */
	private float getPixByDP(int dp) {
	    float density = mContext.getResources().getDisplayMetrics().density;
	    return dp*density;
	}
	
    /**
     * set Wheel Width and Height
     */
    public void setWidthAndHeight(int wid_dp, int hei_dp) {
        // Sizes arrive in dp. Vertical at density 2 with 30x100 dp: itemsWidth = round(2 * 16) =
        // 32 px. If the 28 px text measured 33 px high, visibleItems = (int)(168 / 12.54) = 13.
        if (orientation == 1) {
            text_size = getPixByDP(14);
            itemsWidth = Math.round(getPixByDP(wid_dp-14));
            visibleItems = (int)(getPixByDP(hei_dp-16)/(getFontHeight(text_size)*0.38f));
        } else if (orientation == 0) {
            text_size = getPixByDP(10);
            itemsWidth = Math.round(getPixByDP(wid_dp-16));
            visibleItems = (int)(itemsWidth/(getFontHeight(getPixByDP(14))*0.38f));
        }

      // One glyph per visible item, a horizontal stroke for vertical wheels and a vertical bar for
      // horizontal ones; the layout is then dropped so the next draw rebuilds it from these
      // glyphs.
      adapter = new String[visibleItems];
      for (int i = 0; i < visibleItems; i++) {
          if (orientation == 1) {
            adapter[i] = "一";
          } else if (orientation == 0) {
            adapter[i] = "│";
          }
      }

      invalidateLayouts();
      invalidate();
    }
	
	@Override
	protected void onDraw(Canvas canvas) {
	    super.onDraw(canvas);

	    // Resources and layout are rebuilt only after invalidateLayouts, which setWidthAndHeight
	    // and every finishScrolling call.
	    if (itemsLayout == null) {
    		initResourcesIfNecessary();
    		createLayouts(itemsWidth);
	    }

	    // An idle wheel draws its glyphs at lower alpha over the translucent background; a touched
	    // wheel uses the stronger colour and the normal background.
	    if (!isTouch) {
	        ITEMS_TEXT_COLOR = 0x50000000;
	        setBackgroundResource(R.drawable.wheel_bg_translucence);
	    } else {
	        ITEMS_TEXT_COLOR = 0x99000000;
	        setBackgroundResource(R.drawable.wheel_bg);
	    }

    	// Nothing is drawn until setWidthAndHeight has given a positive width.
    	if (itemsWidth > 0) {
    		canvas.save();
    		// Skip padding space and hide a part of top and bottom items
    	      if (orientation == 1) {
    	        canvas.translate(getPixByDP(8), getPixByDP(6));
    	      } else if (orientation == 0) {
    	        canvas.translate(getPixByDP(11), getPixByDP(9));
    	      }

    	      drawItems(canvas);
    		canvas.restore();
    	}

    	// Draw shadows while touched
    	if (isTouch) {
    	    drawShadows(canvas);
    	}
	}
	
	/**
	 * Draws shadows on top and bottom of control
	 * @param canvas the canvas for drawing
	 */
	private void drawShadows(Canvas canvas) {
	    // Each gradient covers a third of the view along the scroll axis, inset by a few dp; with
	    // a 150 px height the bottom one starts at 150 / 3 * 2 = 100.
	    if(orientation == 1) {
    	    int pad = Math.round(getPixByDP(7));
    	    int off = Math.round(getPixByDP(6));
    	    // top fade-out
    	    topShadow.setBounds(pad, off, getWidth()-pad, getHeight()/3);
    		// bottom gradient
    	    bottomShadow.setBounds(pad, getHeight() / 3 * 2, getWidth()-pad, getHeight()-off);
	    } else if (orientation == 0) {
	        int hpad = Math.round(getPixByDP(6));
	        int vpad = Math.round(getPixByDP(7));
            // top fade-out
            topShadow.setBounds(hpad, vpad, getWidth()/3, getHeight()-vpad);
            // bottom gradient
            bottomShadow.setBounds(getWidth() / 3 * 2, vpad, getWidth()-hpad, getHeight()-vpad);
	    }
	    topShadow.draw(canvas);
	    bottomShadow.draw(canvas);
	}
	
	/**
	 * Draws items
	 * @param canvas the canvas for drawing
	 */
	private void drawItems(Canvas canvas) {
		canvas.save();

		if (orientation == 1) {
			// Shifting by the sub-item remainder kept in scrollingOffset is what makes the glyphs
			// appear to move.
			canvas.translate(0, scrollingOffset);
		} else if (orientation == 0) {
		  canvas.translate(scrollingOffset, 0);
		}
		
		itemsPaint.setColor(ITEMS_TEXT_COLOR);
		itemsPaint.drawableState = getDrawableState();
		itemsLayout.draw(canvas);
		
		canvas.restore();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			// Until setWidthAndHeight creates the adapter, events are swallowed without reaching
			// the gesture detector.
			return true;
		}
		// Only a lift the gesture detector did not consume ends the touch and stops any
		// acceleration timer; a lift with no fling running also ends the scroll.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP) {
		    isTouch = false;
			invalidate();
			if (scroller.isFinished())
				finishScrolling();
			if (mMode == Mode.ACCELERATE) {
			  if (mTask != null) {
			    mTask.cancel();
			    mTask = null;
			  }

			  if (mTimer != null) {
			    mTimer.cancel();
			    mTimer = null;
			  }
			}
		} 
		// Returning true for every event keeps the rest of the gesture coming to this view.
		return true;
	}
	
	/**
	 * Scrolls the wheel
	 * @param delta the scrolling value
	 */
	private void doScroll(int delta) {
		// Only the remainder below one item space is kept. With space 10, offset 3 and delta 25,
		// the sum 28 gives count 2 and offset 8. A delta of -25 gives -22, count -2 and offset -2,
		// since Java division truncates toward zero.
		scrollingOffset += delta;
		
		int count = scrollingOffset / getItemSpace();
		
		scrollingOffset -= getItemSpace() * count;

		// Listeners get the raw delta, not the reduced offset, so the full drag distance reaches
		// them.
		notifyChangingListeners( delta);
		invalidate();

		// Keep the offset within the visible range
		int extreValue = 0;
		if (orientation == 1) {
		  extreValue = getHeight() - (Math.round(getPixByDP(6)) * 2);
		} else if (orientation == 0) {
		  extreValue = getWidth() - (Math.round(getPixByDP(6)) * 2);
		}
		if (scrollingOffset > extreValue) {
		  // Folds a larger offset into the range just above extreValue: with extreValue 100, an
		  // offset of 250 becomes 50 + 100 = 150.
		  scrollingOffset = scrollingOffset % extreValue + extreValue;
		}
	}
	
	/**
	 * Set next message to queue. Clears queue before.
	 * @param message the message to set
	 */
	private void setNextMessage(int message) {
	    // Removing queued scroll messages first keeps a single animation loop running.
	    clearMessages();
	    animationHandler.sendEmptyMessage(message);
	}
	
	/**
	 * Clears messages from queue
	 */
	private void clearMessages() {
	  animationHandler.removeMessages(MESSAGE_SCROLL);
	}
	
	// animation handler
	private static final int MESSAGE_SCROLL = 0;
	private Handler animationHandler;
	private int lastScroll;
	
	/**
	 * Gesture listener
	 */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		// A down during a running scroll stops the scroller and drops queued frames; returning
		// true then reports the down as used.
		public boolean onDown(MotionEvent e) {
		    isTouch = true;
		    invalidate();
	        if (mMode == Mode.ACCELERATE) {
	          // mTimer is created only here, so in ACCELERATE mode onScroll relies on a down
	          // having come first.
	          mTimer = new Timer();
	        }
		    if (isScrollingPerformed) {
                scroller.forceFinished(true);
                clearMessages();
                return true;
            }
            return false;
        }
        
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Notifies start listeners only on the first scroll callback of a gesture.
            startScrolling();
            if (mMode == Mode.NORMAL) {
                if (orientation == 1) {
                  // distanceY is the previous position minus the new one, so negating it makes a
                  // downward drag scroll by a positive delta.
                  doScroll((int)-distanceY);
                } else if (orientation == 0) {
                  doScroll((int)-distanceX);
                }
            } else if (mMode == Mode.ACCELERATE) {
              int dValue = 0;
              if (orientation == 1) {
                // Measured from the gesture's down point rather than the last move, so the step
                // grows the farther the finger is from where it started.
                dValue = (int)(e2.getY() - e1.getY());
              } else if (orientation == 0) {
                dValue = (int)(e2.getX() - e1.getX());
              }

              // A 95 px drag gives round(3.17) = 3 px per tick, and drags shorter than 15 px give
              // 0.
              value = Math.round(dValue/30f);

              if (mTask == null) {
                // The task reads value on every run, so later onScroll calls change the step of
                // the task already scheduled; only one task is scheduled while mTask is set.
                mTask = new TimerTask() {
                    @Override
                    public void run() {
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
        
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The scroller starts at 0, so lastScroll is reset to match. Velocity is halved and
            // negated so that, after animationHandler computes lastScroll - currY, a downward
            // fling scrolls the same way as a downward drag.
            lastScroll = 0;
            if (orientation == 1) {
              scroller.fling(0, 0, 0, (int) -velocityY / 2, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            } else if (orientation == 0) {
              // Horizontal flings also run on the scroller's Y axis, because animationHandler
              // reads only getCurrY.
              scroller.fling(0, 0, 0, (int) -velocityX / 2, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
            }
            setNextMessage(MESSAGE_SCROLL);
            return false;
        }
    };



    private void setupAnimationHandler() {
      animationHandler = new Handler() {

          @Override
          public void handleMessage(Message msg) {
              // Each message advances the fling by one frame and passes only the change since the
              // previous frame to doScroll.
              scroller.computeScrollOffset();
              int currY = scroller.getCurrY();
              int delta = lastScroll - currY;
              lastScroll = currY;
              if (delta != 0) {
                  doScroll(delta);
              }
              if (Math.abs(currY - scroller.getFinalY()) < MIN_DELTA_FOR_SCROLLING) {
                  currY = scroller.getFinalY();
                  scroller.forceFinished(true);
              }
              // Re-posts itself until the scroller finishes, then ends the scroll, which also
              // resets the offset.
              if (!scroller.isFinished()) {
                  animationHandler.sendEmptyMessage(msg.what);
              } else {
                  finishScrolling();
              }
          }
      };
    }
	
	/**
	 * Starts scrolling
	 */
	private void startScrolling() {
	    if (!isScrollingPerformed) {
	    	isScrollingPerformed = true;
	    	notifyScrollingListenersAboutStart();
	    }
	}
	
	
	/**
	 * Finishes scrolling
	 */
	void finishScrolling() {
		// Only a started scroll is reported as ended, but the layout and offset are reset either
		// way, so the strip snaps back to rest after every gesture end or fling.
		if (isScrollingPerformed) {
		    notifyScrollingListenersAboutEnd();
			isScrollingPerformed = false;
		}
		invalidateLayouts();
		invalidate();
	}
	
	/**
	 * Sets the desired interpolator for scrolling animation
	 * @param interpolator the desired interpolator
	 */
	public void setInterpolator(Interpolator interpolator) {
		// Stops any running animation before the scroller is replaced, since animationHandler
		// reads whichever scroller the field holds.
		scroller.forceFinished(true);
		scroller = new Scroller(getContext(), interpolator);
	}

	/**
	 * Adds wheel changing listener
	 * @param listener the listener 
	 */
	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Removes wheel changing listener
	 * @param listener the listener
	 */
	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}
	
	/**
	 * Notifies changing listeners
	 * @param oldValue the scroll delta
	 */
	protected void notifyChangingListeners(int oldValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue);
		}
	}
	
	/**
	 * Adds wheel scrolling listener
	 * @param listener the listener 
	 */
	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * Removes wheel scrolling listener
	 * @param listener the listener 
	 */
	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}
	
	/**
	 * Notifies listeners about starting scrolling
	 */
	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}
	
	/**
	 * Notifies listeners about ending scrolling
	 */
	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}
}
