package net.renveno.android.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RColor;

import org.dom4j.Element;

/**
 * In this class is defined the behavior of the Tab Controller. It contains a
 * list of multiple WUITabControllerPage and takes care of the page selection
 * and switches the content pages.
 */
public class WUITabController extends IWidget {
	protected Drawable m_drSelectedItemBg = null;
	protected LinearLayout m_llNavigationView = null;
	protected RelativeLayout m_rlTabPageView = null;
	protected LinearLayout m_llTabBar = null;
	protected List<WUITabControllerPage> m_uitcpPages = null;
	/**
	 * -2 means nothing has been added yet, -1 means a default page was added, and 0 or more is the
	 * index of the shown tab page. Only -2 makes addSubItem auto-select the first tab page.
	 */
	protected int m_iSelectedTab = -2;
	protected int m_iTabbarBackgroundColor = 0;
	protected int m_iTabbarSelectorColor = 0;

	
	/*##################################################################
	######################## Function Overload #######################
	##################################################################*/

	/**
	 * Here is the actual initialization of the object done.
	 */
	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore) {
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);
		m_uitcpPages = new LinkedList<WUITabControllerPage>();
		// Create a new RelativeLayout to connect the NavigationBar view and
		// integrate the default settings
		m_llNavigationView = new LinearLayout(ccCore.getMainContext());
		m_rlTabPageView = new RelativeLayout(ccCore.getMainContext());
		m_llTabBar = new LinearLayout(ccCore.getMainContext());
		// Built after super.initWithXMLNode because the drawable reads m_strStyle in its
		// constructor. One instance is shared, and setCurrentTab gives it to the selected title
		// only.
		m_drSelectedItemBg = new SelectedItemDrawable();

		LinearLayout.LayoutParams llParams = HWidget.parseLinearLayoutParams(cxmlNode, ccCore);

		m_llNavigationView.setLayoutParams(llParams);
		m_llNavigationView.setOrientation(LinearLayout.VERTICAL);

		// Height 0 with weight 1 gives the page area all the height the tab bar leaves, and the
		// full height when the bar is GONE.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(llParams.width, 0);
		lp.weight = 1.0f;
		m_rlTabPageView.setLayoutParams(lp);

		// The bar is 49 density-independent pixels high; a scale of 1.5 gives 73 px after
		// truncation.
		LinearLayout.LayoutParams llLayout = new LinearLayout.LayoutParams(llParams.width, (int) (49 * m_cCore.m_fDensityScale));
		m_llTabBar.setLayoutParams(llLayout);
		m_llTabBar.setOrientation(LinearLayout.HORIZONTAL);
		BottombarDrawable gradient = new BottombarDrawable();

		m_llTabBar.setBackgroundDrawable(gradient);

		if (cxmlNode.attributeValue("bar_background_color") != null) {
			String strColor = rmResourcesManager.getXMLNodeForAttribute("bar_background_color", cxmlNode);
			m_iTabbarBackgroundColor = RColor.hexRGBAColorToInt(strColor);
		}

		if (cxmlNode.attributeValue("bar_selector_color") != null) {
			String strColor = rmResourcesManager.getXMLNodeForAttribute("bar_selector_color", cxmlNode);
			m_iTabbarSelectorColor = RColor.hexRGBAColorToInt(strColor);
		}

		// The page area is added first so the tab bar sits below it.
		m_llNavigationView.addView(m_rlTabPageView);
		m_llNavigationView.addView(m_llTabBar);
		// Children are created last because each tab or default page registers itself through
		// addSubItem, which needs the page list, the tab bar and the page area built above.
		addChilds();
		return this;
	}

	/**
	 * Add all children of the XML item to the current widget object
	 */
	void addChilds() {
		// Add the sub items of the widgets
		List<Element> list = m_cxmlNode.elements();
		for (int i = 0; i < list.size(); i++) {
			Element show = list.get(i);
			IWidget iwChild = m_cCore.createFromXMLNode(show, m_iWidgetIndex, this);
			if (iwChild != null) {
				iwChild.addAsChild(this);
				m_nsmaChildWidgets.add(iwChild);
			}
		}
	}


	/**
	 * Return class name of the current object.
	 */
	@Override
	public String getClassName() {
		return "WUITabController";
	}

	/*##################################################################
	########################### Function Change  #####################
	##################################################################*/

	/**
	 * Select the tab whose page sent the callback.
	 */
	@Override
	public void subControllerCallback(String nsstrSenderID, int nsnIndex) {
		int iPages = m_uitcpPages.size();
		// Search for the page which matches the sender
		for (int iStep = 0; iStep < iPages; ++iStep) {
			WUITabControllerPage tcpPage = m_uitcpPages.get(iStep);
			if (tcpPage.getID().equals(nsstrSenderID)) {
				// There is no break, so if several pages share the sender ID, the last match stays
				// selected.
				setCurrentTab(iStep);
			}
		}
	}

	/**
	 * Build the hierarchy tree
	 */
	@Override
	public void addAsChild(IWidget parentWidget) {
		super.addAsChild(parentWidget);

		// Add the sub items to the parent view
		if (parentWidget.getClassName().equals("WUIView")) {
			RelativeLayout rlLayout = ((WUIView) parentWidget).getView();
			rlLayout.addView(m_llNavigationView);
		}
	}

	/**
	 * Add a sub item to the tab controller. Tab pages get an entry in the tab
	 * bar, the default page is only added to the page area.
	 */
	@Override
	public void addSubItem(IWidget parentWidget) {
		if (parentWidget.getClassName().equals("WUITabControllerPage")) {
			m_uitcpPages.add((WUITabControllerPage) parentWidget);
			m_llTabBar.addView(((WUITabControllerPage) parentWidget).getTabTitleView());
			m_rlTabPageView.addView(((WUITabControllerPage) parentWidget).getView());
			((WUITabControllerPage) parentWidget).getView().setVisibility(View.INVISIBLE);
			if (-2 == m_iSelectedTab) {
				setCurrentTab(0);
			}
		}

		if (parentWidget.getClassName().equals("WUITabDefaultPage")) {
			m_rlTabPageView.addView(((WUITabDefaultPage) parentWidget).getView());
			// -1 stops later tab pages from auto-selecting. The default view stays in the page
			// area, and setCurrentTab never hides it.
			m_iSelectedTab = -1;
		}
	}

	/**
	 * Change the currently selected tab.
	 * 
	 * @param iTabIndex
	 *            -- Defines which tab is potentially load
	 */
	public void setCurrentTab(int iTabIndex) {
		// Only a real tab index is hidden, since -1 and -2 have no page in the list.
		if (m_iSelectedTab >= 0) {
			WUITabControllerPage cpSelectedPage = m_uitcpPages
					.get(m_iSelectedTab);
			cpSelectedPage.getView().setVisibility(View.INVISIBLE);
		}

		// Show the page of the newly selected tab.
		m_iSelectedTab = iTabIndex;
		WUITabControllerPage cpSelectedPage = m_uitcpPages.get(m_iSelectedTab);

		// Load all childs of the page
		cpSelectedPage.loadContent();
		cpSelectedPage.getView().setVisibility(View.VISIBLE);

		int iPages = m_uitcpPages.size();
		// Search for the active tab item and all others are inactive
		for (int iStep = 0; iStep < iPages; ++iStep) {
			if (iStep == iTabIndex) {
				// Overwrite the selection in case the tab item is activated
				m_uitcpPages.get(iStep).getTabTitleView().setBackgroundDrawable(m_drSelectedItemBg);
				m_uitcpPages.get(iStep).setSelectedTab(true);
				// Add google track for every tab page
				if (m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_focused", m_cxmlNode) != null) {
					String strPage = m_rmResourcesManager.getXMLNodeForAttribute("google_track_on_focused", m_cxmlNode);
					strPage = strPage.replace("[PLATFORM]", "android");
					strPage = strPage.replace("[LANGUAGE]", m_rmResourcesManager.getSelectedLanguage());
					m_cCore.getTrackObject().sendTrackDetails(strPage);
				}
			} else {
				// Remove the selection of an inactive item
				m_uitcpPages.get(iStep).getTabTitleView().setBackgroundDrawable(null);
				m_uitcpPages.get(iStep).setSelectedTab(false);
			}
		}
	}

	/**
	 * Return the object index, which represents the currently open tab.
	 */
	public int getCurrentTab() {
		return m_iSelectedTab;
	}

	/**
	 * Set the visibility of the tab bar layer.
	 */
	public void setTabbarVisibility(boolean bVisible) {
		// GONE, unlike INVISIBLE, frees the bar's height for the page area.
		if (false == bVisible) {
			m_llTabBar.setVisibility(View.GONE);
		} else {
			m_llTabBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Get the view which is related to this widget.
	 */
	public LinearLayout getView() {
		return m_llNavigationView;
	}

	/**
	 * Forward key down events to the currently selected page.
	 */
	@Override
	public boolean sendKeyDown(int keyCode, KeyEvent event) {
		// With -1 or -2 no tab page is selected, and the key is not handled.
		return m_iSelectedTab >= 0 && m_uitcpPages.get(m_iSelectedTab).sendKeyDown(keyCode, event);
	}

	/*##################################################################
	######################## Sub class definitions #######################
	##################################################################*/

	/**
	 * This helper class creates a gradient for the selected
	 * WUITabControllerPage. This implementation depends on the style.
	 */
	protected class SelectedItemDrawable extends Drawable {
		private final Paint mPaint = new Paint();
		private final RectF mRect;
		private final GradientDrawable gradient;

		public SelectedItemDrawable() {
			mPaint.setAntiAlias(true);
			mRect = new RectF();
			/* This implementation fore Android 4.0 view's */
			if (true == m_strStyle.equals("android.standard.4.0")) {
				gradient = null;
			}
			/* This implementation fore Android standard view's */
			else if (true == m_strStyle.equals("android.standard")) {
				gradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xFF575757, 0xFF1A1B1A });
				gradient.setShape(GradientDrawable.RECTANGLE);
				// The gradient radius is honored only for radial gradients, and this one is
				// linear.
				gradient.setGradientRadius((float) (60 * Math.sqrt(2)));
			}
			/* This implementation fore iPhone style view's */
			else {
				gradient = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xFF4C4C4C, 0xFF383838 });
				gradient.setCornerRadius(5);
				gradient.setShape(GradientDrawable.RECTANGLE);
				gradient.setGradientRadius((float) (60 * Math.sqrt(2)));
			}
		}

		public void draw(Canvas canvas) {
			Rect rc = canvas.getClipBounds();
			if (true == m_strStyle.equals("android.standard.4.0")) {
				// Nothing is drawn for this style
			} else if (true == m_strStyle.equals("android.standard")) {
				gradient.setBounds(rc);
				gradient.draw(canvas);
			} else {
				// This leaves a 3 px gap at the top. The lower half is then filled darker, and the
				// second rectangle squares off its top corners so only the bottom ones stay round.
				// For example, clip 0..49 gives a gradient over 3..49 and a dark fill over 26..49.
				rc.top += 3;
				gradient.setBounds(rc);
				gradient.draw(canvas);

				mPaint.setARGB(255, 38, 38, 38);
				mPaint.setStyle(Paint.Style.FILL);
				mRect.left = 0;
				mRect.top = rc.top + (((rc.bottom - rc.top) / 2));
				mRect.right = rc.right;
				mRect.bottom = rc.bottom;
				canvas.drawRoundRect(mRect, 5.0f, 5.0f, mPaint);

				mRect.left = 0;
				mRect.top = rc.top + (((rc.bottom - rc.top) / 2));
				mRect.right = rc.right;
				mRect.bottom = rc.bottom - 5;
				canvas.drawRect(mRect, mPaint);
			}
		}

		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		public void setAlpha(int alpha) {
			// Do nothing in this case
		}

		public void setColorFilter(ColorFilter cf) {
			// Do nothing in this case
		}
	}

	/**
	 * Create a background, which represents the gradient of the iPhone tab-bar.
	 * In case that the Android-Standard view is selected there is an additional
	 * line helper which divides the top and the tab-bar.
	 */
	protected class BottombarDrawable extends Drawable {
		private final Paint m_pPaint = new Paint();
		private final RectF m_rcRect = new RectF();
		private final GradientDrawable m_gdGradientDrawable;

		public BottombarDrawable() {
			if ("android.standard.4.0".equals(m_strStyle)) {
				m_gdGradientDrawable = null;
			} else {
				if (true == m_strStyle.equals("android.standard")) {
					m_gdGradientDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xFF424242, 0xFF010101 });
					m_gdGradientDrawable.setDither(true);
					m_gdGradientDrawable.setShape(GradientDrawable.RECTANGLE);
					m_gdGradientDrawable.setGradientRadius((float) (60 * Math.sqrt(2)));
				} else {
					m_gdGradientDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xFF2E2E2E, 0xFF151515 });
					m_gdGradientDrawable.setDither(true);
					m_gdGradientDrawable.setShape(GradientDrawable.RECTANGLE);
					m_gdGradientDrawable.setGradientRadius((float) (60 * Math.sqrt(2)));
				}
			}
		}

		public void draw(Canvas canvas) {
			// Sizes come from the canvas clip bounds, not from the drawable's own bounds.
			Rect rc = canvas.getClipBounds();

			int iWidth = rc.right - rc.left;
			int iHeight = rc.bottom - rc.top;

			if ("android.standard.4.0".equals(m_strStyle)) {
				// Draw the background of the TabBar
				m_rcRect.set(0, 0, iWidth, iHeight - 2);
				// The 4.0 style paints with bar_background_color and bar_selector_color, which
				// stay 0, fully transparent, when the attributes are absent.
				m_pPaint.setColor(m_iTabbarBackgroundColor);
				m_pPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(m_rcRect, m_pPaint);
				// Draw a selector colored line at the bottom
				m_rcRect.set(0, iHeight - 2, iWidth, iHeight);
				m_pPaint.setColor(m_iTabbarSelectorColor);
				m_pPaint.setStyle(Paint.Style.FILL);
				canvas.drawRect(m_rcRect, m_pPaint);
				// Mark the selected tab, when a tab page is selected
				if (m_iSelectedTab >= 0) {
					m_rcRect.set((iWidth / m_uitcpPages.size()) * m_iSelectedTab, iHeight - 7, (iWidth / m_uitcpPages.size()) * (m_iSelectedTab + 1), iHeight);
					m_pPaint.setColor(m_iTabbarSelectorColor);
					m_pPaint.setStyle(Paint.Style.FILL);
					canvas.drawRect(m_rcRect, m_pPaint);
				}

				// Draw the dividers between the tabs
				for (int iStep = 1; iStep < m_uitcpPages.size(); iStep++) {
					m_pPaint.setARGB(255, 100, 100, 100);
					m_pPaint.setStyle(Paint.Style.FILL);
					canvas.drawLine((iWidth / m_uitcpPages.size()) * iStep, 15, (iWidth / m_uitcpPages.size()) * iStep, iHeight - 15, m_pPaint);
					// A 2 px strip in the bar color runs from iHeight - 15 down, cutting a gap in
					// the bottom selector line under each divider.
					m_rcRect.set((iWidth / m_uitcpPages.size()) * iStep - 1, iHeight - 15, (iWidth / m_uitcpPages.size()) * iStep + 1, iHeight);
					m_pPaint.setColor(m_iTabbarBackgroundColor);
					m_pPaint.setStyle(Paint.Style.FILL);
					canvas.drawRect(m_rcRect, m_pPaint);

				}

			} else {
				if (true == m_strStyle.equals("android.standard")) {
					m_gdGradientDrawable.setBounds(0, 0, iWidth, iHeight);
					m_gdGradientDrawable.draw(canvas);

					// Draw a line at the bottom
					m_pPaint.setARGB(255, 0, 0, 0);
					m_pPaint.setStyle(Paint.Style.FILL);
					m_rcRect.left = 0;
					m_rcRect.top = iHeight - 1;
					m_rcRect.right = iWidth;
					m_rcRect.bottom = iHeight;
					canvas.drawRect(m_rcRect, m_pPaint);
				} else {
					// Draw the separator lines at the top
					m_pPaint.setARGB(150, 0, 0, 0);
					m_pPaint.setStyle(Paint.Style.FILL);
					canvas.drawLine(0, 0, iWidth, 0, m_pPaint);

					m_pPaint.setARGB(255, 87, 87, 87);
					m_pPaint.setStyle(Paint.Style.FILL);
					canvas.drawLine(0, 1, iWidth, 1, m_pPaint);

					m_pPaint.setARGB(255, 68, 68, 68);
					m_pPaint.setStyle(Paint.Style.FILL);
					canvas.drawLine(0, 2, iWidth, 2, m_pPaint);

					// Gradient on the upper half
					m_gdGradientDrawable.setBounds(0, 3, iWidth, (iHeight) / 2);
					m_gdGradientDrawable.draw(canvas);

					// Fill the lower half in black
					m_pPaint.setARGB(255, 0, 0, 0);
					m_pPaint.setStyle(Paint.Style.FILL);
					m_rcRect.left = 0;
					m_rcRect.top = (iHeight) / 2;
					m_rcRect.right = iWidth;
					m_rcRect.bottom = iHeight;
					canvas.drawRect(m_rcRect, m_pPaint);
				}
			}
		}

		public int getOpacity() {
			return PixelFormat.OPAQUE;
		}

		public void setAlpha(int alpha) {
			// Do nothing in this case
		}

		public void setColorFilter(ColorFilter cf) {
			// Do nothing in this case
		}
	}
}
