/*
 * Wraps an Android WebView configured from XML: JavaScript on, optional software layer, content
 * loaded from a link or text attribute, and zoom and background options. HelloWebViewClient routes
 * every navigation: YouTube watch URLs always open through an external ACTION_VIEW intent, and
 * other URLs open externally while m_bLoadInExtBrowser is true, or inside this view otherwise.
 * Page start and finish events are forwarded to two empty protected hooks that subclasses can
 * override.
 */
package net.renveno.android.widgets;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import net.renveno.android.core.InterfaceMaker;
import net.renveno.android.resources.CResourceManager;

import org.dom4j.Element;

public class WUIWebView extends IWidget {

	protected WebView m_uivView = null;
	
	/**
	 * External opening is the default and stays so unless loadExtInSafari is present with a value
	 * other than YES.
	 */
	protected boolean m_bLoadInExtBrowser = true;
	
	@Override
	public Object initWithXMLNode(Element cxmlNode, CResourceManager rmResourcesManager, int iIndex, InterfaceMaker ccCore) {
		super.initWithXMLNode(cxmlNode, rmResourcesManager, iIndex, ccCore);		
		
		m_uivView = new WebView(ccCore.getMainContext());
		m_uivView.setWebViewClient(new HelloWebViewClient());
		
		m_uivView.getSettings().setJavaScriptEnabled(true);
		
		String strAttribute = m_rmResourcesManager.getXMLNodeForAttribute("useSoftwareLayerType", cxmlNode);
		if("YES".equals(strAttribute)) {
			// Try to disable hw acceleration only for this view
			m_uivView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); 
		}
		
		m_uivView.setLayoutParams(HWidget.parseRelativeLayoutParams(cxmlNode, ccCore, m_iwParentWidget));
		
		// Both loads are issued when both attributes are present, the link first and the text
		// second.
		loadAttributeLink(rmResourcesManager.getXMLNodeForAttribute("link", cxmlNode));
		loadAttributeText(rmResourcesManager.getXMLNodeForAttribute("text", cxmlNode));
		
		if(cxmlNode.attributeValue("loadExtInSafari")!=null) {
			// The loadExtInSafari flag is read only when a resource manager was passed; any value
			// but YES turns external opening off.
			if(rmResourcesManager!=null) {
				if("YES".equals(cxmlNode.attributeValue("loadExtInSafari"))) {
					m_bLoadInExtBrowser = true;
				}
				else {
					m_bLoadInExtBrowser = false;
				}
			}
		}

		if(cxmlNode.attributeValue("scalesPageToFit")!=null)
		{
			// YES enables overview mode, a wide viewport and built-in zoom controls together.
			if("YES".equals(cxmlNode.attributeValue("scalesPageToFit")))
			{
				m_uivView.getSettings().setLoadWithOverviewMode(true);
				m_uivView.getSettings().setUseWideViewPort(true);
				m_uivView.getSettings().setBuiltInZoomControls(true);
			}
		}

		if(cxmlNode.attributeValue("backgroundColor")!=null) {
			if(rmResourcesManager!=null) {
				m_uivView.setBackgroundColor(rmResourcesManager.getColorAttributeValue(cxmlNode.attributeValue("backgroundColor"), iIndex));
			}
		}
		else {
			// Without a backgroundColor attribute the view gets black with alpha 1 of 255, almost
			// fully transparent.
			m_uivView.setBackgroundColor(Color.argb(1, 0, 0, 0));
		}
		   
		return this;			
	}
	
	public void loadAttributeText(String strAttribute) {
		if(strAttribute!=null) {
			String strFormatAttribute = m_rmResourcesManager.getXMLNodeForAttribute("formatting", m_cxmlNode);
			// An empty formatting attribute falls through to the plain text branch.
			if(strFormatAttribute!=null && strFormatAttribute.length()>0) {
				String nsstrFormat = m_rmResourcesManager.getStrAttributeValue(strFormatAttribute, "", m_iWidgetIndex);
				String nsstrText =  m_rmResourcesManager.getStrAttributeValue(strAttribute, "", m_iWidgetIndex);
				// The resolved text fills the format, so "<b>%s</b>" with "Hi" loads "<b>Hi</b>";
				// the asset base URL lets relative references in the HTML resolve against the
				// app's assets.
				m_uivView.loadDataWithBaseURL("file:///android_asset/", String.format(nsstrFormat, nsstrText), "text/html", "UTF-8", null);
			}
			else {
				String nsstrText =  m_rmResourcesManager.getStrAttributeValue(strAttribute, "", m_iWidgetIndex);
				m_uivView.loadDataWithBaseURL("file:///android_asset/", nsstrText, "text/html", "UTF-8", null);
			}
		}
	}
	
	void loadAttributeLink(String strAttribute) {
		if(strAttribute!=null) {
			String nsstrText =  m_rmResourcesManager.getStrAttributeValue(strAttribute, "", m_iWidgetIndex);
			// The attribute is resolved through the resource manager first, so the value loaded is
			// the resolved string, not the raw attribute.
			m_uivView.loadUrl(nsstrText);   
		}
	}
	

	/**
	 * Empty hooks called by HelloWebViewClient when a page finishes or starts loading.
	 */
	protected void webViewDidFinishLoad(WebView view, String url) {
	}   		
	
	protected void webViewDidStartLoad(WebView view, String url) {
	}

	@Override
	public String getClassName() {
		return "WUIWebView";
	}

	@Override
	public void addAsChild(IWidget parentWidget) {
		super.addAsChild(parentWidget);
   
		if(parentWidget.getClassName().equals("WUINavigationControllerPage")) {
			RelativeLayout rl = ((WUINavigationControllerPage)parentWidget).getView();
			rl.addView(m_uivView);
		}
   
		if(parentWidget.getClassName().equals("WUITabControllerPage")) {
			RelativeLayout rl = ((WUITabControllerPage)parentWidget).getView();
			rl.addView(m_uivView);
		}
   
		if(parentWidget.getClassName().equals("WUIView")) {
			RelativeLayout rlLayout = ((WUIView)parentWidget).getView();
			rlLayout.addView(m_uivView);
		}
   
		if(parentWidget.getClassName().equals("WUITableViewCell")) {
			RelativeLayout rlLayout = ((WUITableViewCell)parentWidget).getCellView();
			rlLayout.addView(m_uivView);
		}
	}
	
	public WebView getView() {
		return m_uivView;
	}
	
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean bOverride = true;
			// A plain substring test, so any URL containing this text goes to an external activity
			// whatever the browser flag says.
			if(url.contains("youtube.com/watch"))
			{
				Uri uri = Uri.parse(url);
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
				m_cCore.m_Activity.startActivity(browserIntent);
			}
			else
			{
				if(true == m_bLoadInExtBrowser)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					m_cCore.m_Activity.startActivity(intent);		
				}
				else
				{
					view.loadUrl(url);
					// Only the in-view branch returns false; both external branches return true so
					// the WebView does not load the URL itself.
					bOverride = false;
				}
			}
			
			return bOverride;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			webViewDidFinishLoad(view, url);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			webViewDidStartLoad(view, url);
		}	
	}
}
