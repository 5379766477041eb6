package com.telnero.DashCommand;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Horizontal pager whose pages all sit in one horizontal LinearLayout. Page i is taken to start at
 * i times the view's width, and mActiveFeature is the index of the page being shown.
 */
public class PageScrollView extends HorizontalScrollView 
{
	//Constants & variables/objects used in the onFling listener...
	private static final int SWIPE_MIN_DISTANCE = 50;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	private GestureDetector mGestureDetector;
	
	LinearLayout m_internalWrapper = null; 
	private ArrayList<View> mItems = null;
	
	private View m_removingItem;	
	
	private int mActiveFeature = 0;	
	private int m_scrollToFeature = -1; //When set to have scroll to a specific position during the next layout run of onLayout()
	private CountDownTimer moveTimer = null;
	private int m_snapToFeature = -1;   //When set to have scroll to a specific position now, instantly.  During onLayout it will actually take place.
	
	private boolean m_enableScrolling = true;	
	
	private PageScrollListener m_pageScrollListener = null; //Listener to any page scroll activity
	
	/**
	 * Example: a 1000 px move takes 1000*1000/2000 = 500 ms, which is 25 ticks of 20 ms at 40 px
	 * each.
	 */
	private final int SCROLL_SPEED = 2000; //px per second
	private final int SCROLL_TICK_MILLISECONDS = 20; //how often we re-position ourselves over the course of the scroll
	

	public PageScrollView(Context context) 
	{
		super(context);
		setup();
	}
	
