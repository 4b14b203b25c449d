/*
 * Lays out a restaurant list under a drag bar whose height is driven by a
 * DragRestaurantWizardDetector, so dragging the bar opens or closes a filter area above the list.
 * The view intercepts every touch: a gesture that starts on the bar feeds the detector, and any
 * other gesture is forwarded by hand to the child under the first touch. Each measure pass uses
 * the detector's current Y as the list's top margin and places the bar just above it, and while
 * the detector animates each layout posts another layout request. Detector callbacks are passed on
 * to the Listener set by the owner.
 */
package com.pelnonix.android.ypmobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelnonix.android.task.Tasks;
import com.pelnonix.android.util.ViewUtil;
import com.pelnonix.android.ypmobile.util.DragRestaurantWizardDetector;
import com.pelnonix.androidtablet.ypmobile.R;

public class RestaurantView extends RelativeLayout
    implements DragRestaurantWizardDetector.Listener, Runnable
{
	public interface Listener 
	{
		public void onDragBarClicked();
		public void onFilterOpened();
		public void onFilterClosed();
	}
	
	/**
	 * May be null; each forwarding callback checks it first.
	 */
	private Listener m_listener;
	
	private DragRestaurantWizardDetector m_detector;
	private View m_bar;
	private ListView m_list;
	
	/**
	 * The child hit by the last ACTION_DOWN, which receives the rest of that gesture; null means
	 * no child gets it.
	 */
	private View m_downView;
	
	public RestaurantView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context)
	{
		m_detector = new DragRestaurantWizardDetector(context);
		m_detector.setListener(this);

		inflate(context, R.layout.view_restaurant_wizard, this);

		m_bar = findViewById(R.id.restaurant_dragger);
		m_list = (ListView) findViewById(R.id.restaurant_list);

		// Default limits: closed at the bar height, open at 800, starting at 0; the setters below
		// replace them.
		m_detector.setMinY(getBarHeight());
		m_detector.setMaxY(800);
		m_detector.setInitialY(0);
	}

	public void setInitialFilterHeight(int height)
	{
		m_detector.setInitialY(height);
	}
	
	public void setClosedFilterHeight(int height)
	{
		m_detector.setMinY(height);
	}

	public void setOpenFilterHeight(int height)
	{
		m_detector.setMaxY(height);
	}
	
	public void setListener(Listener listener)
	{
		m_listener = listener;
	}

	public void setFilterOpen(boolean open)
	{
		m_detector.setFilterOpen(open);
		m_list.requestLayout();
	}
	
	private int getListTopMargin()
	{
		return ((RelativeLayout.LayoutParams) m_list.getLayoutParams()).topMargin;
	}
	
	private void setListTopMargin(int height)
	{
		((RelativeLayout.LayoutParams) m_list.getLayoutParams()).topMargin = height;
	}

	private int getBarHeight()
	{
		// A positive height in the layout params is used as is; otherwise
		// ViewUtil.measureAndLayout runs on the bar and its resulting height is read.
		int height = ((RelativeLayout.LayoutParams) m_bar.getLayoutParams()).height;
		if (height > 0)
			return height;
		
		ViewUtil.measureAndLayout(m_bar);

		return m_bar.getHeight();
	}

	private void setBarTopMargin(int height)
	{
		((RelativeLayout.LayoutParams) m_bar.getLayoutParams()).topMargin = height;
	}

	//---------------------------------------------------------------------------------------------
	// Touch
	//---------------------------------------------------------------------------------------------
	
	private View getChildUnder(int x, int y)
	{
		// Children are walked from last to first so the one drawn on top wins; the loader layout
		// is skipped, so a touch on it goes to whatever child lies beneath.
		for (int i = getChildCount() - 1; i >= 0; i--)
		{
			View child = getChildAt(i);

			if (child.getId() == R.id.restaurant_loader_layout)
				continue;
			
			// Child bounds are in this view's coordinates, the same space as the event's x and y.
			if (child.getLeft() <= x && x < child.getRight() && 
				child.getTop() <= y && y < child.getBottom())
			{
				return child;
			}
		}
		
		return null;
	}
	
    @Override
	public boolean onInterceptTouchEvent(MotionEvent event)
    {
    	// Intercepting everything sends all touches to onTouchEvent, which decides which child, if
    	// any, gets them.
    	return true;
    }

    @Override
	public boolean onTouchEvent(MotionEvent event)
    {
    	int action = event.getAction();

    	if (action == MotionEvent.ACTION_DOWN)
		{
    		int x = (int) event.getX();
    		int y = (int) event.getY();
    		
    		// The target is chosen once per gesture, so later move and up events go to the same
    		// child even if they leave its bounds.
    		m_downView = getChildUnder(x, y);
		}
    	
    	if (m_downView == m_bar)
		{
    		// Keeps ancestors from taking over the gesture while the bar is being dragged.
    		requestDisallowInterceptTouchEvent(true);
    		onDragTouchEvent(event);
		}
    	else
		{
    		onDefaultTouchEvent(event);
		}

    	return true;
    }

    private void onDragTouchEvent(MotionEvent event)
    {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN)
		{
			// The drag starts from where the list currently sits, so the bar does not jump on
			// touch.
			m_detector.setInitialY(getListTopMargin());
		}

	    m_detector.onTouchEvent(event);

	    // Each move, release or cancel requests a layout so that onMeasure applies the detector's
	    // new Y.
	    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_CANCEL)
        {
	    	m_list.requestLayout();
        }
    }
    
    private void onDefaultTouchEvent(MotionEvent event)
    {
        View child = m_downView;

        // no child was under the initial touch
        if (child == null)
            return;
		
        int top = child.getTop();
        int left = child.getLeft();
        
        // The event is shifted into the child's coordinates for dispatch, then shifted back so it
        // is left as it came in.
        event.offsetLocation(-left, -top);
        
        child.dispatchTouchEvent(event);
        
        event.offsetLocation(left, top);
    }
    
 	//---------------------------------------------------------------------------------------------
    // Layout
	//---------------------------------------------------------------------------------------------

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	// Example: a current Y of 300 with a 40 px bar puts the list top at 300 and the bar top at
    	// 260, directly above the list.
    	int listTopMargin = m_detector.getCurrentY();
    	
    	setListTopMargin(listTopMargin);
    	setBarTopMargin(listTopMargin - getBarHeight());
    	
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        
        // While the detector animates, each layout posts run, which requests another layout, so
        // the margins follow the animation until it ends.
        if (m_detector.isAnimating())
        {
        	Tasks.execUI(this);
        }
    }

    public void run()
    {
    	m_list.requestLayout();
    }

    //---------------------------------------------------------------------------------------------
    // Drag Listener
	//---------------------------------------------------------------------------------------------

	@Override
	public void onFilterOpened()
	{
		if (m_listener != null)
			m_listener.onFilterOpened();
	}

	@Override
	public void onFilterClosed()
	{
		if (m_listener != null)
			m_listener.onFilterClosed();
	}

	@Override
	public void onSingleTapUp()
	{
		// A tap on the bar reaches the owner as onDragBarClicked.
		if (m_listener != null)
			m_listener.onDragBarClicked();
	}
}
