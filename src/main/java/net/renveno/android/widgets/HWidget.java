/*
 * Converts attributes of a dom4j XML element into Android layout parameters for LinearLayout and
 * RelativeLayout containers. Plain integer sizes and margins are multiplied by the
 * InterfaceMaker's m_fDensityScale. The strings "wrap_content" and "fill_parent" map to layout
 * constants or to parent sizes. The relative-layout overload that takes a parent widget first
 * works out a reference size from that parent, or from the screen minus an estimated status bar,
 * and then resolves percentage values against it. All three methods are static and keep no state
 * beyond the one constant, and numeric attributes that fail to parse throw NumberFormatException.
 */
package net.renveno.android.widgets;

import android.util.DisplayMetrics;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.renveno.android.core.InterfaceMaker;

import org.dom4j.Element;

public class HWidget {
	/**
	 * Height stored in the params when the height attribute reads "variable_height" in the
	 * two-argument relative parser. It is an ordinary positive number, so it cannot be told apart
	 * from a real height of 10000 pixels.
	 */
	final static public int VARIABLE_HEIGHT = 10000;

	/*
	    Builds LinearLayout params from the node's position, size, margin and weight attributes.
	    Fixed sizes include the position offset.
	 */
	public static LinearLayout.LayoutParams parseLinearLayoutParams(Element cxmlNode, InterfaceMaker ccCore) {
		int iWidth=0, iHeight=0;
		int iRightMargin=0, 
		iBottomMargin=0; 
		int iWeight=0;
		
        // positionY and positionX are required here: attributeValue returns null when they are
        // absent, and Integer.parseInt(null) throws. Their raw values are reused both as offsets
        // added to fixed sizes and as the top and left margins.
        int iTopMargin = Integer.parseInt(cxmlNode.attributeValue("positionY"));
        int iLeftMargin = Integer.parseInt(cxmlNode.attributeValue("positionX"));

		// android_width wins over width. If neither is present, iWidth stays 0 and the view gets
		// zero width rather than wrap_content. For example, width "100" with positionX "20" at
		// scale 1.5 gives (100+20)*1.5 = 180 px, plus a 30 px left margin.
		if (cxmlNode.attributeValue("android_width")!=null)
		{
			if (cxmlNode.attributeValue("android_width").equals("wrap_content"))
			{
				iWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			else
			if (cxmlNode.attributeValue("android_width").equals("fill_parent"))
			{
				iWidth = LinearLayout.LayoutParams.FILL_PARENT;
			}
			else
			iWidth = (int) ((Integer.parseInt(cxmlNode.attributeValue("android_width")) + iLeftMargin) * ccCore.m_fDensityScale);
		}
		else
		if (cxmlNode.attributeValue("width")!=null)
		{
			if (cxmlNode.attributeValue("width").equals("wrap_content"))
			{
				iWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			else
			if (cxmlNode.attributeValue("width").equals("fill_parent"))
			{
				iWidth = LinearLayout.LayoutParams.FILL_PARENT;
			}
			else
			iWidth = (int) ((Integer.parseInt(cxmlNode.attributeValue("width")) + iLeftMargin) * ccCore.m_fDensityScale);
		}
		
		// Height follows the same precedence and offset rule. For example, height "50" with
		// positionY "10" at scale 2.0 gives (50+10)*2 = 120 px.
		if (cxmlNode.attributeValue("android_height")!=null)
		{
			if (cxmlNode.attributeValue("android_height").equals("wrap_content"))
			{
				iHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			else
			if (cxmlNode.attributeValue("android_height").equals("fill_parent"))
			{
				iHeight = LinearLayout.LayoutParams.FILL_PARENT;
			}
			else
				iHeight = (int) ((Integer.parseInt(cxmlNode.attributeValue("android_height")) + iTopMargin) * ccCore.m_fDensityScale);
		}
		else
		if (cxmlNode.attributeValue("height")!=null)
		{
			if (cxmlNode.attributeValue("height").equals("wrap_content"))
			{
				iHeight = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			else
			if (cxmlNode.attributeValue("height").equals("fill_parent"))
			{
				iHeight = LinearLayout.LayoutParams.FILL_PARENT;
			}
			else
				iHeight = (int) ((Integer.parseInt(cxmlNode.attributeValue("height")) + iTopMargin) * ccCore.m_fDensityScale);
		}

		// Bottom and right margins are scaled as they are read, while top and left are scaled when
		// assigned below. Both end up in pixels.
		if (cxmlNode.attributeValue("marginBottom")!=null)
		{
			iBottomMargin = (int) (Integer.parseInt(cxmlNode.attributeValue("marginBottom")) * ccCore.m_fDensityScale); 
		}
		if (cxmlNode.attributeValue("marginRight")!=null)
		{
			iRightMargin = (int) (Integer.parseInt(cxmlNode.attributeValue("marginRight")) * ccCore.m_fDensityScale); 
		}

		// Weight is parsed as an int, so a fractional value such as "0.5" throws
		// NumberFormatException. It is not scaled.
		if (cxmlNode.attributeValue("weight")!=null)
		{
			iWeight = Integer.parseInt(cxmlNode.attributeValue("weight")); 
		}
		
		LinearLayout.LayoutParams rlLayoutParam = new LinearLayout.LayoutParams (
				iWidth,
				iHeight			
				);
    	
        // Top and left margins come only from positionY and positionX; this method reads no
        // marginTop or marginLeft attribute.
        rlLayoutParam.topMargin = (int) (iTopMargin * ccCore.m_fDensityScale);
        rlLayoutParam.leftMargin = (int) (iLeftMargin * ccCore.m_fDensityScale);
        rlLayoutParam.rightMargin = iRightMargin;
        rlLayoutParam.bottomMargin = iBottomMargin;

        rlLayoutParam.weight=iWeight;
        
        return rlLayoutParam;
}


	/**
	 * Works out the parent's reference size first, because percentage positions and sizes, and
	 * fill_parent, are resolved against it. Every attribute is then read through
	 * getXMLNodeForAttribute, and later attributes override earlier ones.
	 */
	public static RelativeLayout.LayoutParams parseRelativeLayoutParams(Element cxmlNode, InterfaceMaker ccCore, IWidget iwParentWidget) {
			
		// Stays 0 when the parent's class name matches none of the names checked below. In that
		// case percentage and fill_parent values all resolve to 0.
		int iParentWidth=0,iParentHeight=0;
		int iWidth=0, iHeight=0;
		int iLeftMargin=0, 
		iRightMargin=0, 
		iTopMargin=0, 
		iBottomMargin=0; 

		if (iwParentWidget!=null)
		{
			// The three class names are all cast to WUIView, so each of those widgets must be a
			// WUIView at runtime or the cast throws ClassCastException.
			if (iwParentWidget.getClassName().equals("WUIView") || iwParentWidget.getClassName().equals("WUISlidingTabMenu") || iwParentWidget.getClassName().equals("WUISlidingTabController")  )
			{
				RelativeLayout rlView = ((WUIView) iwParentWidget).getView();

                // These are the sizes stored in the parent's layout params, not measured sizes.
                // The parent's params must therefore be set before its children are parsed.
                iParentWidth = rlView.getLayoutParams().width;
                iParentHeight = rlView.getLayoutParams().height;
  			}
			
			if (iwParentWidget.getClassName().equals("WUIColumnsScroller"))
			{
				// Width and height both come from the column width, so percentages inside a column
				// are resolved against a square.
				iParentWidth = ( (WUIColumnsScroller) iwParentWidget).getColumnWidth();
				iParentHeight = ( (WUIColumnsScroller) iwParentWidget).getColumnWidth();
			}

			if (iwParentWidget.getClassName().equals("WUITableViewCell"))
			{
				// A cell takes its size from the table that holds it. A cell with no parent, or
				// whose parent is neither a WUITableView nor a WUITableViewSection, keeps size 0.
				if (((WUITableViewCell) iwParentWidget).getParentWidget()!=null)
				{
					if (((WUITableViewCell) iwParentWidget).getParentWidget().getClassName().equals("WUITableView"))
					{
						RelativeLayout rlView = ( (WUITableView) ((WUITableViewCell) iwParentWidget).getParentWidget() ).getTable();
	
		                iParentWidth = rlView.getLayoutParams().width;
		                iParentHeight = rlView.getLayoutParams().height;
					}
				
					if ((((WUITableViewCell) iwParentWidget).getParentWidget().getClassName().equals("WUITableViewSection")))
					{
						RelativeLayout rlView = ( (WUITableViewSection) ((WUITableViewCell) iwParentWidget).getParentWidget() ).getTable();
	
		                iParentWidth = rlView.getLayoutParams().width;
		                iParentHeight = rlView.getLayoutParams().height;
					}
				}
			}

			if (iwParentWidget.getClassName().equals("WUINavigationControllerPage"))
			{
				RelativeLayout rlView = ((WUINavigationControllerPage) iwParentWidget).getView();

                iParentWidth = rlView.getLayoutParams().width;
                iParentHeight = rlView.getLayoutParams().height;
			}
		}
		else
		{
			// No parent: use the screen size minus the status bar
			DisplayMetrics displaymetrics = new DisplayMetrics();
            ccCore.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            
            // The status bar is taken as 25 density units, rounded up. At density 2.0 that is 50
            // px, so a screen 1920 px high yields a parent height of 1870.
            int iStatusBarHeight = (int) Math.ceil(25.0f * displaymetrics.density);
            
            iParentWidth = displaymetrics.widthPixels;
            iParentHeight = displaymetrics.heightPixels-iStatusBarHeight;
		}
	
		// "25%" takes the digits before the first % as an integer share of the parent width: with
		// a parent 400 wide, that gives a left margin of 100. Other values are scaled as density
		// units. A decimal such as "12.5%" throws here.
		String cxmlAttributeNode = ccCore.getResourceManager().getXMLNodeForAttribute("positionX", cxmlNode);
	
		if (cxmlAttributeNode!=null) {
			if (cxmlAttributeNode.contains("%"))
			{
				String strPercentage = cxmlAttributeNode.substring(0, cxmlAttributeNode.indexOf("%"));

				int iValue = Integer.parseInt(strPercentage);
				iLeftMargin = (int) ( (float) iParentWidth * iValue/100.0f);
			}
			else
				iLeftMargin =  (int) (Integer.parseInt(cxmlAttributeNode) * ccCore.m_fDensityScale);
		}
		
		cxmlAttributeNode = ccCore.getResourceManager().getXMLNodeForAttribute("positionY", cxmlNode);
		
		// Same rule as positionX, resolved against the parent height. For example, "10%" of 1870
		// gives a top margin of 187.
		if (cxmlAttributeNode!=null) {
			if (cxmlAttributeNode.contains("%"))
			{
				String strPercentage = cxmlAttributeNode.substring(0, cxmlAttributeNode.indexOf("%"));

				int iValue = Integer.parseInt(strPercentage);
				iTopMargin = (int) ( (float) iParentHeight * iValue/100.0f);
			}
			else
				iTopMargin =  (int) (Integer.parseInt(cxmlAttributeNode) * ccCore.m_fDensityScale);
		}

		cxmlAttributeNode = ccCore.getResourceManager().getXMLNodeForAttribute("width", cxmlNode);
		
		// Unlike the two-argument overload, fill_parent becomes the numeric parent width rather
		// than the MATCH_PARENT constant.
		if (cxmlAttributeNode!=null) {
			if (cxmlAttributeNode.equals("wrap_content"))
			{
				iWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			else
			if (cxmlAttributeNode.equals("fill_parent"))
			{
				iWidth = iParentWidth;
			}
			else
			if (cxmlAttributeNode.contains("%"))
			{
				boolean bCalculated = false;

				// A "%_ofScreenHeight" suffix sizes the width from the screen height minus the
				// status bar, parsed as a float. For example, "50%_ofScreenHeight" on 1870 gives
				// 935.
				if (cxmlAttributeNode.contains("%_ofScreenHeight"))
				{
					DisplayMetrics displaymetrics = new DisplayMetrics();
	                ccCore.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	                
	                int iStatusBarHeight = (int) Math.ceil(25.0f * displaymetrics.density);
	                int iScreenHeight = displaymetrics.heightPixels-iStatusBarHeight;

					String strPercentage = cxmlAttributeNode.substring(0, cxmlAttributeNode.indexOf("%"));
					float fValue = Float.parseFloat(strPercentage);
					iWidth = (int) ((float) iScreenHeight * fValue / 100.0f);

					bCalculated = true;
				}
				
				if (!bCalculated)
				{
					int iValue = Integer.parseInt(cxmlAttributeNode.substring(0, cxmlAttributeNode.indexOf("%")));
					// A plain percentage is read as an integer share of the parent width. For
					// example, "30%" of 400 gives 120.
					iWidth = (int) ((float) iParentWidth * iValue / 100.0f);
				}
			}
			else
			iWidth = (int) (Integer.parseInt(cxmlAttributeNode) * ccCore.m_fDensityScale);
		}
		
		cxmlAttributeNode = ccCore.getResourceManager().getXMLNodeForAttribute("height", cxmlNode);
		
		// Height is resolved after width because "%_ofWidth" uses the iWidth already computed. For
		// example, width 300 with "50%_ofWidth" gives 150.
		if (cxmlAttributeNode!=null) {
			if (cxmlAttributeNode.equals("fill_parent"))
			{
				iHeight = iParentHeight;
			}
			else
			if (cxmlAttributeNode.equals("wrap_content"))
			{
				iHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			else
			if (cxmlAttributeNode.contains("%"))
			{
				boolean bCalculated = false;

				if (cxmlAttributeNode.contains("%_ofWidth"))
				{
					int iValue = Integer.parseInt(cxmlAttributeNode.substring(0, cxmlAttributeNode.indexOf("%")));
					iHeight = (int) ((float) iWidth * iValue / 100.0f);

					bCalculated = true;
				}
				
				// This matches any value containing "%_ofScreen", including "%_ofScreenHeight".
				// The height is then taken from the screen height minus the status bar, parsed as
				// a float.
				if (cxmlAttributeNode.contains("%_ofScreen"))
				{
					DisplayMetrics displaymetrics = new DisplayMetrics();
	                ccCore.m_Activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
	                
	                int iStatusBarHeight = (int) Math.ceil(25.0f * displaymetrics.density);
	                int iScreenHeight = displaymetrics.heightPixels-iStatusBarHeight;

					String strPercentage = cxmlAttributeNode.substring(0, cxmlAttributeNode.indexOf("%"));
					float fValue = Float.parseFloat(strPercentage);
					iHeight = (int) ((float) iScreenHeight * fValue / 100.0f);

					bCalculated = true;
				}
				
				if (!bCalculated)
				{
					int iValue = Integer.parseInt(cxmlAttributeNode.substring(0, cxmlAttributeNode.indexOf("%")));
					// The fallback for a plain percentage uses the parent height. For example,
					// "20%" of 1000 gives 200.
					iHeight = (int) ((float) iParentHeight * iValue / 100.0f);
				}
			}
			else
				iHeight = (int) (Integer.parseInt(cxmlAttributeNode) * ccCore.m_fDensityScale);
		}
		
		// Explicit margins override the margins derived from positionX and positionY. Top and left
		// are assigned below without density scaling, while bottom and right are scaled, so the
		// four margins use different units.
		cxmlAttributeNode = ccCore.getResourceManager().getXMLNodeForAttribute("marginTop", cxmlNode);
		
		if (cxmlAttributeNode!=null) {
			iTopMargin = Integer.parseInt(cxmlAttributeNode); 
		}
	
		cxmlAttributeNode = ccCore.getResourceManager().getXMLNodeForAttribute("marginBottom", cxmlNode);
		
		if (cxmlAttributeNode!=null) {
			iBottomMargin = Integer.parseInt(cxmlAttributeNode);
		}

		cxmlAttributeNode = ccCore.getResourceManager().getXMLNodeForAttribute("marginRight", cxmlNode);
		
		if (cxmlAttributeNode!=null) {
			iRightMargin = Integer.parseInt(cxmlAttributeNode); 
		}
		
		cxmlAttributeNode = ccCore.getResourceManager().getXMLNodeForAttribute("marginLeft", cxmlNode);
		
		if (cxmlAttributeNode!=null) {
			iLeftMargin = Integer.parseInt(cxmlAttributeNode); 
		}
		
		RelativeLayout.LayoutParams rlLayoutParam = new RelativeLayout.LayoutParams (
				iWidth,
				iHeight			
				);
    	
        rlLayoutParam.topMargin = iTopMargin;
        rlLayoutParam.leftMargin =  iLeftMargin;
        rlLayoutParam.rightMargin = (int) (iRightMargin * ccCore.m_fDensityScale);
        rlLayoutParam.bottomMargin = (int) (iBottomMargin * ccCore.m_fDensityScale);

				
		// A rule is added only when the value is exactly "YES", matched case-sensitively; any
		// other value is ignored. These rules are added after the margins are set.
		cxmlAttributeNode = ccCore.getResourceManager().getXMLNodeForAttribute("alignParentBottom", cxmlNode);
		
		if (cxmlAttributeNode!=null) {
			if (cxmlAttributeNode.equals("YES"))
				rlLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}	
			
		cxmlAttributeNode = ccCore.getResourceManager().getXMLNodeForAttribute("alignParentTop", cxmlNode);
		
		if (cxmlAttributeNode!=null) {
			if (cxmlAttributeNode.equals("YES"))
				rlLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		
		cxmlAttributeNode = ccCore.getResourceManager().getXMLNodeForAttribute("alignParentLeft", cxmlNode);
		
		if (cxmlAttributeNode!=null) {
			if (cxmlAttributeNode.equals("YES"))
				rlLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		
		cxmlAttributeNode = ccCore.getResourceManager().getXMLNodeForAttribute("alignParentRight", cxmlNode);
		
		if (cxmlAttributeNode!=null) {
			if (cxmlAttributeNode.equals("YES"))
				rlLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		
		cxmlAttributeNode = ccCore.getResourceManager().getXMLNodeForAttribute("centerHorizontal", cxmlNode);
		
		if (cxmlAttributeNode!=null) {
			if (cxmlAttributeNode.equals("YES"))
				rlLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		
		cxmlAttributeNode = ccCore.getResourceManager().getXMLNodeForAttribute("centerVertical", cxmlNode);
		
		if (cxmlAttributeNode!=null) {
			if (cxmlAttributeNode.equals("YES"))
				rlLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		}
			
			return rlLayoutParam;
}

	/**
	 * Resolves no percentages and reads no parent size. Sizes are scaled density units without the
	 * position offset, fill_parent maps to MATCH_PARENT, and a height of "variable_height" yields
	 * VARIABLE_HEIGHT.
	 */
	public static RelativeLayout.LayoutParams parseRelativeLayoutParams(Element cxmlNode, InterfaceMaker ccCore) {
		int iWidth=0, iHeight=0;
		int iLeftMargin=0, 
		iRightMargin=0, 
		iTopMargin=0, 
		iBottomMargin=0; 

		// Both positions are required: a null result from the lookup makes Integer.parseInt throw.
		iTopMargin = Integer.parseInt(ccCore.getResourceManager().getXMLNodeForAttribute("positionY", cxmlNode)); 
		iLeftMargin = Integer.parseInt(ccCore.getResourceManager().getXMLNodeForAttribute("positionX",cxmlNode));

		// Width is read straight from the element with attributeValue, while height below goes
		// through getXMLNodeForAttribute. The two can therefore be resolved from different
		// sources.
		if (cxmlNode.attributeValue("android_width")!=null)
		{
			if (cxmlNode.attributeValue("android_width").equals("wrap_content"))
			{
				iWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			else
			if (cxmlNode.attributeValue("android_width").equals("fill_parent"))
			{
				iWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
			}
			else
			iWidth = (int) (Integer.parseInt(cxmlNode.attributeValue("android_width")) * ccCore.m_fDensityScale);
		}
		else
		if (cxmlNode.attributeValue("width")!=null)
		{
			if (cxmlNode.attributeValue("width").equals("wrap_content"))
			{
				iWidth = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			else
			if (cxmlNode.attributeValue("width").equals("fill_parent"))
			{
				iWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
			}
			else
			iWidth = (int) (Integer.parseInt(cxmlNode.attributeValue("width")) * ccCore.m_fDensityScale);
		}
		
		// android_height wins over height. Each branch repeats the lookup for every comparison,
		// and a numeric value is scaled, so "40" at scale 1.5 gives 60 px.
		if (ccCore.getResourceManager().getXMLNodeForAttribute("android_height", cxmlNode)!=null)
		{
			if (ccCore.getResourceManager().getXMLNodeForAttribute("android_height", cxmlNode).equals("wrap_content"))
			{
				iHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			else
			if (ccCore.getResourceManager().getXMLNodeForAttribute("android_height", cxmlNode).equals("fill_parent"))
			{
				iHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
			}
			else
			if (ccCore.getResourceManager().getXMLNodeForAttribute("android_height", cxmlNode).equals("variable_height"))
			{
				iHeight = HWidget.VARIABLE_HEIGHT;
			}
			else
				iHeight = (int) (Integer.parseInt(ccCore.getResourceManager().getXMLNodeForAttribute("android_height", cxmlNode)) * ccCore.m_fDensityScale);
		}
		else
		if (ccCore.getResourceManager().getXMLNodeForAttribute("height", cxmlNode)!=null)
		{
			if (ccCore.getResourceManager().getXMLNodeForAttribute("height", cxmlNode).equals("wrap_content"))
			{
				iHeight = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			else
			if (ccCore.getResourceManager().getXMLNodeForAttribute("height", cxmlNode).equals("fill_parent"))
			{
				iHeight = RelativeLayout.LayoutParams.MATCH_PARENT;
			}
			else
			if (ccCore.getResourceManager().getXMLNodeForAttribute("height", cxmlNode).equals("variable_height"))
			{
				iHeight = HWidget.VARIABLE_HEIGHT;
			}
			else
				iHeight = (int) (Integer.parseInt(ccCore.getResourceManager().getXMLNodeForAttribute("height", cxmlNode)) * ccCore.m_fDensityScale);
		}
		
		// android_margin* attributes replace the position-derived top and left values and set
		// right and bottom. All four are scaled together below, so android_marginTop "8" at scale
		// 1.5 gives 12 px.
		if (cxmlNode.attributeValue("android_marginTop")!=null)
		{
			iTopMargin = Integer.parseInt(cxmlNode.attributeValue("android_marginTop")); 
		}
	
		if (cxmlNode.attributeValue("android_marginBottom")!=null)
		{
			iBottomMargin = Integer.parseInt(cxmlNode.attributeValue("android_marginBottom"));
		}

		if (cxmlNode.attributeValue("android_marginLeft")!=null)
		{
			iLeftMargin = Integer.parseInt(cxmlNode.attributeValue("android_marginLeft")); 
		}
		
		if (cxmlNode.attributeValue("android_marginRight")!=null)
		{
			iRightMargin = Integer.parseInt(cxmlNode.attributeValue("android_marginRight")); 
		}
		
		RelativeLayout.LayoutParams rlLayoutParam = new RelativeLayout.LayoutParams (
				iWidth,
				iHeight			
				);
    	
        rlLayoutParam.topMargin = (int) (iTopMargin * ccCore.m_fDensityScale);
        rlLayoutParam.leftMargin = (int) (iLeftMargin * ccCore.m_fDensityScale);
        rlLayoutParam.rightMargin = (int) (iRightMargin * ccCore.m_fDensityScale);
        rlLayoutParam.bottomMargin = (int) (iBottomMargin * ccCore.m_fDensityScale);
				
		// Alignment uses android_-prefixed attribute names read directly from the element, and
		// applies only when the value is exactly "YES".
		if (cxmlNode.attributeValue("android_alignParentBottom")!=null)
		{
			if (cxmlNode.attributeValue("android_alignParentBottom").equals("YES"))
				rlLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
			
		if (cxmlNode.attributeValue("android_alignParentTop")!=null)
		{
			if (cxmlNode.attributeValue("android_alignParentTop").equals("YES"))
				rlLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		
		if (cxmlNode.attributeValue("android_alignParentLeft")!=null)
		{
			if (cxmlNode.attributeValue("android_alignParentLeft").equals("YES"))
				rlLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		
		if (cxmlNode.attributeValue("android_alignParentRight")!=null)
		{
			if (cxmlNode.attributeValue("android_alignParentRight").equals("YES"))
				rlLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		
		if (cxmlNode.attributeValue("android_centerHorizontal")!=null)
		{
			if (cxmlNode.attributeValue("android_centerHorizontal").equals("YES"))
				rlLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
		
		if (cxmlNode.attributeValue("android_centerVertical")!=null)
		{
			if (cxmlNode.attributeValue("android_centerVertical").equals("YES"))
				rlLayoutParam.addRule(RelativeLayout.CENTER_VERTICAL);
		}
			
			return rlLayoutParam;
}
}