	public PageScrollView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		setup();
	}
	
	public PageScrollView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		setup();
	}	
	
	
	private void setup()
	{
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.FILL_PARENT));
		this. setHorizontalFadingEdgeEnabled(false);
		
		setupInternalWrapper();
		
		this.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				boolean consumed = true;				
				
				// Every touch reports the current page to the listener without a null check, so a
				// listener must be set before any touch arrives.
				m_pageScrollListener.showViewIndicator(mActiveFeature);
				
				
				//If the fling motion is not consumed, let's do our pages scrolling now...
				if(!mGestureDetector.onTouchEvent(event))
				{
					if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
					{
						//At this point the user has let up and we can define where we are in the page
						int scrollX = getScrollX();
						int featureWidth = v.getMeasuredWidth();
						// Example: width 480 and scrollX 250 give (250+240)/480 = 1, so the view
						// settles on page 1 at x = 480.
						mActiveFeature = ((scrollX + (featureWidth/2))/featureWidth); //rounds to nearest active feature
						int scrollTo = mActiveFeature*featureWidth;
						timedScrollTo(scrollTo);						
					}	
					else
					{
						// Returning false for moves lets HorizontalScrollView's own onTouchEvent
						// drag the content under the finger.
						consumed = false;
					}
				}
				return consumed;				
			}
		});		
		
		mGestureDetector = new GestureDetector(new MyGestureDetector());
	}	
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener 
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
		{
			boolean consumed = true;
			try {
				// Finger moved left more than 50 px at over 100 px/s means next page. Both the
				// distance and the speed must pass.
				if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
				{
					if(mActiveFeature < (mItems.size() - 1))
					{
						int featureWidth = getMeasuredWidth();
						mActiveFeature++;						
						
						timedScrollTo(mActiveFeature*featureWidth);
					}
					else
					{
						// At the last page the fling is left unconsumed, so the touch listener's
						// snap-to-nearest logic handles the release instead.
						consumed = false;
					}
				}  
				else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) 
				{					
					if(mActiveFeature > 0)
					{
						int featureWidth = getMeasuredWidth();
						mActiveFeature--;						
						
						timedScrollTo(mActiveFeature*featureWidth);
					}
					else
					{
						consumed = false;
					}
				}
				else
				{
					consumed = false;
				}
			} catch (Exception e) {
				// Any exception counts as an unconsumed fling, so the release still snaps to a
				// page.
				Log.e("Fling", "There was an error processing the Fling event:" + e.getMessage());
				consumed = false;
			}
			
			return consumed;
		}
		
		@Override
		public void onLongPress(MotionEvent e) 
		{		
			if(m_pageScrollListener!=null)
			{
				m_pageScrollListener.onLongPress(e);
			}
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent e) 
		{
			if(m_pageScrollListener!=null)
			{
				return(m_pageScrollListener.onSingleTapUp(e));
			}			
			else
			{
				return(false);
			}
		}
	}
	
	
	
	//This interface allows a listener to catch long/short taps and page switch events...
	public static interface PageScrollListener
	{
		public void onLongPress(MotionEvent e); 
		public boolean onSingleTapUp(MotionEvent e);	
		public void ViewSwitched(int newViewIndex);
		public void showViewIndicator(int newViewIndex);
		public void ViewSwitchBegan();
	}	
	
	public void setPageScrollListener(PageScrollListener pageScrollListener)
	{
		m_pageScrollListener = pageScrollListener;
	}

	
	public void setEnableScrolling(boolean enable)
	{
		m_enableScrolling = enable;		
	}
	
	
	/**
	 * Runs at the end of every timed scroll, including zero-length ones. A pending removal is
	 * finished before the listener hears the new page.
	 */
	private void timedScrollEnded()
	{
		if(m_removingItem!=null)
		{
			removeFeatureItemFinally(); //timed scrolling had been used for removing a feature
		}
		if(m_pageScrollListener!=null)
		{
			m_pageScrollListener.ViewSwitched(mActiveFeature);
		}
	}
	
	private void timedScrollTo(int scrollTo_x)
	{
		// A timed scroll still running stops here; this one goes on from where it got to, and
		// its end finishes any pending removal.
		if(moveTimer!=null)
		{
			moveTimer.cancel();
			moveTimer = null;
		}
		int start_x = getScrollX();
		final int scroll_x = scrollTo_x;
		int numPixels = Math.abs(start_x-scrollTo_x);
		
		if(numPixels==0)
		{
			timedScrollEnded();
			return;
		}			
		
		// Integer math. A move under 40 px gives under 20 ms and therefore zero ticks, so it jumps
		// straight to the target.
		final long totalMilliseconds = (numPixels * 1000) / SCROLL_SPEED;
		int numTicks = (int)(totalMilliseconds/SCROLL_TICK_MILLISECONDS);
		
		if(numTicks==0)
		{
			scrollTo(scroll_x, 0);
			timedScrollEnded();
			return;
		}
		
		if(m_pageScrollListener!=null)
		{
			m_pageScrollListener.ViewSwitchBegan();
			int targetViewIndex = mActiveFeature;
			
			//If the view being removed is before the current active feature, need to subtract one
			if(m_removingItem!=null)
			{
				// Matches the decrement removeFeatureItemFinally will apply, so the indicator
				// shows the page's index after removal.
				if(mItems.indexOf(m_removingItem)<=mActiveFeature)
				{
					targetViewIndex--;
				}
			}
			
			m_pageScrollListener.showViewIndicator(targetViewIndex);
		}		
		
		// Rounded down. The leftover pixels are made up by the exact scrollTo in onFinish.
		final int pixelsPerTick = (numPixels/numTicks);
				
		moveTimer = new CountDownTimer(totalMilliseconds, SCROLL_TICK_MILLISECONDS)
		{
			@Override
			public void onTick(long millisUntilFinished) 
			{
				// Position comes from elapsed time rather than a call count, so a late tick still
				// lands where it should. The +1 makes the first tick move.
				int ticks_elapsed = (int)(totalMilliseconds-millisUntilFinished)/SCROLL_TICK_MILLISECONDS;
				int new_x;
				if(scroll_x>start_x)
				{
					new_x = start_x + (pixelsPerTick * (ticks_elapsed+1));
				}
				else
				{
					new_x = start_x - (pixelsPerTick * (ticks_elapsed+1));
				}
				scrollTo(new_x, 0);
			}
			@Override
			public void onFinish() 
			{				
				scrollTo(scroll_x, 0);			
				timedScrollEnded();
			}
		};		
		moveTimer.start();		
	}
	
	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) 
	{
		super.onLayout(changed, l, t, r, b);
		
		//If a particular view has been requested to be shown at this time...
		if(m_scrollToFeature!=-1)
		{
			mActiveFeature = m_scrollToFeature;			
			// Uses the target item's width as the page width, which assumes all pages are equally
			// wide.
			int scrollTo = mActiveFeature*mItems.get(mActiveFeature).getMeasuredWidth();
			timedScrollTo(scrollTo);
			// Cleared so later layout passes don't restart the same scroll.
			m_scrollToFeature = -1;
		}
		//If we have a request to immediately jump to a page, post the jump to run after this layout pass...
		if(m_snapToFeature!=-1) 
		{
			// Posted so the jump runs after this layout pass, when the content width is final.
			post(timedSnapTo);
		}
	}
	
	//Causes the view to scroll right away to the pageview specified by the parameter...
	private Runnable timedSnapTo = new Runnable() 
	{
		public void run() 
		{		
			if(m_snapToFeature!=-1) 
			{
				mActiveFeature = m_snapToFeature;
				int scrollTo = mActiveFeature*mItems.get(mActiveFeature).getMeasuredWidth();
				scrollTo(scrollTo, 0);				
				
				// scrollTo clamps to the content range. If the wrapper isn't yet wide enough, the
				// position falls short and the snap retries until it sticks.
				if(getScrollX()==scrollTo)
				{
					m_snapToFeature = -1;
					if(m_pageScrollListener!=null)
					{
						m_pageScrollListener.ViewSwitched(mActiveFeature);
					}
				}
				else
				{
					//Not positioned where it should be...let's run again and try in 10 milliseconds
					postDelayed(timedSnapTo, 10);
				}
			}
		}
	};
	
	
	/**
	 * Replaces the wrapper and resets mItems together, so mItems indices keep matching the
	 * wrapper's children.
	 */
	private void setupInternalWrapper()
	{
		if(m_internalWrapper!=null)
		{
			m_internalWrapper.removeAllViewsInLayout();
			removeView(m_internalWrapper);
		}
		m_internalWrapper = new LinearLayout(getContext());
		
		m_internalWrapper.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));
		m_internalWrapper.setOrientation(LinearLayout.HORIZONTAL);
		addView(m_internalWrapper);
		
		mItems = new ArrayList<View>();		
	}
	
	/**
	 * The scroll request is only applied in the next onLayout.
	 */
	public void addFeatureItem(View item, boolean scrollToThisView)
	{
		m_internalWrapper.addView(item);
		mItems.add(item);
		if(scrollToThisView)
		{
			m_scrollToFeature = mItems.size()-1;
		}
	}
	
	private void removeFeatureItemFinally()
	{
		// The index must be read before the item leaves mItems.
		int removedIndex = mItems.indexOf(m_removingItem);
		if(removedIndex<=mActiveFeature)
		{
			//If the view being removed occurs before or at our active feature, let's decrement the active feature by one
			//And then we will scroll that many pages over to the left, since screen size was just reduced
			mActiveFeature--;
			// Example: page width 480, scrollX 960 and page 0 removed gives 480. The same page
			// stays on screen as the content shrinks.
			int newScrollX = (getScrollX()-m_removingItem.getWidth());
			scrollTo(newScrollX, 0);
		}		
		
		m_internalWrapper.removeView(m_removingItem);
		mItems.remove(m_removingItem);	
		m_removingItem = null;
		m_internalWrapper.requestLayout();		
	}
	
	/**
	 * When the visible page is removed, the view first animates to scrollToFeatureNum (an index
	 * before removal). The removal then completes in timedScrollEnded.
	 */
	public void removeFeatureItem(int featureNum, int scrollToFeatureNum)
	{
		if(featureNum>mItems.size())
		{
			throw new IndexOutOfBoundsException();
		}
		m_removingItem = mItems.get(featureNum);
		
		if(featureNum==mActiveFeature)
		{
			mActiveFeature = scrollToFeatureNum;
			timedScrollTo(m_removingItem.getMeasuredWidth()*scrollToFeatureNum);
		}
		else
		{
			removeFeatureItemFinally();
		}		
	}
	
	public void setCurrentFeature(int featureNum)
	{
		if(featureNum>=mItems.size())
		{
			throw new IndexOutOfBoundsException();
		}
		m_scrollToFeature = featureNum;
	}
	
	public void snapToFeature(int featureNum)
	{
		if(featureNum>=mItems.size())
		{
			throw new IndexOutOfBoundsException();
		}
		m_snapToFeature = featureNum;
	}	
	

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) 
	{	
		// Returning false lets child views get the events while scrolling is disabled.
		if(m_enableScrolling==false)
		{
			return(false);
		}
		else
		{		
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) 
	{
		if(m_enableScrolling==false)
		{
			// Disabled scrolling ignores drags on the view itself.
			return(false);
		}
		else
		{		
			return super.onTouchEvent(ev);
		}
	}	
	
	
}
