/*
 * Builds a text label from an XML node and draws it, optionally with an outline. initWithXMLNode
 * creates a StrokedTextView and applies layout, gravity, line limit, color, shadow, font, text,
 * visibility, links, outline settings and alpha. addAsChild then attaches the view to a parent
 * chosen by the parent's class name. setText turns raw text into display text using the
 * formatting, makeAllUppercase and HTMLFormatted attributes of the stored node. The inner
 * StrokedTextView reads the outer alignment, stroke color and stroke width fields and paints
 * outline and fill into a cached bitmap; initWithXMLNode must run first, since the other methods
 * use the view it creates.
 */
package net.renveno.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RFont;

import org.dom4j.Element;

/**
 * Klasa obslugujaca widget WUILabel
 */

public class WUILabel extends IWidget{
    
    /**
     * The view for this widget; it stays null until initWithXMLNode runs.
     */
    protected  StrokedTextView m_uilLabel = null;
    

    /**
     * Outline color for StrokedTextView. Color.WHITE is the int -1, which onDraw treats as no
     * outline, so by default the label draws as a plain TextView until strokeColor or
     * setTextStrokeColor supplies another color.
     */
    protected int m_iStrokeColor = Color.WHITE;
    /**
     * Outline width in pixels, also used as the horizontal offset of the text in the outlined
     * drawing.
     */
    protected float m_fStrokeWidth = 2.0f;
    /**
     * Only 0 (left), 1 (center) and 2 (right) are set here; onDraw picks the StaticLayout
     * alignment from it.
     */
    protected int m_iAlignment = 0; //left
    
