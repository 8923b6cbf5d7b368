package net.renveno.android.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;
import net.renveno.android.resources.RColor;
import net.renveno.android.resources.RFont;
import net.renveno.android.resources.RImage;

import org.dom4j.Element;

/////////////////////////////////////////////////////////////////////////////////////////////////
// Klasse: User Interface - TableView
// 
// Beschreibung:
// 	- Klasse die zur Repraesentation einer Section innerhalb eines TableViews dient	
//
///////////////////////////////////////////////////////////////////////////////////////////////

public class WUITableViewSection extends IWidget implements Comparable<WUITableViewSection>{
	
	//Variablen
	protected String m_nsstrSectionTitle;      //String mit dem Section-Titel
	protected RelativeLayout m_rlHeader=null;
	protected int m_iMultiplicatorStart=0;
	protected int m_iMultiplicatorEnd=1;
	protected boolean m_bItemsAreLoading=false;
	protected int m_iLineColor=0;
	
	protected TextView m_tvHeader;
	
	//Listen
	protected List<WUITableViewCell> m_nsmaSectionCells;   //Liste der Zellen in dieser Section
	
	/**
	 * Erstellt eine leere TableViewSection.<br>
	 */	
	public WUITableViewSection() {	
		super();
		
		m_nsmaSectionCells=new LinkedList<WUITableViewCell>();
	}
	/**
	 * Erstellt eine TableViewSection mit dem uebergebenen Stil.<br>
	 * @param rmResourcesManager ResourceManager
	 * @param ccCore Instanz des CoreControllers  
	 * @param strStyle Stil der Section
	 */	
	public WUITableViewSection(CResourceManager rmResourcesManager, InterfaceMaker ccCore, String strStyle) {
		super();
		
		//Referenzen auf Core und ResourcesManager setzen
		m_cCore=ccCore;
		m_rmResourcesManager=rmResourcesManager;
		m_nsmaSectionCells=new LinkedList<WUITableViewCell>();
		m_strStyle = strStyle;
		m_nsstrID = "IDNone";
	}
	
