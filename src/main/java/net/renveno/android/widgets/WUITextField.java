/*
 * Wraps an Android EditText so that it can be built from an XML widget node and attached to a
 * parent widget. initWithXMLNode must run first: it creates the EditText and sets layout, colour,
 * font, alignment, text, placeholder and visibility, and addAsChild then places that view in the
 * parent's layout. Every text change is reported through sendCallbackEvent with this widget's ID.
 * setText, getText, getLabel and hideKeyboard all work on the EditText, so they need init to have
 * run.
 */
package net.renveno.android.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RFont;

import org.dom4j.Element;

//////////////////////////////////////////////////////////////////////////////////////////////
// Klasse: User Interface - EditText Feld (WUITextField)
// 
// Beschreibung:
// 	- Legt ein EditText Feld an, in dem Texte angezeigt und editiert werden koennen	
//
///////////////////////////////////////////////////////////////////////////////////////////////

public class WUITextField extends IWidget {
	
	//PROPERTIES
	protected EditText m_uietEditText;
	protected int m_iWidth = 0;
	protected int m_iHeight = 0;
	protected int m_iLeftMargin = 0;
	protected int m_iRightMargin = 0;
	protected int m_iTopMargin = 0;
	
	
	/**
	 * A single listener instance is registered on the EditText during init; only onTextChanged
	 * reacts, and the other two callbacks stay empty.
	 */
	private TextWatcher textChanged = new TextWatcher() {
    
    @Override
    public void afterTextChanged(Editable s) {
    	
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	// The listener is attached before the initial setText in init, so loading the XML "text"
    	// value also sends this event once.
    	WUITextField.this.sendCallbackEvent(WUITextField.this.m_nsstrID, 0);
    }
};
	
	

	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore, IWidget iwParentWidget) {
		//Superklasse aufrufen
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore, iwParentWidget);
		
		//m_uietEditText initialisieren
		m_uietEditText= new EditText(ccCore.getMainContext());
		//textChanged hinzufügen
		m_uietEditText.addTextChangedListener(textChanged);
		//Layout setzen
		m_uietEditText.setLayoutParams(HWidget.parseRelativeLayoutParams(cxmlNode, ccCore, m_iwParentWidget));
		//Einzeilig
		m_uietEditText.setSingleLine();
		
		RFont cfFont = null;			
		
		if(cxmlNode.attributeValue("color") != null && rmResourcesManager != null)
			m_uietEditText.setTextColor(rmResourcesManager.getColorAttributeValue(cxmlNode.attributeValue("color"), iIndex));
		
		
		if(cxmlNode.attributeValue("font") != null && rmResourcesManager != null)
			cfFont = rmResourcesManager.getFontAttributeValue(cxmlNode.attributeValue("font"));
		
		// With no usable font resource, the default of 18 is scaled by density and set in pixels,
		// e.g. 18 at scale 2.0 gives 36 px.
		if(cfFont == null) {
			// The density-scaled default is set in pixels, e.g. 18 at scale 2.0 gives 36 px.
			m_uietEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18 * m_cCore.m_fDensityScale));
			m_uietEditText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		} else {
			// A resource font size is multiplied by the system fontScale, and screens with density
			// scale up to 1.5 use the low-res size instead, e.g. size 16 and low-res 14 at scale
			// 1.5 and fontScale 1.0 give 14.
			float scale = m_cCore.m_Activity.getResources().getConfiguration().fontScale;
			float fFontSize = (cfFont.getSize() * scale);
			if(m_cCore.m_fDensityScale <= 1.5f)
				fFontSize = cfFont.getLowResSize() * scale;
		
			m_uietEditText.setTextSize(fFontSize);
			if(cfFont.getFontName() != null) {
				Typeface typeFace = Typeface
						.createFromAsset(
								m_cCore.m_Activity
										.getAssets(),
								cfFont.getFontName());
				m_uietEditText.setTypeface(typeFace);
			} else {
				m_uietEditText.setTypeface(Typeface.DEFAULT, cfFont.getType());
			}
		}
		
		String strAttribute = ccCore.getResourceManager().getXMLNodeForAttribute("alignment", cxmlNode);
		if(strAttribute != null) {		
			// parseInt throws if the alignment attribute is not numeric; only value 1 changes
			// gravity (to centred), and 0 or any other number keeps the EditText default.
			int align = Integer.parseInt(strAttribute);
			switch (align) {
			case 0:
				break;
			case 1:
				m_uietEditText.setGravity(Gravity.CENTER);
				break;
			default:
				break;
			}
		}
		
		//Text setzen
		m_uietEditText.setText(rmResourcesManager.getStrAttributeValue(cxmlNode.attributeValue("text"),"", iIndex));
		
		//Hint wenn das EditField leer ist
		String placeholderHint = ccCore.getResourceManager().getXMLNodeForAttribute("placeholder", cxmlNode);
		if (placeholderHint != null)
			m_uietEditText.setHint(placeholderHint);
		
		//Sichtbarkeit setzen
		strAttribute=m_rmResourcesManager.getXMLNodeForAttribute("hidden",m_cxmlNode);
    	
    	// Only the exact string "YES" hides the field, and INVISIBLE keeps its layout space. The
    	// lookup uses the node and manager fields that the superclass init stored.
    	if("YES".equals(strAttribute)) {
  			m_uietEditText.setVisibility(View.INVISIBLE); 
    	}
		
		return this;
	}
	
	/**
	 * Liefert den Namen der Klasse als String zurueck.<br>
	 * @return Name der Klasse als String
	 */	 
	@Override
	public String getClassName() {
		return "WUITextField";
	}
	
	/**
	 * Fuegt dieses TextFeld dem aktuellen UIView hinzu<br>
	 * @param parentWidget ParentWidget
	 */		
	@Override
	public void addAsChild(IWidget parentWidget) {
		// The parent is picked by its class name string, so a parent whose name matches none of
		// the four checks is only registered through the superclass and never shows the EditText.
		super.addAsChild(parentWidget);
		if(parentWidget.getClassName().equals("WUIView")) {
			//dem aktuellen RelativeLayout Hinzufuegen
			RelativeLayout rlLayout = ((WUIView) parentWidget).getView();
			rlLayout.addView(m_uietEditText);
		}
		
		if(parentWidget.getClassName().equals("WLinearLayout")) {
			//dem aktuellen LinearLayout Hinzufuegen
			LinearLayout rlLayout = ((WLinearLayout) parentWidget).getView();
			rlLayout.addView(m_uietEditText);
		}
		
		// Table cells take the whole widget through addSubItem instead of receiving the EditText
		// view directly.
		if(parentWidget.getClassName().equals("WUITableViewCell")) {
			((WUITableViewCell) parentWidget).addSubItem(this);					
		}
		
		if(parentWidget.getClassName().equals("WUINavigationControllerPage")) {
			//dem aktuellen NavigationControllerPage Hinzufuegen
			RelativeLayout rl = ((WUINavigationControllerPage) parentWidget).getView();
			rl.addView(m_uietEditText);
		}
	}
	
	
	/**
	 * Setzt Text
	 * @param strText
	 */
	public void setText(String strText) {
		m_uietEditText.setText(strText);		
	}
	
	public String getText() {
		return m_uietEditText.getText().toString();
	}
	
	/**
	 * Returns the editable view itself, which callers can use for direct Android calls.
	 */
	public EditText getLabel() {
		return m_uietEditText;
	}
	
	public void hideKeyboard(){ 
InputMethodManager inputManager = (InputMethodManager) m_cCore.m_Activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
// HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly forced it to show.
inputManager.hideSoftInputFromWindow(m_uietEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
	}

}
