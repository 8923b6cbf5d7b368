/*
 * Draws its text curved along the top half of an ellipse, as a white fill overlaid with an outline
 * in the textShadow color. initWithXMLNode reads the font and textShadow attributes, then adds a
 * YourView that fills the widget. YourView sets up both paints in its constructor, and onDraw
 * paints m_strText on every frame. setText only swaps the string, which then appears on the next
 * frame because onDraw keeps requesting redraws.
 */
package com.studio.earo.factivia;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RFont;
import net.renveno.android.widgets.IWidget;
import net.renveno.android.widgets.WUIView;

import org.dom4j.Element;

public class WUILQuestionCategory extends WUIView
{
	String m_strText = "welcome";
	
	RFont cfFont = null;
	
	/**
	 * Outline color taken from textShadow; it stays 0, which is fully transparent, when the
	 * attribute is absent.
	 */
	int iColor = 0;
	
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, 
    		InterfaceMaker ccCore, IWidget iwParentWidget)
    {   
        super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget);
        
        // The font is read only when both the attribute and the resource manager are present;
        // otherwise YourView uses the default typeface and the default size.
        if(cxmlNode.attributeValue("font") != null && rmResourcesManager != null)
        	cfFont = rmResourcesManager.getFontAttributeValue(cxmlNode.attributeValue("font"));
        
		// Look for the text shadow color attribute
		String strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("textShadow", 
				cxmlNode);
		if(strAttribute != null)
		{
			iColor = rmResourcesManager.getColorAttributeValue(strAttribute, iIndex);
		}
        
    	YourView myview = new YourView(m_cCore.getMainContext());
        myview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));        
        m_uivView.addView(myview);   
    	
        return this;
    }
	
	public void setText(String nsstrText)
	{
		m_strText = nsstrText;
	}
	
	public class YourView extends View
	{
		private Paint _paintText;
		private Paint _paintText1;
	    private Path _arc;

	    public YourView(Context context)
	    {
	        super(context);
	        float scale = m_cCore.m_Activity.getResources().getConfiguration().fontScale;
	        // Without a font attribute the text takes the library's default: 18 times the density scale.
	        float fFontSize = 18*m_cCore.m_fDensityScale*scale;
	        // A font attribute replaces the default size, and on screens with a density scale of
	        // 1.5 or less its low-res size is used instead; every choice is multiplied by the
	        // user's font scale. Example: density 2.0, font scale 1.0 and no font give 36 px.
	        if(cfFont != null)
	        	fFontSize = cfFont.getSize()*scale;
	        if(cfFont != null && m_cCore.m_fDensityScale <= 1.5)
	        	fFontSize = cfFont.getLowResSize()*scale;
	        
	        _arc = new Path();
	        // The oval is 200 by 75 dp; sweeping 180 degrees from 180 traces its top edge from the
	        // left end to the right, so the text reads left to right along the curve.
	        RectF oval = new RectF(0, 0, 200*m_cCore.m_fDensityScale, 75*m_cCore.m_fDensityScale);
	        //Need to hide the lower half to make it an arc; arc's are drawn clockwise.
	        _arc.addArc(oval, 180, 180);

	        //Paint the text
	        _paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
	        Typeface typeFace = cfFont == null ? Typeface.DEFAULT : Typeface.
	        		createFromAsset(m_cCore.m_Activity.getAssets(), cfFont.getFontName());
	        _paintText.setTypeface(typeFace);
	        _paintText.setStyle(Paint.Style.STROKE);
	        _paintText.setAntiAlias(true);
	        _paintText.setColor(iColor);
	        _paintText.setStrokeWidth(1);
	        _paintText.setTextAlign(Paint.Align.CENTER);
	        _paintText.setTextSize(fFontSize);
	        
	        _paintText1 = new Paint(Paint.ANTI_ALIAS_FLAG);
	        _paintText1.setTypeface(typeFace);
	        _paintText1.setAntiAlias(true);
	        _paintText1.setStyle(Paint.Style.FILL);
	        _paintText1.setColor(Color.WHITE);
	        _paintText1.setStrokeWidth(1);
	        _paintText1.setTextAlign(Paint.Align.CENTER);
	        _paintText1.setTextSize(fFontSize);
	    }

	    /**
	     * The fill is drawn first so the stroke outline lands on top; both use a 15 dp vertical
	     * offset from the arc. The invalidate call at the end schedules the next draw, so text set
	     * later through setText shows without any other call.
	     */
	    @Override
	    protected void onDraw(Canvas canvas)
	    {
	    	//draw text filled
	        canvas.drawTextOnPath(m_strText, _arc, 0, 15*m_cCore.m_fDensityScale, _paintText1);
	        
	        //draw text outline
	        canvas.drawTextOnPath(m_strText, _arc, 0, 15*m_cCore.m_fDensityScale, _paintText);
	        
	        invalidate();
	    }
	}
}
