/*
 * Hosts one side menu and a list of pages inside its own view, shows one page at a time, and opens
 * or closes the menu from callbacks and horizontal drags. Menu and page widgets register through
 * addSubItem, which needs initWithXMLNode to have run first because the page list and the dimming
 * overlay are created there. A touch down records the finger and view positions. A move past the
 * threshold turns the gesture into a drag that animates translationX, and release settles it by
 * position and x velocity. In the "android.standard.4.0" style the menu slides over the page
 * behind the overlay; in any other style the displayed page slides aside. m_bMenuIsOpened, the
 * touch fields and the animators are shared by all of these paths.
 */
package net.renveno.android.widgets;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUISlidingTabController extends WUIView
{
	/**
	 * Set when a child whose class name is "WUISlidingTabMenu" is added. The touch handlers and
	 * openTabbarMenu/closeTabbarMenu dereference it, so the menu must be added before any of them
	 * run.
	 */
	protected WUISlidingTabMenu m_uistmSlidingMenu = null;
	/**
	 * Pages in the order they were added; the indices used by openSlidingPageWithIndex,
	 * getPageIndexWithID and m_iSelectedPageIndex all refer to this list.
	 */
	protected List<WUISlidingTabPage> m_nsmaPagesArray = null;
	/**
	 * Page whose view is currently attached to this controller's view. It is null until the first
	 * page arrives, and addSubItem uses that null to detect the first page.
	 */
	protected WUISlidingTabPage m_stpDisplayedPage = null;
	/**
	 * subControllerCallback compares a requested page index against this to avoid reattaching the
	 * page already shown.
	 */
	protected int m_iSelectedPageIndex = 0;
	/**
	 * Full-screen black overlay used in the "android.standard.4.0" style. Its alpha runs from 0
	 * (closed) to 1/1.5, about 0.67 (open), and touching it while the menu is open closes the
	 * menu.
	 */
	protected RelativeLayout m_rlFadeMenuBackgrund = null;

	/**
	 * Set at the end of openTabbarMenu and cleared at the end of closeTabbarMenu, right after
	 * their animations start. It therefore holds the target state even while an animation is still
	 * running.
	 */
	protected boolean m_bMenuIsOpened = false;

	/**
	 * Only matters in the "android.standard.4.0" style. On the left side the closed menu rests at
	 * minus its width; on the right side it rests at the screen width.
	 */
	protected int m_iOpenMenuSide = MENU_OPEN_SIDE_LEFT;
	static final int MENU_OPEN_SIDE_LEFT = 0;
	static final int MENU_OPEN_SIDE_RIGHT = 1;

	/**
	 * Display size in pixels, read in initWithXMLNode. It sizes the overlay and bounds drags and
	 * release decisions.
	 */
	protected int m_iScreenWidth = 0;
	protected int m_iScreenHeight = 0;

	/**
	 * Finger x at touch down. When a drag starts it is reset to the current finger x, so the drag
	 * offset begins at zero instead of jumping by the threshold.
	 */
	protected float fTouchPositionX = 0;
	/**
	 * Finger y at touch down; it is used only to check that a gesture is more horizontal than
	 * vertical.
	 */
	protected float fTouchPositionY = 0;
	/**
	 * View x at touch down or drag start: the menu's x in the "android.standard.4.0" style, the
	 * displayed page's x otherwise. The drag target is this value plus the finger travel since
	 * fTouchPositionX.
	 */
	protected float fTouchPositionXOld = 0;

	/**
	 * Raw pixels when checking drag start in both touch handlers; multiplied by m_fDensityScale
	 * when used as a margin in the release and drag limits.
	 */
	final float SCROLL_THRESHOLD = 50.0f;

	/**
	 * Latest drag animation of the moved view. Each move ends and replaces it, and release ends
	 * it, so every new animation starts from the previous target.
	 */
	protected ObjectAnimator animation = null;
	/**
	 * Drag fade of the overlay; it is only created in the "android.standard.4.0" style.
	 */
	protected ObjectAnimator animationBackground = null;

    /**
     * Created on ACTION_DOWN, so release handling relies on a down having come first in the
     * gesture.
     */
    protected VelocityTracker velocity = null;


	/**
	 * Gesture state: DEFAULT when idle, TOUCHDOWN after a down that has not yet become a drag, and
	 * TOUCHMOVING once a horizontal drag has started. Release or cancel always returns it to
	 * DEFAULT.
	 */
	public enum TouchCases
	{
		DEFAULT(0), TOUCHDOWN(1), TOUCHMOVING(2);
		private int value;

		private TouchCases(int _value)
		{
			value = _value;
		}
	};

	protected TouchCases tcTouchType = TouchCases.DEFAULT;


	/**
	 * Builds the controller's own state (page list, overlay, screen size, menu side) before
	 * delegating to the parent, then returns itself.
	 */
	@Override
	public Object initWithXMLNode(Element cxmlNode,
			CResourceManager rmResourcesManager,int iIndex,
			InterfaceMaker ccCore)
	{
		m_nsmaPagesArray = new LinkedList<WUISlidingTabPage>();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		ccCore.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		m_iScreenWidth = displaymetrics.widthPixels;

		//Used with animations
		m_rlFadeMenuBackgrund = new RelativeLayout(ccCore.getMainContext());
		m_rlFadeMenuBackgrund.setBackgroundColor(Color.BLACK);
		m_rlFadeMenuBackgrund.setAlpha(0.0f);
		// While the menu is open, the overlay consumes the touch and closes the menu. While it is
		// closed, returning false lets the touch go on to other views.
		m_rlFadeMenuBackgrund.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean bConsumed = true;

				if (true == isSideMenuOpen())
				{
					closeTabbarMenu();
				}
				else
				{
					bConsumed = false;
				}

				return bConsumed;
			}
		});
		// The overlay gets the full width and height in pixels so that, when shown, it covers the
		// whole screen.
		ccCore.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		m_iScreenWidth = displaymetrics.widthPixels;
		m_iScreenHeight = displaymetrics.heightPixels;

		//Layout Settings
		RelativeLayout.LayoutParams rlLayoutParam = new RelativeLayout.LayoutParams(m_iScreenWidth,
				m_iScreenHeight);
		m_rlFadeMenuBackgrund.setLayoutParams(rlLayoutParam);


		String strMenuDisplaySide = rmResourcesManager.getXMLNodeForAttribute("menuDisplaySide", cxmlNode);
		// If the attribute is missing or holds any value other than exactly "RIGHT" (the check is
		// case-sensitive), the side stays left.
		if (strMenuDisplaySide != null && (strMenuDisplaySide.equals("RIGHT")))
		{
			m_iOpenMenuSide = MENU_OPEN_SIDE_RIGHT;
		}

		//Call parent for Setup and Style Assignment
		super.initWithXMLNode(cxmlNode, rmResourcesManager,iIndex, ccCore);

		return this;
	}

	@Override
	public String getClassName()
	{
		return "WUISlidingTabController";
	}

	/**
	 * Called from the menu and page widgets' addAsChild and dispatched on getClassName; a widget
	 * matching neither name is ignored. The menu view is added hidden; pages are appended, and the
	 * first one is shown.
	 */
	@Override
	public void addSubItem(IWidget iwIwidget)
	{
		//Menu
		if ((iwIwidget.getClassName().equals("WUISlidingTabMenu")))
		{
			m_uistmSlidingMenu = (WUISlidingTabMenu) iwIwidget;
			getView().addView(m_uistmSlidingMenu.getView());
			m_uistmSlidingMenu.getView().setVisibility(View.INVISIBLE);

			//Used for menu drop Animations
			if ("android.standard.4.0".equals(m_strStyle))
			{
				m_rlFadeMenuBackgrund.setVisibility(View.INVISIBLE);
				getView().addView(m_rlFadeMenuBackgrund);

				m_rlFadeMenuBackgrund.bringToFront();
				m_uistmSlidingMenu.getView().bringToFront();

				switch (m_iOpenMenuSide)
				{
					case MENU_OPEN_SIDE_LEFT:
						// Uses the layout params width, which is known before layout; getWidth
						// would still be 0 at this point.
						m_uistmSlidingMenu.getView().setX(-m_uistmSlidingMenu.getView().getLayoutParams().width);
					break;

					case MENU_OPEN_SIDE_RIGHT:
						m_uistmSlidingMenu.getView().setX(m_iScreenWidth);
					break;
				}

				getView().invalidate();
			}
		}

		//Page
		if ((iwIwidget.getClassName().equals("WUISlidingTabPage")))
		{
			m_nsmaPagesArray.add((WUISlidingTabPage) iwIwidget);

			//Page 0 is Standard Page
			if (m_stpDisplayedPage == null)
			{
				openSlidingPageWithIndex(0);
			}
		}
	}

	/**
	 * Swaps the shown page. The old page gets willUnloadContent and its view is removed; the new
	 * page gets willLoadContent and its view is added. List.get throws IndexOutOfBoundsException
	 * for an index outside the page list.
	 */
	public void openSlidingPageWithIndex(int iIndex)
	{
		WUISlidingTabPage uistpNewPage = m_nsmaPagesArray.get(iIndex);

		if (m_stpDisplayedPage != null)
		{
			m_stpDisplayedPage.willUnloadContent();
			getView().removeView(m_stpDisplayedPage.getView());
		}

		if (uistpNewPage != null)
		{
			uistpNewPage.willLoadContent();
			getView().addView(uistpNewPage.getView());
		}

		m_stpDisplayedPage = uistpNewPage;
		// The index is recorded even when it equals the current one; subControllerCallback filters
		// that case out beforehand.
		m_iSelectedPageIndex = iIndex;

		if (true == m_bMenuIsOpened)
		{
		}
	}

	public boolean isSideMenuOpen()
	{
		return m_bMenuIsOpened;
	}


    /**
     * Handles one motion event of the drag gesture. It returns false when the event was used to
     * drag or to settle a drag, and true otherwise, including for every ACTION_DOWN.
     */
    public boolean dispatchTouchEvent(MotionEvent meEvent)
    {
        boolean bReturnVal = true;

        if ("android.standard.4.0".equals(m_strStyle))
        {
        }

        switch (meEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
            	fTouchPositionX = meEvent.getX();
            	fTouchPositionY = meEvent.getY();

            	tcTouchType = TouchCases.TOUCHDOWN;

            	// On every down in this style, the overlay and menu are raised and made visible
            	// even if no drag follows. The overlay keeps its alpha, which is 0 while the menu
            	// is closed.
            	if ("android.standard.4.0".equals(m_strStyle))
                {
                	m_rlFadeMenuBackgrund.bringToFront();
                	m_rlFadeMenuBackgrund.setVisibility(View.VISIBLE);

                	m_uistmSlidingMenu.getView().bringToFront();
                	m_uistmSlidingMenu.getView().setVisibility(View.VISIBLE);

                	fTouchPositionXOld = m_uistmSlidingMenu.getView().getX();

                	getView().invalidate();
                }
                else
                {
                	// Other styles measure the drag from the displayed page, so a page must
                	// already be displayed when touches arrive.
                	fTouchPositionXOld = m_stpDisplayedPage.getView().getX();
                }

                // A new tracker is obtained on each touch down and the previous one recycled; it
                // only receives ACTION_MOVE events.
                if (velocity != null)
                	velocity.recycle();
                velocity = VelocityTracker.obtain();
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
            	// Only a gesture that became a drag is settled here; a plain tap just resets the
            	// state.
            	if (TouchCases.TOUCHMOVING == tcTouchType)
                {
                    // Ending an animation jumps the view to its target, so the open or close
                    // animation that follows starts from the last dragged position.
                    if (animation != null)
                    {
                        animation.end();
                        animation = null;
                    }

                    if (animationBackground != null)
                    {
                        animationBackground.end();
                        animationBackground = null;
                    }

                    // Units of 1000 give pixels per second; a positive x velocity means a
                    // rightward motion.
                    velocity.computeCurrentVelocity(1000);
                    float x_velocity = velocity.getXVelocity();

                    if ("android.standard.4.0".equals(m_strStyle))
                    {
                        // Current x is the drag origin plus finger travel. With a screen width of
                        // 1080 and density 2, the limit is (1080 - 100)/2 = 490. A menu 600 wide
                        // at x = -200 has its right edge at 400, which is below 490. The right
                        // edge and the left x both being below the limit count as the closing
                        // side.
                        if (fTouchPositionXOld + meEvent.getX() - fTouchPositionX + m_uistmSlidingMenu.getView().getWidth() < ((m_iScreenWidth - SCROLL_THRESHOLD* m_cCore.m_fDensityScale)/2.0f)
                        		&& fTouchPositionXOld + meEvent.getX() - fTouchPositionX < ((m_iScreenWidth - SCROLL_THRESHOLD* m_cCore.m_fDensityScale)/2.0f))
                        {
                        	// On the closing side, a rightward fling faster than 300 px/s still
                        	// opens the menu. On the opening side, a leftward fling faster than
                        	// 300 px/s closes it.
                        	if (x_velocity < 300.0f)
                        	{
                        		closeTabbarMenu();
                        	}
                        	else
                        	{
                        		openTabbarMenu();
                        	}
                        }
                        else
                        {
                        	if (x_velocity > -300.0f)
                        	{
                        		openTabbarMenu();
                        	}
                        	else
                        	{
                        		closeTabbarMenu();
                        	}
                        }
                    }
                    else
                    {
                        // Here the offset is the page's x. With a screen width of 1080 and density
                        // 2, the limit is 490. A page released at 600 with velocity -500 goes to
                        // the else branch, fails -500 > -300, and closes the menu.
                        if (fTouchPositionXOld + meEvent.getX() - fTouchPositionX < ((m_iScreenWidth -SCROLL_THRESHOLD*m_cCore.m_fDensityScale)/2.0f))
                        {
                        	if (x_velocity < 300.0f)
                        	{
                        		closeTabbarMenu();
                        	}
                        	else
                        	{
                        		openTabbarMenu();
                        	}
                        }
                        else
                        {
                        	if (x_velocity > -300.0f)
                        	{
                        		openTabbarMenu();
                        	}
                        	else
                        	{
                        		closeTabbarMenu();
                        	}

                        }
                    }

        			// Returning false marks the release as used by the drag.
        			bReturnVal = false;
                }

        		tcTouchType = TouchCases.DEFAULT;
            }
            break;

            case MotionEvent.ACTION_MOVE:
            {
                // The check covers a move that arrives before any down has created a tracker.
                if (velocity != null) {
                    velocity.addMovement(meEvent);
                }

            	// A drag starts only from TOUCHDOWN, when the x travel exceeds 50 raw pixels and
            	// the x travel exceeds the y travel. Because && binds tighter than ||, the menu
            	// must also be either open or have been touched within 50 dp of the left edge
            	// (under 100 px at density 2).
            	if (tcTouchType == TouchCases.TOUCHDOWN && Math.abs(fTouchPositionX - meEvent.getX()) > SCROLL_THRESHOLD
            			&& Math.abs(fTouchPositionX - meEvent.getX())> Math.abs(fTouchPositionY - meEvent.getY())
            			&& (( fTouchPositionX < 50*m_cCore.m_fDensityScale) && (!m_bMenuIsOpened) || (true == m_bMenuIsOpened)))
            	{
            		fTouchPositionX = meEvent.getX();

            		if ("android.standard.4.0".equals(m_strStyle))
                    {
            			fTouchPositionXOld = m_uistmSlidingMenu.getView().getX();
                    }
            		else
            		{
            			fTouchPositionXOld = m_stpDisplayedPage.getView().getX();
            		}

            		tcTouchType = TouchCases.TOUCHMOVING;
            	}

            	if (TouchCases.TOUCHMOVING == tcTouchType)
                {
                	// The menu is shown once dragging starts, so it can be revealed in both
                	// styles.
                	m_uistmSlidingMenu.getView().setVisibility(View.VISIBLE);

                	// In the Android 4 style the menu follows only while its x stays negative, so
                	// it cannot pass its open position 0. Otherwise the page follows only while
                	// its offset is strictly between 0 and width minus the margin (0 to 980 at
                	// width 1080, density 2). Moves outside these ranges leave the view where it
                	// is but still consume the event.
                	if (("android.standard.4.0".equals(m_strStyle) && (fTouchPositionXOld + meEvent.getX() - fTouchPositionX < 0))
                			|| (!"android.standard.4.0".equals(m_strStyle) && fTouchPositionXOld + meEvent.getX() - fTouchPositionX > 0
                			&& (fTouchPositionXOld + meEvent.getX() - fTouchPositionX < m_iScreenWidth - SCROLL_THRESHOLD*m_cCore.m_fDensityScale)))
                	{
	                	if (animation != null)
	                	{
	                		animation.end();
	                		animation = null;
	                	}

	                	if (animationBackground != null)
	                	{
	                		animationBackground.end();
	                		animationBackground = null;
	                	}


	                	if ("android.standard.4.0".equals(m_strStyle))
	                    {
		                	// An ObjectAnimator given one value animates from the current property
		                	// value to that value, here over 500 ms. Each move replaces the
		                	// previous animation with one aimed at the new finger position.
		                	animation = ObjectAnimator.ofFloat(m_uistmSlidingMenu.getView(), "translationX",
		                			new float[] {fTouchPositionXOld + meEvent.getX() - fTouchPositionX} );

		                	// Alpha is (x + width) / width / 1.5. A menu 600 wide at x = -300
		                	// gives 300/600/1.5 = 0.33, and fully open at x = 0 gives about 0.67,
		                	// matching openTabbarMenu.
		                	animationBackground = ObjectAnimator.ofFloat(m_rlFadeMenuBackgrund, "alpha",
		                			new float[] { (fTouchPositionXOld + meEvent.getX() - fTouchPositionX + m_uistmSlidingMenu.getView().getLayoutParams().width)/m_uistmSlidingMenu.getView().getLayoutParams().width/1.5f}  );
	                    }
	                	else
	            		{
	                		animation = ObjectAnimator.ofFloat(m_stpDisplayedPage.getView(), "translationX",
		                			new float[] {fTouchPositionXOld + meEvent.getX() - fTouchPositionX} );
	            		}

	                	animation.setDuration(500);
	                	animation.start();

	                	// Only the Android 4 style fades a background
	                	if (animationBackground != null)
	                	{
	                		animationBackground.setDuration(500);
	                		animationBackground.start();
	                	}
                	}

                	// Every move during a drag is consumed, whether or not the view was moved.
                	bReturnVal = false;
                }
            }
            break;
        }

        return bReturnVal;
    }

	/**
	 * Menu Swipe Dispatcher for Android 4 Styles
	 */
    public boolean dispatchTouchEventStyleAndroid4(MotionEvent meEvent)
    {
        // Same gesture as the Android 4 path of dispatchTouchEvent, except that the overlay is not
        // faded during the drag and release compares only the menu's right edge against the limit.
        boolean bReturnVal = true;

        switch (meEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
            	fTouchPositionX = meEvent.getX();
            	fTouchPositionY = meEvent.getY();

            	tcTouchType = TouchCases.TOUCHDOWN;

            	m_rlFadeMenuBackgrund.bringToFront();
            	m_rlFadeMenuBackgrund.setVisibility(View.VISIBLE);

            	m_uistmSlidingMenu.getView().bringToFront();
            	m_uistmSlidingMenu.getView().setVisibility(View.VISIBLE);

            	// The drag origin is always the menu here, whatever m_strStyle holds.
            	fTouchPositionXOld = m_uistmSlidingMenu.getView().getX();

            	if (velocity != null)
            		velocity.recycle();
            	velocity = VelocityTracker.obtain();
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
            	if (TouchCases.TOUCHMOVING == tcTouchType)
                {
                    if (animation != null)
                    {
                        animation.end();
                        animation = null;
                    }

                    if (animationBackground != null)
                    {
                        animationBackground.end();
                        animationBackground = null;
                    }

                    velocity.computeCurrentVelocity(1000);
                    float x_velocity = velocity.getXVelocity();

                    // With a screen width of 1080 and density 2 the limit is 490. A menu 600 wide
                    // released at x = -200 has its right edge at 400, so it is on the closing side
                    // unless flung right faster than 300 px/s.
                    if ((fTouchPositionXOld + meEvent.getX() - fTouchPositionX + m_uistmSlidingMenu.getView().getWidth()) < ((m_iScreenWidth- SCROLL_THRESHOLD*m_cCore.m_fDensityScale)/2.0f))
                    {
                    	if (x_velocity < 300.0f)
                    	{
                    		closeTabbarMenu();
                    	}
                    	else
                    	{
                    		openTabbarMenu();
                    	}
                    }
                    else
                    {
                    	if (x_velocity > -300.0f)
                    	{
                    		openTabbarMenu();
                    	}
                    	else
                    	{
                    		closeTabbarMenu();
                    	}
                    }

        			bReturnVal = false;
                }

        		tcTouchType = TouchCases.DEFAULT;
            }
            break;

            case MotionEvent.ACTION_MOVE:
            {
                // No null check here, so a move that arrives before any down in this handler
                // throws NullPointerException.
                velocity.addMovement(meEvent);

            	// SCROLL_THRESHOLD is raw pixels here, not scaled by density.
            	if (tcTouchType == TouchCases.TOUCHDOWN && Math.abs(fTouchPositionX - meEvent.getX()) > SCROLL_THRESHOLD
            			&& Math.abs(fTouchPositionX - meEvent.getX())> Math.abs(fTouchPositionY - meEvent.getY())
            			&& (( fTouchPositionX < 50*m_cCore.m_fDensityScale) && (!m_bMenuIsOpened) || (true == m_bMenuIsOpened)))
            	{
            		fTouchPositionX = meEvent.getX();
            		fTouchPositionXOld = m_uistmSlidingMenu.getView().getX();
            		tcTouchType = TouchCases.TOUCHMOVING;
            	}

            	if (TouchCases.TOUCHMOVING == tcTouchType)
                {
                	// The menu follows the finger only while its x stays below 0.
                	if ((fTouchPositionXOld + meEvent.getX() - fTouchPositionX < 0))
                	{
	                	if (animation != null)
	                	{
	                		animation.end();
	                		animation = null;
	                	}

	                	animation = ObjectAnimator.ofFloat(m_uistmSlidingMenu.getView(), "translationX",
	                			new float[] {fTouchPositionXOld + meEvent.getX() - fTouchPositionX} );

	                	animation.setDuration(500);
	                	animation.start();
                	}

                	bReturnVal = false;
                }
            }
            break;
        }


        return bReturnVal;
    }

    /**gets the index for page with ID
     * @param nsstrID
     */
    int getPageIndexWithID(String nsstrID)
    {
    	// Compares every page's ID with equals, and the loop does not stop at a hit, so duplicate
    	// IDs yield the last index. The result is -1 when no page matches, and a null ID throws
    	// NullPointerException.
    	int iReturnVal = -1;

    	for (int iStep = 0; iStep < m_nsmaPagesArray.size(); iStep++)
    	{
    		WUISlidingTabPage ustpItarationPage = m_nsmaPagesArray.get(iStep);

    		if (nsstrID.equals(ustpItarationPage.getID()))
    		{
    			iReturnVal = iStep;
    		}
    	}

		return iReturnVal;
    }

    void toogleSlidingTabbarMenu()
    {
   		// Decides from the target-state flag, so a toggle during a running animation reverses that
   		// animation's direction.
   		if ( m_bMenuIsOpened == false)
		{
			openTabbarMenu();
		}
		else
		{
			closeTabbarMenu();
		}
    }

    void openTabbarMenu()
    {
    	// Calling this requires a displayed page, which this style invalidates and other styles
    	// slide.
    	if ("android.standard.4.0".equals(m_strStyle))
        {
        	m_stpDisplayedPage.getView().invalidate();

        	m_rlFadeMenuBackgrund.bringToFront();
        	m_rlFadeMenuBackgrund.setVisibility(View.VISIBLE);

    		switch (m_iOpenMenuSide)
			{
				case MENU_OPEN_SIDE_LEFT:
				{
                    // width/width is 1, so the overlay fades to 1/1.5, about 0.67. No duration is
                    // set, so the ObjectAnimator default of 300 ms applies.
                    ObjectAnimator anim = ObjectAnimator.ofFloat(m_rlFadeMenuBackgrund, "alpha",
                    		new float[] {(float)m_uistmSlidingMenu.getView().getLayoutParams().width/m_uistmSlidingMenu.getView().getLayoutParams().width/1.5f}  );
                    anim.start();

                    m_uistmSlidingMenu.getView().bringToFront();

                    // Both sides slide the menu to translationX 0, its fully open position; only
                    // the closed resting place differs between them.
                    anim = ObjectAnimator.ofFloat(m_uistmSlidingMenu.getView(), "translationX",
                    		new float[] {0f} );
                    anim.start();
				}
				break;

				case MENU_OPEN_SIDE_RIGHT:
				{
                    ObjectAnimator anim = ObjectAnimator.ofFloat(m_rlFadeMenuBackgrund, "alpha",
                    		new float[] {(float)m_uistmSlidingMenu.getView().getLayoutParams().width/m_uistmSlidingMenu.getView().getLayoutParams().width/1.5f}  );
                    anim.start();

                    m_uistmSlidingMenu.getView().bringToFront();

                    anim = ObjectAnimator.ofFloat(m_uistmSlidingMenu.getView(), "translationX",
                    		new float[] {0f} );
                    anim.start();
				}
				break;
			}
         }
        else
        {
        	// The page slides right to the screen width minus 50 dp, leaving a strip of it
        	// visible; at width 1080 and density 2 the page ends at 980 with 100 px showing.
        	ObjectAnimator anim = ObjectAnimator.ofFloat(m_stpDisplayedPage.getView(), "translationX",
            		new float[] {m_iScreenWidth - 50* m_cCore.m_fDensityScale } );

        	anim.start();
        }

   		m_uistmSlidingMenu.getView().setVisibility(View.VISIBLE);
   		getView().invalidate();
   		// The flag is set right after the animations start, not when they finish.
   		m_bMenuIsOpened = true;
    }

    public void closeTabbarMenu()
    {
    	if ("android.standard.4.0".equals(m_strStyle))
        {
            // In this style the menu is slid off-screen but not hidden. The overlay stays VISIBLE
            // at alpha 0, and its listener passes touches through once the flag is cleared.
            ObjectAnimator anim = ObjectAnimator.ofFloat(m_rlFadeMenuBackgrund, "alpha",
            		new float[] {0}  );
            anim.start();

            switch (m_iOpenMenuSide)
    		{
    			case MENU_OPEN_SIDE_LEFT:
    			{
                    anim = ObjectAnimator.ofFloat(m_uistmSlidingMenu.getView(), "translationX",
                    		new float[] {-m_uistmSlidingMenu.getView().getLayoutParams().width} );
                    anim.start();
    			}
    			break;

    			case MENU_OPEN_SIDE_RIGHT:
    			{
                    anim = ObjectAnimator.ofFloat(m_uistmSlidingMenu.getView(), "translationX",
                    		new float[] {m_iScreenWidth} );
                    anim.start();
    			}
    			break;
    		}
        }
        else
        {
        	ObjectAnimator anim = ObjectAnimator.ofFloat(m_stpDisplayedPage.getView(), "translationX",
            		new float[] {0} );

        	// The menu is hidden only after the page has slid back over it; the listener hides it
        	// on end, and onAnimationCancel does nothing.
        	anim.addListener(new Animator.AnimatorListener()
        	{
                @Override
                public void onAnimationStart(Animator animation)
                {}

                @Override
                public void onAnimationRepeat(Animator animation)
                {}

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    m_uistmSlidingMenu.getView().setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {}
            });
        	anim.start();
        }

   		// Cleared at once, while the close animation is still running.
   		m_bMenuIsOpened = false;
    }

	@Override
	public void subControllerCallback(String nsstrSenderID, int nsnIndex)
	{
		// Only the "IDTSBOpenMenu" sender sets bHandled. A page selection leaves it false and is
		// therefore still forwarded by sendCallbackEvent.
		boolean bHandled = false;

		if ("IDTSBOpenMenu".equals(nsstrSenderID))
		{
			toogleSlidingTabbarMenu();
			bHandled = true;
		}

		if (bHandled == false)
		{
			int iPageIndex = getPageIndexWithID(nsstrSenderID);

			if (-1 != iPageIndex)
			{
				// The menu is toggled before any page switch. Picking a page from an open menu
				// closes it while the new page is being attached.
				toogleSlidingTabbarMenu();

				if (iPageIndex != m_iSelectedPageIndex)
				{
					openSlidingPageWithIndex(iPageIndex);
				}
			}
		}

		//Handled through Topcontroller
		if (bHandled == false)
		{
			sendCallbackEvent(nsstrSenderID, nsnIndex);
		}
	}
}