    /**
     * Font resolved from the font attribute; when it stays null a density-scaled default size and
     * typeface are used.
     */
    protected RFont cfFont = null;
    
	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore, IWidget iwParentWidget)
	{
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget);

		m_uilLabel = new StrokedTextView(ccCore.getMainContext());
		// Relative layout params are the default; addAsChild swaps them for linear ones when the
		// parent is a WLinearLayout.
		m_uilLabel.setLayoutParams(HWidget.parseRelativeLayoutParams(cxmlNode, ccCore, m_iwParentWidget));
		m_uilLabel.setGravity(Gravity.CENTER_VERTICAL);
		m_uilLabel.setTypeface(Typeface.SERIF);
		
	    String strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("maxLines", cxmlNode);
	    if(strAttribute != null)
	    {
	    	// With a maxLines limit, overflowing text ends the last visible line with an ellipsis.
	    	m_uilLabel.setEllipsize(TextUtils.TruncateAt.END);
	    	m_uilLabel.setMaxLines(Integer.parseInt(strAttribute));
	    }
	    
	    if(cxmlNode.attributeValue("alignment") != null){

	    	// Each test parses the attribute again, and a non-numeric value throws
	    	// NumberFormatException. Values 3 to 5 only change gravity and leave m_iAlignment at
	    	// 0, so outlined text still draws left-aligned; a value outside 1 to 5 keeps the
	    	// CENTER_VERTICAL gravity set above.
	    	if(1 == Integer.parseInt(cxmlNode.attributeValue("alignment"))){
	    		this.m_iAlignment = 1; //also save aligment for stroke font
	    		m_uilLabel.setGravity(Gravity.CENTER);
	    	}
	    	if(2 == Integer.parseInt(cxmlNode.attributeValue("alignment"))){
	    		this.m_iAlignment = 2; //also save aligment for stroke font
	    		m_uilLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
	    	}
	    	if(3 == Integer.parseInt(cxmlNode.attributeValue("alignment")))
	    		m_uilLabel.setGravity(Gravity.TOP | Gravity.LEFT);
	    	if(4 == Integer.parseInt(cxmlNode.attributeValue("alignment")))
	    		m_uilLabel.setGravity(Gravity.BOTTOM | Gravity.LEFT);
	    	if(5 == Integer.parseInt(cxmlNode.attributeValue("alignment")))
	    		m_uilLabel.setGravity(Gravity.CENTER_VERTICAL);
	    }
	    
	    //obsluga atrybutu koloru
	    if(cxmlNode.attributeValue("color") != null){
	    	// The color is applied only when a resource manager was passed in; without one the
	    	// attribute is ignored.
	    	if(rmResourcesManager != null)
	    		m_uilLabel.setTextColor(rmResourcesManager.getColorAttributeValue(cxmlNode.attributeValue("color"),iIndex));
		}
	    
	    //obsluga atrybutu shadow
	    strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("textShadow", cxmlNode); 
	    if(strAttribute != null)
	    {
	    	// Shadow of radius 2 px, offset one pixel right and one down, colored from the
	    	// textShadow attribute.
	    	m_uilLabel.setShadowLayer(2, 1, 1, rmResourcesManager.getColorAttributeValue(strAttribute, iIndex));
	    }
	    
	    //obsluga atrybutu font
	    if(cxmlNode.attributeValue("font") != null){
	    	if(rmResourcesManager != null)
	    		cfFont = rmResourcesManager.getFontAttributeValue(cxmlNode.attributeValue("font"));
		}
	    
	    //Default font if not set with attribute "font"
	    if(cfFont == null){
	    	// Without a font the label uses 18 times the density scale in pixels, e.g. 27 px at
	    	// scale 1.5, with the default typeface.
	    	m_uilLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int)(18* m_cCore.m_fDensityScale));
			m_uilLabel.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
	    }else{

	    	
	    	// Example: font size 20 at density 2.0 gives 40 px.
	    	float fFontSize = cfFont.getSize() * m_cCore.m_fDensityScale;
	    	
	    	// At density 1.5 or lower the low-resolution size replaces the normal one, e.g.
	    	// low-res size 16 at density 1.5 gives 24 px.
	    	if(m_cCore.m_fDensityScale <= 1.5f)
	    		fFontSize = cfFont.getLowResSize() * m_cCore.m_fDensityScale;
			
	    	m_uilLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,fFontSize);
	    	
			// A font name is loaded as an asset path; without one the default typeface is styled
			// by the font's type.
			if(cfFont.getFontName() != null){
				Typeface typeFace = Typeface.createFromAsset(m_cCore.m_Activity.getAssets(), cfFont.getFontName());
				m_uilLabel.setTypeface(typeFace);
			}else{
				m_uilLabel.setTypeface(Typeface.DEFAULT, cfFont.getType());
			}
		}
			
		// Text is set before links are added so Linkify has content to scan.
		setText(loadAttributeText(cxmlNode));
	    if( cxmlNode.attributeValue("hidden") != null 
	    &&  cxmlNode.attributeValue("hidden").equals("YES")
	    ){
	    	// INVISIBLE keeps the label's space in the layout, unlike GONE.
	    	m_uilLabel.setVisibility(View.INVISIBLE);
	    }
	    
	    strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("setAutoLinks", cxmlNode);
	    if(strAttribute != null && "YES".equals(strAttribute))
	    {
	    	m_uilLabel.setLinksClickable(true);
	    	// The auto-link mask makes later setText calls linkify their text too, while addLinks
	    	// handles the text already set.
	    	m_uilLabel.setAutoLinkMask(Linkify.ALL);
	    	Linkify.addLinks(m_uilLabel, Linkify.ALL);
	    }
	    
	    strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("strokeColor", cxmlNode); 
	    if(strAttribute != null)
	    {
	    	// Stored only; StrokedTextView reads it when it next rebuilds its cache.
	    	m_iStrokeColor = rmResourcesManager.getColorAttributeValue(strAttribute, iIndex);
	    }
	    
	    strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("strokeWidth", cxmlNode); 
	    if(strAttribute != null)
	    {
	    	// Parsed as a float, so a non-numeric value throws NumberFormatException.
	    	m_fStrokeWidth = Float.parseFloat(strAttribute);
	    }
	    strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("alpha", cxmlNode); 
	    if(strAttribute != null)
	    {
	    	// The attribute is a percentage, e.g. 50 becomes alpha 0.5.
	    	m_uilLabel.setAlpha(Float.parseFloat(strAttribute) / 100);
	    }
	    return this;
	}
	
	
	/**
	 * Updates the field without marking the cached bitmap stale, so an outline already drawn keeps
	 * its old color until a text or size change rebuilds the cache. Passing -1 turns the outline
	 * off.
	 */
	public void setTextStrokeColor(int iStrokeColor)
	{
		m_iStrokeColor = iStrokeColor;
	}
	
	@Override
	public String getClassName() {
		
		return "WUILabel";
	}

	/**
	 * Attaches the view according to the parent's class name. Each matching branch runs
	 * independently, and a parent of any other class leaves the view unattached after
	 * super.addAsChild.
	 */
	@Override
	public void addAsChild(IWidget parentWidget) {

		super.addAsChild(parentWidget);
		
		if(parentWidget.getClassName().equals("WUIView"))
		{
			RelativeLayout rlLayout = ((WUIView)parentWidget).getView();
			rlLayout.addView(m_uilLabel);
		}
		if(parentWidget.getClassName().equals("WUISlidingTabMenu"))
		{
			RelativeLayout rlLayout = ((WUIView)parentWidget).getView();
			rlLayout.addView(m_uilLabel);
		}
		if(parentWidget.getClassName().equals("WLinearLayout"))
		{
			// A LinearLayout parent needs LinearLayout params, so the relative params from
			// initWithXMLNode are replaced before adding.
			m_uilLabel.setLayoutParams(HWidget.parseLinearLayoutParams(m_cxmlNode, m_cCore));
			
			LinearLayout rlLayout = ((WLinearLayout)parentWidget).getView();
			rlLayout.addView(m_uilLabel);
		}
		// Table cells receive the widget itself rather than its view.
		if(parentWidget.getClassName().equals("WUITableViewCell"))
		{
			((WUITableViewCell)parentWidget).addSubItem(this);
		}
		if(parentWidget.getClassName().equals("WUINavigationControllerPage"))
		{
			RelativeLayout rl = ((WUINavigationControllerPage)parentWidget).getView(); 
			rl.addView(m_uilLabel);
		}
		if(parentWidget.getClassName().equals("WUITabControllerPage"))
		{
			RelativeLayout rl = ((WUITabControllerPage)parentWidget).getView(); 
			rl.addView(m_uilLabel);
		}
	}
	/**
	 * Resolves the text attribute through the resource manager, with an empty default and this
	 * widget's index.
	 */
	public String loadAttributeText(Element cxmlAttributeNode)
	{
	     return m_rmResourcesManager.getStrAttributeValue(m_rmResourcesManager.getXMLNodeForAttribute("text", cxmlAttributeNode),"",m_iWidgetIndex);
	}
	
	/**
	 * Null or empty text is ignored, leaving the label's current text. Otherwise the formatting
	 * attribute, if present, wraps the text with String.format, e.g. format 'Total: %s' and text
	 * '12' give 'Total: 12'.
	 */
	public void setText(String nsstrText)
	{
		if(nsstrText != null && nsstrText.length() > 0)
		{
			String nsstrFormat = null;
			boolean bSetUppercase = false;
		    String strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("formatting", m_cxmlNode);
		    if(strAttribute != null)
		    	nsstrFormat = m_rmResourcesManager.getStrAttributeValue(strAttribute, "", m_iWidgetIndex);
		    
		    strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("makeAllUppercase", m_cxmlNode);
		    if(strAttribute != null && "YES".equals(strAttribute))
		    		bSetUppercase = true;
		    
		    CharSequence nsstrDisplayText;
		    // In the HTML branch makeAllUppercase is ignored, and the possibly formatted string is
		    // parsed into styled text.
		    strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("HTMLFormatted", m_cxmlNode);
		    if(strAttribute != null && "YES".equals(strAttribute))
		    {
		    	if(nsstrFormat != null)
		    		nsstrDisplayText = Html.fromHtml(String.format(nsstrFormat, nsstrText));
		    	else
		    		nsstrDisplayText = Html.fromHtml(nsstrText);
		    }
		    else
		    {
		    	if(nsstrFormat != null)
		    		
		    	{
		    		// toUpperCase uses the default locale.
		    		if(true == bSetUppercase)
		    			nsstrDisplayText = String.format(nsstrFormat, nsstrText).toUpperCase();
		    		else
		    			nsstrDisplayText = String.format(nsstrFormat, nsstrText);
		    	}
		    	else
		    		if(true == bSetUppercase)
		    			nsstrDisplayText = nsstrText.toUpperCase();
		    		else
		    			nsstrDisplayText = nsstrText;
		    }
		    if(nsstrDisplayText != null)
		    	m_uilLabel.setText(nsstrDisplayText);
		    
		}
	}
	
	/**
	 * Performs the same conversion addAsChild does for a WLinearLayout parent, for callers that
	 * attach the view themselves.
	 */
	public void setLinearLayoutFrame() {
		m_uilLabel.setLayoutParams(HWidget.parseLinearLayoutParams(m_cxmlNode, m_cCore));
	}
	
	
	public TextView getLabel()
	{
		return m_uilLabel;
	}
	
    /**
     * TextView that, when outlining is on and the view has a size, renders its text as a stroke
     * layer under a fill layer into an off-screen bitmap. It reuses that bitmap until the text or
     * size changes. As an inner class it reads the stroke color, width and alignment of the
     * enclosing WUILabel.
     */
    public class StrokedTextView extends TextView{
        /**
         * Stroke paint for the outline, alongside the fill paint for the text body below.
         */
        private final TextPaint mPaint_stroke = new TextPaint();
        private final TextPaint mPaint_text = new TextPaint();

        private final Paint mPaint = new Paint();

        /**
         * Reused canvas that draws into mCache.
         */
        private final Canvas mCanvas = new Canvas();

        private StaticLayout mTextLayout;
        private StaticLayout mTextLayout_stroke;

        private Bitmap mCache;
        /**
         * Set by text and size changes, and cleared after onDraw rebuilds the bitmap.
         */
        private boolean mUpdateCachedBitmap;

        public StrokedTextView(Context context) {
            super(context);
            init(context, null, 0);
        }

        public StrokedTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context, attrs, 0);
        }

        public StrokedTextView(Context context, AttributeSet attrs,
                int defStyle) {
            super(context, attrs, defStyle);
            init(context, attrs, defStyle);
        }

        // Called from each constructor to set up the paints.
        private void init(Context context, AttributeSet attrs, int defStyle) {
            // Starts stale so the first outlined draw builds the cache.
            mUpdateCachedBitmap = true;
            mPaint_stroke.setStyle(Paint.Style.STROKE);
            mPaint_stroke.setAntiAlias(true);
            
            mPaint_text.setStrokeWidth(0);
            mPaint_text.setStyle(Paint.Style.FILL);
            mPaint_text.setAntiAlias(true);
       
            mPaint.setAntiAlias(true);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        @Override
        protected void onTextChanged(CharSequence text, int start, int before, int after) {
            super.onTextChanged(text, start, before, after);
            // Marks the cache stale so the next draw uses the new text.
            mUpdateCachedBitmap = true;
        }

        @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A zero width or height leaves no cache, and onDraw falls back to normal TextView
            // drawing. Each size change allocates a fresh bitmap of the new size.
            if (w > 0 && h > 0) {
                mUpdateCachedBitmap = true;
                mCache = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            } else {
                mCache = null;
            }
        }

        @Override protected void onDraw(Canvas canvas) {
        	
        	// -1, the int value of Color.WHITE, disables outlining.
        	if (-1 == WUILabel.this.m_iStrokeColor) {
                super.onDraw(canvas);
            } else if (mCache != null) {
                if (mUpdateCachedBitmap) {
                    // Only the plain string is drawn, so spans from HTML or links are not styled
                    // in the outlined rendering.
                    String text = getText().toString();
        	        Rect textBounds = new Rect();
        	        Paint textPaint = getPaint();
        	        textPaint.getTextBounds("x", 0, 1, textBounds);
                    mCanvas.setBitmap(mCache);
                    // Clears the reused bitmap to transparent before redrawing.
                    mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    int drawableLeft = getPaddingLeft();
                    int drawableTop = getPaddingTop();
                    // All compound drawables are drawn at the same top-left padding corner with
                    // their intrinsic size.
                    for (Drawable drawable : getCompoundDrawables()) {
                        if (drawable != null) {
                            drawable.setBounds(drawableLeft, drawableTop,
                                    drawableLeft + drawable.getIntrinsicWidth(),
                                    drawableTop + drawable.getIntrinsicHeight());
                            drawable.draw(mCanvas);
                        }
                    }
                    mTextLayout_stroke = null;
                    mTextLayout = null;
                    
                    // Both paints copy the view's current color, size and typeface so the outline
                    // matches the text.
                    mPaint_text.setColor(getCurrentTextColor());
                    mPaint_text.setTextSize(getTextSize());
                    mPaint_text.setTypeface(getTypeface());
                    
                    mPaint_stroke.setStrokeWidth(m_fStrokeWidth);
                    mPaint_stroke.setColor(m_iStrokeColor);
                    mPaint_stroke.setTextSize(getTextSize());
                    mPaint_stroke.setTypeface(getTypeface());
                    
                    switch(m_iAlignment)
                    {
                    	case 0: //left
                    		mPaint_stroke.setTextAlign(Paint.Align.LEFT);
                    		mPaint_text.setTextAlign(Paint.Align.LEFT);
        		            // Layouts are as wide as the canvas and wrap text at that width.
        		            mTextLayout_stroke = new StaticLayout(text, mPaint_stroke, mCanvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, 
        				            false);
        		            mTextLayout = new StaticLayout(text, mPaint_text, mCanvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 0, 
        				            false);
        		            break;
                    	// Text align stays as set for a new TextPaint, and the layout centers each
                    	// line.
                    	case 1: //center
        		            mTextLayout_stroke = new StaticLayout(text, mPaint_stroke, mCanvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1, 0, 
        				            false);
        		            mTextLayout = new StaticLayout(text, mPaint_text, mCanvas.getWidth(), Layout.Alignment.ALIGN_CENTER, 1, 0, 
        				            false);
        		            break;
        		            
                    	case 2: //right
                    		// The layout's opposite alignment puts each line at the right edge.
                    		mPaint_stroke.setTextAlign(Paint.Align.LEFT);
                    		mPaint_text.setTextAlign(Paint.Align.LEFT);
        		            mTextLayout_stroke = new StaticLayout(text, mPaint_stroke, mCanvas.getWidth(), Layout.Alignment.ALIGN_OPPOSITE, 1, 0, 
        				            false);
        		            mTextLayout = new StaticLayout(text, mPaint_text, mCanvas.getWidth(), Layout.Alignment.ALIGN_OPPOSITE, 1, 0, 
        				            false);
        		            break;
                    }
                    
                    // Resets the previous translate: mCanvas is reused across rebuilds, and
                    // offsets would otherwise add up.
                    mCanvas.setMatrix(null);
                    
                    // Because the layout width equals the canvas width, the horizontal offset
                    // reduces to the stroke width, e.g. width 300 and stroke 2 give 2 + 150 - 150
                    // = 2. Vertically the text block is centered: canvas height 100 and layout
                    // height 40 give 30.
                    mCanvas.translate(m_fStrokeWidth + (mCanvas.getWidth()/2)-(mTextLayout.getWidth()/2), (mCanvas.getHeight()/2)-(mTextLayout.getHeight()/2));
                    // Stroke is drawn first and fill on top, so the fill covers the inner half of
                    // the outline.
                    mTextLayout_stroke.draw(mCanvas);
                    mTextLayout.draw(mCanvas);

                    mUpdateCachedBitmap = false;
                }
                // The cached bitmap is drawn on every frame, whether or not it was just rebuilt.
                canvas.drawBitmap(mCache, 0, 0, null);
            } else {
                // With no cache, after a zero size, the view draws as a normal TextView.
                super.onDraw(canvas);
            }
        }
    }
    
}