	/**
	 * Initialisiert die Section mit den uebergebenen Parametern und erzeugt ihre Kinder.<br>
	 * 
	 */
	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore) {
		//Superklasse aufrufen
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);
		
		// The title must be loaded first: the check below calls length() on it, and setSectionTitle reads
		// it. An empty fallback is passed for a missing attribute.
		loadAttributeTitle(cxmlNode);
		
		//Underline lesen
		if(cxmlNode.attributeValue("underline_color") != null) {
			// The drawable reads m_iLineColor at draw time, so it only has to be set before the
			// header is first drawn. A value of 0 means unset and gives the default line colour.
			m_iLineColor = RColor.hexRGBAColorToInt(rmResourcesManager.getXMLNodeForAttribute("underline_color", cxmlNode));
		}
		
		//Section-Titel uebernehmen
		if(m_nsstrSectionTitle.length()>0)
		{
			// The header is only built for a non-empty title. Otherwise m_rlHeader stays null and
			// getHeader returns null unless setSectionHeaderView was called.
			setSectionTitle(m_nsstrSectionTitle);
		}
		
		//Zum Schluss alle Kinder ausgehend von dieser Section hinzufuegen
		addChilds();
		return this;
	}
	
	public void loadAttributeTitle(Element cxmlAttributeNode)
	{
		m_nsstrSectionTitle=m_rmResourcesManager.getStrAttributeValue(m_rmResourcesManager.getXMLNodeForAttribute("title", cxmlAttributeNode),"", m_iWidgetIndex);
	}
	/**
	 * Setzt den Abschnittstitel des TableViews.
	 * @param strTitle Der neue Titel.
	 */	
	protected void setSectionTitle(String strTitle) {
		RFont cfFont = null;
		m_nsstrSectionTitle = strTitle;	
		
		// The header views are built only once. Later calls only replace the text at the end of
		// this method.
		if (m_tvHeader == null) {
			
			
			//Bei Stil android.standard.4.0 eigenen Header-Hintergrund verwenden
			if ("android.standard.4.0".equals(m_strStyle)) {
				// Without headerHeight the height is MATCH_PARENT at every density scale; a
				// given headerHeight is in dp and scaled where it is read.
				int iHeaderHeight = RelativeLayout.LayoutParams.MATCH_PARENT; 
				// The margin is in dp and scaled at the padding call, e.g. 15 at scale 2.0 gives
				// 30 px.
				int iTextMarginLeft = 15;
				// Both values go through Integer.parseInt, so a non-numeric attribute throws
				// NumberFormatException.
				if (m_cxmlNode.attributeValue("headerHeight") != null && m_rmResourcesManager != null) {
					iHeaderHeight = (int)(Integer.parseInt(m_cxmlNode.attributeValue("headerHeight")) * m_cCore.m_fDensityScale);					
				}
				if (m_cxmlNode.attributeValue("textMarginLeft") != null && m_rmResourcesManager != null) {
					iTextMarginLeft = Integer.parseInt(m_cxmlNode.attributeValue("textMarginLeft"));					
				}
				
				m_rlHeader = new RelativeLayout(m_cCore.getMainContext());
				m_tvHeader = new TextView(m_cCore.getMainContext());
				
				
				
				
								
				// One LayoutParams object is shared by the background image and the text view, so
				// both get the same width and height.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, iHeaderHeight); 
				
				String strAttribute = m_cxmlNode.attributeValue("resource");
				if (strAttribute != null) {
					RImage riBackground = (RImage) m_rmResourcesManager
							.getResource(strAttribute);
					
					ImageView ivBackground = new ImageView(m_cCore.getMainContext());
					//Abfrage welche Methode angewendet werden muss
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
						ivBackground.setBackgroundDrawable(riBackground.getValue());
					else
						ivBackground.setBackground(riBackground.getValue());
					ivBackground.setLayoutParams(lp);
					// The image is added before the text view, so the text is drawn on top of it.
					m_rlHeader.addView(ivBackground);
					
				}
				
				
				m_tvHeader.setLayoutParams(lp);
				
				m_tvHeader.setGravity(Gravity.CENTER_VERTICAL);
				
				m_tvHeader.setPadding((int)(iTextMarginLeft * m_cCore.m_fDensityScale), 0, 0, 0);
				
				// An explicit colour is used only with a resource manager. With no colour
				// attribute the text is opaque black.
				if(m_cxmlNode.attributeValue("color") != null) {
					if(m_rmResourcesManager != null)
					m_tvHeader.setTextColor(m_rmResourcesManager.getColorAttributeValue(m_cxmlNode.attributeValue("color"), m_iWidgetIndex));
				} else
					m_tvHeader.setTextColor(0xFF000000);
				
				if(m_cxmlNode.attributeValue("font") != null && m_rmResourcesManager != null) {
					cfFont = m_rmResourcesManager.getFontAttributeValue(m_cxmlNode.attributeValue("font"));
				} 
				
				if (cfFont == null) {
					// keine Schrift angegeben, Standardschrift verwenden
					m_tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22.0f);
					
					m_tvHeader.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				} else {
					m_tvHeader.setTextSize(cfFont.getSize());
					if (cfFont.getFontName() != null) {
						// The font name is an asset path inside the app's assets.
						Typeface typeFace = Typeface.createFromAsset(
							m_cCore.m_Activity.getAssets(),
							cfFont.getFontName());
						m_tvHeader.setTypeface(typeFace);
					} else {
						m_tvHeader.setTypeface(Typeface.DEFAULT,
								cfFont.getType());
					}
				}
					
				// This background only draws a 2 px line along the bottom edge.
				m_rlHeader.setBackgroundDrawable(new SectionBackgroundDrawable());
				m_rlHeader.addView(m_tvHeader);
			} else {
				GradientDrawable gradientSelector = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {0xffb7c0c7, 0xff909faa});
				//Shape des Hintergrundbildes definieren - default Rechteckig
				gradientSelector.setShape(GradientDrawable.RECTANGLE);
				//Alpha Transparenz setzen
				gradientSelector.setAlpha(255);
				//Konstanter Farbverlauf
				gradientSelector.setGradientRadius((float) (Math.sqrt(2.0) * 60));
				
				m_tvHeader = new TextView(m_cCore.getMainContext(), null, 0);
				
				// m_cxmlNode is null when the section was built with the style constructor and
				// never initialised from XML. The text is then black.
				if(m_cxmlNode != null) {
					if(m_cxmlNode.attributeValue("color") != null && m_rmResourcesManager != null)
					m_tvHeader.setTextColor(m_rmResourcesManager.getColorAttributeValue(m_cxmlNode.attributeValue("color"), m_iWidgetIndex));
				} else
					m_tvHeader.setTextColor(0xFF000000);
				
				if(m_cxmlNode != null && m_cxmlNode.attributeValue("font") != null && m_rmResourcesManager != null) {
					cfFont = m_rmResourcesManager.getFontAttributeValue(m_cxmlNode.attributeValue("font"));
				}
				
				if (cfFont == null) {
					// keine Schrift angegeben, Standardschrift verwenden
					m_tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(14 * m_cCore.m_fDensityScale));
					
					m_tvHeader.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
				} else {
					m_tvHeader.setTextSize(cfFont.getSize());
					if (cfFont.getFontName() != null) {
						Typeface typeFace = Typeface.createFromAsset(
							m_cCore.m_Activity.getAssets(),
							cfFont.getFontName());
						m_tvHeader.setTypeface(typeFace);
					} else {
						m_tvHeader.setTypeface(Typeface.DEFAULT,
								cfFont.getType());
					}
				}
				
				// Only the height is density-scaled. The margins of 10 and 8 are raw pixels.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(30 * m_cCore.m_fDensityScale)); 
				lp.leftMargin = 10;
				lp.topMargin = 8;
				m_tvHeader.setLayoutParams(lp);
				
				m_rlHeader = new RelativeLayout(m_cCore.getMainContext());
				m_rlHeader.setBackgroundDrawable(gradientSelector);
				m_rlHeader.addView(m_tvHeader);
			}
		}
		
		// This runs on every call, so the title can be changed after the header exists.
		m_tvHeader.setText(m_nsstrSectionTitle);
	}
	
	/**
	 *  Setzt die Header-View dieser Section.
	 *  @param rlHeader Die neue Header-View
	 */
	public void setSectionHeaderView(RelativeLayout rlHeader) {
		// m_tvHeader is not replaced here. Later setSectionTitle calls still set the text of the
		// previously built text view.
		m_rlHeader = rlHeader;
	}
	
	/**
	 * Liefert den Namen der Klasse als String zurueck.<br>
	 * @return Name der Klasse als String
	 */	 
	@Override
	public String getClassName() {
		return "WUITableViewSection";
	}
	
	/**
	 * Erzeugt alle Kind-Widgets aus dem XML-Knoten und fuegt sie dieser Section hinzu<br>
	 */	 
	void addChilds() {
		// Liste aller Kind-Elemente des Knotens
		List<Element> list = m_cxmlNode.elements();
		 
		// Add all base Widgets
		for(int i=0;i< list.size(); i++) {
			Element show = list.get( i );
			
			//Kind-Widget erstellen
			IWidget iwChild= m_cCore.createFromXMLNode(show, m_iWidgetIndex, this);
			
			if(iwChild!=null) {
				//bei Superview Anmelden
				iwChild.addAsChild(this);
			
				//bei Parent anmelden
				m_nsmaChildWidgets.add(iwChild);
			}	
		}
	}
	
	/**
	 * Meldet diese Section beim uebergeordneten TableView an.<br>
	 * @param parentWidget ParentWidget
	 */	 
	@Override
	public void addAsChild(IWidget parentWidget) {
		super.addAsChild(parentWidget);
		
		// The parent is recognised by its class name. Only a WUITableView parent registers the
		// section with the table.
		if(parentWidget.getClassName().equals("WUITableView")) {
			//Section dem RootTableView hinzufuegen	
			((WUITableView) parentWidget).addSection(this);
			// The loading flag only reaches the table here. Setting it after attachment does not
			// show the table's indicator.
			if(true == m_bItemsAreLoading) {
				((WUITableView) parentWidget).showLoadingIndicator();
			}
		}			
	}
	
	/**
	 * Gibt eine Referenz auf den Table des uebergeordneten TableViews zurueck.<br>
	 * @return Der aktuelle Table
	 */	 	
	public RelativeLayout getTable() {
		RelativeLayout rlTableLayout=null;

		if(m_iwParentWidget != null) {
			// The parent is assumed to be a WUITableView; any other parent type throws
			// ClassCastException.
			rlTableLayout=((WUITableView) m_iwParentWidget).getTable();
		}

		return rlTableLayout;
	}	
	
	/**
	 * Fuegt dieser Section eine neue Cell hinzu.<br>
	 * @param ctvcNewCell Die neue Cell die dieser Section hinzugefuegt werden soll
	 */	 
	protected void addCell(WUITableViewCell ctvcNewCell) {
		// Each cell is kept in both lists: the section list for indexed access and the child list
		// for widget handling.
		m_nsmaSectionCells.add(ctvcNewCell);
		
		if(m_nsmaChildWidgets==null) {
			//Erzeugen
			m_nsmaChildWidgets = new LinkedList<IWidget>();													
		}
		
		//Hinzufuegen
		m_nsmaChildWidgets.add(ctvcNewCell);	
	}
	
	/**
	 * Gibt das Tabellenelement mit dem uebergebenen Index als Parameter zurueck.<br>
	 * Falls der Index nicht existiert oder ausserhalb des erlaubten Bereichs liegt, wird null zurueckgegeben.<br>
	 * @param iIndex Index des gesuchten Tabellenelements.
	 * @return Tabellenelement mit dem uebergebenen Index.
	 */		
	public WUITableViewCell getCellAtIndex(int iIndex) {
		WUITableViewCell uitcReturnCell = null;
		
		//Pruefen ob Index in Bereich, wenn ja entsprechendes Element zurueckgeben 
		if(m_nsmaSectionCells != null && iIndex >= 0 && iIndex < m_nsmaSectionCells.size()) {
			uitcReturnCell=m_nsmaSectionCells.get(iIndex);
		}

		return uitcReturnCell;
	}
	
	/**
	 * Gibt den Header dieser Section zurueck.<br>
	 * @return SectionHeader
	 */		
	public RelativeLayout getHeader() {
		return m_rlHeader;
	}
	
	/**
	 * Gibt die Anzahl der Zellen dieser Section zurueck.<br>
	 * @return Anzahl der Zellen
	 */	 	 
	public int getCellCount() {
		int iReturnVal=0;
		
		if (m_nsmaSectionCells != null){
			iReturnVal=m_nsmaSectionCells.size();
		}
		
		return iReturnVal;
	}
		
	@Override
	
	public int compareTo(WUITableViewSection compareObject) {
		int i = 0;
        // Sections are ordered by the compare number of their first cell and the result is -1, 0
        // or 1. Both sections must hold at least one cell, because getCellAtIndex(0) returns null
        // for an empty section.
        if(getCellAtIndex(0).getCompareNumber() < compareObject.getCellAtIndex(0).getCompareNumber()) {
            i = -1;
        }else 
            if(getCellAtIndex(0).getCompareNumber() != compareObject.getCellAtIndex(0).getCompareNumber()) {
                i = 1;
            }
            return i;
	}
	
	/**
	 * Gibt einen String mit dem Titel der Section zurueck.<br>
	 * @return Titel der Section
	 */	 	
	public String getSectionTitle() {
		return m_nsstrSectionTitle;
	}
	
	/**
	 * Sortiert die Zellen in dieser Section.<br>
	 */	
	public void sort() {
		// This uses the natural order of WUITableViewCell.
		Collections.sort(m_nsmaSectionCells);
	}
	
	/**
	 * Hintergrund des Section-Headers mit farbiger Linie am unteren Rand.<br>
	 */					
	protected class SectionBackgroundDrawable extends Drawable {
		private final Paint mPaint = new Paint();

		private final RectF mRect;

		public SectionBackgroundDrawable() {
			mPaint.setAntiAlias(true);
			mRect = new RectF();
		}

		@Override
		public void draw(Canvas canvas) {
			// The strip covers the bottom two pixels of the clip rectangle, e.g. bottom 48 gives
			// top 46.
			Rect rc = canvas.getClipBounds();
			
			if (true == m_strStyle.equals("android.standard.4.0")) {
				if (m_iLineColor != 0) {
					mPaint.setColor(m_iLineColor);
				} else {
					// Because 0 means unset, a line colour of 0 (fully transparent) always falls
					// back to this blue.
					mPaint.setARGB(255, 0, 153, 204);
				}
				mPaint.setStyle(Paint.Style.FILL);
				rc.top = rc.bottom - 2;
				canvas.drawRect(rc, mPaint);
			
			}
		}

		/**
		 * Alpha and colour filters are ignored by this drawable.
		 */
		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter cf) {
		}

		@Override
		public int getOpacity() {
			return PixelFormat.TRANSLUCENT;
		}
	}
	
	void sortCellsByString() 
	{
	 // This sorts by the same natural order as sort().
	 Collections.sort(m_nsmaSectionCells);               
	}
		
	/**
	 * Markiert, dass die Elemente dieser Section geladen werden.<br>
	 */	 	
	public void showLoadingIndicator() {
		// This only sets a flag. The table sees it when the section is attached in addAsChild.
		m_bItemsAreLoading = true;
	}


	public void hideLoadingIndicator() {
		m_bItemsAreLoading = false;
	}
}
