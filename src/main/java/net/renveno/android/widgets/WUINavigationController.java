/*
 * Implements a stack-style page navigator: a vertical layout with a title bar above a ViewFlipper
 * whose children are navigation pages built from the widget's XML children. Pages sit in
 * m_nsmaControllers in the same order as the flipper's children, and m_sControllers holds the list
 * indexes of the visited pages, with the root at the bottom. Pages are pushed when
 * subControllerCallback receives a page's ID. They are popped by the back key, by the close and
 * pop-to-root IDs, or by direct calls. Every switch goes through setCurrentPage, which restyles
 * the bar for the new top page. User interaction is turned off during a transition and turned back
 * on when the slide-out animation ends, which is also when popped pages are unloaded.
 */
package net.renveno.android.widgets;

import static java.lang.Math.sqrt;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RFont;

import org.dom4j.Element;

/**
 * Registers itself as the listener of the slide-right-out animation, so the end of a pop can
 * unload the popped page and notify the new top page.
 */
public class WUINavigationController extends IWidget implements AnimationListener
{
	LinearLayout m_llNavigationView = null;
	RelativeLayout m_rlNavigationBar = null;
	/**
	 * Image layered over the bar background, filled by setCurrentPage from the top page's title
	 * background or cleared to null.
	 */
	ImageView m_ivNavigationBarOverlay = null;
	RelativeLayout m_rlNavigationBarButtons = null;
	RelativeLayout m_rlButtons = null;
	
	TextView m_tvTitle = null;
	ViewFlipper m_cncController = null;
	/**
	 * Indexes into m_nsmaControllers; the bottom entry is the root page and peek() is the page on
	 * screen.
	 */
	Stack<Integer>  m_sControllers = null;
	/**
	 * Page popped by the back key whose content waits for the slide-out animation to end; while it
	 * is non-null, further back presses are swallowed without popping.
	 */
	WUINavigationControllerPage m_uincpUnloadPage = null;
	boolean m_bNoBackbuttonHandlingOnce = false;
	
	/**
	 * Half-open range [start, end) of indexes passed to createFromXMLNode; the defaults 0 and 1
	 * create each child element exactly once with index 0.
	 */
	int m_iMultiplicatorStart = 0;
	int m_iMultiplicatorEnd = 1;
	protected RFont m_cfTitleFont = null;
	

