/*
 * Shows a text label whose text may carry inline markup. setText strips the markers and keeps each
 * run of text as a TextSpan, then joins the runs into the displayed string and lets each marked
 * run apply bold or color to it. initWithXMLNode creates the TextView, sizes it for a relative
 * layout, hides it when "hidden" is YES and sets its text. addAsChild then adds the view to the
 * parent's layout, chosen by the parent's class name. Span offsets are counted while parsing, so
 * the runs must be joined in list order.
 */
package net.renveno.android.widgets;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUICoreText extends IWidget
{
	protected TextView m_uilText = null;
	protected List<TextSpan> m_nsmaTextSpans = null;
	protected String m_strOriginalText = null;//saves the original text

	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex,
			InterfaceMaker ccCore) 
	{
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);
		
		//Parse Xml file and get the view for it
		m_uilText = new TextView(ccCore.getMainContext());

		//Set width and height
		m_uilText.setLayoutParams(HWidget.parseRelativeLayoutParams(cxmlNode, ccCore, m_iwParentWidget));
		
		//Set hidden attribute
		if(cxmlNode.attributeValue("hidden") != null && cxmlNode.attributeValue("hidden").equals("YES"))
			m_uilText.setVisibility(View.INVISIBLE);
		
		// The text attribute is resolved through the resource manager, with a fallback string and
		// the widget index, before markup parsing.
		this.setText(rmResourcesManager.getStrAttributeValue(
				rmResourcesManager.getXMLNodeForAttribute("text", cxmlNode), "No Label Text", iIndex));
		
		return this;
	}
	
	public String getClassName() 
	{
		return "WUICoreText";
	}
	
	@Override
	public void addAsChild(IWidget parentWidget) 
	{
		super.addAsChild(parentWidget);
		if(parentWidget.getClassName().equals("WUIView"))
		{
			RelativeLayout rlLayout = ((WUIView)parentWidget).getView();
			rlLayout.addView(m_uilText);
		}
		if(parentWidget.getClassName().equals("WLinearLayout"))
		{
			// The params set during init are RelativeLayout params, and a LinearLayout parent
			// needs LinearLayout params, so they are replaced before the view is added.
			m_uilText.setLayoutParams(HWidget.parseLinearLayoutParams(m_cxmlNode, m_cCore));
			LinearLayout rlLayout = ((WLinearLayout)parentWidget).getView();
			rlLayout.addView(m_uilText);
		}
		if(parentWidget.getClassName().equals("WUITableViewCell"))
		{
			((WUITableViewCell)parentWidget).addSubItem(this);
		}
		if(parentWidget.getClassName().equals("WUINavigationControllerPage"))
		{
			RelativeLayout rl = ((WUINavigationControllerPage)parentWidget).getView();
			rl.addView(m_uilText);
		}
		if(parentWidget.getClassName().equals("WUITabControllerPage"))
		{
			RelativeLayout rlLayout = ((WUITabControllerPage)parentWidget).getView();
			rlLayout.addView(m_uilText);
		}
	}

	public TextView getView() 
	{
		return m_uilText;
	}
	
	/**
	 * An opening marker "[!" or "<!" starts a property list, which ends at the last ']' or '>'
	 * before the closing marker "[/" or "</". Plain text resumes three characters after the
	 * closing '[' or '<', so "[/]" is the expected closing form. For "ab[!color:gray]cd[/]ef" the
	 * runs are "ab", then "cd" at offset 2 with color:gray, then "ef" at offset 4, and "abcdef" is
	 * displayed. Text after an opening marker that is never closed is not shown.
	 */
	protected void setText(String strText)
	{
		int iStringLenght = strText.length();
		int iSpanTextStart = 0;
		int iSpanTextEnd = 0;
		// Advanced by each run's length, so it always holds the next run's offset in the joined
		// display string.
		int iSpanPosition = 0;//current position
		// Last character before plain text, or -2 inside a marked span. It starts at -1, so text
		// before the first marker is plain text.
		int iNoSpan = -1;

		m_strOriginalText = strText;

		m_nsmaTextSpans = new LinkedList<TextSpan>();

		int iStep = 0;
		for(iStep = 0; iStep<iStringLenght; iStep++)
		{
			if(iStep+1<iStringLenght && ((strText.charAt(iStep)=='[' && strText.charAt(iStep+1)=='!') || (strText.charAt(iStep)=='<' && strText.charAt(iStep+1)=='!')))
			{
				iSpanTextStart = iStep;
				// Text before this opening marker, from the start or the previous closing marker,
				// becomes a span without properties.
				if(iNoSpan!=-2)
				{
					// Runs without properties apply no spans, so the offset stored here is never
					// read.
					m_nsmaTextSpans.add(new TextSpan(null, strText.substring(iNoSpan+1, iStep), iNoSpan));
					iSpanPosition+=(iStep-(iNoSpan+1));
				}
				iNoSpan = -2;
			}

			if(strText.charAt(iStep)==']' || strText.charAt(iStep)=='>')
			{
				iSpanTextEnd = iStep;
			}

			if(iStep+1<iStringLenght && ((strText.charAt(iStep)=='[' && strText.charAt(iStep+1)=='/') || (strText.charAt(iStep)=='<' && strText.charAt(iStep+1)=='/')))
			{
				// The properties lie between the two opening-marker characters and iSpanTextEnd,
				// and the run text lies between iSpanTextEnd and the closing marker.
				m_nsmaTextSpans.add(new TextSpan(strText.substring(iSpanTextStart+2, iSpanTextEnd), strText.substring(iSpanTextEnd+1, iStep), iSpanPosition));	
				iSpanPosition+=(iStep-(iSpanTextEnd+1));
				iNoSpan = iStep+2;
			}
		}
		// Text after the last closing marker, or text without markers, ends the list. A closing
		// marker cut short at the end leaves iNoSpan past the text, and nothing follows it.
		if(iNoSpan!=-2 && iNoSpan<iStringLenght)
			m_nsmaTextSpans.add(new TextSpan(null, strText.substring(iNoSpan+1), iSpanPosition));
		
		String strTextField = "";
		int iTextSpans = m_nsmaTextSpans.size();
		//generate the final string
		for(iStep = 0; iStep<iTextSpans; iStep++)
		{
			strTextField = strTextField.concat(m_nsmaTextSpans.get(iStep).getText());
		}
		//add properties to the final string
		SpannableString text = new SpannableString(strTextField);
		for(iStep = 0; iStep<iTextSpans; iStep++)
		{
			// Spans are applied only after the full string exists, because each one covers offsets
			// within it.
			m_nsmaTextSpans.get(iStep).setTextSpan(text);
		}
		m_uilText.setText(text);
	}
	
	public String getOriginalText()
	{
		return m_strOriginalText;
	}
	
	/**
	 * One run of text, with its raw property list (null for plain text) and its start offset in
	 * the displayed string.
	 */
	protected class TextSpan
	{
		String m_strTextSpan;
		String m_strText;
		int m_iSpanStart;
		@SuppressWarnings("unused")
		Object m_oSpanObject;
		@SuppressWarnings("unused")
		int m_iFlag, m_iEnd;
		
		public TextSpan(String strTextSpan, String strText, int iSpanStart)
		{
			m_strText = strText;
			m_strTextSpan = strTextSpan;
			m_iSpanStart = iSpanStart;
		}
		
		/**
		 * Properties are space-separated name:value pairs such as "style:bold color:gray". Each
		 * span covers m_iSpanStart up to that start plus the run length, with flags 0. A token
		 * without ':' makes the second next() throw NoSuchElementException, and unmatched values
		 * apply nothing.
		 */
		public void setTextSpan(SpannableString text)
		{
			if(m_strTextSpan != null)
			{
				Scanner scanner = new Scanner(m_strTextSpan);
				scanner.useDelimiter(" ");
				while(scanner.hasNext())
				{
					String strSpanProperty = scanner.next();
					Scanner properties = new Scanner(strSpanProperty);
					properties.useDelimiter(":");
					String strProperty = properties.next();
					String strValue = properties.next();
					//style
					if(strProperty.equals("style") && strValue.equals("bold"))
					{
						text.setSpan(new StyleSpan(Typeface.BOLD), m_iSpanStart, m_iSpanStart+m_strText.length(), 
								0);
					}
					//color
					if(strProperty.equals("color"))
					{
						if(strValue.equals("black"))
							text.setSpan(new ForegroundColorSpan(Color.BLACK), m_iSpanStart, m_iSpanStart+m_strText.length(), 
								0);
						if(strValue.equals("gray"))
							text.setSpan(new ForegroundColorSpan(Color.argb(255, 80, 80, 80)), m_iSpanStart, m_iSpanStart+m_strText.length(), 
							0);
					}
					//size
					if(strProperty.equals("size"))
					{
						if(strValue.equals("black"))
							{}
					}
				}
			}
		
		}
		
		public String getText()
		{
			return m_strText;
		}
	}
	
}