    private Animation m_slideLeftIn;
    private Animation m_slideLeftOut;
    private Animation m_slideRightIn;
    private Animation m_slideRightOut;
    /**
     * Position in this list equals the child position in m_cncController, because pages are always
     * added to and removed from both together; the stack's indexes rely on this.
     */
    List<WUINavigationControllerPage> m_nsmaControllers;
    /**
     * Pages waiting to be unloaded when the next slide-out animation ends; both animation
     * listeners drain and clear it.
     */
    List<WUINavigationControllerPage> m_nsmaMultipleUnloadControllers;
	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore) 
	{

		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);
		
	    loadAnimations();		
		m_nsmaControllers = new LinkedList<WUINavigationControllerPage>();
		m_nsmaMultipleUnloadControllers = new LinkedList<WUINavigationControllerPage>();
		m_sControllers = new Stack<Integer>();
		
		m_llNavigationView = new LinearLayout(ccCore.getMainContext());
		// Layout of the whole navigator comes from the XML node; its width is reused for the title
		// bar below.
		LayoutParams lp = HWidget.parseRelativeLayoutParams(cxmlNode, ccCore);
		m_llNavigationView.setLayoutParams(lp);
		m_llNavigationView.setOrientation(LinearLayout.VERTICAL);
		m_llNavigationView.setBackgroundColor(Color.WHITE);
		

		m_rlNavigationBar = new RelativeLayout(ccCore.getMainContext());
		m_ivNavigationBarOverlay = new ImageView(ccCore.getMainContext());		
		
		// Bar height is 45 scaled by density, truncated to int, e.g. a scale of 1.5 gives 67 px.
		LayoutParams lp1 = new LayoutParams(lp.width, (int) (45 * m_cCore.m_fDensityScale));
		lp1.topMargin = 0;
		lp1.leftMargin = 0;					
		m_rlNavigationBar.setLayoutParams(lp1);
		
		// The overlay takes the same size as the bar, and CENTER_CROP fills that area without
		// distortion.
		m_ivNavigationBarOverlay.setScaleType(ScaleType.CENTER_CROP);
		m_ivNavigationBarOverlay.setLayoutParams(lp1);
		m_rlNavigationBar.addView(m_ivNavigationBarOverlay);
		
		m_tvTitle = new TextView(ccCore.getMainContext());
		LayoutParams lp2 = new LayoutParams(lp1.width, (int) (45 * m_cCore.m_fDensityScale));
		lp2.topMargin = 0;
		lp2.leftMargin = 0;					
		m_tvTitle.setLayoutParams(lp2);
		// Size 20 is the default and is replaced when a font resource is given.
		m_tvTitle.setTextSize(20);
		m_tvTitle.setGravity(Gravity.CENTER);
		m_tvTitle.setTextColor(Color.WHITE);
		m_tvTitle.setShadowLayer(1, 0, 2, Color.argb(150, 0, 0, 0));
		m_rlNavigationBar.addView(m_tvTitle);
		// OVERWRITE CONTROLLER PROPERTIES HERE
		if (cxmlNode.attributeValue("textColor") != null && rmResourcesManager != null)
			m_tvTitle.setTextColor(rmResourcesManager.getColorAttributeValue(cxmlNode.attributeValue("textColor"), iIndex));
		// XML colour and font attributes are applied only when a resource manager is supplied.
		if (cxmlNode.attributeValue("shadowTextColor") != null && rmResourcesManager != null)
			m_tvTitle.setShadowLayer(1, 0, 2, rmResourcesManager.getColorAttributeValue(cxmlNode.attributeValue("shadowTextColor"), iIndex));
		if (cxmlNode.attributeValue("font") != null && rmResourcesManager!=null) m_cfTitleFont = rmResourcesManager.getFontAttributeValue(cxmlNode.attributeValue("font"));
		
		if (null != m_cfTitleFont)
		{
			// With a font name, the typeface is loaded from the app assets; without one, the
			// default typeface is used with the style returned by getType.
			m_tvTitle.setTextSize(m_cfTitleFont.getSize());
			if (null != m_cfTitleFont.getFontName())
			{
	            Typeface typeFace = Typeface.createFromAsset(m_cCore.m_Activity.getAssets(), m_cfTitleFont.getFontName());
	            m_tvTitle.setTypeface(typeFace);
			}
			else m_tvTitle.setTypeface(Typeface.DEFAULT, m_cfTitleFont.getType());
		}

		// Container that fills the bar and holds the buttons of the current page; setCurrentPage
		// swaps its content.
		m_rlNavigationBarButtons = new RelativeLayout(m_cCore.getMainContext());
		LayoutParams lp3 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		m_rlNavigationBarButtons.setLayoutParams(lp3);		
		m_rlNavigationBar.addView(m_rlNavigationBarButtons);
		

		GradientDrawable gradient;
		// Only a starting background: setCurrentPage(0) at the end of this method replaces it with
		// the first page's colours. The gradient radius only matters for radial gradients, and
		// these are linear.
		if (m_strStyle.equals("android.standard.4.0"))
		{
			gradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0x99CCFF, 0x99CCFF });
			gradient.setShape(GradientDrawable.LINE);
			gradient.setGradientRadius((float) (60 * sqrt(2.0)));
		}
		else
		{
			// GRADIENT
			gradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xFFA5C3E9, 0xFF548DD4 });
			gradient.setShape(GradientDrawable.LINE);		
			gradient.setGradientRadius((float) (60 * sqrt(2.0)));
		
		}
		m_rlNavigationBar.setBackgroundDrawable(gradient);
		
		
		
		m_cncController = new ViewFlipper(ccCore.getMainContext());
		LayoutParams rlpController = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		m_cncController.setLayoutParams(rlpController);
		m_cncController.setBackgroundColor(Color.WHITE);
		
		
		// Added in this order, so the bar sits above the page area in the vertical layout.
		m_llNavigationView.addView(m_rlNavigationBar);			
		m_llNavigationView.addView(m_cncController);
		
		// Pages must be created here before setCurrentPage(0) below; with no page at index 0, the
		// get(0) in setCurrentPage throws IndexOutOfBoundsException.
		addChilds(cxmlNode, ccCore);
		
		// The flipper must be focusable in touch mode to receive key events, so the back key
		// reaches handleBackKey.
		m_cncController.setFocusableInTouchMode(true);
		m_cncController.setOnKeyListener(btnBackOnClick);
		
		setCurrentPage(0);

		
		return this;
	}
	
	/**
	 * Links the child to this controller first, then records it among the inherited child widgets.
	 */
	public void addChild(IWidget iwChildWidget)
	{
		iwChildWidget.addAsChild(this);
		m_nsmaChildWidgets.add(iwChildWidget);
	}
	
	/**
	 * GONE, unlike INVISIBLE, frees the bar's height so the page area uses the whole view.
	 */
	public void setNavigationBarVisibility(boolean bVisible)
	{
		if (!bVisible) m_rlNavigationBar.setVisibility(View.GONE);
		else m_rlNavigationBar.setVisibility(View.VISIBLE);
	}

	@Override
	public String getClassName() 
	{
		return "WUINavigationController";
	}

	
	/**
	 * Each slide lasts 500 ms and moves by one full view width: left-in enters from the right edge
	 * (+1 to 0), left-out leaves to the left (0 to -1), right-in enters from the left (-1 to 0),
	 * and right-out leaves to the right (0 to +1).
	 */
	private void loadAnimations() 
	{
	    m_slideLeftIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, +1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	    m_slideLeftIn.setDuration(500);
	 
	    m_slideLeftOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	    m_slideLeftOut.setDuration(500);
	 
	    m_slideRightIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	    m_slideRightIn.setDuration(500);
	 
	    m_slideRightOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
	    m_slideRightOut.setDuration(500);
	    // Only the outgoing animations have listeners: a finished pop (right-out) goes to this
	    // class's onAnimationEnd, and a finished push (left-out) goes to m_SlideInAnimation.
	    m_slideRightOut.setAnimationListener(this);
	    m_slideLeftOut.setAnimationListener(m_SlideInAnimation);

	}
	
	/**
	 * Routes key events from the flipper into the same back handling that sendKeyDown uses.
	 */
	private OnKeyListener btnBackOnClick = new OnKeyListener()
	{
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) 
		{
			return handleBackKey(keyCode, event);
		}
	};
	
	/**
	 * Builds a widget from each named child element, recursing into Multiplicator elements to
	 * create their children once for each index in a range.
	 */
	void addChilds(Element cxmlNode, InterfaceMaker ccCore)
	{
		
		List<?> list = cxmlNode.elements();		
		for (int i=0; i<list.size(); i++)
		{ 
			
			Element cxmlChild = (Element) list.get(i);
			if (cxmlChild.getName() != null)
			{
				if (cxmlChild.getName().equals("Multiplicator"))
				{
					// The start index is read from the node being walked, not from the
					// Multiplicator element itself.
					if (cxmlNode.attributeValue("startIndex") != null)
						m_iMultiplicatorStart = Integer.parseInt(cxmlNode.attributeValue("startIndex"));
					else
						m_iMultiplicatorStart = 0;
					
					// Example: startIndex "2" and items "3" give the range 2 to 5, so each inner
					// element is created with indexes 2, 3 and 4. A missing or non-numeric value
					// makes parseInt throw NumberFormatException.
					m_iMultiplicatorEnd = (m_iMultiplicatorStart + Integer.parseInt(cxmlChild.attributeValue("items")));
					addChilds(cxmlChild, ccCore);
					// Resetting restores single creation for the following siblings; after a
					// nested Multiplicator, the enclosing one's later children also fall back to
					// index 0 only.
					m_iMultiplicatorStart = 0;
					m_iMultiplicatorEnd   = 1;
				}
				else
				{
					for (int iStep=m_iMultiplicatorStart; iStep<m_iMultiplicatorEnd; iStep++)
					{
						IWidget iwChild = ccCore.createFromXMLNode(cxmlChild, iStep, this);
						
						if (null != iwChild) addChild(iwChild);
					}
				}
			}
		}
	}
	
	 /**
	  * Places the navigator's root layout inside the parent's view for the three listed parent
	  * class names; with any other parent, nothing is attached here.
	  */
	 @Override
	    public void addAsChild(IWidget parentWidget)
	    {
	        super.addAsChild(parentWidget);
	   
	        if (parentWidget.getClassName().equals("WUIView"))
	        {
	            RelativeLayout rlLayout = ((WUIView)parentWidget).getView();
	            rlLayout.addView(m_llNavigationView);            
	        }
	        if (parentWidget.getClassName().equals("WUISlidingTabPage"))
	        {
	            // WUISlidingTabPage parents are cast to WUIView to reach their view.
	            RelativeLayout rlLayout = ((WUIView)parentWidget).getView();
	            rlLayout.addView(m_llNavigationView);            
	        }	        
           	        
	        if (parentWidget.getClassName().equals("WUITabControllerPage"))
	        {
	            RelativeLayout rlLayout = ((WUITabControllerPage)parentWidget).getView();
	            rlLayout.addView(m_llNavigationView);            
	        }	          
           	                   
	    }

	
	/**
	 * Only navigation pages are taken; the first page added while the stack is empty becomes the
	 * root: it is prepared for display, loaded with index 0 and pushed as index 0.
	 */
	@Override
	public void addSubItem(IWidget parentWidget) 
	{
		if (parentWidget.getClassName().equals("WUINavigationControllerPage"))
		{
			if (m_sControllers.size()==0)
			{
				((WUINavigationControllerPage) parentWidget).willReceiveTopDisplay();
				((WUINavigationControllerPage) parentWidget).loadContent(0);
				m_sControllers.push(0);
			}
				
			
		    // Appended to the list and to the flipper together, which keeps page index and child
		    // position equal.
		    m_nsmaControllers.add((WUINavigationControllerPage) parentWidget);
		    m_cncController.addView(((WUINavigationControllerPage) parentWidget).getView());			
		}
	}

	/**
	 * Draws a 2-pixel strip in the given colour along the bottom of the clip area, and only for
	 * the android.standard.4.0 style; with any other style it draws nothing.
	 */
	protected class TopbarDrawable extends Drawable
	{
		int m_iColor;
		public TopbarDrawable(int iColor)
		{
			m_iColor = iColor;
		}
		
		@Override
		public void draw(Canvas canvas)
		{
			Rect rc = canvas.getClipBounds();
			int iWidth = rc.right - rc.left;
			int iHeight = rc.bottom - rc.top;
			if ("android.standard.4.0".equals(m_strStyle))
			{
				android.graphics.Paint pPaint = new 
						android.graphics.Paint();
				
				RectF rcRect = new RectF();
				// Example: a clip of 320 by 90 gives the rectangle from (0, 88) to (320, 90).
				rcRect.set(0, iHeight - 2, iWidth, iHeight);
				pPaint.setColor(m_iColor);
				pPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(rcRect, pPaint);		
			}
		}
		
		@Override
		public int getOpacity()
		{
			// Reports itself as opaque, and ignores alpha and colour-filter changes.
			return PixelFormat.OPAQUE;
		}
		
		@Override
		public void setAlpha(int alpha)
		{
			
		}
		
		@Override
		public void setColorFilter(ColorFilter cf)
		{
			
		}
	}
	
	/**
	 * Shows the page at the given list index and rebuilds the bar (background, title, overlay and
	 * buttons) from that page; the stack is not changed here.
	 */
	public void  setCurrentPage(int iPageIndex)
	{
		
		WUINavigationControllerPage uincpViewPage = m_nsmaControllers.get(iPageIndex);
		uincpViewPage.willReceiveTopDisplay();
		// The flipper uses whatever in and out animations were set last, so callers choose the
		// slide direction before calling this.
		m_cncController.setDisplayedChild(iPageIndex);
		
		GradientDrawable gradient;

		// The android.standard.4.0 style fills the bar with the single title colour; other styles
		// blend from the title colour to the blend colour and add a 1-pixel black border.
		if (m_strStyle.equals("android.standard.4.0"))
		{
			gradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { uincpViewPage.getTitleColor(), uincpViewPage.getTitleColor() });
			gradient.setShape(GradientDrawable.RECTANGLE);
			gradient.setGradientRadius((float) (60 * sqrt(2.0)));			
		}
		else
		{
			// GRADIENT
			gradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { uincpViewPage.getTitleColor(), uincpViewPage.getTitleBlendToColor() });
			gradient.setShape(GradientDrawable.RECTANGLE);		
			gradient.setGradientRadius((float) (60 * sqrt(2.0)));			
			gradient.setStroke(1, Color.BLACK);
		}
		m_rlNavigationBar.setBackgroundDrawable(gradient);	
		m_tvTitle.setText(uincpViewPage.getTitleText());
		if (null != uincpViewPage.getTitleBackground())
		{
			m_ivNavigationBarOverlay.setImageDrawable(uincpViewPage.getTitleBackground().getValue());
		}
		else
		{
			m_ivNavigationBarOverlay.setImageDrawable(null);	
		}
		// Removing the old buttons first detaches them from this container, so the same page's
		// buttons can be added again on a later visit.
		m_rlNavigationBarButtons.removeAllViews();
		if (uincpViewPage.m_rlButtons != null)
		m_rlNavigationBarButtons.addView(uincpViewPage.m_rlButtons);
		
		
	}

	/**
	 * Turns a page ID into navigation: a page not on the stack is loaded with the index and
	 * pushed; a page already on the stack is returned to by popping. Unmatched IDs are tried as
	 * close and pop-to-root commands, and all others go to the base class.
	 */
	@Override
	public void subControllerCallback(String nsstrSenderID, int nsnIndex) 
	{
		boolean bHandled = false;
		m_cncController.stopFlipping();
		// Interaction stays off until a slide-out listener or one of the fallback branches below
		// turns it back on.
		m_cCore.enableUserInteraction(false);
		// Push direction: the new page enters from the right and the old one leaves to the left.
		m_cncController.setInAnimation(m_slideLeftIn);
		m_cncController.setOutAnimation(m_slideLeftOut);
		

		for (int iStep=0; iStep<m_nsmaControllers.size() && !bHandled; iStep++)
		{
			WUINavigationControllerPage unvcpController = m_nsmaControllers.get(iStep);
			if (unvcpController.getID().equals(nsstrSenderID))
			{
				if (!m_sControllers.contains(iStep))
				{
					bHandled = true;
					// Content is loaded before the page is pushed and shown, so the page is filled
					// when it slides in.
					unvcpController.loadContent(nsnIndex);

					m_sControllers.push(iStep);
					setCurrentPage(iStep);
				}
				// so das popbacken auch gut geht alle Controller poppen, bis wir das passende Controller gefunden haben
				else
				{
					// Example: stack [0,1,4] and the sender is page 1: i is 2; at j=0 the top is
					// 4, so page 4 is popped; at j=1 the top is 1, which ends the loop. That pop's
					// slide-out end turns interaction back on.
					int i=m_sControllers.size()-1;
					
					for (int j=0; j<i && !bHandled; j++)
					{
						if (iStep!=m_sControllers.peek()) popViewControllerAnimated(false);
						else
						{
							bHandled = true;
							// Nothing was popped, so no animation end turns user interaction back on.
							if (j==0) m_cCore.enableUserInteraction(true);
						}
					}
				}
			}
		}
		
		
		// These IDs are checked only when no page owns the sender ID. With only the root on the
		// stack there is no page to close, and the ID goes on to super.
		if (!bHandled)
		{
			if ("IDBDAClosePage".equals(nsstrSenderID) && m_sControllers.size()>1)
			{
				popViewControllerAnimated(false);
				bHandled = true;
			}
		}

		if (!bHandled)
		{
			if ("IDBDAPopToRoot".equals(nsstrSenderID))
			{
				// popToRoot turns interaction back on itself, either right away or when the
				// slide-out animation ends.
				popToRoot();
				bHandled = true;
			}
		}
		
		if (!bHandled) 
		{
			super.subControllerCallback(nsstrSenderID, nsnIndex);
			// Nothing here starts an animation, so interaction is turned back on right away.
			m_cCore.enableUserInteraction(true);
		}
	}
	
	/**
	 * Listener for the end of a push animation: it unloads any queued pages and gives control back
	 * to the user.
	 */
	AnimationListener m_SlideInAnimation = new AnimationListener() 
	{
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation)
		{
			int iSize = m_nsmaMultipleUnloadControllers.size();
			for (int iStep=0; iStep<iSize; iStep++)
			{
				WUINavigationControllerPage uincpViewPage = m_nsmaMultipleUnloadControllers.get(iStep);
				uincpViewPage.unloadContent();
			}
			m_nsmaMultipleUnloadControllers.clear();

	        m_cCore.enableUserInteraction(true);		
		}

	};


	/**
	 * Key events passed down from the framework get the same handling as keys sent to the flipper.
	 */
	@Override
	public boolean sendKeyDown(int keyCode, KeyEvent event)
	{
		return handleBackKey(keyCode, event);
	}
	
	/**
	 * Returns true for the back key whenever more than the root is stacked, even while an earlier
	 * pop is still animating; with only the root, the key is left to other handlers.
	 */
	public boolean handleBackKey(int keyCode, KeyEvent event)
	{
		boolean bConsumed=false;
		
		if (keyCode==KeyEvent.KEYCODE_BACK && m_sControllers.size()>1) 
		{
			// Guards against popping twice before the previous slide-out has unloaded its page.
			if (m_uincpUnloadPage == null)
			{
				m_cCore.enableUserInteraction(false);
				WUINavigationControllerPage uincpViewPage = m_nsmaControllers.get(m_sControllers.pop());
				m_uincpUnloadPage = uincpViewPage;
				m_cncController.setInAnimation(m_slideRightIn);
				m_cncController.setOutAnimation(m_slideRightOut);

				// The slide-right-out started here ends in onAnimationEnd, which unloads
				// m_uincpUnloadPage and turns interaction back on.
				setCurrentPage(m_sControllers.peek());
				
				WUINavigationControllerPage uincpTopPage = m_nsmaControllers.get(m_sControllers.peek());
				uincpTopPage.didPopToNavigationPage();
			}
			bConsumed = true;
		}
		
		
		return bConsumed;
	}	
	
	/**
	 * Pops the top page and unloads it at once; the right slide animations are always set,
	 * whatever the flag says.
	 */
	public void popViewControllerAnimated(boolean bAnimated)
	{
		m_cncController.setInAnimation(m_slideRightIn);
		m_cncController.setOutAnimation(m_slideRightOut);
		
		WUINavigationControllerPage uincpViewPage = m_nsmaControllers.get(m_sControllers.pop());
		uincpViewPage.unloadContent();
		m_uincpUnloadPage = uincpViewPage;
		setCurrentPage(m_sControllers.peek());
		// Clearing the field means the later animation end has no single page to unload, only the
		// queued ones.
		m_uincpUnloadPage = null;
	}
	
	/**
	 * Compares by identity, so adding the same page twice has no effect; a new page is appended to
	 * both the list and the flipper and gets this controller as its callback.
	 */
	public void addNavigationPage(WUINavigationControllerPage uincpNavigationPage)
	{
		boolean bFound = false;
		
		for (int iStep=0; iStep<m_nsmaControllers.size() && !bFound; iStep++)
		{
			WUINavigationControllerPage cncp = m_nsmaControllers.get(iStep);
			if (uincpNavigationPage==cncp) bFound = true;
		}
		if (!bFound)
		{
			m_nsmaControllers.add(uincpNavigationPage);
			m_cncController.addView(uincpNavigationPage.getView());
			uincpNavigationPage.setCallback(this);
			
		}
	}
	
	/**
	 * Example: pages [A,B,C,D] with stack [0,2,3]; removing B (index 1) leaves stack [0,1,2],
	 * still pointing at A, C and D. For a page not in the list, the index is -1 and the stack is
	 * untouched.
	 */
	public void removeNavigationPage(WUINavigationControllerPage uincpNavigationPage)
	{
		int iPageIndex = m_nsmaControllers.indexOf(uincpNavigationPage);
		uincpNavigationPage.unloadContent();
		m_cncController.removeView(uincpNavigationPage.getView());
		m_nsmaControllers.remove(uincpNavigationPage);	
		// Stack entries of the pages after the removed one move down with them.
		for (int iStep=0; iStep<m_sControllers.size() && iPageIndex>=0; iStep++)
			if (m_sControllers.get(iStep)>iPageIndex) m_sControllers.set(iStep, m_sControllers.get(iStep)-1);
	}
	
	/**
	 * Pops everything above the root and queues those pages for unloading; they are unloaded when
	 * the root's slide-in finishes and the outgoing slide ends.
	 */
	public void popToRoot()
	{
		boolean bPageIsRoot = true;
		int iSize = m_sControllers.size()-1;
		// Example: stack [0,2,5] gives iSize 2, so pages 5 and 2 are popped and queued, and page 0
		// is shown.
		for (int iStep=0; iStep<iSize; iStep++)
		{
			WUINavigationControllerPage uincpViewPage = m_nsmaControllers.get(m_sControllers.pop());
			
			m_nsmaMultipleUnloadControllers.add(uincpViewPage);
			m_uincpUnloadPage = uincpViewPage;
			
			m_cncController.setInAnimation(m_slideRightIn);
			m_cncController.setOutAnimation(m_slideRightOut);
			
			m_uincpUnloadPage = null;
			bPageIsRoot = false;
		}
		
		if (!bPageIsRoot) setCurrentPage(m_sControllers.peek());
		else m_cCore.enableUserInteraction(true);
	}
	
	/**
	 * With bAnimate false, the animations are cleared so the flipper switches instantly and the
	 * pages are unloaded right away; with true, they are queued for the slide-out listener.
	 */
	public void popToRoot(boolean bAnimate)
	{
		boolean bPageIsRoot = true;
		// These null animations stay on the flipper until another path sets animations before
		// switching.
		m_cncController.setInAnimation(true == bAnimate?m_slideRightIn:null);
		m_cncController.setOutAnimation(true == bAnimate?m_slideRightOut:null);
		
		int iSize = m_sControllers.size()-1;
		for (int iStep=0; iStep<iSize; iStep++)
		{
			WUINavigationControllerPage uincpViewPage = m_nsmaControllers.get(m_sControllers.pop());
			if (true == bAnimate) m_nsmaMultipleUnloadControllers.add(uincpViewPage);
			else uincpViewPage.unloadContent();
			bPageIsRoot = false;
		}
		
		if (!bPageIsRoot) setCurrentPage(m_sControllers.peek());
		// Interaction is turned on in both modes, even before an animated slide has finished.
		m_cCore.enableUserInteraction(true);
	}
	
	
	/**
	 * Empties the whole stack, root included, and queues every page; nothing changes on screen.
	 * The pages are unloaded at the next animation end, and peek-based calls throw
	 * EmptyStackException until a page is pushed again.
	 */
	public void popAllPages()
	{
		int iSize = m_sControllers.size()-1;
		for (int iStep=0; iStep<=iSize; iStep++)
		{
			WUINavigationControllerPage uincpViewPage = m_nsmaControllers.get(m_sControllers.pop());
			
			m_nsmaMultipleUnloadControllers.add(uincpViewPage);
			m_uincpUnloadPage = uincpViewPage;
			
			m_uincpUnloadPage = null;
		}
	}
	
	public void setNoBackbuttonHandlingOnce()
	{
		m_bNoBackbuttonHandlingOnce = true;
	}
	
	/**
	 * Throws EmptyStackException when the stack is empty, for example after popAllPages.
	 */
	public WUINavigationControllerPage getTopNavigationPage()
	{
		return m_nsmaControllers.get(m_sControllers.peek());
	}
	public LinearLayout getView() 
	{
		return m_llNavigationView;
	}
	
	@Override
	public void didRotateToInterfaceOrientation(int iToInterfaceOrientation)
	{
	
		// Layout parameters are parsed again from the stored XML node, so sizes follow the new
		// orientation before the base class handles it.
		updateViewLayout();
		super.didRotateToInterfaceOrientation(iToInterfaceOrientation);
	}	
	
	public void updateViewLayout()
	{
		m_llNavigationView.setLayoutParams(HWidget.parseRelativeLayoutParams(m_cxmlNode, m_cCore));
	}
	
	/**
	 * Updates only the title text of the top page; colours, overlay and buttons stay as they are.
	 */
	public void refreshTitle()
	{
		WUINavigationControllerPage uincpViewPage = m_nsmaControllers.get(m_sControllers.peek());
		m_tvTitle.setText(uincpViewPage.getTitleText());
	}
	
	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationEnd(Animation animation) 
	{
		// Runs when a pop's slide-out ends: it unloads the back-key page and any queued pages,
		// then tells the new top page the pop has finished.
		if (m_uincpUnloadPage != null)
			m_uincpUnloadPage.unloadContent();
		m_uincpUnloadPage = null;
		
		int iSize = m_nsmaMultipleUnloadControllers.size();
		for (int iStep=0; iStep<iSize; iStep++)
		{
			WUINavigationControllerPage uincpViewPage = m_nsmaMultipleUnloadControllers.get(iStep);
			uincpViewPage.unloadContent();
		}
		m_nsmaMultipleUnloadControllers.clear();
		
		WUINavigationControllerPage uincpViewPage = m_nsmaControllers.get(m_sControllers.peek());
		uincpViewPage.didPopToNavigationPageAfterAnimation();
		m_cCore.enableUserInteraction(true);
	
		
	}

	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationRepeat(Animation animation) 
	{
		
		
	}


	/* (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationStart(Animation animation)
	{
		
		
	}


}
